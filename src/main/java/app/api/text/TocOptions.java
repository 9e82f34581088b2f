package app.api.text;

/**
 * The options of a table of contents in the text API (levels, page numbers, leaders); the TOC
 * settings implement it.
 */
public interface TocOptions {
}
