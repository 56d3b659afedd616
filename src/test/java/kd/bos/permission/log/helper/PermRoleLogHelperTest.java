/*
 * Tests PermRoleLogHelper, which reads a role's base info and its function, field, old and new
 * data rule permissions, and builds per-role snapshots. host() seeds two roles, r1 with every kind
 * of permission and r2 with only function detail, users, a scheme and an admin group. It uses
 * direct inserts plus records saved through PermLogExample.save. The cases check name lookups,
 * that an extension app is shown under its master app's name, and that an app without a cloud
 * yields empty cloud values.
 */
package kd.bos.permission.log.helper;

import static kd.bos.permission.example.PermLogExample.row;
import static kd.bos.permission.example.PermLogExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.log.model.LogFieldPerm;
import kd.bos.permission.log.model.LogFuncPerm;
import kd.bos.permission.log.model.LogNewDataRule;
import kd.bos.permission.log.model.LogNewDataRuleProp;
import kd.bos.permission.log.model.LogNewDataRuleWrapper;
import kd.bos.permission.log.model.LogOldDataRule;
import kd.bos.permission.log.model.LogRole;
import kd.bos.permission.model.perm.ComRole;

class PermRoleLogHelperTest {

    @BeforeAll
    static void host() {
        // Both roles get a t_perm_role row (number role_no, creator 7, enabled) with a zh_CN name.
        // Each also gets one permission detail under the extension app app_rext, user 1001, scheme
        // 601 and admin group grp1.
        for (String role : Arrays.asList("r1", "r2")) {
            DB.execute(DBRoute.basedata, "insert into t_perm_role(fid, fnumber, fcreatorid, fenable) values(?, ?, ?, ?)",
                    new Object[]{role, role + "_no", 7L, "1"});
            DB.execute(DBRoute.basedata, "insert into t_perm_role_l(fid, flocaleid, fname) values(?, ?, ?)",
                    new Object[]{role, "zh_CN", "角色" + role});
            // This detail table goes through DBRoute.base, unlike the role tables on
            // DBRoute.basedata.
            DB.execute(DBRoute.base, "insert into t_perm_rolepermdetial(froleid, fbizappid, fentitytypeid, fpermitemid)"
                    + " values(?, ?, ?, ?)", new Object[]{role, "app_rext", "ent_r", "perm_r"});
            save("perm_userrole", "role.id", role, "user.id", 1001L);
            save("perm_rolefps", "role.id", role, "fps.id", 601L, "fps.name", "方案R");
            save("perm_roleadmingrp", "role.id", role, "admingrp.id", "grp1", "admingrp.name", "管理组");
        }
        // Only r1 also gets user 1002, which tells the two roles' user sets apart.
        save("perm_userrole", "role.id", "r1", "user.id", 1002L);
        save("bos_bizapp", "id", "app_r", "name", "应用R", "bizcloud.id", "cloud_r", "bizcloud.name", "云R");
        // app_rext points to app_r through masterid, and app_rnc has no cloud at all.
        save("bos_bizapp", "id", "app_rext", "name", "扩展R", "masterid", "app_r", "bizcloud.id", "cloud_r", "bizcloud.name", "云R");
        save("bos_bizapp", "id", "app_rnc", "name", "无云R");
        DynamicObjectCollection fields = new DynamicObjectCollection();
        fields.add(row("key", "price", "name", "单价"));
        save("bos_entityobject", "number", "ent_r", "name", "实体R", "fields", fields);
        save("perm_permitem", "id", "perm_r", "name", "审核");

        DynamicObjectCollection fieldRules = new DynamicObjectCollection();
        DynamicObjectCollection entityRules = new DynamicObjectCollection();
        // Each rule list gets one row for app_r and one for app_rnc, in that order. The field and
        // old rule tests read index 0 as app_r and index 1 as app_rnc, so they rely on that order
        // being kept.
        for (String app : Arrays.asList("app_r", "app_rnc")) {
            fieldRules.add(row("bizapp.id", app, "entitytype.id", "ent_r", "entitytype.name", "实体R", "fieldname", "price", "rowcondition", "2"));
            entityRules.add(row("bizapp.id", app, "entitytype.id", "ent_r", "entitytype.name", "实体R", "rule", "rule_" + app));
            // The same key/value array seeds both the new data rule store and the
            // rule-with-property store, so r1 gets two of each.
            Object[] rule = {"role.id", "r1", "bizapp.id", app, "entitytype.id", "ent_r", "entitytype.name", "实体R",
                "permitem.id", "perm_r", "datarule.id", 801L, "datarule.name", "规则R", "propkey", "price", "propentnum", "ent_r"};
            save("perm_rolenewdr", rule);
            save("perm_rolenewdrpr", rule);
        }
        save("perm_rolefieldperm", "role", "r1", "fieldperm.fieldrule", fieldRules);
        save("perm_roledataperm", "role.id", "r1", "datapermid.id", "dp1");
        save("perm_dataperm", "id", "dp1", "entitytypelist", entityRules);
    }

