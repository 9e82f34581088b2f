package app.slides.view;

import emo.interfaces.graphics.ISolidObject;

/**
 * Stand-in for the slides program, which this project does not hold: ObjectPane keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class ObjectPane {
    ISolidObject[] selectedObjects;
    ObjectView view;

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    ISolidObject[] objects = new ISolidObject[0];

    /** Selects every object of the pane. */
    public void selectAll() {
        selectedObjects = objects.clone();
    }

    public void stopAll() {
    }

    public ObjectView getView() {
        return view;
    }

    public Object deleteSelectObjects() {
        return null;
    }
}
