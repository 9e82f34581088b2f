package app.view.events;

/**
 * Class style event used by the sheet program.
 */
public class StyleEvent {
}
