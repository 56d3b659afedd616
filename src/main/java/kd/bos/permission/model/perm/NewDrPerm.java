/*
 * Holds the app, the entity number and name, the permission item, and the id and name of the data
 * rule assigned to them. DimNewDrPerm and NewDrPrPerm extend it.
 */
package kd.bos.permission.model.perm;

/**
 * 角色的数据规则：实体上某权限项使用的规则
 */
public class NewDrPerm {
    private String appId;
    private String entityNumber;
    private String entityName;
    private String permItemId;
    /**
     * The rule id is a boxed Long that stays null until set. Its name is stored alongside it, and
     * nothing here checks that the two agree.
     */
    private Long dataRuleId;
    private String dataRuleName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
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
