package app.core.event.callback;

/**
 * Data receiver.
 */
public interface DataReceiver {


}
