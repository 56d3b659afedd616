/*
 * Turns a list of user data-rule diff records into log-table rows. Names for users, clouds, apps,
 * entities and permission items are bulk-loaded through the other helpers. Records are then
 * grouped by dim type so each type's dimensions load in one query, and all rows are inserted in
 * batches on the log route. The generic method does the row building and the insert. The public
 * method pins it to t_perm_log_diff_dimnewdr with no extra columns, and DimNewDrPrPermHelper
 * reuses it with four extra columns and a per-record value supplier.
 */
package kd.bos.permission.cache.helper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.model.perm.DimNewDrPerm;
import kd.bos.permission.model.perm.Entity;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.permission.model.perm.PermItem;
import kd.bos.util.StringUtils;

/**
 * 用户数据规则差异的存储
 */
public class DimNewDrPermHelper {

    /**
     * 25 columns whose order must match the values array built per record; any extra columns are
     * appended after them.
     */
    private static final String COLUMNS = "fid, fperm_logid, fuser_id, fuser_name, fuser_number, fuser_username, "
            + "fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, fperm_item_id, fperm_item_name, "
            + "fdim_id, fdim_number, fdim_name, fdatarule_id, fdatarule_name, fdimtype, fdimtypedesc, "
            + "fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc";

    /**
     * 插入 t_perm_log_diff_dimnewdr，每条记录一行
     * @param langStr 语言；存储中的名称只有一种语言
     * @param paraMap 须含 entPermCtrlTypeMap
     * @param influenceEntNumSet 不为空时记入写入行的实体
     */
    public static void saveLogDiff2DB(List<DimNewDrPerm> diffList, Long fid, String langStr,
            Map<String, Object> paraMap, Set<String> influenceEntNumSet) {
        // An empty extra-column string and an empty extra array keep each row at the 25 base
        // columns.
        saveLogDiff2DB("t_perm_log_diff_dimnewdr", "", diffList, fid, paraMap, influenceEntNumSet, one -> new Object[0]);
    }

