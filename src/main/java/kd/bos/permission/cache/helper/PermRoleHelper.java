/*
 * Gathers per-role data for a set of role ids, each method returning a map from role id to that
 * role's items. Base info and function permissions come from direct SQL on t_perm_role and
 * t_perm_rolepermdetial, and the rest from store loads filtered on role. Most set-valued lookups
 * share setMap, which groups rows by role.id. Field permissions are loaded separately because
 * their app filter is applied to nested rule rows in memory. Roles with no matching rows are
 * absent from every map except the one from getFieldPermSetMap, which creates an entry for each
 * loaded role row before filtering.
 */
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.perm.ComRole;
import kd.bos.permission.model.perm.ComRoleAdminGrp;
import kd.bos.permission.model.perm.FieldPerm;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.permission.model.perm.NewDrPerm;
import kd.bos.permission.model.perm.NewDrPrPerm;
import kd.bos.permission.model.perm.comrole.ComRoleFuncPerm;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 角色的基础信息、权限与用户，均以角色id为键
 */
public class PermRoleHelper {

    /**
     * @param enable 只取启用状态为此值的角色，null 时不限
     */
    public static Map<String, ComRole> getComRoleBaseMap(Set<String> roleIdSet, String enable) {
        // Parameters follow the placeholder order: all role ids first for the IN list, then enable
        // only when its condition is appended.
        List<Object> params = new ArrayList<>(roleIdSet);
        String sql = "select fid, fnumber, fenable from t_perm_role where fid in (" + placeholders(roleIdSet) + ")";
        if (null != enable) {
            sql += " and fenable = ?";
            params.add(enable);
        }
        // Runs on the basedata route; rows are keyed by fid, so the map holds only the roles
        // found.
        return DB.query(DBRoute.basedata, sql, params.toArray(), rs -> {
            Map<String, ComRole> map = new HashMap<>(roleIdSet.size());
            while (rs.next()) {
                ComRole comRole = new ComRole();
                comRole.setId(rs.getString("fid"));
                comRole.setNumber(rs.getString("fnumber"));
                comRole.setEnable(rs.getString("fenable"));
                map.put(comRole.getId(), comRole);
            }
            return map;
        });
    }

    /**
     * @param appId 只取此应用的功能权限，null 时不限
     */
    public static Map<String, Set<ComRoleFuncPerm>> getRoleFuncPermSetMap(Set<String> roleIdSet, String appId) {
        // Same pattern as above, with appId as the optional trailing parameter.
        List<Object> params = new ArrayList<>(roleIdSet);
        String sql = "select froleid, fbizappid, fentitytypeid, fpermitemid from t_perm_rolepermdetial where froleid in ("
                + placeholders(roleIdSet) + ")";
        if (null != appId) {
            sql += " and fbizappid = ?";
            params.add(appId);
        }
        // This query uses the base route, not basedata, and groups each detail row under its
        // froleid.
        return DB.query(DBRoute.base, sql, params.toArray(), rs -> {
            Map<String, Set<ComRoleFuncPerm>> map = new HashMap<>(roleIdSet.size());
            while (rs.next()) {
                ComRoleFuncPerm funcPerm = new ComRoleFuncPerm();
                funcPerm.setAppId(rs.getString("fbizappid"));
                funcPerm.setEntityNumber(rs.getString("fentitytypeid"));
                funcPerm.setPermItemId(rs.getString("fpermitemid"));
                map.computeIfAbsent(rs.getString("froleid"), k -> new HashSet<>(8)).add(funcPerm);
            }
            return map;
        });
    }

    /**
     * @param appId 只取此应用的字段授权，null 时不限
     */
    public static Map<String, Set<FieldPerm>> getFieldPermSetMap(Set<String> roleIdSet, String appId) {
        // appId is not part of the load; it is checked against each nested rule row below.
        DynamicObject[] rows = BusinessDataServiceHelper.load("perm_rolefieldperm", "role, fieldperm.fieldrule",
                new QFilter[]{new QFilter("role", "in", roleIdSet)});
        Map<String, Set<FieldPerm>> map = new HashMap<>(roleIdSet.size());
        for (DynamicObject row : rows) {
            // The set is created before filtering, so a role whose rules all belong to other apps
            // still maps to an empty set.
            Set<FieldPerm> fieldPermSet = map.computeIfAbsent(row.getString("role"), k -> new HashSet<>(8));
            DynamicObjectCollection fieldRows = row.getDynamicObjectCollection("fieldperm.fieldrule");
            // A null rule collection is iterated as an empty one.
            for (DynamicObject fieldRow : null == fieldRows ? new DynamicObjectCollection() : fieldRows) {
                if (null == appId || appId.equals(fieldRow.getString("bizapp.id"))) {
                    FieldPerm fieldPerm = new FieldPerm();
                    fieldPerm.setAppId(fieldRow.getString("bizapp.id"));
                    fieldPerm.setEntityNumber(fieldRow.getString("entitytype.id"));
                    fieldPerm.setFieldName(fieldRow.getString("fieldname"));
                    // The control mode is read from the rule's rowcondition property.
                    fieldPerm.setControlMode(fieldRow.getString("rowcondition"));
                    fieldPermSet.add(fieldPerm);
                }
            }
        }
        return map;
    }

