package app.config.revision.options;

/**
 * Options.
 */
public class Options {

    public static final int TIME_ITEMS = 1;
    public static final int AUTHOR_ITEMS = 2;
}
