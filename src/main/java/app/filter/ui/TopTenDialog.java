package app.filter.ui;

/**
 * Class top ten dialog used by the sheet program.
 */
public class TopTenDialog {
    AutoFilter autoFilter;

    public TopTenDialog() {
    }

    public TopTenDialog(Object objectValue, AutoFilter autoFilter) {
        this.autoFilter = autoFilter;
    }
}
