package kd.bos.permission.cache.util;

public class StrUtil {

    /** null 转为空串 */
    public static String nullAbleStr(String str) {
        return null == str ? "" : str;
    }
}
