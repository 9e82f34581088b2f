package app.api.draw;

/**
 * The watermark of printed pages (a text or picture behind the cells); the watermark settings of
 * the document implement it.
 */
public interface Watermark {
}
