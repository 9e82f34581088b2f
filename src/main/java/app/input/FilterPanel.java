package app.input;

/** The filter panel of a sheet view: the entry the user selected in it. */
public class FilterPanel {
    private int selectedIndex = -1;

    /** Selects the entry at the index (-1 selects none). */
    public void select(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
