/*
 * Loads data-isolation control types and dimension records. Control types are keyed by the entity
 * number they control, which is how DimNewDrPermHelper finds a control type from a dim type.
 * Dimensions are loaded from whichever entity the dim type names, and permCtrlTypeMap reverses the
 * full control-type map to id -> entity number.
 */
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 数据隔离维度
 */
public class IsoDimHelper {

    /**
     * @param entNumSet 只取这些维度实体编码的控制类型，null 时取全部
     * @return 维度实体编码 -> 数据隔离控制类型
     */
    public static Map<String, PermCtrlType> getEntPermCtrlTypeMap(Set<String> entNumSet) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("perm_ctrltype", "id, name, entitynum",
                null == entNumSet ? null : new QFilter[]{new QFilter("entitynum", "in", entNumSet)});
        Map<String, PermCtrlType> map = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            PermCtrlType permCtrlType = new PermCtrlType();
            permCtrlType.setId(row.getString("id"));
            permCtrlType.setName(row.getString("name"));
            permCtrlType.setEntityNum(row.getString("entitynum"));
            // Two control types on the same entity number keep only the one loaded last.
            map.put(permCtrlType.getEntityNum(), permCtrlType);
        }
        return map;
    }

    /**
     * @param dimType 维度对象的实体编码
     * @return 维度id -> 维度
     */
    public static Map<Long, Dim> getDimMap(List<Long> dimIds, String dimType) {
        // dimType is used as the entity to load from, so the same method serves any dimension
        // entity, such as bos_org.
        DynamicObject[] rows = BusinessDataServiceHelper.load(dimType, "id, number, name",
                new QFilter[]{new QFilter("id", "in", dimIds)});
        Map<Long, Dim> map = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            Dim dim = new Dim();
            // Ids are parsed to Long to match the Long dim ids in diff records; a non-numeric id
            // throws NumberFormatException.
            dim.setDimId(Long.valueOf(row.getString("id")));
            dim.setDimNumber(row.getString("number"));
            dim.setDimName(row.getString("name"));
            map.put(dim.getDimId(), dim);
        }
        return map;
    }

    /**
     * @return 数据隔离控制类型id -> 维度实体编码
     */
    public static Map<String, String> permCtrlTypeMap() {
        Map<String, String> map = new HashMap<>(8);
        for (PermCtrlType permCtrlType : getEntPermCtrlTypeMap(null).values()) {
            map.put(permCtrlType.getId(), permCtrlType.getEntityNum());
        }
        return map;
    }
}
