package app.core.command;

/**
 * Command handler.
 */
public interface CommandHandler {


}
