package app.sync.view;

/**
 * Class linked view manager used by the sheet program.
 */
public class LinkedViewManager {
}
