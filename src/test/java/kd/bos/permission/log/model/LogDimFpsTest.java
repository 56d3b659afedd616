/*
 * Tests LogDimFps. logCompare diffs two sets of UserFieldPermScheme into del and add lists with a
 * count. saveDimFpsDiff writes such a diff into t_perm_log_diff_dimfps with names looked up from
 * seeded data, returning whether anything was saved. host() and scheme() are public so the handler
 * test can reuse them.
 */
package kd.bos.permission.log.model;

import static kd.bos.permission.TestData.rows;
import static kd.bos.permission.example.PermLogExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.model.perm.UserFieldPermScheme;

public class LogDimFpsTest {

    @BeforeAll
    public static void host() {
        save("bos_bizapp", "id", "app_fps", "name", "应用FPS", "bizcloud.id", "cloud_fps", "bizcloud.name", "云FPS");
        save("bos_entityobject", "number", "ent_fps", "name", "实体FPS", "bizapp.id", "app_fps");
        save("perm_fieldpermscheme", "id", 501L, "name", "方案一");
        save("perm_fieldpermscheme", "id", 502L, "name", "方案二");
        save("perm_ctrltype", "id", "ct_fps", "name", "库存组织", "entitynum", "bos_invorg");
        save("bos_invorg", "id", 3010L, "number", "inv10", "name", "库存组织10");
    }

    /**
     * Unlike LogDimFieldTest, dimType here is already the entity number bos_invorg rather than a
     * control type id; includeSub 1 is expected to read as 包含.
     */
    public static UserFieldPermScheme scheme(long id, String sensitive) {
        UserFieldPermScheme one = new UserFieldPermScheme();
        one.setId(id);
        one.setSensitive(sensitive);
        one.setAppId("app_fps");
        one.setEntityNumber("ent_fps");
        one.setDimId(3010L);
        one.setDimType("bos_invorg");
        one.setIncludeSub("1");
        return one;
    }

    /**
     * Parameters saveDimFpsDiff takes: the entity to control type map and the include and
     * not-include descriptions.
     */
    static Map<String, Object> paraMap() {
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("entPermCtrlTypeMap", IsoDimHelper.getEntPermCtrlTypeMap(null));
        paraMap.put("includeDesc", ConstantsHelper.getInclude());
        paraMap.put("notIncludeDesc", ConstantsHelper.getNotInclude());
        return paraMap;
    }

    @Test
    void compareGivesDelAddAndCount() {
        // Scheme 502 is on both sides with a different sensitive marker; since equals ignores
        // sensitive it counts as unchanged, leaving 501 deleted and 503 added.
        Map<String, Object> map = LogDimFps.logCompare(new HashSet<>(Arrays.asList(scheme(501, "0"), scheme(502, "0"))),
                new HashSet<>(Arrays.asList(scheme(502, "1"), scheme(503, "0"))));
        assertEquals(Collections.singletonList(scheme(501, "0")), map.get("del"));
        assertEquals(Collections.singletonList(scheme(503, "0")), map.get("add"));
        assertEquals(2, map.get("ELEMENTCOUNT"));

        // Null inputs act as empty sets: empty lists and a count of 0.
        Map<String, Object> empty = LogDimFps.logCompare(null, null);
        assertEquals(Collections.emptyList(), empty.get("del"));
        assertEquals(0, empty.get("ELEMENTCOUNT"));
    }

    @Test
    void saveWritesNamedRowsWithSensitiveSuffix() throws Exception {
        // 501 is sensitive and deleted, 502 is not sensitive and added.
        Map<String, Object> diff = LogDimFps.logCompare(Collections.singleton(scheme(501, "1")),
                Collections.singleton(scheme(502, "0")));

        assertTrue(LogDimFps.saveDimFpsDiff(51L, diff, "zh_CN", paraMap()));

        List<Map<String, Object>> rows = rows("t_perm_log_diff_dimfps", 51L);
        assertEquals(2, rows.size());
        Map<String, Object> del = rows.stream().filter(r -> "del".equals(r.get("fdatachange_type"))).findFirst().get();
        Map<String, Object> add = rows.stream().filter(r -> "add".equals(r.get("fdatachange_type"))).findFirst().get();
        assertEquals("方案一", del.get("ffpschemename"));
        // Sensitive schemes get 敏感 in the op description; the plain add does not.
        assertEquals("删除敏感字段权限方案", del.get("fop_desc"));
        assertEquals("新增字段权限方案", add.get("fop_desc"));
        // The dim name comes from bos_invorg record 3010, and the type description from control
        // type ct_fps, matched by its entity number bos_invorg.
        assertEquals("库存组织10", add.get("fdim_name"));
        assertEquals("库存组织", add.get("fdimtypedesc"));
        assertEquals("包含", add.get("finclude_suborg_desc"));
        assertEquals("应用FPS", add.get("fapp_name"));
        assertEquals("云FPS", add.get("fcloud_name"));
        assertEquals("实体FPS", add.get("fentity_name"));
    }

    @Test
    void nothingToSaveGivesFalse() throws Exception {
        // Both a map without del and add keys and a diff with zero elements return false and write
        // no rows.
        assertFalse(LogDimFps.saveDimFpsDiff(52L, new HashMap<>(), "zh_CN", paraMap()));
        assertFalse(LogDimFps.saveDimFpsDiff(52L, LogDimFps.logCompare(null, null), "zh_CN", paraMap()));
        assertEquals(0, rows("t_perm_log_diff_dimfps", 52L).size());
    }
}
