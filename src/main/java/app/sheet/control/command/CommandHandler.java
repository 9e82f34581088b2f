package app.sheet.control.command;

/**
 * CommandHandler of the sheet (app.sheet.control.command).
 */
public interface CommandHandler {
    void execute(Object p0, int p1, int p2);
}
