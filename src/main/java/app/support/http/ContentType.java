package app.support.http;

/**
 * The content types of the REST server's answers and of the web files it serves.
 */
public enum ContentType {
    APPLICATION_JSON("application/json"),
    TEXT_HTML("text/html"),
    TEXT_PLAIN("text/plain"),
    TEXT_CSS("text/css"),
    APPLICATION_JAVASCRIPT("application/javascript"),
    IMAGE_PNG("image/png"),
    APPLICATION_FONT_WOFF2("font/woff2"),
    APPLICATION_OCTET_STREAM("application/octet-stream");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
