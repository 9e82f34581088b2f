package emo.system;

/** The view buttons of a window (normal view 0, page view 1): which of them is selected. */
public class ViewBar {
    private int selected;

    /** Selects button index. */
    public void select(int index) {
        selected = index;
    }

    public int getSelected() {
        return selected;
    }
}
