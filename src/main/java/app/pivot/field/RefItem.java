/*
 * A pivot item that also records a source index, which is -1 until set. It is saved in a sheet
 * record with its id in slot 0, its index, selected and hidden flags in slots 1 to 3, and the
 * source index in slot 4, and it is read back from the same record.
 */
package app.pivot.field;

import app.formula.FormulaWriter;
import app.sheet.pivot.layout.CellStyleFactory;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;

public class RefItem extends PivotItem {

    private int sourceIndex = -1;
    
    RefItem(int index) {
        super(index);
    }
    
    RefItem(int handle, SheetModel sheet, boolean restore, int index) {
        super(handle, sheet, restore, index);
        Object[] objs = sheet.getRecord(handle);
        // A null slot 4 keeps the source index at -1.
        if(objs[4] != null) {
            sourceIndex = ((Integer) objs[4]).intValue();
        }
    }
    
    @Override
    public int save(SheetModel sheet, boolean fake) {
    	// fake forces a new record to be added instead of updating the old one.
    	if(fake) {
    		storeId = 0;
    	}
        if(storeId != 0) {
            sheet.setRecordInt(storeId, 1, itemIndex);
            sheet.setRecordBoolean(storeId, 2, selected);
            sheet.setRecordBoolean(storeId, 3, hidden);
            sheet.setRecordInt(storeId, 4, sourceIndex);
        } else {
            Object tb[] = new Object[5];
            // Slot 0 is written as 0 first and set to the real id once addRecord returns it.
            tb[0] = storeId;
            tb[1] = itemIndex;
            tb[2] = selected;
            tb[3] = hidden;
            tb[4] = sourceIndex;
            storeId = sheet.addRecord(tb);
            sheet.setRecordInt(storeId, 0, storeId); // 设一下Id
        }
        return storeId;
    }

    @Override
    public RefItem copy() {
        // storeId is not carried over, so saving the copy adds its own record.
        RefItem item = new RefItem(itemIndex);
        item.selected = selected;
        item.hidden = hidden;
        item.sourceIndex = sourceIndex;
        return item;
    }

    @Override
    public void discard(SheetModel sheet) {
        if(storeId > 0) {
            sheet.removeRecord(storeId);
            storeId = 0;
        }
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    void setSourceIndex(int i) {
        sourceIndex = i;
    }

    /**
     * The array argument is not used, and cci must be a CellStyleFactory for the cast to succeed.
     */
    public static String render(Formula f, app.core.model.PivotItem cci, int array) {
        return FormulaWriter.textWithContext(f, (CellStyleFactory) cci);
    }

    @Override
    public boolean equals(Object obj) {
        // Only the index and the source index are compared; the selected and hidden flags are
        // ignored.
        if(obj instanceof RefItem) {
            RefItem item = (RefItem) obj;
            if(getIndex() == item.getIndex() && sourceIndex == item.getSourceIndex()) {
                return true;
            }
        }
        return false;
    }
}
