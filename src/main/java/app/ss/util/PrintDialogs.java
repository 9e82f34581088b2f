package app.ss.util;

/**
 * Class print dialogs used by the sheet program.
 */
public class PrintDialogs {
}
