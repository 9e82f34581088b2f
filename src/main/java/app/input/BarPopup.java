package app.input;

/**
 * Class bar popup used by the sheet program.
 */
public class BarPopup {
}
