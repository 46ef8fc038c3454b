package app.talnotix;

/**
 * The session the current thread works for: ConnectionRegistry.activate sets it to the session id
 * of the connection that runs the next statement.
 */
public class SessionContext {
    private static final ThreadLocal<String> current = new ThreadLocal<String>();

    static void setSessionId(Long sessionId) {
        current.set(sessionId == null ? null : sessionId.toString());
    }

    /**
     * Without an activated connection the thread itself is the session.
     */
    public static String getSessionId() {
        String id = current.get();
        return id != null ? id : "thread" + Thread.currentThread().getId();
    }
}
