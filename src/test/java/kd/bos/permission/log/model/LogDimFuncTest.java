/*
 * Tests LogDimFunc's list comparison and its database write, using shared reference data seeded
 * once before all tests. Records from func feed logCompareMutiThread, whose result map is checked
 * for deleted and added records, their change type and descriptions, and the ELEMENTCOUNT and
 * ELEMENTBYTES entries. Other records go to save2DB, and the rows written under a given log id are
 * read back with rows. Those rows are checked for the names looked up from the seeded users, orgs,
 * apps, entity, permission item and control type.
 */
package kd.bos.permission.log.model;

import static kd.bos.permission.TestData.rows;
import static kd.bos.permission.example.PermLogExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.permission.enums.EnumsDataChangeType;

public class LogDimFuncTest {

    /**
     * The seeded rows are shared by every test. Each id, number or entity name here must match
     * what func sets, or the save2DB tests find no names to resolve; app_nocloud has no cloud, and
     * user 999 and org 9999 are left unseeded on purpose.
     */
    @BeforeAll
    public static void host() {
        save("bos_bizapp", "id", "app_f", "name", "应用F", "bizcloud.id", "cloud_f", "bizcloud.name", "云F");
        save("bos_bizapp", "id", "app_nocloud", "name", "无云应用");
        save("bos_entityobject", "number", "ent_f", "name", "实体F", "bizapp.id", "app_f");
        save("bos_user", "id", 101L, "number", "u101", "truename", "张三", "username", "zhangsan");
        save("bos_user", "id", 102L, "number", "u102", "truename", "李四", "username", "lisi");
        save("bos_org", "id", 1010L, "number", "org10", "name", "组织10");
        save("bos_org", "id", 1020L, "number", "org20", "name", "组织20");
        save("perm_permitem", "id", "view", "name", "查看");
        save("perm_ctrltype", "id", "ct_org", "name", "业务单元", "entitynum", "bos_org");
    }

    /**
     * The user number is built as "u" plus the id, so user 101 gets "u101", the number seeded for
     * that user. Includesuborg "1" is what save2DB writes out as "包含".
     */
    public static LogDimFunc func(long userId, String trueName, long dimId, String permItemId) {
        LogDimFunc one = new LogDimFunc();
        one.setUserId(userId);
        one.setTrueName(trueName);
        one.setUserNumber("u" + userId);
        one.setAppId("app_f");
        one.setEntityId("ent_f");
        one.setPermItemId(permItemId);
        one.setDimId(dimId);
        one.setDimType("bos_org");
        one.setIncludesuborg("1");
        return one;
    }

    @Test
    @SuppressWarnings("unchecked")
    void compareFindsDeletedAndAdded() {
        // The edit record for user 101 appears on both sides, with the true name changed from 张三
        // to 改名, and the test expects it in neither del nor add. So a true-name change alone must
        // not count as a difference; only a (view, removed) and c (added) may show up.
        LogDimFunc a = func(101, "张三", 1010, "view");
        LogDimFunc c = func(102, "李四", 1020, "view");
        List<LogDimFunc> pre = Arrays.asList(a, func(101, "张三", 1010, "edit"));
        List<LogDimFunc> after = Arrays.asList(func(101, "改名", 1010, "edit"), c);

        Map<String, Object> map = LogDimFunc.logCompareMutiThread(pre, after);

        List<LogDimFunc> del = (List<LogDimFunc>) map.get("del");
        List<LogDimFunc> add = (List<LogDimFunc>) map.get("add");
        assertEquals(Collections.singletonList(a), del);
        assertEquals(Collections.singletonList(c), add);
        assertEquals(EnumsDataChangeType.DEL, del.get(0).getDataChangeType());
        assertEquals("删除功能权限", del.get(0).getOpDesc());
        assertEquals("删除", del.get(0).getDataChangeTypeDesc());
        assertEquals(EnumsDataChangeType.ADD, add.get(0).getDataChangeType());
        assertEquals("新增功能权限", add.get(0).getOpDesc());
        // The test expects an ELEMENTCOUNT of 2 here, with one deleted and one added record.
        assertEquals(2, map.get("ELEMENTCOUNT"));
        assertTrue((Long) map.get("ELEMENTBYTES") > 0);
    }

