/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.servicehelper.devportal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

/** The app of an app number (from AppMetadataCache) or of a form. */
public class BizAppServiceHelp {

    private static final Map<String, String> FORM_APP_IDS = new ConcurrentHashMap<>();

    public static String getAppIdByAppNumber(String appNumber) {
        AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        return app == null ? null : app.getId();
    }

    public static String getAppIdByFormNum(String formNum) {
        return FORM_APP_IDS.get(formNum);
    }

    /** Host side: the app a form belongs to. */
    public static void putFormAppId(String formNum, String appId) {
        FORM_APP_IDS.put(formNum, appId);
    }
}
