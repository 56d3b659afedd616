/*
 * Names the three kinds of data change. Each carries the lowercase code returned by getType.
 */
package kd.bos.permission.enums;

/**
 * 数据变更类型，type 为写入日志表 fdatachange_type 的值
 */
public enum EnumsDataChangeType {
    ADD("add"),
    DEL("del"),
    UPDATE("update");

    private final String type;

    EnumsDataChangeType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
