package app.db.service;

/**
 * Marks the services of the REST server: the connectors and the table and user services.
 */
public interface BaseService {

}
