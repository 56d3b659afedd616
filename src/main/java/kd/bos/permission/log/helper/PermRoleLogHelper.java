/*
 * Builds before-and-after snapshots of permission roles and turns a role's stored permissions into
 * log model objects with readable names. commRoleEventImage gathers, per role id, the base record,
 * the permission sets, the admin groups and the users, all fetched in bulk from PermRoleHelper.
 * The other methods each take one role id and a locale string. getRoleBaseInfo reads the role row
 * with plain SQL. getFuncPermList, getFieldPermList, getOldDataRuleList and getNewDataRule load
 * the matching permission rows and fill in cloud, app, entity and permission item names from
 * AppHelper, FormHelper and PermItemHelper maps loaded once per call. The methods share no state
 * beyond the logger and can be called in any order.
 */
package kd.bos.permission.log.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.permission.log.model.LogFieldPerm;
import kd.bos.permission.log.model.LogFuncPerm;
import kd.bos.permission.log.model.LogNewDataRule;
import kd.bos.permission.log.model.LogNewDataRuleProp;
import kd.bos.permission.log.model.LogNewDataRuleWrapper;
import kd.bos.permission.log.model.LogOldDataRule;
import kd.bos.permission.log.model.LogRole;
import kd.bos.permission.log.model.common.App;
import kd.bos.permission.log.model.common.Entity;
import kd.bos.permission.model.perm.ComRole;
import kd.bos.permission.model.perm.ComRoleAdminGrp;
import kd.bos.permission.model.perm.FieldPerm;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.permission.model.perm.NewDrPerm;
import kd.bos.permission.model.perm.NewDrPrPerm;
import kd.bos.permission.model.perm.comrole.ComRoleFuncPerm;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 权限角色日志工具类
 */
@SdkInternal
public class PermRoleLogHelper {

    /**
     * Shared logger; commRoleEventImage uses it for the empty-input debug message and for the
     * swallowed-exception warning.
     */
    private static Log log = LogFactory.getLog(PermRoleLogHelper.class);

