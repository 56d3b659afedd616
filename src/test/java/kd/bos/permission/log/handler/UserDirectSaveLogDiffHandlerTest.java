/*
 * Exercises UserDirectSaveLogDiffHandler against the log database. The save tests write a
 * t_perm_log header row with an empty fhasgendiff, pass a compressed JSON diff to saveLogDiff,
 * then read back the child tables and the header status. The cases cover a diff in every category,
 * an empty diff, a bad user id, and the bulk delete of child rows. Fixture data comes from the
 * host methods of the three model tests, which host() calls before any test.
 */
package kd.bos.permission.log.handler;

import static kd.bos.permission.TestData.rows;
import static kd.bos.permission.example.PermLogExample.compress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.LogDimField;
import kd.bos.permission.log.model.LogDimFieldTest;
import kd.bos.permission.log.model.LogDimFps;
import kd.bos.permission.log.model.LogDimFpsTest;
import kd.bos.permission.log.model.LogDimFunc;
import kd.bos.permission.log.model.LogDimFuncTest;
import kd.bos.permission.model.perm.DimNewDrPerm;
import kd.bos.permission.model.perm.DimNewDrPrPerm;

class UserDirectSaveLogDiffHandlerTest {

    /**
     * Every child table the handler writes; the last one holds influenced users and is the only
     * one expected to get more than one row per log in the full save test.
     */
    private static final String[] TABLES = {"t_perm_log_diff_dimfunc", "t_perm_log_diff_dimfield",
        "t_perm_log_diff_dimfps", "t_perm_log_diff_dimnewdr", "t_perm_log_diff_dimnewdrp", "t_perm_log_user"};

    @BeforeAll
    static void host() {
        LogDimFuncTest.host();
        LogDimFieldTest.host();
        LogDimFpsTest.host();
    }

    /**
     * Reads fhasgendiff of header fid; null means the header row is gone, since the lambda returns
     * null when no row comes back.
     */
    private static String status(Long fid) {
        return DB.query(DBRoute.log, "select fhasgendiff from t_perm_log where fid = ?", new Object[]{fid},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * The header is inserted first because the handler reports its outcome in that row; the diff
     * is serialized with Jackson and compressed before it reaches saveLogDiff.
     */
    private static void save(Long fid, Map<String, Object> diff) throws Exception {
        DB.execute(DBRoute.log, "insert into t_perm_log(fid, fhasgendiff) values(?, ?)", new Object[]{fid, ""});
        new UserDirectSaveLogDiffHandler().saveLogDiff(fid, compress(new ObjectMapper().writeValueAsString(diff)));
    }

    /**
     * Fills the fields shared by plain and property data rules, so one generic helper serves
     * DimNewDrPerm and its subclass DimNewDrPrPerm.
     */
    private static <T extends DimNewDrPerm> T rule(T one) {
        one.setUserId(101L);
        one.setAppId("app_f");
        one.setEntityNumber("ent_f");
        one.setPermItemId("view");
        one.setDataRuleId(7001L);
        one.setDataRuleName("本部门");
        one.setDimId(1010L);
        one.setDimType("bos_org");
        one.setDataChangeType(EnumsDataChangeType.UPDATE);
        return one;
    }

    /**
     * Builds the diff payload with one entry per category plus the influenced user ids and a fixed
     * zh_CN language; a category value may be null or an empty map.
     */
    private static Map<String, Object> diff(Object func, Object field, Object fps, Object drAndPr, String... users) {
        Map<String, Object> diff = new HashMap<>();
        diff.put("diffDimFuncMap", func);
        diff.put("diffDimFieldMap", field);
        diff.put("diffDimFpsMap", fps);
        diff.put("diffDrAndPrMap", drAndPr);
        diff.put("influenceUsers", Arrays.asList(users));
        diff.put("langStr", "zh_CN");
        return diff;
    }

    @Test
    void savesEveryCategoryAndInfluencedUsers() throws Exception {
        LogDimField field = LogDimFieldTest.field(2010, "amount", "1");
        DimNewDrPrPerm prop = rule(new DimNewDrPrPerm());
        prop.setPropKey("amount");
        prop.setPropEntNum("ent_fd");
        Map<String, Object> drAndPr = new HashMap<>();
        drAndPr.put("newDrMap", Collections.singletonMap("updateDr", Collections.singletonList(rule(new DimNewDrPerm()))));
        drAndPr.put("newDrPrMap", Collections.singletonMap("updateDrPr", Collections.singletonList(prop)));

        save(81L, diff(LogDimFunc.logCompareMutiThread(Collections.emptyList(), Arrays.asList(LogDimFuncTest.func(101, "", 1010, "view"))),
                LogDimField.logCompareMutiThread(Arrays.asList(field), Collections.emptyList()),
                LogDimFps.logCompare(null, Collections.singleton(LogDimFpsTest.scheme(501, "0"))),
                drAndPr, "101", "102", "101"));

        // Users 101, 102, 101 give two rows in the user table, so duplicate ids collapse; every
        // other table gets one row for the single change in its category.
        for (String table : TABLES) {
            assertEquals(table.endsWith("user") ? 2 : 1, rows(table, 81L).size(), table);
        }
        Map<String, Object> dr = rows("t_perm_log_diff_dimnewdr", 81L).get(0);
        assertEquals("本部门", dr.get("fdatarule_name"));
        assertEquals("张三", dr.get("fuser_name"));
        assertEquals("组织10", dr.get("fdim_name"));
        assertEquals("update", dr.get("fdatachange_type"));
        assertEquals("实体FD", rows("t_perm_log_diff_dimnewdrp", 81L).get(0).get("fpropent_name"));
        assertEquals("success", status(81L));
    }

    @Test
    void emptyDiffDeletesHeader() throws Exception {
        // With every category empty the handler deletes the header itself, so status is null
        // rather than an empty string.
        save(82L, diff(new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), "101"));
        assertNull(status(82L));
        for (String table : TABLES) {
            assertEquals(0, rows(table, 82L).size(), table);
        }
    }

    @Test
    void badUserIdLeavesErrorAsStatus() throws Exception {
        save(83L, diff(LogDimFunc.logCompareMutiThread(Collections.emptyList(), Arrays.asList(LogDimFuncTest.func(101, "", 1010, "view"))),
                null, null, null, "abc"));
        // A non-numeric user id makes the save fail, and the header keeps an error text that
        // mentions the bad id.
        assertTrue(status(83L).contains("abc"));
    }

    @Test
    void delChildTabRemovesOnlyTheGivenLogs() {
        for (String table : TABLES) {
            for (long fid = 91; fid <= 93; fid++) {
                // Three logs per table, with child fid equal to 1000 times the log id so the rows
                // never clash.
                DB.execute(DBRoute.log, "insert into " + table + "(fid, fperm_logid) values(?, ?)", new Object[]{fid * 1000, fid});
            }
        }
        // Log ids are passed as one comma-separated string; log 93 must survive untouched.
        new UserDirectSaveLogDiffHandler().delChildTab("91,92");
        for (String table : TABLES) {
            assertEquals(0, rows(table, 91L).size() + rows(table, 92L).size(), table);
            assertEquals(1, rows(table, 93L).size(), table);
        }
    }
}
