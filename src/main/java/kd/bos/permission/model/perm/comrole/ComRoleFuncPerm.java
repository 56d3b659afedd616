/*
 * Mutable bean naming an app, an entity number and a permission item id; it defines no equals or
 * hashCode, so instances compare by identity in sets.
 */
package kd.bos.permission.model.perm.comrole;

/**
 * 角色的功能权限明细
 */
public class ComRoleFuncPerm {
    private String appId;
    private String entityNumber;
    private String permItemId;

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

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }
}
