package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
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
            map.put(entity.getEntityNumber(), entity);
        }
        return map;
    }
}
