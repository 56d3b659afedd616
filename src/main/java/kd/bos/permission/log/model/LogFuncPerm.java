/*
 * Extends the log Entity with a permission item id and name.
 */
package kd.bos.permission.log.model;

import kd.bos.permission.log.model.common.Entity;

/**
 * 角色的功能权限：实体上的权限项
 */
public class LogFuncPerm extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * Neither field joins equals or hashCode, which stay Entity's: app id and entity id only.
     */
    private String permItemId;
    private String permItemName;

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    public String getPermItemName() {
        return permItemName;
    }

    public void setPermItemName(String permItemName) {
        this.permItemName = permItemName;
    }
}
