/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.form;

/** A form's metadata: the entity it shows and the app it belongs to. */
public class FormConfig {

    private final String entityTypeId;
    private final String bizAppNumber;

    public FormConfig(String entityTypeId, String bizAppNumber) {
        this.entityTypeId = entityTypeId;
        this.bizAppNumber = bizAppNumber;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }
}
