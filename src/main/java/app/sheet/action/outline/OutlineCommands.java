package app.sheet.action.outline;

/**
 * OutlineCommands of the sheet (app.sheet.action.outline).
 */
public class OutlineCommands {

}
