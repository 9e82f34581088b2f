package app.event.args;

/**
 * Interface fill task used by the sheet program.
 */
public interface FillTask {
}
