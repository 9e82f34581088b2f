package app.office.view;

import app.core.text.container.TextContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class object selection used by the sheet program.
 */
public class ObjectSelection {
    ISolidObject[] selectedObjects;
    ShapeView view;

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public ISolidObject getSolidObject(TextContainer textContainer) {
        return null;
    }

    public void select(ISolidObject solidObject, boolean flag, boolean flag2, boolean flag3) {
    }

    public ShapeView getView() {
        return view;
    }
}
