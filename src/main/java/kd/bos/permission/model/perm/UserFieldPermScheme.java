/*
 * Serializable record of one field permission scheme assignment: the scheme, its app and cloud,
 * entity, dimension, sub-level flag and sensitive marker, plus the description and change type of
 * a logged change. Identity in sets and maps comes only from six key fields through equals and
 * hashCode. The descriptive fields can therefore be filled in after an instance is placed in a
 * hash set without affecting lookup.
 */
package kd.bos.permission.model.perm;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.enums.EnumsDataChangeType;

/**
 * 用户在某维度上分配的字段权限方案，id 为方案id；相等看各id与是否包含下级
 */
public class UserFieldPermScheme implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String appId;
    private String cloudId;
    private String entityNumber;
    private String sensitive;
    private Long dimId;
    private String dimType;
    private String includeSub;
    private String opDesc;
    private EnumsDataChangeType dataChangeType;
    private String dataChangeTypeDesc;

    /**
     * Compares id, appId, entityNumber, dimId, dimType and includeSub only; cloudId, sensitive,
     * opDesc and both change type fields are ignored. So scheme 502 with sensitive "0" equals
     * scheme 502 with sensitive "1", and LogDimFpsTest expects a set diff to report no change for
     * it. The getClass check means a subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UserFieldPermScheme that = (UserFieldPermScheme) o;
        return Objects.equals(id, that.id) && Objects.equals(appId, that.appId)
                && Objects.equals(entityNumber, that.entityNumber) && Objects.equals(dimId, that.dimId)
                && Objects.equals(dimType, that.dimType) && Objects.equals(includeSub, that.includeSub);
    }

    /**
     * Hashes the same six fields equals compares; changing any of them while the object sits in a
     * HashSet leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, appId, entityNumber, dimId, dimType, includeSub);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getSensitive() {
        return sensitive;
    }

    public void setSensitive(String sensitive) {
        this.sensitive = sensitive;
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

    public String getIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(String includeSub) {
        this.includeSub = includeSub;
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
