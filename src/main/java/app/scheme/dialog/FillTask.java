package app.scheme.dialog;

/**
 * Interface fill task used by the sheet program.
 */
public interface FillTask {
}
