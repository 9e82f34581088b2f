package app.input;

/**
 * Class sub view handler used by the sheet program.
 */
public class SubViewHandler {
}
