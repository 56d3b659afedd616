/*
 * Pairs an entity number with its name. Unlike the log model Entity, it has no app id and no
 * custom equality.
 */
package kd.bos.permission.model.perm;

public class Entity {
    private String entityNumber;
    private String entityName;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
