// Stand-in for the host ERP platform's request context; no registry serves it. The host (the
// example, a test) sets the current user.
package kd.bos.context;

public final class RequestContext {

    /**
     * Shared by every thread; the platform's is per-request.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
