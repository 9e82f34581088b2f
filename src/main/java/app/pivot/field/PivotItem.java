/*
 * Represents one item of a pivot field: a position into the field's distinct values (-1 for the
 * blank value) plus selected and hidden flags, stored as a four-slot record in a SheetModel. Items
 * are built fresh or loaded from a record. save, copy and discard follow the same storeId rules as
 * the field: 0 means no record, and a copy has none.
 */
package app.pivot.field;

import app.model.doc.DataRange;
import app.model.sheet.Document2;
import app.model.sheet.SheetModel;

import emo.system.AppContext;
import emo.system.DocumentEvent;

public class PivotItem extends FieldItem implements Document2 {
	int storeId;
	int itemIndex;
	boolean selected;
	boolean hidden;

	PivotItem(int index) {
		this.itemIndex = index;
	}

	/**
	 * unique keeps id as storeId, so later saves update this record; otherwise storeId stays 0.
	 * Null slots keep the defaults: index 0, unselected, shown.
	 */
	PivotItem(int id, SheetModel dc, boolean unique, int index) {
		if (unique)
			this.storeId = id;
		Object[] objs = dc.getRecord(id);

		if (objs[1] != null) {
			this.itemIndex = ((Integer) objs[1]).intValue();
			// a stored index of -1 is replaced by the given index
			if (this.itemIndex == -1) {
				// The replacement index is also written back to slot 1.
				dc.setRecordInt(id, 1, index);
				this.itemIndex = index;
			}
		}
		if (objs[2] != null)
			this.selected = ((Boolean) objs[2]).booleanValue();
		if (objs[3] != null)
			this.hidden = ((Boolean) objs[3]).booleanValue();
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean b) {
		this.selected = b;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean b) {
		this.hidden = b;
	}

	public int getIndex() {
		return this.itemIndex;
	}

	void setIndex(int index) {
		this.itemIndex = index;
	}

	/**
	 * unique forces a new record; slot 0 receives the id after addRecord assigns it.
	 */
	public int save(SheetModel docnt, boolean unique) {
		if (unique)
			this.storeId = 0;
		if (this.storeId != 0) {
			docnt.setRecordInt(this.storeId, 1, this.itemIndex);
			docnt.setRecordBoolean(this.storeId, 2, this.selected);
			docnt.setRecordBoolean(this.storeId, 3, this.hidden);
		} else {
			Object[] arg = { new Integer(this.storeId),
					new Integer(this.itemIndex), new Boolean(this.selected),
					new Boolean(this.hidden) };
			this.storeId = docnt.addRecord(arg);
			docnt.setRecordInt(this.storeId, 0, this.storeId);
		}
		return this.storeId;
	}

	/**
	 * The copy has storeId 0, so saving it adds a new record; the expanded state is copied through
	 * the inherited accessors.
	 */
	public PivotItem copy() {
		PivotItem item = new PivotItem(this.itemIndex);
		item.selected = this.selected;
		item.hidden = this.hidden;
		item.setExpanded(isExpanded());
		return item;
	}

	public void discard(SheetModel docnt) {
		if (this.storeId > 0) {
			docnt.removeRecord(this.storeId);
			this.storeId = 0;
		}
	}

	/**
	 * The Document2 methods from here on do nothing or return false or null.
	 */
	public boolean needsUpdate(boolean temp) {
		return false;
	}

	public DataRange[][] getRanges() {
		return null;
	}

	public void onEvent(DocumentEvent dce) {
	}

	public void setApplication(AppContext app) {
	}

	public void setState(int i) {
	}

	public Object getInfo(int row, Object tip) {
		return null;
	}
}
