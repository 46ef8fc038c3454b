package app.support.enums;

/**
 * The status of a stored record, such as a User.
 */
public enum RecordStatus {
    ACTIVE(1);

    private final int code;

    RecordStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
