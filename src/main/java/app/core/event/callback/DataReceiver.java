package app.core.event.callback;

/**
 * Receives data picked in another window (for example the external data chosen for a pivot
 * table).
 */
public interface DataReceiver {
}
