/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.dataentity;

public class TypesContainer {

    /** The class of that name. */
    public static Class<?> getOrRegister(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
