/*
 * Adds a property key and propEntNum to DimNewDrPerm, the same two fields NewDrPrPerm adds to
 * NewDrPerm.
 */
package kd.bos.permission.model.perm;

/**
 * 一个用户在一个维度上的单据状态规则及其变更
 */
public class DimNewDrPrPerm extends DimNewDrPerm {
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
