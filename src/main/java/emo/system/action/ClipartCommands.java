package emo.system.action;

import app.clip.paste.PasteHandler;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.ebeans.data.Methods;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * Base of the edit menu handler: cut, copy and paste of the active view's selection through the
 * main control's clipboard and the program's paste handler, and the invocation hook.
 */
public class ClipartCommands extends Methods {

    /** Cuts: copies the selection; the clip is marked as cut, so a paste moves it. */
    protected void cut() {
        ClipItem clip = copySelection();
        if (clip != null) {
            clip.setCut(true);
            mainControl.getClipboard().setCut(true);
        }
    }

    /** Copies the first selected range of the active view to the clipboard. */
    protected void copy() {
        copySelection();
    }

    private ClipItem copySelection() {
        SheetView view = mainControl == null ? null : mainControl.getActiveView();
        if (view == null) {
            return null;
        }
        SheetModel sheet = view.getActiveSheet();
        Vector<CellRange> ranges = sheet == null ? null : sheet.getSelectedRanges();
        if (ranges == null || ranges.isEmpty() || ranges.get(0) == null) {
            return null;
        }
        CellRange r = ranges.get(0);
        Workbook book = view.getWorkbook();
        ClipItem clip = PasteHandler.createRangeClip(mainControl, book.getName(), sheet.getIndex(), r.getStartRow(),
                r.getStartColumn(), r.getEndRow() - r.getStartRow() + 1, r.getEndColumn() - r.getStartColumn() + 1);
        if (clip != null) {
            mainControl.getClipboard().addClip(clip);
            mainControl.getClipboard().setSource(view);
        }
        return clip;
    }

    /** Pastes the clipboard's clip into the selection of the active view. */
    protected void paste() {
        SheetView view = mainControl == null ? null : mainControl.getActiveView();
        if (view == null || view.getActiveSheet() == null) {
            return;
        }
        PasteHandler.paste(view.getWorkbook(), view.getActiveSheet(), view.getActiveSheet().getSelectedRanges());
    }

    /** The paste-options button's choices (1409 to 1412) for the cells pasted last. */
    @Override
    protected boolean superPerform(int id, int sub, emo.ebeans.EMenuItem item, int option, int detail) {
        if (id >= 1409 && id <= 1412 && mainControl != null) {
            return app.paste.CellPasteOptions.of(mainControl).choose(id);
        }
        return super.superPerform(id, sub, item, option, detail);
    }

    /** Hook for an invocation from a script or a shortcut; null when not handled. */
    public Object handleInvocation(Object invocation, int cmd, int id) {
        return null;
    }
}
