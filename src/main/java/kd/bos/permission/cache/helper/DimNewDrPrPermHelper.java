/*
 * Writes user bill-status rule diffs by reusing DimNewDrPermHelper's row builder on table
 * t_perm_log_diff_dimnewdrp. It supplies four extra values per record: property key, property
 * name, property entity number and that entity's name. Property-entity names are loaded once up
 * front, and field names are cached per entity across the whole list.
 */
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.model.perm.DimNewDrPrPerm;
import kd.bos.permission.model.perm.Entity;

/**
 * 用户单据状态规则差异的存储
 */
public class DimNewDrPrPermHelper {

    /**
     * 插入 t_perm_log_diff_dimnewdrp，每条记录一行，比数据规则多属性及属性所属实体
     * @param langStr 语言；存储中的名称只有一种语言
     * @param paraMap 须含 entPermCtrlTypeMap
     * @param influenceEntNumSet 不为空时记入写入行的实体
     */
    public static void saveLogDiff2DB(List<DimNewDrPrPerm> diffList, Long fid, String langStr,
            Map<String, Object> paraMap, Set<String> influenceEntNumSet) {
        Map<String, Object> entParaMap = new HashMap<>(2);
        entParaMap.put("paramEntNumSet", diffList.stream().map(DimNewDrPrPerm::getPropEntNum).collect(Collectors.toSet()));
        Map<String, Entity> propEntMap = FormHelper.getEntNumEntMap(entParaMap);
        // 用于加载多主实体的字段
        Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(8);
        // The lambda's array order must match the four extra columns named in this string.
        DimNewDrPermHelper.saveLogDiff2DB("t_perm_log_diff_dimnewdrp", ", fprop_key, fprop_name, fpropent_num, fpropent_name",
                diffList, fid, paraMap, influenceEntNumSet, one -> {
                    Entity propEnt = propEntMap.get(one.getPropEntNum());
                    // The field name is looked up under the record's own entity number, not the
                    // property entity, and hasLoadMap shares the loaded fields across records.
                    return new Object[]{StrUtil.nullAbleStr(one.getPropKey()),
                            FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, one.getEntityNumber(), one.getPropKey()),
                            StrUtil.nullAbleStr(one.getPropEntNum()),
                            null == propEnt ? "" : StrUtil.nullAbleStr(propEnt.getEntityName())};
                });
    }
}
