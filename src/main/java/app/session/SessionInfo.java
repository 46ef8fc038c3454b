/*
 * Carries one user's session: the user id and server IP read from a token, the full token string,
 * the user attached at login, and when the session was started or last renewed.
 */
package app.session;

import midavia.sdaresthttp.model.User;

public class SessionInfo  {
    private Long userId;
    private String serverIp;
    private String token;
    private User user;
    /**
     * Milliseconds since the epoch; zero until it is set.
     */
    private long startMsec;

    public SessionInfo(Long userId, String serverIp, String token) {
        this.userId = userId;
        this.serverIp = serverIp;
        this.token = token;
        this.startMsec = 0L;
        user = null;
    }
    public String getServerIp() {return serverIp;}

    public void setStartMsec(long startMsec) { this.startMsec = startMsec; }

    public void setUser(User user) {this.user = user;}

    public String getToken() {return token;}

    public Long getUserId() {return userId;}

    public long getStartMsec() {return startMsec;}

    public User getUser() {return user;}
}
