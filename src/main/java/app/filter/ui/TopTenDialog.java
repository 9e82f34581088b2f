package app.filter.ui;

/**
 * Class top ten dialog used by the sheet program.
 */
public class TopTenDialog {
}
