/*
 * Mutable bean holding a control type's id, display name and entity number; each accessor stores
 * or returns the value as given, with no checks, so any field may be null.
 */
package kd.bos.permission.model.perm;

/**
 * 数据隔离控制类型，entityNum 为其维度对象的实体编码
 */
public class PermCtrlType {
    private String id;
    private String name;
    private String entityNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }
}
