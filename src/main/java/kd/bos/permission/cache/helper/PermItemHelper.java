/*
 * Loads permission items by id, or all of them when given null, into id-keyed objects;
 * getAllPermItemIdNameMap reduces the full load to id -> name.
 */
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.perm.PermItem;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 权限项
 */
public class PermItemHelper {

    /**
     * @param permItemIds null 时取全部
     * @return 权限项id -> 权限项
     */
    public static Map<String, PermItem> getPermItemMap(Set<String> permItemIds) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("perm_permitem", "id, name",
                null == permItemIds ? null : new QFilter[]{new QFilter("id", "in", permItemIds)});
        Map<String, PermItem> map = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            PermItem permItem = new PermItem();
            permItem.setPermItemId(row.getString("id"));
            permItem.setPermItemName(row.getString("name"));
            // Ids that are not found are absent from the map, and DimNewDrPermHelper then writes
            // an empty name for them.
            map.put(permItem.getPermItemId(), permItem);
        }
        return map;
    }

    /**
     * @return 全部权限项：权限项id -> 名称
     */
    public static Map<String, String> getAllPermItemIdNameMap() {
        Map<String, String> map = new HashMap<>(16);
        getPermItemMap(null).forEach((id, permItem) -> map.put(id, permItem.getPermItemName()));
        return map;
    }
}