    @Test
    void roleBaseInfo() {
        LogRole role = PermRoleLogHelper.getRoleBaseInfo("r1", "zh_CN");
        assertEquals("r1_no", role.getFnumber());
        assertEquals("角色r1", role.getFname());
        assertEquals(7L, role.getFcreatorid());
        // An unknown role still returns a LogRole object, only with a null id.
        assertNull(PermRoleLogHelper.getRoleBaseInfo("r9", "zh_CN").getFid());
    }

    @Test
    void funcPermsWithNamesAndExtensionAppNamedByOriginal() {
        LogFuncPerm perm = PermRoleLogHelper.getFuncPermList("r1", "zh_CN").get(0);
        assertEquals("云R", perm.getCloudName());
        // The detail was stored under app_rext, yet the app name is 应用R, the name of its master
        // app_r.
        assertEquals("应用R", perm.getAppName());
        assertEquals("实体R", perm.getEntityName());
        assertEquals("审核", perm.getPermItemName());
        // An empty role id gives an empty list, not null.
        assertTrue(PermRoleLogHelper.getFuncPermList("", "zh_CN").isEmpty());
    }

    @Test
    void fieldPermsAndOldRulesCarryNoPreviousCloud() {
        List<LogFieldPerm> fieldPerms = PermRoleLogHelper.getFieldPermList("r1", "zh_CN");
        assertEquals("cloud_r", fieldPerms.get(0).getCloudId());
        // rowcondition 2 is expected to read as 不可编辑, and the comment is the entity field's name.
        assertEquals("不可编辑", fieldPerms.get(0).getControlModeDesc());
        assertEquals("单价", fieldPerms.get(0).getFieldComment());
        assertEquals("", fieldPerms.get(1).getCloudId());
        List<LogOldDataRule> rules = PermRoleLogHelper.getOldDataRuleList("r1", "zh_CN");
        assertEquals("rule_app_r", rules.get(0).getRule());
        assertEquals("应用R", rules.get(0).getAppName());
        assertEquals("云R", rules.get(0).getCloudName());
        assertEquals("", rules.get(1).getCloudName());
    }

    @Test
    void newDataRulesAndBillStatusRules() {
        LogNewDataRuleWrapper wrapper = PermRoleLogHelper.getNewDataRule("r1", "zh_CN");
        assertEquals(2, wrapper.getRuleList().size());
        for (LogNewDataRule rule : wrapper.getRuleList()) {
            assertEquals("规则R", rule.getDataRuleName());
            assertEquals("审核", rule.getPermItemName());
            // Cloud values appear only for app_r; for app_rnc they are empty strings.
            assertEquals("app_r".equals(rule.getAppId()) ? "云R" : "", rule.getCloudName());
        }
        for (LogNewDataRuleProp prop : wrapper.getPropList()) {
            assertEquals("单价", prop.getPropName());
            assertEquals("实体R", prop.getPropEntName());
            assertEquals("app_r".equals(prop.getAppId()) ? "cloud_r" : "", prop.getCloudId());
        }
        // r2 has no new data rules, and the rule list is then null, not an empty list.
        assertNull(PermRoleLogHelper.getNewDataRule("r2", "zh_CN").getRuleList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void eventImageOfBothRoles() {
        Set<String> roles = new HashSet<>(Arrays.asList("r1", "r2"));
        // The result maps each role id to its own map of named parts; with both flags true the
        // permission sets and user ids are filled.
        Map<String, Object> after = PermRoleLogHelper.commRoleEventImage(roles, true, true);
        Map<String, Object> r1 = (Map<String, Object>) after.get("r1");
        assertEquals("r1_no", ((ComRole) r1.get("baseInfoDB")).getNumber());
        assertEquals(1, ((Set<?>) r1.get("funcPermSetDB")).size());
        assertEquals(2, ((Set<?>) r1.get("fieldPermSetDB")).size());
        assertEquals(1, ((Set<?>) r1.get("fpsSetDB")).size());
        assertEquals(2, ((Set<?>) r1.get("newDrPermSetDB")).size());
        assertEquals(1, ((Set<?>) r1.get("comRoleAdminGrpSetDB")).size());
        // User ids come back as strings, not longs.
        assertEquals(new HashSet<>(Arrays.asList("1001", "1002")), r1.get("roleUserIdSet"));
        assertEquals(Collections.singleton("1001"), ((Map<String, Object>) after.get("r2")).get("roleUserIdSet"));

        // With both flags false the user set is empty and the function set key is present but
        // holds null.
        Map<String, Object> before = (Map<String, Object>) PermRoleLogHelper.commRoleEventImage(roles, false, false).get("r1");
        assertEquals(Collections.emptySet(), before.get("roleUserIdSet"));
        assertNull(before.get("funcPermSetDB"));
        assertTrue(before.containsKey("funcPermSetDB"));
        // An empty role set yields an empty map.
        assertTrue(PermRoleLogHelper.commRoleEventImage(Collections.emptySet(), true, true).isEmpty());
    }
}
