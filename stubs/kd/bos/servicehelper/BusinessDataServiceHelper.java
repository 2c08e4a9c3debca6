/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * The host's database, kept in memory: rows by entity name. Loads really apply the filters, the
 * order ("field" or "field desc") and the top count; every field of a row is returned.
 */
public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> ROWS = new ConcurrentHashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return load(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters,
                                       String orderBy, int top) {
        Stream<DynamicObject> rows = ROWS.getOrDefault(entityName, new ArrayList<>()).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(f -> f.test(row)));
        if (orderBy != null && !orderBy.isBlank()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = (a, b) -> QFilter.compare(a.get(order[0]), b.get(order[0]));
            rows = rows.sorted(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        if (top >= 0) {
            rows = rows.limit(top);
        }
        return rows.toArray(DynamicObject[]::new);
    }

    /** Host side: saves rows into their entities. */
    public static void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            ROWS.computeIfAbsent(row.getDynamicObjectType().getName(), name -> new CopyOnWriteArrayList<>()).add(row);
        }
    }

    /** Host side: empties every entity. */
    public static void clear() {
        ROWS.clear();
    }
}
