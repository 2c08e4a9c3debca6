/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.entity;

public class PermissionControlType {

    private final boolean anonymousUserControl;

    public PermissionControlType(boolean anonymousUserControl) {
        this.anonymousUserControl = anonymousUserControl;
    }

    public boolean isAnonymousUserControl() {
        return anonymousUserControl;
    }
}
