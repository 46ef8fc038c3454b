package app.support.http;

/**
 * The HTTP status codes that the REST server answers with, each with its reason phrase.
 */
public enum HttpStatus {
    OK(200, "OK"),
    BUILT(201, "Created"),
    NO_CONTENT(204, "No Content"),
    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized"),
    FORBIDDEN(403, "Forbidden"),
    NOT_FOUND(404, "Not Found"),
    REQUEST_TIMEOUT(408, "Request Timeout"),
    PRECONDITION_FAILED(412, "Precondition Failed"),
    INTERNAL_SERVER_ERROR(500, "Internal Server Error");

    private final int code;
    private final String message;

    HttpStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The reason phrase of the code; null for a code not listed here.
     */
    public static String reasonOf(int code) {
        for (HttpStatus status : values()) {
            if (status.code == code) {
                return status.message;
            }
        }
        return null;
    }
}