    public static Map<String, Set<FieldPermScheme>> getFpsSetMap(Set<String> roleIdSet) {
        // No extra filter is applied; each scheme id is parsed to Long, so a non-numeric fps.id
        // throws NumberFormatException.
        return setMap("perm_rolefps", "role.id, fps.id, fps.name", roleIdSet, null, row -> {
            FieldPermScheme fps = new FieldPermScheme();
            fps.setId(Long.valueOf(row.getString("fps.id")));
            fps.setName(row.getString("fps.name"));
            return fps;
        });
    }

    /**
     * @param appId 只取此应用的数据规则，null 时不限
     */
    public static Map<String, Set<NewDrPerm>> getNewDrPermSetMap(Set<String> roleIdSet, String appId) {
        // Rows go through fillNewDrPerm, and appFilter adds the app condition only for a non-null
        // appId.
        return setMap("perm_rolenewdr", "role.id, bizapp.id, entitytype.id, entitytype.name, permitem.id, datarule.id, datarule.name",
                roleIdSet, appFilter(appId), row -> fillNewDrPerm(new NewDrPerm(), row));
    }

    /**
     * @param appId 只取此应用的单据状态规则，null 时不限
     */
    public static Map<String, Set<NewDrPrPerm>> getNewDrPrPermSetMap(Set<String> roleIdSet, String appId) {
        return setMap("perm_rolenewdrpr", "role.id, bizapp.id, entitytype.id, entitytype.name, permitem.id, datarule.id, "
                + "datarule.name, propkey, propentnum", roleIdSet, appFilter(appId), row -> {
                    // Reuses the shared data-rule fields, then adds the property key and property
                    // entity number that DimNewDrPrPermHelper later resolves to names.
                    NewDrPrPerm newDrPrPerm = fillNewDrPerm(new NewDrPrPerm(), row);
                    newDrPrPerm.setPropKey(row.getString("propkey"));
                    newDrPrPerm.setPropEntNum(row.getString("propentnum"));
                    return newDrPrPerm;
                });
    }

    /**
     * @param filter 对角色管理员组的附加条件，null 时不限
     */
    public static Map<String, Set<ComRoleAdminGrp>> getComRoleAdminGrpSetMap(Set<String> roleIdSet, QFilter filter) {
        return setMap("perm_roleadmingrp", "role.id, admingrp.id, admingrp.name", roleIdSet, filter, row -> {
            ComRoleAdminGrp adminGrp = new ComRoleAdminGrp();
            adminGrp.setAdminGrpId(row.getString("admingrp.id"));
            adminGrp.setAdminGrpName(row.getString("admingrp.name"));
            return adminGrp;
        });
    }

    public static Map<String, Set<Long>> getRoleUserIdSetMap(Set<String> roleIdSet) {
        // User ids are parsed from strings to Long.
        return setMap("perm_userrole", "role.id, user.id", roleIdSet, null, row -> Long.valueOf(row.getString("user.id")));
    }

    private static String placeholders(Set<String> roleIdSet) {
        // One "?" per role id, so three ids give "?,?,?".
        return String.join(",", Collections.nCopies(roleIdSet.size(), "?"));
    }

    private static QFilter appFilter(String appId) {
        return null == appId ? null : new QFilter("bizapp.id", "=", appId);
    }

    /**
     * Generic so the subtype passed in comes back typed for further setters; datarule.id is parsed
     * to Long.
     */
    private static <T extends NewDrPerm> T fillNewDrPerm(T newDrPerm, DynamicObject row) {
        newDrPerm.setAppId(row.getString("bizapp.id"));
        newDrPerm.setEntityNumber(row.getString("entitytype.id"));
        newDrPerm.setEntityName(row.getString("entitytype.name"));
        newDrPerm.setPermItemId(row.getString("permitem.id"));
        newDrPerm.setDataRuleId(Long.valueOf(row.getString("datarule.id")));
        newDrPerm.setDataRuleName(row.getString("datarule.name"));
        return newDrPerm;
    }

    /** 按 role.id 分组的存储数据，filter 为附加条件 */
    private static <T> Map<String, Set<T>> setMap(String entityName, String selectProperties, Set<String> roleIdSet,
            QFilter filter, Function<DynamicObject, T> convert) {
        // The role condition always comes first, and the optional filter is passed beside it.
        QFilter roleFilter = new QFilter("role.id", "in", roleIdSet);
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, selectProperties,
                null == filter ? new QFilter[]{roleFilter} : new QFilter[]{roleFilter, filter});
        Map<String, Set<T>> map = new HashMap<>(roleIdSet.size());
        for (DynamicObject row : rows) {
            // Rows are grouped under role.id in hash sets, and roles without rows get no entry.
            map.computeIfAbsent(row.getString("role.id"), k -> new HashSet<>(8)).add(convert.apply(row));
        }
        return map;
    }
}
