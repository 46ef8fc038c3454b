package app.http;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids of the users that log in to the REST server, counted from 1 while the app runs.
 */
public class IdGenerator {

    private static final AtomicLong lastId = new AtomicLong();

    public static long nextId() {
        return lastId.incrementAndGet();
    }

    /**
     * The id given last, that of the user who logged in last; null before the first.
     */
    public static Long token() {
        long id = lastId.get();
        return id == 0 ? null : id;
    }
}
