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

    private Object target;

    /** Points the panel at the filter whose entries it shows; null drops it and its selection. */
    public void setTarget(Object target) {
        this.target = target;
        if (target == null) {
            selectedIndex = -1;
        }
    }

    public Object getTarget() {
        return target;
    }
}
