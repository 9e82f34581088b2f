/*
 * Entry points for hyperlink actions: showing the hyperlink dialog, updating, and handling a value
 * by sub-id. Every method has an empty body, so each call returns at once with no effect.
 */
package app.link.dialog;

import app.chart.menu.SheetActions;
import app.text.view.DocumentView;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext;

/**
 * Class link actions used by the sheet program.
 */
public class LinkActions {
    public static void showHyperlinkDialog(AppContext mainControl, DocumentView view, int n, SheetActions sheetActions, IShapeMediator mediator) {
    }

    public static void update(Object mainControl, boolean flag) {
    }

    public static void handle(Object mainControl, Object value, int subId) {
    }
}
