package app.file.persist.dialog;

/**
 * Class persist prompt used by the sheet program.
 */
public class PersistPrompt {
}