    /**
     * 综合角色 考虑数据修改前事件表
     * @param roleIdSet
     * @param isAfterImage 是否为操作后镜像（为 true 时查询角色关联的用户）
     * @param queryFL 是否查询 表单功能授权、字段控制、单据状态等权限点 （较耗时，部分场景角色用户不会修改这些基础数据，可避免查询用以优化性能）
     * @return resultMap key=roleId,
     *                  value=map: {baseInfoDB=ComRole, funcPermSetDB=Set<ComRoleFuncPerm>, fieldPermSetDB=Set<FieldPerm>,
     *                                  fpsSetDB=Set<FieldPermScheme>, newDrPermSetDB=Set<NewDrPerm>, newDrPrPermSetDB=Set<NewDrPrPerm>,
     *                                  comRoleAdminGrpSetDB=Set<ComRoleAdminGrp>, roleUserIdSet=Set<String>}
     */
    public static Map<String, Object> commRoleEventImage(Set<String> roleIdSet, boolean isAfterImage,boolean queryFL) {
        // Outer result keyed by role id; each value is the per-role map described in the javadoc.
        Map<String, Object> resultMap = new HashMap<>(8);

        // Everything below runs inside one try, so any failure is logged and whatever roles were
        // already put into resultMap are still returned.
        try {
            // All lookup maps start empty rather than null, so a skipped query still lets the loop
            // call get and store null for that key instead of throwing.
            Map<String, ComRole> baseInfoMap = new HashMap<>(1);
            Map<String, Set<ComRoleFuncPerm>> funcPermSetDBMap = new HashMap<>(1);
            Map<String, Set<FieldPerm>> fieldPermSetDBMap = new HashMap<>(1);
            Map<String, Set<FieldPermScheme>> fpsSetDBMap = new HashMap<>(1);
            Map<String, Set<NewDrPerm>> newDrPermSetDBMap = new HashMap<>(1);
            Map<String, Set<NewDrPrPerm>> newDrPrPermSetDBMap = new HashMap<>(1);
            Map<String, Set<ComRoleAdminGrp>> comRoleAdminGrpSetDBMap = new HashMap<>(1);

            Map<String, Set<Long>> roleUserIdSetMap = new HashMap<>(1);

            // A null or empty role set returns an empty map before any database lookup.
            if (null == roleIdSet || roleIdSet.isEmpty()) {
                log.debug("PermRoleLogHelper.commRoleEventImage roleIdSet is empty, roleIdSet:{}", roleIdSet);
                return resultMap;
            }

            // 基础信息
            baseInfoMap = PermRoleHelper.getComRoleBaseMap(roleIdSet, null);

            /** 以下权限点 较耗时，部分场景可避免查询以优化性能 */

            if(queryFL)
            {
                // 功能权限
                funcPermSetDBMap = PermRoleHelper.getRoleFuncPermSetMap(roleIdSet, null);

                // 字段授权
                fieldPermSetDBMap = PermRoleHelper.getFieldPermSetMap(roleIdSet, null);

                // 控制策略
                fpsSetDBMap = PermRoleHelper.getFpsSetMap(roleIdSet);

                // 数据规则
                newDrPermSetDBMap = PermRoleHelper.getNewDrPermSetMap(roleIdSet, null);

                // 单据状态
                newDrPrPermSetDBMap = PermRoleHelper.getNewDrPrPermSetMap(roleIdSet, null);

                // 角色关联的管理组
                comRoleAdminGrpSetDBMap = PermRoleHelper.getComRoleAdminGrpSetMap(roleIdSet, null);
            }

            // Users are queried only for after-images; for before-images roleUserIdSetMap stays
            // empty and every role gets an empty user set.
            if (isAfterImage) {
                // 标准角色所关联的用户
                roleUserIdSetMap = PermRoleHelper.getRoleUserIdSetMap(roleIdSet);
            }

            // A fresh map is created for each role, so roles never share a value map even though
            // the variable is reused.
            Map<String, Object> map = null;
            // Roles missing from a lookup still get an entry: their value map holds null for that
            // key. For example, with queryFL false, the six permission keys from funcPermSetDB to
            // comRoleAdminGrpSetDB are null for every role.
            for (String roleId : roleIdSet) {
                map = new HashMap<>(8);

                map.put("baseInfoDB", baseInfoMap.get(roleId));
                map.put("funcPermSetDB", funcPermSetDBMap.get(roleId));
                map.put("fieldPermSetDB", fieldPermSetDBMap.get(roleId));
                map.put("fpsSetDB", fpsSetDBMap.get(roleId));
                map.put("newDrPermSetDB", newDrPermSetDBMap.get(roleId));
                map.put("newDrPrPermSetDB", newDrPrPermSetDBMap.get(roleId));
                map.put("comRoleAdminGrpSetDB", comRoleAdminGrpSetDBMap.get(roleId));

                // User ids are stored as Long but returned as strings: {1001L, 1002L} becomes
                // {"1001", "1002"}, and a missing or empty set becomes a new empty set, never
                // null.
                Set<Long> value = roleUserIdSetMap.get(roleId);
                Set<String> roleUserIdSet = (null == value || value.isEmpty()) ?  new HashSet<>(1) :
                        value.stream().map(String::valueOf).collect(Collectors.toSet());
                map.put("roleUserIdSet", roleUserIdSet);

                resultMap.put(roleId, map);
            }
        } catch (Exception e) {
            // The exception is logged together with the role set and not rethrown, so callers must
            // cope with a partial or empty map.
            log.warn("PermRoleLogHelper.commRoleEventImage error, roleIdSet:{}", roleIdSet, e);
        }

        return resultMap;
    }

