package app.ss.view;

import app.draw.mediator.MediaAttributes;

/**
 * Class grid view used by the sheet program.
 */
public class GridView {
    MediaAttributes selectionModel;
    int currentIndex;

    public void setCurrentIndex(int n) {
        this.currentIndex = n;
    }

    public MediaAttributes getSelectionModel() {
        return selectionModel;
    }
}
