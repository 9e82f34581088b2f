package app.text.support;

import app.text.view.DocumentView;
import emo.interfaces.graphics.IShapeMediator;
import java.awt.Component;

/**
 * Class editor support used by the sheet program.
 */
public class EditorSupport {
    /** The component that shows the mediator's objects: the active sheet view. */
    public static Component getEditComponent(Object mainControl, IShapeMediator md) {
        return (Component) ((emo.system.AppContext) mainControl).getActiveView();
    }

    public static DocumentView getActiveEditor(Object mainControl) {
        return null;
    }
}
