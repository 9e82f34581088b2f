package app.api.draw;

/**
 * Watermark.
 */
public interface Watermark {


}