    /**
     * 用户、云、应用、实体、权限项、维度名称解析后插入 table；维度类型为空的记录不写
     * @param extraColumns 追加的列，以逗号开头
     * @param extraValues 每条记录追加列的值
     */
    static <T extends DimNewDrPerm> void saveLogDiff2DB(String table, String extraColumns, List<T> diffList, Long fid,
            Map<String, Object> paraMap, Set<String> influenceEntNumSet, Function<T, Object[]> extraValues) {
        // An empty list ends the call before any metadata load or insert.
        if (CollectionUtils.isEmpty(diffList)) {
            return;
        }
        // The lookups built here are bulk loads keyed by the distinct values in the list, so
        // building the rows needs no per-record queries except the per-dim-type dimension load.
        Set<String> appIdSet = diffList.stream().map(DimNewDrPerm::getAppId).collect(Collectors.toSet());
        Map<String, Object> entParaMap = new HashMap<>(2);
        entParaMap.put("paramEntNumSet", diffList.stream().map(DimNewDrPerm::getEntityNumber).collect(Collectors.toSet()));
        Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(
                diffList.stream().map(DimNewDrPerm::getUserId).collect(Collectors.toSet()), null);
        Map<String, DynamicObject> appIdCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdSet));
        Map<String, String> allAppIdNameMap = AppHelper.getAllAppIdNameMap(appIdSet);
        Map<String, Entity> entNumEntMap = FormHelper.getEntNumEntMap(entParaMap);
        Map<String, PermItem> permItemMap = PermItemHelper.getPermItemMap(
                diffList.stream().map(DimNewDrPerm::getPermItemId).collect(Collectors.toSet()));
        // paraMap must carry entPermCtrlTypeMap keyed by dim entity number, as
        // IsoDimHelper.getEntPermCtrlTypeMap returns it. If the entry is absent, the lookup in the
        // loop throws NullPointerException as soon as any record has a dim type.
        @SuppressWarnings("unchecked")
        Map<String, PermCtrlType> entPermCtrlTypeMap = (Map<String, PermCtrlType>) paraMap.get("entPermCtrlTypeMap");

        // Records with an empty dim type are dropped here and never written, though they still
        // count toward the ids generated next.
        Map<String, List<T>> dimTypeRecordMap = diffList.stream().filter(one -> StringUtils.isNotEmpty(one.getDimType()))
                .collect(Collectors.groupingBy(DimNewDrPerm::getDimType));
        // Ids are taken in row order by the current paramList size, so skipped records leave
        // trailing ids unused. For example, with 3 records of which 1 has no dim type, the rows
        // get ids[0] and ids[1].
        long[] ids = ID.genLongIds(diffList.size());
        // One timestamp is shared by every row of this call.
        LocalDateTime curTime = LocalDateTime.now();
        List<Object[]> paramList = new ArrayList<>(diffList.size());
        for (Map.Entry<String, List<T>> dimTypeRecord : dimTypeRecordMap.entrySet()) {
            String dimType = dimTypeRecord.getKey();
            // One dimension load per dim type, using that type as the entity to load from and
            // passing its distinct ids.
            Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(dimTypeRecord.getValue().stream().map(DimNewDrPerm::getDimId)
                    .distinct().collect(Collectors.toList()), dimType);
            // A missing control type leads to a single space, not an empty string, in
            // fdimtypedesc.
            PermCtrlType permCtrlType = entPermCtrlTypeMap.get(dimType);
            for (T one : dimTypeRecord.getValue()) {
                User user = userInfoMap.get(one.getUserId());
                DynamicObject cloud = appIdCloudMap.get(one.getAppId());
                Entity entity = entNumEntMap.get(one.getEntityNumber());
                PermItem permItem = permItemMap.get(one.getPermItemId());
                Dim dim = dimMap.get(one.getDimId());
                // The same normalized number goes into the row and into influenceEntNumSet.
                String entityNumber = StrUtil.nullAbleStr(one.getEntityNumber());
                // A lookup that found nothing writes an empty string into its name columns, so a
                // missing user, app cloud, entity, item or dim never blocks the row.
                Object[] values = {ids[paramList.size()], fid, one.getUserId(),
                        null == user ? "" : StrUtil.nullAbleStr(user.getFtruename()),
                        null == user ? "" : StrUtil.nullAbleStr(user.getFnumber()),
                        null == user ? "" : StrUtil.nullAbleStr(user.getFusername()),
                        null == cloud ? "" : StrUtil.nullAbleStr(cloud.getString("bizcloud.id")),
                        null == cloud ? "" : StrUtil.nullAbleStr(cloud.getString("bizcloud.name")),
                        StrUtil.nullAbleStr(one.getAppId()), StrUtil.nullAbleStr(allAppIdNameMap.get(one.getAppId())),
                        entityNumber, null == entity ? "" : StrUtil.nullAbleStr(entity.getEntityName()),
                        StrUtil.nullAbleStr(one.getPermItemId()),
                        null == permItem ? "" : StrUtil.nullAbleStr(permItem.getPermItemName()),
                        one.getDimId(), null == dim ? "" : StrUtil.nullAbleStr(dim.getDimNumber()),
                        null == dim ? "" : StrUtil.nullAbleStr(dim.getDimName()),
                        one.getDataRuleId(), StrUtil.nullAbleStr(one.getDataRuleName()),
                        dimType, null == permCtrlType ? " " : permCtrlType.getName(),
                        StrUtil.nullAbleStr(one.getOpDesc()), curTime, one.getDataChangeType().getType(),
                        StrUtil.nullAbleStr(one.getDataChangeTypeDesc())};
                // Extra values are appended after the 25 base values in the same order as
                // extraColumns, so each row lines up with the column list.
                Object[] extra = extraValues.apply(one);
                Object[] row = Arrays.copyOf(values, values.length + extra.length);
                System.arraycopy(extra, 0, row, values.length, extra.length);
                paramList.add(row);
                // Only records that became rows add their entity, so records dropped for an empty
                // dim type add nothing.
                if (null != influenceEntNumSet) {
                    influenceEntNumSet.add(entityNumber);
                }
            }
        }
        String columns = COLUMNS + extraColumns;
        // The placeholder count comes from splitting the column list on commas. That gives 25 for
        // the base columns alone, or 29 with the four extra columns DimNewDrPrPermHelper passes,
        // because extraColumns starts with a comma.
        String placeholders = String.join(",", Collections.nCopies(columns.split(",").length, "?"));
        // The rows, the built insert and a batch size of 5000 go to syncInsert on the log route.
        SqlUtil.syncInsert(paramList, "insert into " + table + "(" + columns + ") values(" + placeholders + ")",
                PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
    }
}
