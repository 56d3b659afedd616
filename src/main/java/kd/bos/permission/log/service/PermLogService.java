/*
 * Reads a log business type by number, and deletes log header or child rows by id. Both deletes
 * share one helper that builds an IN list with one bound placeholder per id.
 */
package kd.bos.permission.log.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermLogService {

    /**
     * @return 编码为 busiType 的业务类型，不存在时为 null
     */
    public static PermLogBusiType getPermLogBusiType(String busiType) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("perm_logbusitype", "number, name",
                new QFilter[]{new QFilter("number", "=", busiType)});
        // No match gives null. With several matches only the first row is used.
        if (rows.length == 0) {
            return null;
        }
        PermLogBusiType permLogBusiType = new PermLogBusiType();
        permLogBusiType.setBusiType(rows[0].getString("number"));
        permLogBusiType.setBusiTypeDesc(rows[0].getString("name"));
        return permLogBusiType;
    }

    /**
     * 删除日志的明细行
     * @param fidStr 逗号分隔的日志id
     */
    public static void delChildTab(String table, String fidStr) {
        // Splits on commas, trims each piece and drops blanks, so "12, 34,,56" yields [12, 34,
        // 56]. A non-numeric piece throws NumberFormatException.
        List<Long> fids = Arrays.stream(fidStr.split(",")).map(String::trim).filter(one -> !one.isEmpty())
                .map(Long::valueOf).collect(Collectors.toList());
        deleteIn(table, "fperm_logid", fids);
    }

    /**
     * 删除日志头
     */
    public static void del(Set<Long> fids) {
        deleteIn("t_perm_log", "fid", fids);
    }

    private static void deleteIn(String table, String column, Collection<Long> ids) {
        // An empty collection returns early, which avoids an IN clause with no values, for example
        // when fidStr is empty or only commas.
        if (ids.isEmpty()) {
            return;
        }
        // Three ids give "?,?,?". The table and column go into the statement text, and the ids are
        // bound in the collection's iteration order.
        String placeholders = String.join(",", Collections.nCopies(ids.size(), "?"));
        DB.execute(DBRoute.log, "delete from " + table + " where " + column + " in (" + placeholders + ")",
                new ArrayList<>(ids).toArray());
    }
}
