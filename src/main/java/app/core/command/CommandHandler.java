package app.core.command;

/**
 * Something that carries out commands for a dialog (for example the border commands of the
 * Borders dialog).
 */
public interface CommandHandler {
}
