/*
 * Defines what a handler supplies for one permission log entry: removing its child rows, building
 * a diff from before and after snapshots, and saving that diff. Two defaults are provided: one
 * records the affected users as rows, and the other is a change hook that does nothing unless
 * overridden.
 */
package kd.bos.permission.log.handler;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;

/**
 * 权限变更记录的差异处理器
 */
public interface PermLogDiffHandler {

    /**
     * 删除日志的差异子表数据
     * @param fidStr 逗号分隔的日志id
     */
    void delChildTab(String fidStr);

    /**
     * 由前后快照生成差异
     */
    void genLogDiff(Long fid, String preImage, String afterImage);

    /**
     * 保存差异内容
     */
    void saveLogDiff(Long fid, String diffContent);

    /**
     * 保存受影响的用户，每个用户一行 t_perm_log_user
     */
    default void saveInfluenceUser(Long fid, List<User> users) {
        // One id is taken per user. ids[paramList.size()] picks the element whose index equals the
        // number of rows built so far, so user i gets ids[i].
        long[] ids = ID.genLongIds(users.size());
        List<Object[]> paramList = new ArrayList<>(users.size());
        for (User user : users) {
            paramList.add(new Object[]{ids[paramList.size()], fid, user.getFid(), user.getFtruename(),
                    user.getFnumber(), user.getFusername()});
        }
        // A null batchSize writes every row as one batch on the log route, and throwError true
        // lets a failure reach the caller. An empty user list writes nothing.
        SqlUtil.syncInsert(paramList, "insert into t_perm_log_user(fid, fperm_logid, fuser_id, fuser_name, fuser_number,"
                + " fuser_username) values(?,?,?,?,?,?)", null, DBRoute.log, true);
    }

    /**
     * 权限变更后的扩展点，处理器可覆盖；默认不做处理
     * @param diffJson 解压后的差异内容
     */
    default void permChangedExt(String formNum, String diffJson, Long fid) {
    }
}
