package app.text.context;

/**
 * Class value context used by the sheet program.
 */
public class ValueContext {
}
