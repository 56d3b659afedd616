/*
 * Adds a property key and propEntNum to NewDrPerm. DimNewDrPrPerm carries the same two fields on
 * top of DimNewDrPerm.
 */
package kd.bos.permission.model.perm;

/**
 * 角色的单据状态规则：数据规则加属性
 */
public class NewDrPrPerm extends NewDrPerm {
    private String propKey;
    private String propEntNum;

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getPropEntNum() {
        return propEntNum;
    }

    public void setPropEntNum(String propEntNum) {
        this.propEntNum = propEntNum;
    }
}
