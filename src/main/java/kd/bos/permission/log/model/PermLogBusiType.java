/*
 * Pairs a log business type code with its display name. PermLogService.getPermLogBusiType fills it
 * from the number and name columns of perm_logbusitype.
 */
package kd.bos.permission.log.model;

/**
 * 权限日志业务类型：编码与名称
 */
public class PermLogBusiType {
    private String busiType;
    private String busiTypeDesc;

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getBusiTypeDesc() {
        return busiTypeDesc;
    }

    public void setBusiTypeDesc(String busiTypeDesc) {
        this.busiTypeDesc = busiTypeDesc;
    }
}
