package app.formula;

/**
 * Interface fill task used by the sheet program.
 */
public interface FillTask {
}
