package app.slides.view;

import emo.doors.CellMap;

/**
 * Stand-in for the slides program, which this project does not hold: SlideList keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class SlideList {
    CellMap selectedItems;

    public CellMap getSelectedItems() {
        return selectedItems;
    }
}
