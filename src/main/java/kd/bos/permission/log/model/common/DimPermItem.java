/*
 * Extends the log Entity with a permission item, a dimension id and type, and the includesuborg
 * flag. All four become part of identity on top of the app and entity ids.
 */
package kd.bos.permission.log.model.common;

import java.util.Objects;

/**
 * 维度上的权限项；相等看实体、权限项、维度、维度类型与是否包含下级
 */
public class DimPermItem extends Entity {
    private static final long serialVersionUID = 1L;

    private String permItemId;
    private Long dimId;
    private String dimType;
    private String includesuborg;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // super.equals compares the app id and entity id and repeats the getClass check.
        if (!super.equals(o))
            return false;
        DimPermItem that = (DimPermItem) o;
        // Objects.equals treats two nulls as equal, so fields unset on both sides still match.
        // includesuborg is compared as text, so "1" and "true" differ.
        return Objects.equals(permItemId, that.permItemId) && Objects.equals(dimId, that.dimId)
                && Objects.equals(dimType, that.dimType) && Objects.equals(includesuborg, that.includesuborg);
    }

    @Override
    public int hashCode() {
        // The inherited hash is folded in, so equal objects always hash alike.
        return Objects.hash(super.hashCode(), permItemId, dimId, dimType, includesuborg);
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public String getIncludesuborg() {
        return includesuborg;
    }

    public void setIncludesuborg(String includesuborg) {
        this.includesuborg = includesuborg;
    }
}
