// Stand-in for the host platform: a filter on one property of business data, with "=" and "in"; values compare as strings.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Whether the row's property meets this filter. */
    public boolean matches(DynamicObject row) {
        String actual = row.getString(property);
        if ("in".equalsIgnoreCase(cp)) {
            return ((Collection<?>) value).stream().anyMatch(one -> Objects.equals(String.valueOf(one), actual));
        }
        if ("=".equals(cp)) {
            return Objects.equals(null == value ? null : value.toString(), actual);
        }
        throw new IllegalArgumentException("unsupported compare: " + cp);
    }
}
