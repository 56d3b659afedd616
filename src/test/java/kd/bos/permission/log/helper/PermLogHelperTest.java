/*
 * Checks how PermLogHelper.wrapOperPermLogReq builds a PermLogReq. Inputs are a parameter map and
 * default form, business type, operation, button and method, plus names looked up from seeded data
 * and the client type and IP taken from RequestContext. Map keys override the defaults, and opting
 * out per call or through a system property yields null.
 */
package kd.bos.permission.log.helper;

import static kd.bos.permission.example.PermLogExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.permission.model.perm.req.PermLogReq;

class PermLogHelperTest {

    @BeforeAll
    static void host() {
        save("perm_logbusitype", "number", "bt_assign", "name", "用户分配");
        save("bos_entityobject", "number", "form_a", "name", "表单A", "bizapp.id", "app_a");
        save("bos_bizapp", "id", "app_a", "name", "应用A", "bizcloud.id", "cloud_a", "bizcloud.name", "云A");
        // Client and IP are set on the shared request context so the wrapped request can copy
        // them.
        RequestContext.get().setClient("web");
        RequestContext.get().setLoginIP("127.0.0.1");
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static PermLogReq wrap(String... keyValues) {
        Map<String, String> paramMap = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            paramMap.put(keyValues[i], keyValues[i + 1]);
        }
        return PermLogHelper.wrapOperPermLogReq(paramMap, "form_def", "bt_def", "save", "btnsave", "saveMethod");
    }

    @Test
    void requestFromMapContextAndStore() {
        long before = System.currentTimeMillis();
        PermLogReq req = wrap("permlog_busitype", "bt_assign", "permlog_formnum", "form_a", "permlog_op", "assign");
        assertEquals("bt_assign", req.getBusiType());
        // busiFrom is the seeded name of business type bt_assign, and app and cloud come from
        // form_a's seeded app app_a. opbtn and interfaceMethod keep the defaults even though op is
        // overridden.
        assertEquals("用户分配", req.getBusiFrom());
        assertEquals("form_a", req.getFormIdentity());
        assertEquals("app_a", req.getAppId());
        assertEquals("cloud_a", req.getCloudId());
        assertEquals("assign", req.getOp());
        assertEquals("btnsave", req.getOpbtn());
        assertEquals("saveMethod", req.getInterfaceMethod());
        assertTrue(req.isQueryFL());
        assertTrue(req.getOperTime().getTime() >= before);
        assertEquals("web", req.getClientType());
        assertEquals("127.0.0.1", req.getClientIp());
    }

    @Test
    void givenAppIdOverridesAppButNotCloud() {
        PermLogReq req = wrap("permlog_formnum", "form_a", "permlog_appid", "app_x");
        assertEquals("app_x", req.getAppId());
        // permlog_appid replaces the app id but the cloud still comes from the form's own app;
        // currbizappid also sets the app id.
        assertEquals("cloud_a", req.getCloudId());
        assertEquals("app_b", wrap("permlog_formnum", "form_a", "currbizappid", "app_b").getAppId());
    }

    @Test
    void unknownBusiTypeGivesEmptyStrings() {
        PermLogReq req = wrap("permlog_formnum", "form_a");
        // With no permlog_busitype given, both come back as empty strings, neither null nor the
        // bt_def default.
        assertEquals("", req.getBusiType());
        assertEquals("", req.getBusiFrom());
    }

    @Test
    void optOutAndDisabledLogGiveNull() {
        assertNull(wrap("ENTSAVE_PERMLOG", "0", "permlog_formnum", "form_a"));
        System.setProperty("permlog.enable", "false");
        try {
            assertNull(wrap("permlog_formnum", "form_a"));
        } finally {
            // Cleared in finally so the switch cannot leak into other tests in the same JVM.
            System.clearProperty("permlog.enable");
        }
    }
}
