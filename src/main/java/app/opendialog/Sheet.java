package app.opendialog;

/**
 * Class sheet used by the sheet program.
 */
public class Sheet {
    String filterText;

    public String getFilterText() {
        return filterText;
    }
}
