/*
 * Holds the state of a conditional-sum rule while the wizard fills it in: the source range and
 * sheet, the column to sum, the conditions, formula-only or not, and each output's sheet and cell.
 * The fields are package-visible and FillTask writes most of them directly.
 */
package app.ss.dialog.condformat;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.doors.address.CellAddress;
import java.util.ArrayList;

/**
 * Class clip paste helper used by the sheet program.
 */
public class ClipPasteHelper {
    CellAddress range;
    SheetModel sheet;
    int column;
    /**
     * Each item is an Object[] of the column's sort index, the operator's index and the value
     * text, in the order added.
     */
    ArrayList items;
    int[] order;
    boolean flat;
    SheetModel[] sheets;
    /**
     * Slot 0 is the formula's target and slot i + 1 the target of the i-th value cell asked for;
     * FillTask sizes both arrays to conditions plus one.
     */
    CellAddress[] addresses;

    public CellAddress getRange() {
        return range;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public int getColumn() {
        return column;
    }

    public ArrayList getItems() {
        return items;
    }

    public int[] getOrder() {
        return order;
    }

    public void init(SheetModel sheet) {
        this.sheet = sheet;
    }

    public void setRange(CellAddress address) {
        this.range = address;
    }

    public void setSheet(SheetModel target) {
        this.sheet = target;
    }

    public boolean isFlat() {
        return flat;
    }

    public SheetModel[] getSheets() {
        return sheets;
    }

    public CellAddress[] getAddresses() {
        return addresses;
    }

    public void setOrder(int[] order) {
        this.order = order;
    }
}
