/*
 * Extends NewDrPerm with the user and dimension a data rule applies to, plus an operation
 * description and a change type with its text.
 */
package kd.bos.permission.model.perm;

import kd.bos.permission.enums.EnumsDataChangeType;

/**
 * 一个用户在一个维度上的数据规则及其变更
 */
public class DimNewDrPerm extends NewDrPerm {
    /**
     * Boxed Long ids that stay null until set.
     */
    private Long userId;
    private Long dimId;
    private String dimType;
    private String opDesc;
    /**
     * Holds the enum, while dataChangeTypeDesc is a separate string. Nothing here keeps the two
     * consistent.
     */
    private EnumsDataChangeType dataChangeType;
    /**
     * With no equals or hashCode override, instances compare by identity, so matching values still
     * count as distinct in sets.
     */
    private String dataChangeTypeDesc;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public void setOpDesc(String opDesc) {
        this.opDesc = opDesc;
    }

    public EnumsDataChangeType getDataChangeType() {
        return dataChangeType;
    }

    public void setDataChangeType(EnumsDataChangeType dataChangeType) {
        this.dataChangeType = dataChangeType;
    }

    public String getDataChangeTypeDesc() {
        return dataChangeTypeDesc;
    }

    public void setDataChangeTypeDesc(String dataChangeTypeDesc) {
        this.dataChangeTypeDesc = dataChangeTypeDesc;
    }
}
