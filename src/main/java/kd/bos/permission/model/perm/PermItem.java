/*
 * Mutable bean pairing a permission item id with its display name; the setters store values
 * unchecked, so either may be null.
 */
package kd.bos.permission.model.perm;

public class PermItem {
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
