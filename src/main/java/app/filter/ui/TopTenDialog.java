package app.filter.ui;

/**
 * Class top ten dialog used by the sheet program.
 */
public class TopTenDialog {
    AutoFilter autoFilter;

    public TopTenDialog() {
    }

    public TopTenDialog(Object frame, AutoFilter autoFilter) {
        this.autoFilter = autoFilter;
    }

    public Object show() {
        return null;
    }
}
