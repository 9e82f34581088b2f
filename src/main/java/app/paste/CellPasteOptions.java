package app.paste;

import app.clip.paste.PasteHandler;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.system.AppContext;
import emo.system.FeatureSet;

import java.awt.Point;
import java.util.Vector;

/**
 * The paste-options button of a cell paste: PasteHandler.pasteAt calls {@link #show} where a paste
 * into cells ends, and the button ({@link PasteOptionsPopup}) appears at the bottom right of the
 * pasted range. Its menu items (1409 keep source format, 1410 use destination format, 1411 text
 * only, 1412 paste special) reach {@link #choose} through the edit menu handler. One per main
 * control, kept as its service.
 */
public class CellPasteOptions {

    private final AppContext owner;
    private PasteOptionsPopup popup;

    /** The paste the button belongs to; book is null when there is none. */
    private Workbook book;
    private SheetModel sheet;
    private int[] sheetIds;
    private Vector regions;
    private Change edit;

    private CellPasteOptions(AppContext owner) {
        this.owner = owner;
    }

    /** The paste options of a main control. */
    public static CellPasteOptions of(AppContext c) {
        CellPasteOptions o = c.getService(CellPasteOptions.class);
        if (o == null) {
            o = new CellPasteOptions(c);
            c.putService(CellPasteOptions.class, o);
        }
        return o;
    }

    /**
     * Shows the button after a paste of cells into regions of a sheet; edit is the paste's undo
     * edit. The same switches as the text editor's button apply (features 285 and 22, the paste
     * button option).
     */
    public static void show(AppContext c, SheetView view, Workbook book, SheetModel sheet, int[] sheetIds,
            Vector regions, Change edit) {
        CellPasteOptions o = of(c);
        o.hide();
        FeatureSet fs = c.getFeatures();
        if (view == null || regions == null || regions.isEmpty() || !(regions.get(0) instanceof CellRange)
                || !fs.isEnabled(285) || !fs.isEnabled(22) || !c.getOptions().isPasteButtonEnabled()) {
            return;
        }
        o.book = book;
        o.sheet = sheet;
        o.sheetIds = sheetIds == null ? null : sheetIds.clone();
        o.regions = new Vector(regions);
        o.edit = edit;
        if (o.popup == null) {
            o.popup = new PasteOptionsPopup(c);
        }
        // bottom right of the pasted range, 3 pixels off as in the text editor
        CellRange r = (CellRange) regions.get(0);
        int x = view.getColumnX(0, r.getEndColumn() + 1, true) + 3;
        int y = view.getRowY(0, r.getEndRow() + 1, true) + 3;
        if (view.isShowing()) {
            Point loc = view.getLocationOnScreen();
            x += loc.x;
            y += loc.y;
        }
        o.popup.show(view, x, y);
    }

    /** The button, while it is shown; null otherwise. */
    public PasteOptionsPopup getPopup() {
        return popup != null && popup.isVisible() ? popup : null;
    }

    /** Hides the button and forgets the paste. */
    public void hide() {
        if (popup != null) {
            popup.setVisible(false);
        }
        book = null;
    }

    /**
     * Does a choice of the button's menu for the cell paste it belongs to: 1409 gives the pasted
     * cells the source's format too, 1410 pastes again the formulas only (the cells keep their own
     * format), 1411 pastes again the values only, 1412 opens paste special. For 1410 and 1411 the
     * first paste is undone before pasting again when it is still the last edit. False when no cell
     * paste has the button.
     */
    public boolean choose(int id) {
        if (book == null || id < 1409 || id > 1412) {
            return false;
        }
        Workbook wb = book;
        SheetModel sh = sheet;
        Vector ranges = regions;
        int[] ids = sheetIds;
        Change last = edit;
        hide();
        if (wb.getActiveSheet() != sh) {
            return true;
        }
        if (id == 1412) {
            PasteHandler.pasteSpecial(wb, sh, ids, new Vector<CellRange>(ranges));
            return true;
        }
        if (id != 1409 && last != null && EmbedSSUtil.getUndoManager(owner).getLastEdit() == last) {
            EmbedSSUtil.getUndoManager(owner).undo();
        }
        boolean messages = wb.isMessageEnabled();
        wb.setMessageEnabled(false);
        // as Edit > Paste Formatting (575, 1415), Paste Formulas (575, 1413) and Paste Values
        // (575, 1414) do
        PasteHandler.pasteSelection(wb, sh, ids, ranges, id == 1409 ? 3 : id == 1410 ? 1 : 2, 0, false, false);
        wb.setMessageEnabled(messages);
        return true;
    }
}
