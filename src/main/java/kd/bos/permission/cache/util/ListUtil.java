/*
 * Computes the difference of two lists by equals.
 */
package kd.bos.permission.cache.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ListUtil {

    /**
     * @return a 中 b 没有的元素（按 equals 判断），新列表，不修改入参
     */
    public static <T> List<T> removeAll(List<T> a, List<T> b) {
        // Copying b into a HashSet makes each lookup constant-time, and a's order and duplicates
        // are kept: a=[1,2,2,3] with b=[2] gives [1,3].
        Set<T> bSet = new HashSet<>(b);
        return a.stream().filter(one -> !bSet.contains(one)).collect(Collectors.toList());
    }
}
