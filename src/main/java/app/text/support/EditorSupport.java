package app.text.support;

import app.text.view.DocumentView;
import emo.interfaces.graphics.IShapeMediator;
import java.awt.Component;

/**
 * Class editor support used by the sheet program.
 */
public class EditorSupport {
    public static Component getEditComponent(Object mainControl, IShapeMediator md) {
        return null;
    }

    public static DocumentView getActiveEditor(Object mainControl) {
        return null;
    }
}
