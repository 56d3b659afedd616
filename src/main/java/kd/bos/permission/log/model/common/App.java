/*
 * Forms the root of the log record hierarchy. Entity, EntityField and DimPermItem extend it, and
 * each adds its own keys to equals and hashCode on top of the app id compared here.
 */
package kd.bos.permission.log.model.common;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.enums.EnumsDataChangeType;

/**
 * 日志记录的应用部分；相等只看应用id，不看名称、描述与变更标记
 */
public class App implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Cloud and app names, opDesc and the change fields are payload only and never affect
     * equality.
     */
    private String cloudId;
    private String cloudName;
    private String appId;
    private String appName;
    private String opDesc;
    /**
     * Kept as the enum, with dataChangeTypeDesc holding its text. Nothing in this class keeps the
     * two in step.
     */
    private EnumsDataChangeType dataChangeType;
    private String dataChangeTypeDesc;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass is used instead of instanceof, so an App never equals an Entity or another
        // subclass instance even with the same app id. This keeps equals symmetric across the
        // hierarchy.
        if (o == null || getClass() != o.getClass())
            return false;
        App that = (App) o;
        return Objects.equals(appId, that.appId);
    }

    @Override
    public int hashCode() {
        // Hashes only appId, matching equals. Objects that differ in names or change type share a
        // hash and collapse to one entry in a HashSet.
        return Objects.hash(appId);
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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
