package app.format;

/**
 * Class style ref used by the sheet program.
 */
public class StyleRef {
}
