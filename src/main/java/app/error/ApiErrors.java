/*
 * Static factories that build ApiException instances with an HTTP status code and a message. Each
 * named helper takes its code from HttpStatus and delegates to create, while the cause-based
 * helpers derive the message from the throwable. Callers throw the returned exception themselves.
 */
package app.error;

import app.support.http.HttpStatus;
import app.support.io.ValueConverter;

public class ApiErrors {

    /**
     * Fixed 401 exception with a constant message telling the caller to log in first.
     */
    public static ApiException notLoggedIn() {
        return unauthorized("User Server IP not found! You must log in first!");
    }

    public static ApiException create(int code, String message) {
        return new ApiException(code, message);
    }

    /**
     * Keeps the cause attached and takes the message from ValueConverter.describeThrowable, so the
     * caller supplies no text.
     */
    public static ApiException createWithCause(int code,
            Throwable cause) {
        String message = ValueConverter.describeThrowable(cause);
        return new ApiException(code, message, cause);
    }

    public static ApiException badRequest(String message) {
        return create(HttpStatus.BAD_REQUEST.code(), message);
    }

    public static ApiException unauthorizedCause(Throwable t) {
        return createWithCause(HttpStatus.UNAUTHORIZED.code(), t);
    }

    public static ApiException notFound(String message) {
        return create(HttpStatus.NOT_FOUND.code(), message);
    }

    public static ApiException noContent(String message) {
        return create(HttpStatus.NO_CONTENT.code(), message);
    }

    public static ApiException preconditionFailed(String message) {
        return create(HttpStatus.PRECONDITION_FAILED.code(), message);
    }

    public static ApiException requestTimeout(String message) {
        return create(HttpStatus.REQUEST_TIMEOUT.code(), message);
    }

    public static ApiException unauthorized(String message) {
        return create(HttpStatus.UNAUTHORIZED.code(), message);
    }

}