    /**
     * Reads one role from t_perm_role joined to its localized row in t_perm_role_l on the basedata
     * route.
     */
    public static LogRole getRoleBaseInfo(String roleId, String langStr) {
        StringBuilder sql = new StringBuilder("select a.fid, a.ftype, a.fnumber, a.flongnumber, a.fparentroleid, a.fbizdomainid, a.frolegroupid, ");
        sql.append(" a.fcreatetime, a.fcreatorid, a.fmodifytime, a.fmodifierid, a.fstatus, a.fenable, ");
        sql.append(" a.fgroupid, a.fdisablerid, a.fdisabledate, a.fmasterid, a.fissystem, a.fremark, a.fdimtypeid, b.fname ");
        sql.append(" from t_perm_role a ");
        sql.append(" inner join t_perm_role_l b on a.fid = b.fid ");
        // Both values are bound as parameters. A role with no localized row for langStr yields no
        // result row, and the method then returns an empty LogRole rather than null.
        sql.append(" where a.fid = ? and b.flocaleid = ? ");
        Object[] queryParams = {roleId, langStr};

        // The handler always returns a LogRole instance, so callers get an object even when the
        // role id does not exist.
        return DB.query(DBRoute.basedata, sql.toString(), queryParams, new ResultSetHandler<LogRole>() {
            @Override
            public LogRole handle(ResultSet rs) throws SQLException {
                LogRole role = new LogRole();
                // Every row overwrites the same LogRole, so if the join returned several rows the
                // last one read wins.
                while (rs.next()) {
                    role.setFid(rs.getString("fid"));
                    role.setFtype(rs.getString("ftype"));
                    role.setFnumber(rs.getString("fnumber"));
                    role.setFlongnumber(rs.getString("flongnumber"));
                    role.setFparentroleid(rs.getString("fparentroleid"));
                    role.setFbizdomainid(rs.getString("fbizdomainid"));
                    role.setFrolegroupid(rs.getString("frolegroupid"));
                    role.setFcreatetime(rs.getString("fcreatetime"));
                    // The user-id columns use getLong, which by JDBC rules gives 0 when the column
                    // is SQL NULL.
                    role.setFcreatorid(rs.getLong("fcreatorid"));
                    role.setFmodifytime(rs.getString("fmodifytime"));
                    role.setFmodifierid(rs.getLong("fmodifierid"));
                    role.setFstatus(rs.getString("fstatus"));
                    role.setFenable(rs.getString("fenable"));
                    role.setFgroupid(rs.getString("fgroupid"));
                    role.setFdisablerid(rs.getLong("fdisablerid"));
                    role.setFdisabledate(rs.getString("fdisabledate"));
                    role.setFmasterid(rs.getString("fmasterid"));
                    role.setFissystem(rs.getString("fissystem"));
                    role.setFremark(rs.getString("fremark"));
                    role.setFname(rs.getString("fname"));
                    role.setFdimtypeid(rs.getString("fdimtypeid"));

                }
                return role;
            }
        });
    }

    /**
     * Lists the role's function permissions, one entry per row of t_perm_rolepermdetial, enriched
     * with cloud, app, entity and permission item names.
     */
    public static List<LogFuncPerm> getFuncPermList(String roleId, String langStr) {
        // A null or empty role id returns an empty list without querying.
        if (StringUtils.isEmpty(roleId)) {
            return new ArrayList<>(1);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select fbizappid, fentitytypeid, fpermitemid ");
        sb.append(" from t_perm_rolepermdetial ");
        sb.append(" where froleid = ? ");

        List<LogFuncPerm> list = new ArrayList<>(128);
        Object[] params = {roleId};
        // This query runs on the base route, unlike the basedata route used by getRoleBaseInfo;
        // the handler appends directly to the outer list and returns nothing.
        DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<Void>() {
            @Override
            public Void handle(ResultSet rs) throws Exception {
                LogFuncPerm logFuncPerm = null;
                while (rs.next()) {
                    logFuncPerm = new LogFuncPerm();
                    logFuncPerm.setAppId(rs.getString("fbizappid"));
                    logFuncPerm.setEntityId(rs.getString("fentitytypeid"));
                    logFuncPerm.setPermItemId(rs.getString("fpermitemid"));
                    list.add(logFuncPerm);
                }
                return null;
            }
        });

        // 每条中 补充appName，entityName，
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>(1);
        }
        // These maps are loaded once and then read for every row, so the enrichment loop itself
        // does no per-row queries.
        Map<String, String> extAppAndOrgnlAppRel = AppHelper.getExtAppAndOrgnlAppRel();
        Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();

