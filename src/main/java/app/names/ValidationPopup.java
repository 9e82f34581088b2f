package app.names;

/**
 * Interface validation popup used by the sheet program.
 */
public interface ValidationPopup {
}
