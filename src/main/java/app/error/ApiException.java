/*
 * Unchecked exception that carries a numeric status code alongside its message and optional cause,
 * and resolves that code to its HTTP reason phrase on demand.
 */
package app.error;

import app.support.http.HttpStatus;

public class ApiException extends RuntimeException {
    private static final long serialVersionUID = 4935576842941881995L;

    private int code;

    public ApiException(int code, String message) {
        this(code, message, null);
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getStatusText() {
        return HttpStatus.reasonOf(code);
    }

}
