/*
 * Pairs a log Entity with its rule text. Equality still compares only the app and entity ids.
 */
package kd.bos.permission.log.model;

import kd.bos.permission.log.model.common.Entity;

/**
 * 角色数据权限方案中实体的规则
 */
public class LogOldDataRule extends Entity {
    private static final long serialVersionUID = 1L;

    private String rule;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
