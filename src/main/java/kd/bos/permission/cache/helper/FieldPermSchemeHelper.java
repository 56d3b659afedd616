/*
 * Loads field-permission schemes by id and keys them by id, parsing each id string to Long, so a
 * non-numeric id throws NumberFormatException.
 */
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 字段权限方案
 */
public class FieldPermSchemeHelper {

    /**
     * @return 方案id -> 方案
     */
    public static Map<Long, FieldPermScheme> getFpsMap(Set<Long> fpsIds) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("perm_fieldpermscheme", "id, name",
                new QFilter[]{new QFilter("id", "in", fpsIds)});
        // Ids that are not found are simply absent from the map.
        Map<Long, FieldPermScheme> map = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            FieldPermScheme fps = new FieldPermScheme();
            fps.setId(Long.valueOf(row.getString("id")));
            fps.setName(row.getString("name"));
            map.put(fps.getId(), fps);
        }
        return map;
    }
}
