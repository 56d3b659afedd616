/*
 * Adds an entity id and name to App and chains equality: the app id first through super.equals,
 * then the entity id.
 */
package kd.bos.permission.log.model.common;

import java.util.Objects;

/**
 * 日志记录的实体部分；相等看应用与实体id
 */
public class Entity extends App {
    private static final long serialVersionUID = 1L;

    private String entityId;
    /**
     * The name is outside equals and hashCode.
     */
    private String entityName;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        Entity that = (Entity) o;
        return Objects.equals(entityId, that.entityId);
    }

    @Override
    public int hashCode() {
        // Combining super.hashCode with entityId keeps the hash consistent with the chained
        // equals.
        return Objects.hash(super.hashCode(), entityId);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
