/*
 * Reads entity metadata from bos_entityobject. getEntNumEntMap loads number and name, optionally
 * restricted by the paramEntNumSet entry, and the name-map methods reshape its result.
 * getEntityFieldNameMultiEnt loads an entity's field list on first use and keeps it in the
 * caller's map, so later calls for the same entity skip the load.
 */
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.model.perm.Entity;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 表单（实体）元数据
 */
public class FormHelper {

    /**
     * @param paraMap paramEntNumSet：只取这些实体编码，不传时取全部
     * @return 实体编码 -> 实体
     */
    public static Map<String, Entity> getEntNumEntMap(Map<String, Object> paraMap) {
        @SuppressWarnings("unchecked")
        Set<String> entNumSet = null == paraMap ? null : (Set<String>) paraMap.get("paramEntNumSet");
        DynamicObject[] rows = BusinessDataServiceHelper.load("bos_entityobject", "number, name",
                null == entNumSet ? null : new QFilter[]{new QFilter("number", "in", entNumSet)});
        Map<String, Entity> map = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            Entity entity = new Entity();
            entity.setEntityNumber(row.getString("number"));
            entity.setEntityName(row.getString("name"));
            // The map is keyed by number; if two rows share a number, the later one wins.
            map.put(entity.getEntityNumber(), entity);
        }
        return map;
    }

    /**
     * 字段名称，每个实体的字段只加载一次，存入 hasLoadMap（实体编码 -> 字段标识 -> 名称）
     * @return 未知字段为空串
     */
    public static String getEntityFieldNameMultiEnt(Map<String, Map<String, Object>> hasLoadMap, String entityId, String fieldName) {
        // computeIfAbsent stores the map even when it is empty, so an entity with no rows or no
        // fields is queried only once per shared map.
        Map<String, Object> fieldNameMap = hasLoadMap.computeIfAbsent(entityId, k -> {
            Map<String, Object> map = new HashMap<>(16);
            DynamicObject[] rows = BusinessDataServiceHelper.load("bos_entityobject", "number, fields",
                    new QFilter[]{new QFilter("number", "=", k)});
            for (DynamicObject row : rows) {
                DynamicObjectCollection fields = row.getDynamicObjectCollection("fields");
                if (null != fields) {
                    fields.forEach(field -> map.put(field.getString("key"), field.getString("name")));
                }
            }
            return map;
        });
        return StrUtil.nullAbleStr((String) fieldNameMap.get(fieldName));
    }

    /**
     * @param entityIds 实体编码，null 时取全部
     * @param langStr 语言；存储中的名称只有一种语言
     * @return 实体编码 -> 实体名称
     */
    public static Map<String, String> getEntityNameMap(List<String> entityIds, String langStr) {
        Map<String, Object> paraMap = new HashMap<>(2);
        // A null list stays null, which getEntNumEntMap reads as no filter; duplicate numbers in
        // the list collapse in the set.
        paraMap.put("paramEntNumSet", null == entityIds ? null : new HashSet<>(entityIds));
        Map<String, String> map = new HashMap<>(16);
        getEntNumEntMap(paraMap).forEach((number, entity) -> map.put(number, entity.getEntityName()));
        return map;
    }

    public static Map<String, String> getAllEntityNameMap(String langStr) {
        return getEntityNameMap(null, langStr);
    }
}
