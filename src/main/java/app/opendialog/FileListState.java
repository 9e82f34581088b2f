package app.opendialog;

/**
 * Class file list state used by the sheet program.
 */
public class FileListState {
    int count;
    int defaultIndex;
    int selectedIndex;

    public int getCount() {
        return count;
    }

    public void setSelectedIndex(int n) {
        this.selectedIndex = n;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }
}
