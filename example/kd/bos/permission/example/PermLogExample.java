/*
 * Runs one end-to-end pass of saving a user function-permission diff. It first seeds the store
 * with an app, an entity, a user, an org, two permission items and a control type, then inserts a
 * bare log header. It compares a one-item list against a two-item list for the same user, entity
 * and org. The comparison result, the affected user ids and the language go into a map, which is
 * serialized to JSON, compressed by compress and handed to UserDirectSaveLogDiffHandler with the
 * header's id. Seeding and the request-context client and IP are set up ahead of the handler call,
 * and the three queries afterwards print the rows stored under that id.
 */
package kd.bos.permission.example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.log.handler.UserDirectSaveLogDiffHandler;
import kd.bos.permission.log.model.LogDimFunc;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Does the host's part: puts platform data into the store, opens a log header, compares a user's
 * function permissions before and after a change and saves the compressed diff through the handler.
 */
public class PermLogExample {

    public static void main(String[] args) throws Exception {
        save("bos_bizapp", "id", "hr_app", "name", "人力资源", "bizcloud.id", "hr_cloud", "bizcloud.name", "人力云");
        save("bos_entityobject", "number", "hr_employee", "name", "员工档案", "bizapp.id", "hr_app");
        save("bos_user", "id", 1001L, "number", "E1001", "truename", "王五", "username", "wangwu");
        save("bos_org", "id", 10L, "number", "HQ", "name", "总部");
        save("perm_permitem", "id", "view", "name", "查看");
        save("perm_permitem", "id", "edit", "name", "修改");
        save("perm_ctrltype", "id", "bu", "name", "业务单元", "entitynum", "bos_org");
        // The same id ties together the header row, the handler call and all three print queries;
        // the header starts with an empty fhasgendiff.
        Long logId = 1L;
        DB.execute(DBRoute.log, "insert into t_perm_log(fid, fhasgendiff) values(?, ?)", new Object[]{logId, ""});
        RequestContext.get().setClient("web");
        RequestContext.get().setLoginIP("127.0.0.1");

        // The two lists differ only by the "edit" permission item, since every other field comes
        // from func and is identical.
        List<LogDimFunc> before = Arrays.asList(func("view"));
        List<LogDimFunc> after = Arrays.asList(func("view"), func("edit"));
        Map<String, Object> diff = new HashMap<>();
        diff.put("diffDimFuncMap", LogDimFunc.logCompareMutiThread(before, after));
        diff.put("influenceUsers", Arrays.asList("1001"));
        diff.put("langStr", "zh_CN");
        new UserDirectSaveLogDiffHandler().saveLogDiff(logId, compress(new ObjectMapper().writeValueAsString(diff)));

        print("select fuser_name, fapp_name, fentity_name, fperm_item_name, fdim_name, fop_desc"
                + " from t_perm_log_diff_dimfunc where fperm_logid = ?", logId);
        print("select fuser_id, fuser_name, fuser_number from t_perm_log_user where fperm_logid = ?", logId);
        print("select fid, fhasgendiff from t_perm_log where fid = ?", logId);
    }

    /** Base64 of the GZIP bytes of the text: the diff content's format. */
    public static String compress(String text) throws IOException {
        // The GZIP stream must be closed, here by try-with-resources, before toByteArray, because
        // closing writes the remaining compressed data and trailer; reading earlier would give
        // truncated bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Builds one function-permission record for user 1001 on hr_employee in hr_app, scoped to org
     * 10 with includesuborg "1". Its dim type bos_org matches the entitynum seeded for the control
     * type in main.
     */
    private static LogDimFunc func(String permItemId) {
        LogDimFunc one = new LogDimFunc();
        one.setUserId(1001L);
        one.setUserNumber("E1001");
        one.setAppId("hr_app");
        one.setEntityId("hr_employee");
        one.setPermItemId(permItemId);
        one.setDimId(10L);
        one.setDimType("bos_org");
        one.setIncludesuborg("1");
        return one;
    }

    /** A row of platform data from key, value pairs. */
    public static DynamicObject row(Object... keyValues) {
        DynamicObject row = new DynamicObject();
        // Reads the arguments as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    public static void save(String entityName, Object... keyValues) {
        BusinessDataServiceHelper.save(entityName, row(keyValues));
    }

    /**
     * Echoes the SQL with every "?" replaced by the log id, then runs it on the log route with the
     * id bound and prints each row as lower-cased column label=value pairs.
     */
    private static void print(String sql, Long logId) {
        System.out.println(sql.replace("?", String.valueOf(logId)));
        DB.query(DBRoute.log, sql, new Object[]{logId}, rs -> {
            while (rs.next()) {
                StringBuilder line = new StringBuilder("  ");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    line.append(rs.getMetaData().getColumnLabel(i).toLowerCase()).append('=').append(rs.getString(i)).append("  ");
                }
                System.out.println(line);
            }
            return null;
        });
    }
}
