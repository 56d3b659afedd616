// Stand-in for the host platform: the platform's business data, held in memory. save puts rows of an entity in;
// load returns that entity's rows that match every filter.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static void save(String entityName, DynamicObject... rows) {
        STORE.computeIfAbsent(entityName, k -> new CopyOnWriteArrayList<>()).addAll(Arrays.asList(rows));
    }

    /** Rows come back whole: selectProperties names what the caller reads, and every key is there. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return STORE.getOrDefault(entityName, new CopyOnWriteArrayList<>()).stream()
                .filter(row -> null == filters || Arrays.stream(filters).allMatch(f -> f.matches(row)))
                .toArray(DynamicObject[]::new);
    }
}
