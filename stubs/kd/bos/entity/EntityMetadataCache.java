/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Permission control of each entity; null where none is set. */
public class EntityMetadataCache {

    private static final Map<String, PermissionControlType> CONTROLS = new ConcurrentHashMap<>();

    public static PermissionControlType getPermissionControlType(String entityTypeId) {
        return entityTypeId == null ? null : CONTROLS.get(entityTypeId);
    }

    /** Host side: the permission control of an entity. */
    public static void putPermissionControlType(String entityTypeId, PermissionControlType type) {
        CONTROLS.put(entityTypeId, type);
    }
}
