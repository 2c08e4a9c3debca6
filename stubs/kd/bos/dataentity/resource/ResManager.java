/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.dataentity.resource;

/** Localised texts: this stand-in has no other language and gives the text as written. */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
