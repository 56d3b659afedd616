/*
 * Extends the log Entity with a property key and name, propEntNum and propEntName, and the id and
 * name of a data rule. It adds no equality of its own.
 */
package kd.bos.permission.log.model;

import kd.bos.permission.log.model.common.Entity;

/**
 * 角色的单据状态规则：实体属性上的规则
 */
public class LogNewDataRuleProp extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * None of these fields join equals or hashCode. Two instances with the same app and entity ids
     * are equal whatever property or rule they hold, so a HashSet keeps only one of them.
     */
    private String propKey;
    private String propName;
    private String propEntNum;
    private String propEntName;
    /**
     * A boxed Long, so a missing rule id stays null rather than zero.
     */
    private Long dataRuleId;
    private String dataRuleName;

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropEntNum() {
        return propEntNum;
    }

    public void setPropEntNum(String propEntNum) {
        this.propEntNum = propEntNum;
    }

    public String getPropEntName() {
        return propEntName;
    }

    public void setPropEntName(String propEntName) {
        this.propEntName = propEntName;
    }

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
