/*
 * Tests LogDimField's comparison of before and after field permission lists and its save of a diff
 * into t_perm_log_diff_dimfield. host() seeds an app with a cloud, an entity with field amount,
 * control type ct_dept whose entity number is bos_adminorg, and org 2010. It and field() are
 * public so UserDirectSaveLogDiffHandlerTest can reuse them.
 */
package kd.bos.permission.log.model;

import static kd.bos.permission.example.PermLogExample.row;
import static kd.bos.permission.TestData.rows;
import static kd.bos.permission.example.PermLogExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.enums.EnumsDataChangeType;

public class LogDimFieldTest {

    @BeforeAll
    public static void host() {
        save("bos_bizapp", "id", "app_fd", "name", "应用FD", "bizcloud.id", "cloud_fd", "bizcloud.name", "云FD");
        DynamicObjectCollection fields = new DynamicObjectCollection();
        fields.add(row("key", "amount", "name", "金额"));
        save("bos_entityobject", "number", "ent_fd", "name", "实体FD", "bizapp.id", "app_fd", "fields", fields);
        save("perm_ctrltype", "id", "ct_dept", "name", "部门", "entitynum", "bos_adminorg");
        save("bos_adminorg", "id", 2010L, "number", "dept10", "name", "部门10");
    }

    /**
     * Builds a permission on app_fd and ent_fd under control type ct_dept, excluding sub orgs;
     * only dimId, field name and control mode vary.
     */
    public static LogDimField field(long dimId, String fieldName, String controlMode) {
        LogDimField one = new LogDimField();
        one.setAppId("app_fd");
        one.setEntityId("ent_fd");
        one.setFieldName(fieldName);
        one.setControlMode(controlMode);
        one.setDimId(dimId);
        one.setDimType("ct_dept");
        one.setIncludesuborg("0");
        return one;
    }

    @Test
    @SuppressWarnings("unchecked")
    void compareSkipsUncontrolledAndMergesAllBatches() {
        // Control modes 0 and empty count as uncontrolled, so dim 2's amount entry appears in
        // neither result. Dim 1's change from 1 to 2 is logged as a delete plus an add.
        List<LogDimField> pre = Arrays.asList(field(1, "amount", "1"), field(2, "amount", "0"), field(3, "qty", "2"));
        List<LogDimField> after = Arrays.asList(field(1, "amount", "2"), field(2, "amount", ""), field(2, "qty", "1"));

        Map<String, Object> map = LogDimField.logCompareMutiThread(pre, after);

        List<LogDimField> del = (List<LogDimField>) map.get("del");
        List<LogDimField> add = (List<LogDimField>) map.get("add");
        // Compared as sets so the check holds whatever order the merged results come in.
        assertEquals(new HashSet<>(Arrays.asList(field(1, "amount", "1"), field(3, "qty", "2"))), new HashSet<>(del));
        assertEquals(new HashSet<>(Arrays.asList(field(1, "amount", "2"), field(2, "qty", "1"))), new HashSet<>(add));
        // ELEMENTCOUNT is the sum of both sides: 2 deletes plus 2 adds gives 4.
        assertEquals(4, map.get("ELEMENTCOUNT"));
        // Each returned element is stamped with an op description and a change type.
        assertEquals("删除字段级权限", del.get(0).getOpDesc());
        assertEquals(EnumsDataChangeType.DEL, del.get(0).getDataChangeType());
        assertEquals("新增字段级权限", add.get(0).getOpDesc());
        assertEquals(EnumsDataChangeType.ADD, add.get(0).getDataChangeType());
    }

    @Test
    void sameDimIdUnderTwoDimTypesIsComparedOnce() {
        LogDimField other = field(1, "amount", "1");
        other.setDimType("ct_other");

        Map<String, Object> map = LogDimField.logCompareMutiThread(Arrays.asList(field(1, "amount", "1"), other),
                Collections.emptyList());

        // Two deletes for the same dim id under different types give a count of 2: each entry
        // counted once, neither dropped nor doubled.
        assertEquals(2, map.get("ELEMENTCOUNT"));
    }

    @Test
    void saveWritesConvertedDimTypeAndSkipsUnknownCtrlType() {
        LogDimField known = field(2010, "amount", "1");
        LogDimField unknown = field(2010, "amount", "1");
        unknown.setDimType("ct_unknown");
        unknown.setEntityId("ent_other");
        for (LogDimField one : Arrays.asList(known, unknown)) {
            one.setDataChangeType(EnumsDataChangeType.ADD);
            one.setDataChangeTypeDesc("新增");
        }
        Set<String> influence = new HashSet<>();

        // The unknown entry uses control type ct_unknown and entity ent_other; it writes no row
        // and adds nothing to the influence set.
        LogDimField.save2DB(Arrays.asList(known, unknown), 41L, null, influence);

        List<Map<String, Object>> rows = rows("t_perm_log_diff_dimfield", 41L);
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        // fdimtype holds the control type's entity number bos_adminorg, not the id ct_dept, and
        // fdimtypedesc holds its name.
        assertEquals("bos_adminorg", row.get("fdimtype"));
        assertEquals("部门", row.get("fdimtypedesc"));
        assertEquals("dept10", row.get("fdim_number"));
        assertEquals("部门10", row.get("fdim_name"));
        assertEquals("金额", row.get("ffield_comment"));
        // Control mode 1 reads as 不可查看 and includesuborg 0 as 不包含.
        assertEquals("不可查看", row.get("fcontrol_modedesc"));
        assertEquals("不包含", row.get("finclude_suborg_desc"));
        assertEquals("云FD", row.get("fcloud_name"));
        assertEquals("应用FD", row.get("fapp_name"));
        assertEquals("实体FD", row.get("fentity_name"));
        assertEquals("add", row.get("fdatachange_type"));
        // The influence set collects the entity numbers of written rows only.
        assertEquals(Collections.singleton("ent_fd"), influence);
    }
}
