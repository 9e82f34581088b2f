package app.sheet.view.tools;

/**
 * ToolCommand of the sheet (app.sheet.view.tools).
 */
public class ToolCommand {

}
