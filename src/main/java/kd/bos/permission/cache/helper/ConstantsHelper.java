/*
 * Holds the fixed display words that log rows carry for operations and permission categories, each
 * returned as a constant string with no lookup or language switch. It also maps a field
 * control-mode code to its label.
 */
package kd.bos.permission.cache.helper;

/**
 * 日志中的显示文字
 */
public class ConstantsHelper {

    public static String getDel() {
        return "删除";
    }

    public static String getAdd() {
        return "新增";
    }

    public static String getInclude() {
        return "包含";
    }

    public static String getNotInclude() {
        return "不包含";
    }

    public static String getFuncPerm() {
        return "功能权限";
    }

    public static String getFieldPerm() {
        return "字段级权限";
    }

    public static String getFps() {
        return "字段权限方案";
    }

    public static String getFpsSensitive() {
        return "敏感字段权限方案";
    }

    /** 控制模式描述："0" 不控制，"1" 不可查看，"2" 不可编辑，其他为空串 */
    public static String getControlModelDesc(String controlMode) {
        if ("0".equals(controlMode)) {
            return "不控制";
        }
        if ("1".equals(controlMode)) {
            return "不可查看";
        }
        if ("2".equals(controlMode)) {
            return "不可编辑";
        }
        return "";
    }
}
