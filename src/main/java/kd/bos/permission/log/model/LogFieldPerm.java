/*
 * Adds no fields, so equality and hash come from EntityField.
 */
package kd.bos.permission.log.model;

import kd.bos.permission.log.model.common.EntityField;

/**
 * 角色的字段权限
 */
public class LogFieldPerm extends EntityField {
    private static final long serialVersionUID = 1L;
}
