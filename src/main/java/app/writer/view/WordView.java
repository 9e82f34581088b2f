package app.writer.view;

/**
 * Class word view used by the sheet program.
 */
public class WordView {
}
