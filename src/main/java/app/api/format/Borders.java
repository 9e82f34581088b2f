package app.api.format;

/**
 * Borders.
 */
public class Borders {


}
