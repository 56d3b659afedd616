/*
 * Splits a parameter list into slices and passes each slice, with the same SQL and route, to
 * DB.executeBatch. A failure is either rethrown or logged, depending on throwError.
 */
package kd.bos.permission.cache.util;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;

public class SqlUtil {
    private static final Log log = LogFactory.getLog(SqlUtil.class);

    /**
     * 分批插入
     * @param batchSize 每批行数，null 时一批写完
     * @param throwError false 时失败只记日志
     */
    public static void syncInsert(List<Object[]> paramList, String sql, Integer batchSize, DBRoute route, boolean throwError) {
        if (CollectionUtils.isEmpty(paramList)) {
            return;
        }
        int size = paramList.size();
        // A null batchSize means one slice holding every row.
        int batch = null == batchSize ? size : batchSize;
        try {
            // With 5 rows and batch 2 the slices are [0,2), [2,4) and [4,5). Each subList is a
            // view of the caller's list.
            for (int from = 0; from < size; from += batch) {
                DB.executeBatch(route, sql, paramList.subList(from, Math.min(from + batch, size)));
            }
        } catch (RuntimeException e) {
            if (throwError) {
                throw e;
            }
            log.error("SqlUtil.syncInsert error, sql:{}", sql, e);
        }
    }
}
