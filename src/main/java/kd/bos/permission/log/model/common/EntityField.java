/*
 * Extends the log Entity with a field, its comment, a control mode and that mode's description.
 * Identity is the app id, entity id, field name and control mode.
 */
package kd.bos.permission.log.model.common;

import java.util.Objects;

/**
 * 实体上的字段及其控制模式；相等看实体、字段与控制模式
 */
public class EntityField extends Entity {
    private static final long serialVersionUID = 1L;

    private String fieldName;
    /**
     * fieldComment and controlModeDesc are display text only and take no part in equals or
     * hashCode.
     */
    private String fieldComment;
    private String controlMode;
    private String controlModeDesc;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        EntityField that = (EntityField) o;
        // Because controlMode is part of equality, the same field under two control modes counts
        // as two distinct items, for example in a set.
        return Objects.equals(fieldName, that.fieldName) && Objects.equals(controlMode, that.controlMode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), fieldName, controlMode);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldComment() {
        return fieldComment;
    }

    public void setFieldComment(String fieldComment) {
        this.fieldComment = fieldComment;
    }

    public String getControlMode() {
        return controlMode;
    }

    public void setControlMode(String controlMode) {
        this.controlMode = controlMode;
    }

    public String getControlModeDesc() {
        return controlModeDesc;
    }

    public void setControlModeDesc(String controlModeDesc) {
        this.controlModeDesc = controlModeDesc;
    }
}
