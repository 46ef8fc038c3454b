package app.support.http;

/**
 * The HTTP request methods that the REST server tells apart.
 */
public enum HttpMethod {
    GET, OPTIONS, POST;

    public String getName() {
        return name();
    }
}
