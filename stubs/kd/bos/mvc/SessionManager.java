/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;

/** The pages open in the current session, by page id. */
public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, FormShowParameter> pages = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public FormShowParameter getFormShowParameter(String pageId) {
        return pageId == null ? null : pages.get(pageId);
    }

    /** Host side: a page is shown under pageId. */
    public void putFormShowParameter(String pageId, FormShowParameter parameter) {
        pages.put(pageId, parameter);
    }
}
