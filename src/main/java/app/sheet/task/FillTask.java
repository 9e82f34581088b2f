package app.sheet.task;

/**
 * FillTask of the sheet (app.sheet.task).
 */
public interface FillTask {

}
