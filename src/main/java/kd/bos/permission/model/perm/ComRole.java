/*
 * Carries a role's id, number and enable flag, all as strings. The flag holds whatever value the
 * source stores rather than a boolean.
 */
package kd.bos.permission.model.perm;

/**
 * 角色基础信息
 */
public class ComRole {
    private String id;
    private String number;
    private String enable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
