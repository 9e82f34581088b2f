package app.link.dialog;

import app.chart.menu.SheetActions;
import app.text.view.DocumentView;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext;

/**
 * Class link actions used by the sheet program.
 */
public class LinkActions {
    public static void showHyperlinkDialog(AppContext appContext, DocumentView documentView, int n, SheetActions sheetActions, IShapeMediator iShapeMediator) {
    }
}
