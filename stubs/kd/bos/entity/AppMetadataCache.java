/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The apps, found by id or by number; null for an app the host has not put. */
public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    public static AppInfo getAppInfo(String appIdOrNumber) {
        return APPS.get(appIdOrNumber);
    }

    /** Host side: an app. */
    public static void putAppInfo(AppInfo app) {
        APPS.put(app.getId(), app);
        APPS.put(app.getNumber(), app);
    }
}
