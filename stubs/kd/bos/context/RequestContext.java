/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.context;

/** The request's user; the host sets it with setUserId. */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private String userId = "0";

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
