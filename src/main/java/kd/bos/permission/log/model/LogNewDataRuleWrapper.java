/*
 * Groups a role's data rules and its property-based rules as two separate lists.
 */
package kd.bos.permission.log.model;

import java.util.List;

/**
 * 角色的数据规则与单据状态规则
 */
public class LogNewDataRuleWrapper {
    /**
     * Both lists stay null until set. The getters return the stored list itself, so changes made
     * through it show up here.
     */
    private List<LogNewDataRule> ruleList;
    private List<LogNewDataRuleProp> propList;

    public List<LogNewDataRule> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<LogNewDataRule> ruleList) {
        this.ruleList = ruleList;
    }

    public List<LogNewDataRuleProp> getPropList() {
        return propList;
    }

    public void setPropList(List<LogNewDataRuleProp> propList) {
        this.propList = propList;
    }
}
