package app.input;

/**
 * Class callout popup used by the sheet program.
 */
public class CalloutPopup {
}
