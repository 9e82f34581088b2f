package app.slides.view;

import app.format.IntList;

/**
 * Class slide list used by the sheet program.
 */
public class SlideList {
    IntList selectedItems;

    public IntList getSelectedItems() {
        return selectedItems;
    }
}
