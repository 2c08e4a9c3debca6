/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
