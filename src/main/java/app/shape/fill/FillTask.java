package app.shape.fill;

/**
 * Interface fill task used by the sheet program.
 */
public interface FillTask {
    default void clearContent() {
    }
}
