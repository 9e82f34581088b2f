package app.ss.dialog.condformat;

/**
 * Interface fill task used by the sheet program.
 */
public interface FillTask {
}
