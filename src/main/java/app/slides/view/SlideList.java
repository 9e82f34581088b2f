package app.slides.view;

import emo.doors.CellMap;

/**
 * Class slide list used by the sheet program.
 */
public class SlideList {
    CellMap selectedItems;

    public CellMap getSelectedItems() {
        return selectedItems;
    }
}
