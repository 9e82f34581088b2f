/*
 * Forwards clipboard and paste commands for one worksheet selection to PasteHandler and LinkUtil.
 * The constructor takes the worksheet's model as book, that model's workbook as sheet, and builds
 * a SheetRange helper over the same selection vector, which the text entry methods use. Most other
 * methods pass sheet, book and the stored selection straight through, and the clipboard-based
 * pastes fire a change on book afterwards.
 */
package app.names;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.clip.paste.PasteHandler;
import app.hyperlink.LinkUtil;
import emo.interfaces.ss.ma.RangeActions;

import java.util.Vector;

public class ClipboardActions implements RangeActions {
    private SheetModel book = null;
    private Workbook sheet = null;
    private Vector selection = null;
    private SheetRange helper = null;
    public ClipboardActions(Worksheet worksheet, Vector selection) {
        this.book = worksheet.model;
        this.sheet = this.book.getWorkbook();
        this.selection = selection;
        this.helper = new SheetRange(worksheet, this.selection);
    }

    public void copyCells() {
        PasteHandler.cutAtIndex(this.sheet, this.book, this.selection, 1);
    }

    public void clearCells() {
        PasteHandler.cutSelection(this.sheet, this.book, this.selection);
    }

    public void pasteAll() {
        // Reads the current clip from the main control's clipboard, pastes it over the selection,
        // then fires a change on book; togglePaste(true) takes the same path.
        PasteHandler.pasteClip(this.sheet, this.book, this.selection, this.sheet.getDocument().getMainControl().getClipboard().getClip(this.sheet.getDocument().getMainControl()));
        this.book.fireChange(16777216L);
    }

    public void pasteText(String text) {
        // pasteValues, pasteFormulas and pasteText differ only in the mode given to putText: 0, 1
        // and 2.
        this.helper.putText(text, 2);
    }

    public void setText(String text) {
        // Goes through putValue rather than putText, so no mode is given.
        this.helper.putValue(text);
    }

    public void pasteValues(String text) {
        this.helper.putText(text, 0);
    }

    public void pasteFormulas(String text) {
        this.helper.putText(text, 1);
    }

    public void pasteSpecial(int mode) {
        PasteHandler.pasteAt(this.sheet, this.book, this.sheet.getSelectedIndices(), this.selection, mode);
    }

    public void fillSelection() {
        PasteHandler.pasteAllClips(this.sheet);
    }

    public void pasteRange(int operation, int type, boolean skipBlanks, boolean transpose) {
        PasteHandler.pasteSelection(this.sheet, this.book, this.sheet.getSelectedIndices(), this.selection, operation, type, skipBlanks, transpose);
    }

    public void pasteLink() {
        LinkUtil.pasteLinkAt(this.sheet, null, this.book, this.selection, -1, "粘贴链接");
    }

    public void pasteSelective(boolean enabled) {
        // The flag becomes mode 1 when true and mode 0 when false.
        int mode = 0;
        if (enabled) {
            mode = 1;
        }

        LinkUtil.pasteLink(this.sheet, null, this.book, mode, "选择性粘贴");
    }

    public void pasteAsPicture() {
        LinkUtil.refreshLinksIn(null, this.sheet, this.book, this.selection);
    }

    public void pasteColumns() {
        // Uses the book's current selection, not the vector captured at construction.
        Vector selected = this.book.getSelection();
        PasteHandler.paste(this.sheet, this.book, selected);
    }

    public void togglePaste(boolean fromClipboard) {
        if (fromClipboard) {
            PasteHandler.pasteClip(this.sheet, this.book, this.selection, this.sheet.getDocument().getMainControl().getClipboard().getClip(this.sheet.getDocument().getMainControl()));
            this.book.fireChange(16777216L);
        } else {
            // With false, runs selective paste over the workbook's selected indices with both mode
            // arguments 0.
            PasteHandler.pasteSelective(this.sheet, null, this.book, this.sheet.getSelectedIndices(), this.selection, 0, 0);
            this.book.fireChange(16777216L);
        }

    }
}
