/*
 * Runs view menu commands for the active sheet view: perform toggles the formula bar and the
 * comment display, opens the display, custom view and zoom dialogs, and rearranges windows.
 * doSpecial switches the view mode for events 55 and 56. For event 82 it applies a comment display
 * mode to every sheet of every open document, and perform's comment toggle calls it with mode 2 to
 * show comments and mode 1 to hide them. View mode changes go through EmbedSSUtil.runUndoable with
 * a ViewToggleAction.
 */
package app.chart.menu;

import app.dialog.zoom.ZoomDialog;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import sheet.customview.CustomViewDialog;
import app.print.action.ViewToggleAction;
import app.input.SheetView;
import app.sheet.input.border.SheetDisplayDialog;
import app.cell.comment.DocFlags;
import app.commands.RefreshHelper;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import emo.doors.DocumentHolder;
import emo.ebeans.EMenuItem;
import emo.system.clipart.ViewMenuAction;

import java.util.Vector;

public class ViewMenuHandler extends ViewMenuAction {
    /**
     * Mode 0 switches to normal view only from page view, and mode 1 switches to page view only
     * from normal view. Any other combination, or having no active view, does nothing.
     */
    public void switchViewMode(int mode) {
        SheetView gv = this.mainControl.getActiveView();

        if (gv != null) {
            boolean pageMode = gv.isPageView();

            if (mode == 0 && pageMode) {
                EmbedSSUtil.runUndoable(
                        new ViewToggleAction(gv, 0),
                        gv.getSheetPanel(), "普通视图");
            } else if (mode == 1 && !pageMode) {
                EmbedSSUtil.runUndoable(
                        new ViewToggleAction(gv, 1),
                        gv.getSheetPanel(), "分页预览");
            }
        }
    }

    @Override
    public boolean perform(int wordId, int subtype, EMenuItem src, int arg, int notifyPressorUpdate) {
        switch (wordId) {
            case 76:
                // Visibility is set on both the formula bar and the sheet control; the command
                // then returns false.
                this.mainControl.getFormulaBar().setShown(notifyPressorUpdate != 0);
                this.mainControl.getSheetControl().setFormulaBarShown(notifyPressorUpdate != 0);
                return false;
            case 82:
                boolean visible = notifyPressorUpdate != 0;
                this.mainControl.getStateManager().setCommentsShown(-1, visible);
                // Visible maps to mode 2 and hidden to mode 1. The mode is stored as option (0, 3,
                // 21) and passed to doSpecial(82) to update every sheet.
                int mode = visible ? 2 : 1;
                this.mainControl.getDocumentManager().setOption(0, 3, 21, IntKeys.toKey(mode));
                SheetView view = this.mainControl.getActiveView();
                view.getDrawingMediator().setCommentsShown(visible);
                doSpecial(82, mode, null);
                // The selection is cleared and the states refreshed only when no drawing object is
                // selected, and clearing is skipped while the active sheet is editing.
                if (view.getDrawingMediator().getSelectedObjects() == null) {
                    if (!this.mainControl.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet().isEditing()) {
                        view.clearSelection();
                    }
                    this.mainControl.getStateManager().refresh();
                }
                RefreshHelper.refreshComments(this.mainControl, visible);
                if (visible) {
                    this.mainControl.panes.setVisible(10, true);
                }
                return true;
            case 81:
                Workbook book = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                if (book != null) {
                    SheetDisplayDialog tv = new SheetDisplayDialog(book, book.getActiveSheetIndex());
                    tv.showDialog(this.mainControl.getFrame(), true);
                }
                // In appMode 0, item 81 is disabled after the dialog closes.
                if (this.mainControl.appMode == 0) {
                    this.mainControl.getCommandStates().setItemEnabled(81, false);
                }
                return true;
            case 83:
                new CustomViewDialog(this.mainControl.getFrame(), this.mainControl.getDocumentManager().getActiveDocument().getWorkbook(), false);
                return true;
            case 85:
                // An arg of 1 resets the zoom to 1.0 directly; any other value opens the zoom
                // dialog.
                if (arg == 1) {
                    this.mainControl.getViewSettings().zoom = 1;
                    this.mainControl.getActiveView().setZoom(1.0f);
                } else {
                    new ZoomDialog(this.mainControl.getActiveView(), this.mainControl.getFrame(), true);
                }
                return true;
            case 755:
                SheetView ss = this.mainControl.getActiveView();
                ss.getWindowArranger().arrange();
                ss.repaint();
                return true;
        }
        return false;
    }

    @Override
    public Object doSpecial(int eventId, int mode, Object source) {
        switch (eventId) {
            case 55:
            case 56:
                switchViewMode(mode);
                return this;
            case 82: {
                Vector docs = this.mainControl.getDocumentManager().getDocuments();
                int count = docs.size();
                DocumentHolder doc = null;
                for (int i = 0; i < count; ++i) {
                    doc = (DocumentHolder) docs.elementAt(i);
                    Workbook book = doc.getWorkbook();
                    if (book != null) {
                        Vector second = book.getSheets();
                        if (second != null) {
                            applyDisplayMode(second, mode);
                        }
                        Vector vector = book.getOtherSheets();
                        if (vector != null) {
                            applyDisplayMode(vector, mode);
                        }
                    }
                }
                return this;
            }
        }
        return null;
    }

    /**
     * Shows comments on each sheet when mode is 2 and hides them otherwise, then sets the sheet
     * control's comment mode. It runs once per sheet list, so the comment mode is set repeatedly
     * with the same value.
     */
    private void applyDisplayMode(Vector vector, int mode) {
        int size = vector.size();
        for (int j = 0; j < size; ++j) {
            ((SheetModel) vector.elementAt(j))
                    .getCommentFlags().setCommentsShown(this.mainControl
                    .getShapeMediator(), mode == 2);
        }
        this.mainControl.getSheetControl().setCommentMode(mode);
    }
}
