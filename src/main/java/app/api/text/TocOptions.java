package app.api.text;

/**
 * Toc options.
 */
public interface TocOptions {


}
