/*
 * A text document tied to a formula owner and a sheet table; both are package fields with no
 * setter here, so they read as null until same-package code assigns them.
 */
package app.editor.core;

import app.common.data.ReferenceParser;
import app.event.args.RangeChange;
import app.model.sheet.Formula;
import emo.sheet.SheetTable;

/**
 * Class editable document used by the sheet program.
 */
public class EditableDocument extends app.editor.model.text.EditorDocument {
    Formula owner;
    /**
     * Starts false; only setNotifying changes it in this class.
     */
    boolean notifying;
    SheetTable sheetTable;

    public Formula getOwner() {
        return owner;
    }

    public void setNotifying(boolean flag) {
        this.notifying = flag;
    }

    public void applyAttributes(long start, long length, ReferenceParser parser) {
    }

    public boolean isNotifying() {
        return notifying;
    }

    public SheetTable getSheetTable() {
        return sheetTable;
    }

    public void fireInsertUpdate(RangeChange event) {
    }
}
