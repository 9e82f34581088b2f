package app.api.model.core;

/**
 * Format.
 */
public class Format {


}
