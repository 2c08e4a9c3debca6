/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Form metadata by form id; null for a form the host has not put. */
public class FormMetadataCache {

    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();

    public static FormConfig getFormConfig(String formId) {
        return formId == null ? null : CONFIGS.get(formId);
    }

    /** Host side: the metadata of a form. */
    public static void putFormConfig(String formId, FormConfig config) {
        CONFIGS.put(formId, config);
    }
}
