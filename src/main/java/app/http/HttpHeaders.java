package app.http;

/**
 * HTTP header names.
 */
public class HttpHeaders {

    /**
     * The request headers that the REST server keeps; RequestHttpDTO reads them by these names.
     */
    public static final String[] REQUEST_HEADERS = { "Authorization", "Origin" };
}
