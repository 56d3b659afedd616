package kd.bos.permission.cache.helper;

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
        App app = new App();
        app.setAppId(appId);
        DynamicObject[] apps = BusinessDataServiceHelper.load("bos_bizapp", "id, name, bizcloud.id, bizcloud.name",
                new QFilter[]{new QFilter("id", "=", appId)});
        if (apps.length > 0) {
            app.setAppName(apps[0].getString("name"));
            app.setCloudId(apps[0].getString("bizcloud.id"));
            app.setCloudName(apps[0].getString("bizcloud.name"));
        }
        return app;
    }
}
