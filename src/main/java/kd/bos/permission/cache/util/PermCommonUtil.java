package kd.bos.permission.cache.util;

public class PermCommonUtil {

    /** 权限日志开关：系统属性 permlog.enable 为 false 时关闭 */
    public static boolean isEnablePermLog() {
        return !"false".equals(System.getProperty("permlog.enable"));
    }
}
