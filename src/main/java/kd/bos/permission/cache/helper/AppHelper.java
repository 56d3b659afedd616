/*
 * Reads business-app metadata from bos_bizapp, with every query going through loadApps with either
 * an id filter or none. It shapes the rows into the lookups the log writers need: id to name, id
 * to app-with-cloud, extension app to its master app, and a single app with its cloud.
 */
package kd.bos.permission.cache.helper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.log.model.common.App;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class AppHelper {

    /**
     * @return currbizappid 有值时取它，否则取表单所属应用
     */
    public static String getCurAppId(String formNum, String currbizappid) {
        // An explicit app id wins without any load. Otherwise the first form whose number matches
        // supplies bizapp.id, and a missing form gives null.
        if (StringUtils.isNotEmpty(currbizappid)) {
            return currbizappid;
        }
        DynamicObject[] forms = BusinessDataServiceHelper.load("bos_entityobject", "bizapp.id",
                new QFilter[]{new QFilter("number", "=", formNum)});
        return forms.length == 0 ? null : forms[0].getString("bizapp.id");
    }

    /**
     * @return 应用及其所属云；应用不存在时只带 appId
     */
    public static App getMetaAppInfo(String appId) {
        // appId is set up front so the caller still gets it back when no app row matches; the name
        // and cloud fields then stay unset.
        App app = new App();
        app.setAppId(appId);
        DynamicObject[] apps = loadApps(Collections.singletonList(appId));
        if (apps.length > 0) {
            app.setAppName(apps[0].getString("name"));
            app.setCloudId(apps[0].getString("bizcloud.id"));
            app.setCloudName(apps[0].getString("bizcloud.name"));
        }
        return app;
    }

    /**
     * @return 有所属云的应用：应用id -> 应用（含 bizcloud.id、bizcloud.name）
     */
    public static Map<String, DynamicObject> getCloudMap(List<String> appIds) {
        Map<String, DynamicObject> map = new HashMap<>(appIds.size());
        for (DynamicObject app : loadApps(appIds)) {
            // Apps with an empty cloud id are left out, so lookups for them return null and
            // callers such as DimNewDrPermHelper write empty cloud columns.
            if (StringUtils.isNotEmpty(app.getString("bizcloud.id"))) {
                map.put(app.getString("id"), app);
            }
        }
        return map;
    }

    /**
     * @param appIds null 时取全部应用
     * @return 应用id -> 应用名称
     */
    public static Map<String, String> getAllAppIdNameMap(Set<String> appIds) {
        Map<String, String> map = new HashMap<>(16);
        for (DynamicObject app : loadApps(appIds)) {
            map.put(app.getString("id"), app.getString("name"));
        }
        return map;
    }

    public static Map<String, String> getAllAppIdNameMap() {
        // Passing null reaches loadApps with no filter.
        return getAllAppIdNameMap(null);
    }

    /**
     * @return 每个应用id -> 其原应用id（扩展应用取 masterid，非扩展应用为自身）
     */
    public static Map<String, String> getExtAppAndOrgnlAppRel() {
        Map<String, String> map = new HashMap<>(16);
        for (DynamicObject app : loadApps(null)) {
            String masterId = app.getString("masterid");
            // Example: an app "a" with masterid "m" maps a -> m, while "m" itself, with an empty
            // masterid, maps m -> m.
            map.put(app.getString("id"), StringUtils.isEmpty(masterId) ? app.getString("id") : masterId);
        }
        return map;
    }

    /** appIds 为 null 时取全部应用 */
    private static DynamicObject[] loadApps(Collection<String> appIds) {
        return BusinessDataServiceHelper.load("bos_bizapp", "id, name, masterid, bizcloud.id, bizcloud.name",
                null == appIds ? null : new QFilter[]{new QFilter("id", "in", appIds)});
    }
}
