/*
 * Edits the formatting of one cell through the attribute store reached via PrintSettings. The
 * constructor derives a store key from baseKey plus the region's offset for the book's sheet id,
 * fetches the view registered under id 7 for the book's container, and caches the PatternInfo
 * stored under that view and key. Each setter except setAttributes changes one property on that
 * cached object, writes the whole object back under the same key and index, refreshes the cell at
 * row and column in the region, and fires the same change flag on the book. getText reads through
 * the view, getAttributes through the cache.
 */
package app.names;

import app.api.format.Pattern;
import app.data.cell.CellRegion;
import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import app.format.style.PatternInfo;
import app.model.sheet.SheetModel;
import app.ss.util.ValueUtil;
import emo.interfaces.ss.ma.MacroRange;
import emo.interfaces.ss.ma.TextFormat;

import java.awt.Color;

public class CellFormat implements TextFormat {
    private SheetModel book = null;
    private int row = 0;
    private int column = 0;
    private CellRegion region = null;
    private DocumentView sheetRef = null;
    /**
     * Starts at -1 but is always replaced in the constructor by baseKey plus the region offset.
     */
    private long key = -1L;
    /**
     * Passed along with key when text is read and when attributes are written back; the initial
     * attribute lookup in the constructor uses the key alone.
     */
    private int index = 0;
    /**
     * Loaded once in the constructor; setters modify it in place and write it back, so changes
     * made by earlier calls are carried into later writes.
     */
    private PatternInfo attributes = null;

    public CellFormat(SheetModel book, int row, int column, CellRegion region, long baseKey, int index) {
        this.book = book;
        this.row = row;
        this.column = column;
        this.region = region;
        // The key combines the caller's base key with the region's offset for this book's sheet
        // id; a base of 100 and an offset of 5 give 105.
        this.key = baseKey + region.getOffset(ValueUtil.getSheetId(book));
        this.sheetRef = PrintSettings.getViews().getView(book.getContainer(), 7);
        this.index = index;
        // Needs sheetRef from the line above, since the lookup is made against that view; the
        // stored object must be a PatternInfo or the cast fails.
        this.attributes = (PatternInfo)PrintSettings.getAttributeStore().getAttributes(this.sheetRef, this.key);
    }

    /**
     * Always returns null; no formula range is built here.
     */
    public MacroRange getFormula() {
        return null;
    }

    public String getText() {
        return this.sheetRef.getText(this.key, this.index);
    }

    public void setWrapped(boolean enabled) {
        // Pattern shared by the property setters below: change the cached attributes, write them
        // back with this key and index, and only then refresh the cell and fire the change, so
        // listeners run after the store holds the new value.
        this.attributes.setWrapped(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setColor(Color color) {
        this.attributes.setColor(color);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setVisible(boolean enabled) {
        this.attributes.setVisible(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setShrink(boolean enabled) {
        this.attributes.setShrink(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setAutoFit(boolean enabled) {
        this.attributes.setAutoFit(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setBold(boolean enabled) {
        // bit 0 of the style flags
        int style = this.attributes.getStyle();
        // Setting ORs in 1; clearing ANDs with 254, which keeps only bits 1 to 7. With style 3,
        // turning bold off gives 2 and turning it back on gives 3.
        int updated = enabled ? style | 1 : style & 254;
        this.attributes.setStyle(updated);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setItalic(boolean enabled) {
        // bit 1 of the style flags
        int style = this.attributes.getStyle();
        // Same scheme for bit 1: with style 3, turning italic off gives 3 & 253 = 1, and turning
        // it on from 1 gives 1 | 2 = 3.
        int updated = enabled ? style | 2 : style & 253;
        this.attributes.setStyle(updated);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setNumberFormat(String format) {
        this.attributes.setNumberFormat(format);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setRotation(double rotation) {
        this.attributes.setRotation(rotation);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setAlignment(int alignment) {
        this.attributes.setAlignment(alignment);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setLocked(boolean enabled) {
        this.attributes.setLocked(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setHidden(boolean enabled) {
        this.attributes.setHidden(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setSpill(boolean enabled) {
        this.attributes.setSpill(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setMerged(boolean enabled) {
        this.attributes.setMerged(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setBorder(boolean enabled) {
        this.attributes.setBorder(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setReadOnly(boolean enabled) {
        this.attributes.setReadOnly(enabled);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setUnderline(boolean enabled) {
        // Underline on uses style 1 with a black line colour; off resets both to 0 and null, so
        // any line colour set earlier is lost.
        if (enabled) {
            this.attributes.setUnderline(1);
            this.attributes.setLineColor(Color.BLACK);
        } else {
            this.attributes.setUnderline(0);
            this.attributes.setLineColor(null);
        }

        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setBackground(Color color) {
        // Writes the colour into the same line colour slot that setUnderline fills, so whichever
        // of the two calls runs later decides the value.
        this.attributes.setLineColor(color);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setUnderlineStyle(int style) {
        // Sets the underline style on the cached attributes and stores them, so the other
        // formatting of the cell is kept.
        this.attributes.setUnderline(style);
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, this.attributes, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public void setAttributes(Pattern pattern) {
        // Writes the given pattern straight to the store; the cached attributes used by
        // getAttributes and by the other setters are left as they were.
        PrintSettings.getAttributeStore().setAttributes(this.sheetRef, this.key, this.index, pattern, false);
        this.book.refreshCell(this.row, this.column, this.region);
        this.book.fireChange(16777216L);
    }

    public Pattern getAttributes() {
        // Built from the cached attributes, not read again from the store.
        return this.attributes.toPattern();
    }
}
