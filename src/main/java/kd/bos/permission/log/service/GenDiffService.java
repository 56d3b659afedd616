/*
 * Writes a status into fhasgendiff of the t_perm_log row with the given fid, on the log route.
 */
package kd.bos.permission.log.service;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class GenDiffService {

    /**
     * 记录日志生成差异的状态
     */
    public static void updateHasGenDiff(Long fid, String status) {
        DB.execute(DBRoute.log, "update t_perm_log set fhasgendiff = ? where fid = ?", new Object[]{status, fid});
    }
}
