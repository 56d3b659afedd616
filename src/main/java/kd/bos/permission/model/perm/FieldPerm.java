/*
 * Carries one field grant as an app id, entity number, field name and control mode, all strings.
 */
package kd.bos.permission.model.perm;

/**
 * 角色的字段授权
 */
public class FieldPerm {
    private String appId;
    private String entityNumber;
    private String fieldName;
    /**
     * With no equals override here, unlike the log EntityField, two grants with the same values
     * are distinct objects in sets and maps.
     */
    private String controlMode;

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

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getControlMode() {
        return controlMode;
    }

    public void setControlMode(String controlMode) {
        this.controlMode = controlMode;
    }
}
