/*
 * Turns a user id and server IP into an encrypted bearer token and back again. buildToken writes
 * them as JSON along with the issue time, encrypts that and adds a fixed prefix. parseToken checks
 * the prefix, decrypts, reads the two fields and returns a SessionInfo that holds the whole token.
 */
package app.session;

import app.error.ApiErrors;
import app.support.io.ValueConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionToken {
    private static final String TOKEN_PREFIX = "Prvtk ";
    /**
     * Must equal the prefix's length, which is six characters including the trailing space.
     */
    private static final int TOKEN_PREFIX_LENGTH = 6;

    //----------------------------------------------------------------
    //  PARSE TOKEN ROUTINES
    //----------------------------------------------------------------
    public static SessionInfo parseToken(String authToken) {
        // The token must be longer than the prefix, so the prefix on its own is rejected as
        // invalid.
        String encodedToken = (ValueConverter.length2(authToken) > TOKEN_PREFIX_LENGTH && authToken.startsWith(TOKEN_PREFIX))
                                ? authToken.substring(TOKEN_PREFIX_LENGTH)
                                : null;
        if (ValueConverter.isEmpty(encodedToken))    throw ApiErrors.unauthorized("Invalid token!");
        try {
            String tokenString  = TokenCipher.decryptString(encodedToken);

            JSONObject jsonToken;
            try {
                jsonToken = new JSONObject(tokenString);
            } catch (JSONException e) {
                throw new JSONException("Token FAULT! Try Again!" + ValueConverter.describeThrowable(e));
            }
            try {
                Long userId       = jsonToken.getLong("userId"  );
                String serverIp   = jsonToken.getString("serverIp"  );
                return new SessionInfo(userId, serverIp, authToken);
            } catch (JSONException e) {
                throw (e);
            }
        }catch (Throwable t) {
            throw ApiErrors.unauthorizedCause(t);
        }

    }
    public static String buildToken(Long userId, String serverIp) throws JSONException {
        JSONObject jsonToken  = new JSONObject();
        jsonToken.put("userId",     userId   );
        jsonToken.put("serverIp",   serverIp );
        // The issue time makes tokens for the same user differ in content; parseToken does not
        // read it back.
        jsonToken.put("startMsec",  (System.currentTimeMillis()) );
        String tokenString = jsonToken.toString();
        String encodedToken = TokenCipher.encryptString(tokenString);
        return TOKEN_PREFIX + encodedToken;
    }
}
