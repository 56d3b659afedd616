/*
 * Holds a dimension's id, number and name as a plain bean with only getters and setters.
 */
package kd.bos.permission.cache.model;

/**
 * 维度对象
 */
public class Dim {
    /**
     * A boxed Long, so an unset id stays null rather than zero.
     */
    private Long dimId;
    private String dimNumber;
    private String dimName;

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String dimName) {
        this.dimName = dimName;
    }
}