    @Test
    void sameDimIdUnderTwoDimTypesIsComparedOnce() {
        LogDimFunc other = func(101, "张三", 1010, "view");
        // Both records share user, entity, permission item and dim id 1010 and differ only in dim
        // type. The test expects an ELEMENTCOUNT of 2 for the pair.
        other.setDimType("bos_adminorg");

        Map<String, Object> map = LogDimFunc.logCompareMutiThread(Collections.emptyList(),
                Arrays.asList(func(101, "张三", 1010, "view"), other));

        assertEquals(2, map.get("ELEMENTCOUNT"));
    }

    @Test
    void emptyListsGiveOnlyEmptyDelAndAdd() {
        Map<String, Object> map = LogDimFunc.logCompareMutiThread(new ArrayList<>(), new ArrayList<>());
        // With nothing on either side, the map must hold only del and add, with no ELEMENTCOUNT or
        // ELEMENTBYTES entries.
        assertEquals(2, map.size());
        assertEquals(Collections.emptyList(), map.get("del"));
        assertEquals(Collections.emptyList(), map.get("add"));
    }

    @Test
    void saveWritesRowsWithNamesResolved() {
        LogDimFunc del = func(101, "张三", 1010, "view");
        del.setDataChangeType(EnumsDataChangeType.DEL);
        del.setDataChangeTypeDesc("删除");
        del.setOpDesc("删除功能权限");
        LogDimFunc noDimType = func(102, "李四", 1020, "view");
        // An empty dim type must keep this record out of the table, so only one row is expected
        // under log id 31.
        noDimType.setDimType("");
        Set<String> influence = new HashSet<>();

        LogDimFunc.save2DB(Arrays.asList(del, noDimType), 31L, null, influence);

        List<Map<String, Object>> rows = rows("t_perm_log_diff_dimfunc", 31L);
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        assertEquals(101L, row.get("fuser_id"));
        assertEquals("张三", row.get("fuser_name"));
        assertEquals("u101", row.get("fuser_number"));
        assertEquals("zhangsan", row.get("fuser_username"));
        assertEquals("cloud_f", row.get("fcloud_id"));
        assertEquals("云F", row.get("fcloud_name"));
        assertEquals("应用F", row.get("fapp_name"));
        assertEquals("实体F", row.get("fentity_name"));
        assertEquals("查看", row.get("fperm_item_name"));
        assertEquals("org10", row.get("fdim_number"));
        assertEquals("组织10", row.get("fdim_name"));
        assertEquals("包含", row.get("finclude_suborg_desc"));
        // The dim type description comes from the seeded ct_org control type, whose entitynum is
        // bos_org, the dim type func sets.
        assertEquals("业务单元", row.get("fdimtypedesc"));
        assertEquals("del", row.get("fdatachange_type"));
        assertEquals("删除功能权限", row.get("fop_desc"));
        // save2DB adds each written record's entity id to the influence set; the dropped record
        // shares ent_f, so the set holds it once.
        assertEquals(Collections.singleton("ent_f"), influence);
    }

    @Test
    void recordMissingFromStoreCarriesNoPreviousNames() {
        LogDimFunc known = func(101, "张三", 1010, "view");
        LogDimFunc unknown = func(999, "", 9999, "view");
        unknown.setAppId("app_nocloud");
        for (LogDimFunc one : Arrays.asList(known, unknown)) {
            one.setDataChangeType(EnumsDataChangeType.ADD);
        }

        // A null influence set must be accepted.
        LogDimFunc.save2DB(Arrays.asList(known, unknown), 32L, null, null);

        // Index 1 assumes rows come back in the order the records were passed, so this is the row
        // for the unknown user 999.
        Map<String, Object> row = rows("t_perm_log_diff_dimfunc", 32L).get(1);
        assertEquals(999L, row.get("fuser_id"));
        // Lookups that find nothing must give empty strings, not null. The user name stays ""
        // because the record's own true name was set to "".
        assertEquals("", row.get("fuser_name"));
        assertEquals("", row.get("fuser_username"));
        assertEquals("", row.get("fcloud_id"));
        assertEquals("", row.get("fcloud_name"));
        assertEquals("", row.get("fdim_name"));
        assertEquals("", row.get("fdim_number"));
    }
}
