package kd.bos.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** Reads the log tables back. */
public class TestData {

    /** The rows of a log table that belong to one log, in the order they were written. */
    public static List<Map<String, Object>> rows(String table, Long logId) {
        return DB.query(DBRoute.log, "select * from " + table + " where fperm_logid = ? order by fid",
                new Object[]{logId}, rs -> {
                    List<Map<String, Object>> list = new ArrayList<>();
                    while (rs.next()) {
                        Map<String, Object> one = new HashMap<>();
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            one.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
                        }
                        list.add(one);
                    }
                    return list;
                });
    }
}
