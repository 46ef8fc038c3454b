/*
 * Checks that SessionToken.parseToken reads back the user id, server address and token text that
 * buildToken put in. It also checks that each malformed or altered string is refused with an
 * ApiException whose code is 401.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.error.ApiException;

public class SessionTokenTest {

    @Test
    public void builtTokenParsesBackToTheSameUser() throws Exception {
        String token = SessionToken.buildToken(7L, "192.168.77.1");
        SessionInfo info = SessionToken.parseToken(token);
        assertEquals(Long.valueOf(7), info.getUserId());
        assertEquals("192.168.77.1", info.getServerIp());
        assertEquals(token, info.getToken());
    }

    @Test
    public void foreignOrDamagedTokensAreRefusedWith401() throws Exception {
        String token = SessionToken.buildToken(7L, "192.168.77.1");
        // The cases are null, another prefix, the first six characters cut off, one character
        // appended, the last two characters replaced, and a fixed string of the same outer shape.
        String[] badTokens = { null, "Bearer " + token.substring(6), token.substring(6), token + "0",
                token.substring(0, token.length() - 2) + "zz", "Prvtk 00000000000000000000000000000000" };
        for (String bad : badTokens) {
            try {
                SessionToken.parseToken(bad);
                fail("accepted " + bad);
            } catch (ApiException e) {
                assertEquals(401, e.getCode());
            }
        }
    }
}
