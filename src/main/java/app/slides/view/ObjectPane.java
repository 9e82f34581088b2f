package app.slides.view;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class object pane used by the sheet program.
 */
public class ObjectPane {
    ISolidObject[] selectedObjects;

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public void stopAll() {
    }
}
