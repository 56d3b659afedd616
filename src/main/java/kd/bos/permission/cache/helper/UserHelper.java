/*
 * Loads users by id from bos_user, optionally narrowed by an extra filter, and turns each row into
 * a User keyed by its id. The list method reuses that map and returns its values.
 */
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.model.User;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserHelper {

    /**
     * @param filter 对用户的附加条件，null 时不限
     * @return 用户id -> 用户
     */
    public static Map<Long, User> getUserInfoMapByIds(Set<Long> userIds, QFilter filter) {
        QFilter idFilter = new QFilter("id", "in", userIds);
        // A null filter leaves only the id filter. Otherwise both filters are passed, so a row
        // must match the ids and the extra condition.
        DynamicObject[] rows = BusinessDataServiceHelper.load("bos_user", "id, number, truename, username",
                null == filter ? new QFilter[]{idFilter} : new QFilter[]{idFilter, filter});
        Map<Long, User> map = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            User user = new User();
            // The id is read as text and parsed, which gives the Long used as this user's map key.
            user.setFid(Long.valueOf(row.getString("id")));
            user.setFnumber(row.getString("number"));
            user.setFtruename(row.getString("truename"));
            user.setFusername(row.getString("username"));
            map.put(user.getFid(), user);
        }
        return map;
    }

    /**
     * @param langStr 语言；存储中的用户名称只有一种语言
     */
    public static List<User> getUserListBySet(Set<Long> userIds, String langStr) {
        // Users come back in the HashMap's iteration order, not the order of userIds. The result
        // is a new list the caller may change.
        return new ArrayList<>(getUserInfoMapByIds(userIds, null).values());
    }
}
