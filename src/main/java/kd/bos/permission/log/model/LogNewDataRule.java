/*
 * Adds a data rule id and name on top of LogFuncPerm.
 */
package kd.bos.permission.log.model;

/**
 * 角色的数据规则：实体权限项上的规则
 */
public class LogNewDataRule extends LogFuncPerm {
    private static final long serialVersionUID = 1L;

    /**
     * Like the permission item fields, the rule fields are outside equals and hashCode, which
     * compare only the app and entity ids.
     */
    private Long dataRuleId;
    private String dataRuleName;

    public Long getDataRuleId() {
        return dataRuleId;
    }

    public void setDataRuleId(Long dataRuleId) {
        this.dataRuleId = dataRuleId;
    }

    public String getDataRuleName() {
        return dataRuleName;
    }

    public void setDataRuleName(String dataRuleName) {
        this.dataRuleName = dataRuleName;
    }
}
