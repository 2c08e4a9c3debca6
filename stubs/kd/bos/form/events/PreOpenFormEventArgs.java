/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.form.events;

/** The event of a form about to open; a cancelled one does not open. */
public class PreOpenFormEventArgs {

    private boolean cancel;
    private String cancelMessage;
    private String cancelFormShowParameter;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public String getCancelFormShowParameter() {
        return cancelFormShowParameter;
    }

    public void setCancelFormShowParameter(String cancelFormShowParameter) {
        this.cancelFormShowParameter = cancelFormShowParameter;
    }
}
