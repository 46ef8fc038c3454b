/*
 * Keeps one in-memory session per user id and checks incoming auth tokens against it. createToken
 * builds an encrypted token, parses it back into a SessionInfo and stores that under the user id,
 * replacing any earlier session of the same user. getSessionByToken parses a request token,
 * requires it to equal the stored token and not to have timed out, and then renews the session.
 * Removing or clearing sessions first detaches each user's active database connection through
 * UserConnectionManager.
 */
package app.session;

import app.http.IdGenerator;
import app.db.service.UserConnectionManager;
import app.error.ApiErrors;
import app.support.io.ValueConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import midavia.sdaresthttp.model.DbCon;
import midavia.sdaresthttp.model.User;
import midavia.sdautil.IniFile;

public class SessionManager {
    //----------------------------------------------------------------
    //  DYNAMIC TOKEN ROUTINES
    //----------------------------------------------------------------
    public static User getUserByToken(String authToken) {
        return getUser(getSessionByToken(authToken));
    }

    public static User getUser(SessionInfo sessionInfo) {
        if (sessionInfo == null) return null;
        return sessionInfo.getUser();
    }
    public static Long getUserId(SessionInfo sessionInfo) {
        return sessionInfo == null ? null : sessionInfo.getUserId();
    }

    //----------------------------------------------------------------
    //  TOKEN MANAGEMENT
    //----------------------------------------------------------------
    private static String environment;
    private static final String devEnvironment  = "dev";
    private static final String testEnvironment = "test";
    private static final String prodEnvironment = "prod";

    public static String getToken(SessionInfo sessionInfo) {
        return sessionInfo == null ? null : sessionInfo.getToken();
    }

    /**
     * The SessionInfo parsed from the request only supplies the user id and token; the stored
     * session is what gets checked, renewed and returned.
     */
    private static SessionInfo validateSession(SessionInfo requestSession) {
        Long userId                 = requestSession.getUserId();
        String requestAuthToken     = requestSession.getToken();
        SessionInfo systemTokenInfo = findSession(userId);
        if (systemTokenInfo == null) throw ApiErrors.unauthorized("UserId:" + userId + " AuthTokenOnSession is unknown!");
        String systemToken = systemTokenInfo.getToken();
        // A mismatch means another token was issued for the same user since, because each login
        // overwrites the stored session.
        if ( ValueConverter.isNotEqual(systemToken, requestAuthToken) ) {
            throw ApiErrors.requestTimeout("UserId:" + userId + " system token is different from request!");
        }
        long nowMsec               = System.currentTimeMillis();
        long startMsec             = systemTokenInfo.getStartMsec();
        long elapsedMinutesOnStart = ValueConverter.minutesBetween(startMsec, nowMsec);
        if (isSessionExpired(elapsedMinutesOnStart)) {
            throw ApiErrors.requestTimeout("UserId:" + userId + " session expired!");
        }
        // each valid request restarts the session timeout
        systemTokenInfo.setStartMsec(nowMsec);
        return systemTokenInfo;
    }

    /**
     * With the default of 120, a session idle for 119 minutes stays valid and one idle for 120
     * expires; under one minute the setting is not even read.
     */
    private static boolean isSessionExpired(long elapsedMinutesOnStart) {
        if (elapsedMinutesOnStart < 1L)             return false;
        // timeout in minutes, 120 when not configured; zero or less disables it
        String timeoutMinutesStr = IniFile.getValue("serverSessionTimeoutMinute");
        if (ValueConverter.isEmpty(timeoutMinutesStr))   timeoutMinutesStr = "120";
        int timeoutMinutes    = ValueConverter.toIntOrZero(timeoutMinutesStr);
        if (timeoutMinutes    <= 0)                  return false;
        return (elapsedMinutesOnStart >= timeoutMinutes);
    }
    public static SessionInfo getSessionByToken(String authToken) {
        // A missing token yields null rather than an error, whereas a malformed, unknown, replaced
        // or expired one throws.
        if (ValueConverter.isEmpty(authToken)) return null;
        SessionInfo requestSession = SessionToken.parseToken(authToken);
        return validateSession(requestSession);
    }
    /**
     * Parsing the token just built yields its user id and keeps the exact token string for later
     * comparison.
     */
    private static SessionInfo createSession(String authToken, User sysUser) {
        SessionInfo sessionInfo = SessionToken.parseToken(authToken);
        Long userId = sessionInfo.getUserId();
        sessionInfo.setUser(sysUser);
        sessionInfo.setStartMsec(System.currentTimeMillis());
        putSession(userId, sessionInfo);
        return sessionInfo;
    }

    public static String createToken(User sysUser) throws JSONException {
        Long userId      = sysUser.getId();
        String serverIp  = sysUser.getServerIp();
        String authToken = SessionToken.buildToken(userId, serverIp);
        createSession(authToken, sysUser);
        return authToken;
    }

    private static void putSession(Long  userId, SessionInfo sessionInfo) {
        sessions.put(userId, sessionInfo);
    }

    private static boolean clearActiveDbCon(Long userId) {
        User user = getUser(sessions.get(userId));
        // Sets a null connection for the session's user, passes a null user when there is no
        // session, and returns whatever setUserDbCon reports.
        return UserConnectionManager.getInstance().setUserDbCon(user, (DbCon) null);
    }

    public static User getCurrentUser() {
        // The lookup key comes from IdGenerator.token(), not from a request token, and no expiry
        // check is made here.
        return getUser(findSession(IdGenerator.token()));
    }

    private static SessionInfo findSession (Long userId) {
        return sessions.get(userId);
    }

    public static boolean removeSession (Long userId) {
        // Must run before the removal, since it finds the user through the session map.
        boolean activeDbClosed = clearActiveDbCon(userId);
        sessions.remove(userId);
        return activeDbClosed;
    }
    private static int countActiveSessions() {
        int activeSessionCount = 0;
        // Copies the keys under the map's own lock, as iterating a synchronized map's view
        // requires it, then releases each user's connection outside the lock and counts the true
        // results.
        Map<Long, SessionInfo> current = sessions;
        Set<Long> keyset;
        synchronized (current) {
            keyset = new HashSet<Long>(current.keySet());
        }
        for (Long userId : keyset) {
            if (clearActiveDbCon(userId)) activeSessionCount++;
        }
        return activeSessionCount;
    }

    public static int clearSessions() {
        // Connections are released while the old map is still in place; only then does a fresh
        // empty map replace it.
        int activeSessionCount = countActiveSessions();
        initSessions();
        return activeSessionCount;
    }
    //----------------------------------------------------------------
    //  MEMORY MANAGEMENT
    //----------------------------------------------------------------
    private static volatile Map<Long, SessionInfo> sessions;

    private static void initSessions() {
        sessions = Collections.synchronizedMap(new HashMap<Long, SessionInfo>());
    }
    static {
        initSessions();
    }
}
