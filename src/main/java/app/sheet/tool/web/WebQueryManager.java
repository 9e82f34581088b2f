package app.sheet.tool.web;

/**
 * WebQueryManager of the sheet (app.sheet.tool.web).
 */
public class WebQueryManager {

}