        // LogFuncPerm is read through its Entity and App types here; the id sets are de-duplicated
        // so each entity and app is looked up once.
        Set<String> entityIdSet = list.stream().map(Entity::getEntityId).collect(Collectors.toSet());
        Map<String, String> entityNameMap = FormHelper.getEntityNameMap(new ArrayList<>(entityIdSet), langStr);

        Set<String> appIdSet = list.stream().map(App::getAppId).collect(Collectors.toSet());
        Map<String, DynamicObject> cloudMap = AppHelper.getCloudMap(new ArrayList<String>(appIdSet));

        Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();
        list.forEach(one -> {
            // 补充：appName cloudId cloudName
            String appId = one.getAppId();
            // Cloud fields are set only when the app has a cloud record; otherwise they keep
            // whatever LogFuncPerm starts with.
            DynamicObject cloud = cloudMap.get(appId);
            if (null != cloud) {
                one.setCloudId(cloud.getString("bizcloud.id"));
                one.setCloudName(cloud.getString("bizcloud.name"));
            }
            // The app name is not looked up by the row's app id directly but by the id the
            // relation map gives for it.
            String newAppId = extAppAndOrgnlAppRel.get(appId);
            one.setAppName(appIdNameMap.get(newAppId));

            // 补充：entityName
            String entityId = one.getEntityId();
            one.setEntityName(entityNameMap.get(entityId));

            // 补充：PermItemName
            String permItemId = one.getPermItemId();
            one.setPermItemName(allPermitemMap.get(permItemId));
        });

