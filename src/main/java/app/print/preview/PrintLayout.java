package app.print.preview;

/**
 * Class print layout used by the sheet program.
 */
public interface PrintLayout {
}
