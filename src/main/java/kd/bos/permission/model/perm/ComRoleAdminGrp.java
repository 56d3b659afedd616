/*
 * Links a role to one admin group by that group's id and name. Several groups need several
 * instances.
 */
package kd.bos.permission.model.perm;

/**
 * 角色关联的管理员组
 */
public class ComRoleAdminGrp {
    private String adminGrpId;
    private String adminGrpName;

    public String getAdminGrpId() {
        return adminGrpId;
    }

    public void setAdminGrpId(String adminGrpId) {
        this.adminGrpId = adminGrpId;
    }

    public String getAdminGrpName() {
        return adminGrpName;
    }

    public void setAdminGrpName(String adminGrpName) {
        this.adminGrpName = adminGrpName;
    }
}