        return list;
    }

    /**
     * Lists the role's field permissions from the first perm_rolefieldperm record, one
     * LogFieldPerm per field rule row.
     */
    public static List<LogFieldPerm> getFieldPermList(String roleId, String langStr) {
        if (StringUtils.isEmpty(roleId)) {
            return new ArrayList<>(1);
        }

        // Only the entity type and app references of the field-rule entries are requested; the
        // load filters on the role id.
        String selFields = new StringBuilder("fieldperm.fieldrule.entitytype").append(',').
                append("fieldperm.fieldrule.bizapp").toString();

        DynamicObject[] arrDObj = BusinessDataServiceHelper.load("perm_rolefieldperm", selFields,
                new QFilter[]{new QFilter("role", "=", roleId)});

        // No record for the role, or a null collection, yields an empty list.
        if (null == arrDObj || arrDObj.length == 0) {
            return new ArrayList<>(1);
        }

        // Only the first loaded record is read; its field-rule entry collection supplies all the
        // rows.
        DynamicObject dObj = arrDObj[0];
        DynamicObjectCollection doc = dObj.getDynamicObjectCollection("fieldperm.fieldrule");

        if (null == doc) {
            return new ArrayList<>(1);
        }

        // Distinct app ids from all rows feed a single cloud lookup.
        Set<String> appIdsSet = doc.stream().map(fieldRow -> fieldRow.getString("bizapp.id"))
                .collect(Collectors.toSet());
        Map<String, DynamicObject> appCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdsSet));
        Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();

        int size = doc.size();
        List<LogFieldPerm> list = new ArrayList<>(size);
        LogFieldPerm fieldPerm = null;
        String cloudId = "";
        String cloudName = "";

        // 用于加载多主实体的字段
        Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(size);

        for (DynamicObject fieldRow : doc) {

            String appId = fieldRow.getString("bizapp.id");
            String appName = appIdNameMap.get(appId);

            // Entity id and name come from the referenced entity type, while the field comment is
            // resolved through FormHelper.
            String entityId = fieldRow.getString("entitytype.id");
            String entityName = fieldRow.getString("entitytype.name");
            String fieldName = fieldRow.getString("fieldname");
            String fieldComment = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityId, fieldName);

            String controlMode = fieldRow.getString("rowcondition");

            DynamicObject cloudObj = appCloudMap.get(appId);
            // Cloud values are reset to empty strings for each row so a row whose app has no cloud
            // does not inherit the previous row's values.
            cloudId = "";
            cloudName = "";
            if (null != cloudObj) {
                cloudId = cloudObj.getString("bizcloud.id");
                cloudName = cloudObj.getString("bizcloud.name");
            }

            fieldPerm = new LogFieldPerm();
            fieldPerm.setCloudId(cloudId);
            fieldPerm.setCloudName(cloudName);
            fieldPerm.setAppId(appId);
            fieldPerm.setAppName(appName);

            fieldPerm.setEntityId(entityId);
            fieldPerm.setEntityName(entityName);
            fieldPerm.setFieldName(fieldName);
            fieldPerm.setFieldComment(fieldComment);

            fieldPerm.setControlMode(controlMode);
            // The stored control mode code is kept as is and its description comes from
            // ConstantsHelper.
            fieldPerm.setControlModeDesc(ConstantsHelper.getControlModelDesc(controlMode));

            list.add(fieldPerm);
        }

        return list;
    }

    /**
     * @return List<OldDataRule> 需补充 cloudId、cloudName、appId、appName、entityId、entityName
     */
    public static List<LogOldDataRule> getOldDataRuleList(String roleId, String langStr) {

        if (StringUtils.isEmpty(roleId)) {
            return new ArrayList<>(1);
        }

        // Loads the role's links to data permission schemes, filtered by role.id.
        DynamicObject[] arrRoleDataPerm = BusinessDataServiceHelper.load("perm_roledataperm", "datapermid",
                new QFilter[]{new QFilter("role.id", "=", roleId)});

        // Returns empty when nothing is linked or the first element is null.
        if (arrRoleDataPerm == null || arrRoleDataPerm.length == 0 || arrRoleDataPerm[0] == null) {
            return new ArrayList<>(1);
        }

        //获取角色的数据权限方案
        int arrRoleDataPermSize = arrRoleDataPerm.length;
        List<String> dataPermIds = new ArrayList<>(arrRoleDataPermSize);
        // Ids from every linked record are collected, so the next load uses an "in" filter over
        // all of them.
        for (DynamicObject userDataPerm : arrRoleDataPerm) {
            String dataPermId = userDataPerm.getString("datapermid.id");
            dataPermIds.add(dataPermId);
        }
        StringBuilder sbSelDataPermFields = new StringBuilder("entitytypelist.entitytype")
                .append(", ").append("entitytypelist.bizapp")
                .append(", ").append("entitytypelist.rule");

        DynamicObject[] arrDataPerm = BusinessDataServiceHelper.load("perm_dataperm", sbSelDataPermFields.toString(),
                new QFilter[]{new QFilter("id", "in", dataPermIds)});
        if (arrDataPerm == null || arrDataPerm.length == 0 || arrDataPerm[0] == null) {
            return new ArrayList<>(1);
        }
        // Although several schemes may load, only the first one's entity entries are turned into
        // rules.
        DynamicObject dataPerm = arrDataPerm[0];
        DynamicObjectCollection dataPermEntry = dataPerm.getDynamicObjectCollection("entitytypelist");
        // A scheme with no entity entries yields an empty list.
        if (dataPermEntry == null || dataPermEntry.size() == 0) {
            return new ArrayList<>(1);
        }

        Set<String> appIdsSet = dataPermEntry.stream().map(dyo -> dyo.getString("bizapp.id"))
                .collect(Collectors.toSet());
        Map<String, DynamicObject> appCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdsSet));
        Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();

        List<LogOldDataRule> list = new ArrayList<>(dataPermEntry.size());
        LogOldDataRule obj = null;
        String cloudId = "";
        String cloudName = "";
        for (DynamicObject dyo : dataPermEntry) {
            String appId = dyo.getString("bizapp.id");
            String appName = appIdNameMap.get(appId);
            String entityId = dyo.getString("entitytype.id");
            String entityName = dyo.getString("entitytype.name");
            String rule = dyo.getString("rule");

            DynamicObject cloudObj = appCloudMap.get(appId);
            // Reset per entry for the same reason as in getFieldPermList.
            cloudId = "";
            cloudName = "";
            if (null != cloudObj) {
                cloudId = cloudObj.getString("bizcloud.id");
                cloudName = cloudObj.getString("bizcloud.name");
            }
            obj = new LogOldDataRule();
            obj.setRule(rule);
            obj.setCloudId(cloudId);
            obj.setCloudName(cloudName);
            obj.setAppId(appId);
            obj.setAppName(appName);
            obj.setEntityId(entityId);
            obj.setEntityName(entityName);
            list.add(obj);
        }
        return list;
    }

    /**
     * Reads the role's newer data rules and bill-status rules into one wrapper; with no role id,
     * or neither kind of rule, the wrapper comes back with nothing set.
     */
    public static LogNewDataRuleWrapper getNewDataRule(String roleId, String langStr) {
        LogNewDataRuleWrapper wrapper = new LogNewDataRuleWrapper();
        if (StringUtils.isEmpty(roleId)) {
            return wrapper;
        }
        // A one-element set lets the batch PermRoleHelper lookups serve a single role.
        Set<String> roleIdSet = new HashSet<>(1);
        roleIdSet.add(roleId);
        Map<String, Set<NewDrPerm>> newDrPermSetDBMap = PermRoleHelper.getNewDrPermSetMap(roleIdSet, null);
        // A role absent from either map is treated as having an empty set, so the checks below
        // never see null.
        Set<NewDrPerm> newDrPerms = null == newDrPermSetDBMap.get(roleId) ? new HashSet<>(0) : newDrPermSetDBMap.get(roleId);

        Map<String, Set<NewDrPrPerm>> newDrPrPermSetDBMap = PermRoleHelper.getNewDrPrPermSetMap(roleIdSet, null);
        Set<NewDrPrPerm> newDrPrPerms = null == newDrPrPermSetDBMap.get(roleId) ? new HashSet<>(0) : newDrPrPermSetDBMap.get(roleId);

        if (newDrPerms.isEmpty() && newDrPrPerms.isEmpty()) {
            return wrapper;
        }
        // App ids from both kinds of rule are merged so one getCloudMap call covers every app.
        Set<String> appIdsSet = newDrPerms.stream().map(app -> app.getAppId()).collect(Collectors.toSet());
        Set<String> drPrAppIdsSet = newDrPrPerms.stream().map(app -> app.getAppId()).collect(Collectors.toSet());
        appIdsSet.addAll(drPrAppIdsSet);
        Map<String, DynamicObject> appCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdsSet));
        Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();
        // The full entity name map for langStr is loaded to name the property entity of
        // bill-status rules.
        Map<String, String> entityNameMap = FormHelper.getAllEntityNameMap(langStr);

        String cloudId = "";
        String cloudName = "";
        Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();

        // setRuleList is called only when data rules exist. A role with only bill-status rules
        // leaves the rule list unset.
        // 数据规则
        if (!CollectionUtils.isEmpty(newDrPerms)) {
            // Each NewDrPerm becomes one LogNewDataRule. The entity number is stored as the entity
            // id, and the permission item name comes from the preloaded map.
            List<LogNewDataRule> ruleList = new ArrayList<>(newDrPerms.size());
            LogNewDataRule newDataRule = null;
            for (NewDrPerm one : newDrPerms) {
                String appId = one.getAppId();
                String appName = appIdNameMap.get(appId);
                String entityId = one.getEntityNumber();
                String entityName = one.getEntityName();

                DynamicObject cloudObj = appCloudMap.get(appId);
                // Cloud values are reset for every rule so a missing cloud leaves empty strings,
                // not the prior rule's values.
                cloudId = "";
                cloudName = "";
                if (null != cloudObj) {
                    cloudId = cloudObj.getString("bizcloud.id");
                    cloudName = cloudObj.getString("bizcloud.name");
                }

                String permItemId = one.getPermItemId();
                Long dataRuleId = one.getDataRuleId();
                String dataRuleName = one.getDataRuleName();

                newDataRule = new LogNewDataRule();
                newDataRule.setDataRuleId(dataRuleId);
                newDataRule.setDataRuleName(dataRuleName);
                newDataRule.setCloudId(cloudId);
                newDataRule.setCloudName(cloudName);
                newDataRule.setAppId(appId);
                newDataRule.setAppName(appName);
                newDataRule.setEntityId(entityId);
                newDataRule.setEntityName(entityName);
                newDataRule.setPermItemId(permItemId);
                newDataRule.setPermItemName(allPermitemMap.get(permItemId));
                ruleList.add(newDataRule);
            }
            wrapper.setRuleList(ruleList);
        }

        // 单据状态
        if (!CollectionUtils.isEmpty(newDrPrPerms)) {
            // Built only when bill-status rules exist, so a role with only data rules leaves the
            // prop list unset.
            List<LogNewDataRuleProp> propList = new ArrayList<>(newDrPrPerms.size());
            // 用于加载多主实体的字段
            Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(8);
            LogNewDataRuleProp newDataRuleProp = null;
            for (NewDrPrPerm one : newDrPrPerms) {
                String appId = one.getAppId();
                String appName = appIdNameMap.get(appId);
                String entityId = one.getEntityNumber();
                String entityName = one.getEntityName();

                DynamicObject cloudObj = appCloudMap.get(appId);
                cloudId = "";
                cloudName = "";
                if (null != cloudObj) {
                    cloudId = cloudObj.getString("bizcloud.id");
                    cloudName = cloudObj.getString("bizcloud.name");
                }

                String propKey = one.getPropKey();
                // The property's display name is resolved against the rule's own entity number.
                String propName = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityId, propKey);
                String propEntNum = one.getPropEntNum();
                Long dataRuleId = one.getDataRuleId();
                String dataRuleName = one.getDataRuleName();

                // The property entity name is looked up with the raw propEntNum, before the
                // empty-string normalisation below.
                String propEntName = entityNameMap.get(propEntNum);

                newDataRuleProp = new LogNewDataRuleProp();
                newDataRuleProp.setCloudId(cloudId);
                newDataRuleProp.setCloudName(cloudName);
                newDataRuleProp.setAppId(appId);
                newDataRuleProp.setAppName(appName);
                newDataRuleProp.setEntityId(entityId);
                newDataRuleProp.setEntityName(entityName);
                newDataRuleProp.setPropKey(propKey);
                newDataRuleProp.setPropName(propName);
                // A null or empty property entity number is stored as an empty string, so the prop
                // entity number is never null.
                newDataRuleProp.setPropEntNum(StringUtils.isEmpty(propEntNum) ? ""  : propEntNum);
                newDataRuleProp.setPropEntName(propEntName);
                newDataRuleProp.setDataRuleId(dataRuleId);
                newDataRuleProp.setDataRuleName(dataRuleName);
                propList.add(newDataRuleProp);
            }
            // The wrapper may end up with a rule list, a prop list or both, depending on which
            // sets were non-empty.
            wrapper.setPropList(propList);
        }

        return wrapper;
    }

}
