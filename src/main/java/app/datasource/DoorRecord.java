/*
 * Holds one checked flag, a cell address and a DisplaySettings, and moves them between a slot in
 * cell data and a stream. A record read from cell data keeps its slot number. store writes into
 * that slot when the number is positive; otherwise it adds a new slot and remembers its number, so
 * a later store updates in place. release frees the settings and the slot only when a slot is
 * held.
 */
package app.datasource;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import doors.persist.DisplaySettings;
import app.persist.DataStream;
import app.io.RecordReader;
import emo.doors.CellData;
import emo.doors.ValidationPopup;
import emo.doors.address.CellAddress;

import java.io.IOException;

public class DoorRecord implements ValidationPopup {
	private DisplaySettings settings;

	private boolean checked;

	private CellAddress type;

	private int slot;

	public DoorRecord(Workbook workbook, SheetModel sheetModel,
			QueryDefinition queryWizard) {
		settings = new DisplaySettings();
		assignUniqueName(workbook, sheetModel, queryWizard);
	}

	/**
	 * The slot layout is fixed: index 0 is the checked Boolean, 1 the address and 2 an Integer
	 * handed to DisplaySettings, the same order store writes.
	 */
	public DoorRecord(CellData cellData, int slot) {
		this.slot = slot;
		Object[] rows = cellData.getSlot(slot);
		this.checked = ((Boolean) rows[0]).booleanValue();
		this.type = (CellAddress) rows[1];
		this.settings = new DisplaySettings(cellData, ((Integer)rows[2]).intValue());
	}

	public void assignUniqueName(Workbook model, SheetModel bl,
			QueryDefinition queryWizard) {
		String defaultName = queryWizard.getTitle() + "_";
		String uniqueTitle;
		CellFilters filters = CellFilters.obtain(model, bl);
		if (filters == null)
			uniqueTitle = defaultName + 1;
		else {
			// Counting starts at the item count plus one and rises until no filter item has the
			// name. For example, with title Q and two items, Q_3 is tried first, then Q_4. With no
			// filters the suffix is simply 1.
			int i = filters.items.size() + 1;;
			while (true) {
				uniqueTitle = defaultName + i++;
				if (!filters.hasItemNamed(uniqueTitle))
					break;
			}
		}

		settings.setLabel(uniqueTitle);
		queryWizard.setTitle(uniqueTitle);
	}

	public DoorRecord() {
		settings = new DisplaySettings();
	}

	public DisplaySettings getRecord() {
		return settings;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public CellAddress getType() {
		return type;
	}

	public void setType(CellAddress type) {
		this.type = type;
	}

	public DoorRecord load(RecordReader stream) throws IOException {
		this.settings = new DisplaySettings().readFrom(stream);
		return this;
	}

	public void save(DataStream stream) throws IOException {
		settings.writeTo(stream);
	}

	public int store(Workbook workbook, int r) {
		if (slot > 0) {
			workbook.setSlotBoolean(r, slot, 0, checked);
			workbook.setSlotObject(r, slot, 1, type);
			workbook.setSlotInt(r, slot, 2, settings.save(workbook, r));
		} else {
			slot = workbook.addSlot(r,
					new Object[] { checked, type, settings.save(workbook, r) });
		}
		return slot;
	}

	// Complete deletion
	public void release(CellData cellData) {
		// A record that was never stored has slot 0 and nothing to free, so release leaves it
		// unchanged.
		if (slot > 0) {
			settings.release(cellData);
			settings = null;
			type = null;
			cellData.removeSlot(slot);
			slot = 0;
		}
	}

	@Override
	public Object clone() {
		// The copy keeps slot 0, so storing it adds a new slot instead of overwriting the
		// original's.
		DoorRecord db = new DoorRecord();
		db.checked = checked;
		db.type = type == null ? null : (CellAddress) type.clone();
		db.settings = (DisplaySettings) settings.clone();
		return db;
	}
}
