package app.sheet.task;

/**
 * TaskBase of the sheet (app.sheet.task).
 */
public interface TaskBase {

}
