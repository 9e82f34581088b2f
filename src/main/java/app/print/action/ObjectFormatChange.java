package app.print.action;

/**
 * Class object format change used by the sheet program.
 */
public class ObjectFormatChange {
}
