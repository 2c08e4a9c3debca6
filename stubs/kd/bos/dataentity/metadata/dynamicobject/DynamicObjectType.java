/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.dataentity.metadata.dynamicobject;

/** An entity type, known by its name. */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
