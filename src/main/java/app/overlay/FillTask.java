package app.overlay;

/**
 * Interface fill task used by the sheet program.
 */
public interface FillTask {
}
