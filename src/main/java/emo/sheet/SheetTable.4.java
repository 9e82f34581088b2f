package emo.sheet;

import app.book.data.ClipItemHolder;
import app.model.sheet.Formula;
import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.cell.comment.DocFlags;
import app.office.doc.action.NameRestoreAction;
import app.doors.obj.DocObject;
import app.overlay.PrintRangeManager;
import app.office.doc.view.ViewArea;
import app.persist.ShareMessages;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.view.sheet.notify.ColumnChangeNotifier;
import app.view.sheet.notify.RowChangeNotifier;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.DoorLayoutUtil;

import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

public class SheetTable extends SheetBase implements Disposable, Workbook {
	private DocumentModel document;
	public StyleTable calcEngine;
	private Vector columns = new Vector(0, 1);
	private SheetModel activeCell;
	private ViewArea[] cellHandlers;
	public int column = -1;
	public int alignedWidth = -1;
	private int activeIndex3;
	private Vector attributes;
	private Vector formats;
	private Vector options;

	public void setColumnsHidden(Vector ranges, boolean hidden) {
		if (ranges == null)
			ranges = getCurrentList();
		ShareMessages.sendIntMessage(this, "\t", toIds(getSelectedCells()), ranges, null, hidden);
		// Flag 4 makes applyToColumns collect a ChangeList for embedCell. It is still null when
		// hiding is refused.
		Change change = applyToColumns(getSelectedCells(), ranges, hidden, 4);
		EmbedSSUtil.embedCell(change, this, hidden ? "设置列隐藏" : "取消列隐藏");
		ShareMessages.sendIntRangeWith(this, "\t", toIds(getSelectedCells()), ranges, null, hidden);
	}

	/**
	 * Without bit 0x4 in flags the columns are still changed, but null is returned. Hiding is
	 * refused, returning null with nothing changed, when the doors have no room. Null sheets or
	 * ranges also return null.
	 */
	public Change applyToColumns(SheetModel[] sheets, Vector ranges, boolean hide, int flags) {
		if ((sheets != null) && (ranges != null)) {
			if ((hide) && (!DoorLayoutUtil.hasSpaceForDoors(sheets, ranges, false))) {
				return null;
			}
			// The suspended flag is cleared for the work and restored in finally, so the caller's
			// state survives an exception.
			boolean suspended = isSuspended();
			setSuspended(false);
			try {
				// changes are only collected when bit 4 of the flags is set
				ChangeList changes = (flags & 0x4) != 0 ? new ChangeList() : null;
				String ids = "";
				for (int i = 0; i < sheets.length; i++) {
					SheetModel sheet = sheets[i];
					ids += (char) sheet.getId();
					((DocFlags) sheet.getAttachment()).getTracker().startRecording(null);
					Change removed = sheet.removeRange(ranges, hide, flags);
					if (changes != null) {
						changes.add(removed);
					}
					Change recorded = ((DocFlags) sheet.getAttachment()).getTracker().stopRecording();
					if (changes != null) {
						changes.add(recorded);
					}
				}
				if (changes != null) {
					changes.finish();
				}
				startUpdate();
				ColumnChangeNotifier.notifyHidden(document.getDocHandle(), hide);
				return changes;
			} finally {
				setSuspended(suspended);
			}
		}
		return null;
	}

	public Change applyToSelected2(Vector ranges, boolean option) {
		if (ranges == null)
			return null;
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ShareMessages.sendIntMessage(this, "\t", getCellIndexArray(), ranges, null, option);
			ChangeList changes = new ChangeList();
			int[] indices = getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				SheetModel sheet = getItemAt(indices[i]);
				((DocFlags) sheet.getAttachment()).getTracker().startRecording(null);
				changes.add(sheet.applyTo(ranges, option));
				changes.add(((DocFlags) sheet.getAttachment()).getTracker().collectFor(ranges, false));
			}
			changes.finish();
			startUpdate();
			return changes;
		} finally {
			setSuspended(suspended);
		}
	}

	public Change resizeColumns(Vector ranges, int width, boolean option) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ChangeList changes = new ChangeList();
			int[] indices = getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				SheetModel sheet = getItemAt(indices[i]);
				((DocFlags) sheet.getAttachment()).getTracker().startRecording(null);
				// The requested width is divided by the scale times the smaller of the row and
				// column counts, then rounded. For example, width 200, scale 2, 10 rows and 5
				// columns give 200 / (2 * 5) = 20.
				changes.add(sheet.resizeWidth(ranges, Math.round(width / (sheet.getScale() * Math.min(sheet.getRowCount(), sheet.getColumnCount()))), option, 261));
				changes.add(((DocFlags) sheet.getAttachment()).getTracker().collectFor(ranges, false));
			}
			changes.finish();
			startUpdate();
			ColumnChangeNotifier.notifyResized(document.getDocHandle(), ranges, width);
			return changes;
		} finally {
			setSuspended(suspended);
		}
	}

	public void resizeColumn(int columnIndex, int width, boolean option) {
		applyColumnSize(getSelectedIndices(), columnIndex, width, option);
	}

	private Change applyColumnSize(int[] indices, int columnIndex, int width, boolean option) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ChangeList changes = new ChangeList();
			for (int i = 0; i < indices.length; i++) {
				SheetModel sheet = getItemAt(indices[i]);
				((DocFlags) sheet.getAttachment()).getTracker().startRecording(null);
				// The same width conversion as resizeColumns: 200 / (2 * 5) = 20.
				changes.add(sheet.resizeWidthAt(columnIndex, Math.round(width / (sheet.getScale() * Math.min(sheet.getRowCount(), sheet.getColumnCount()))), option, 260));
				changes.add(((DocFlags) sheet.getAttachment()).getTracker().stopRecording());
			}
			startUpdate();
			changes.finish();
			return changes;
		} finally {
			setSuspended(suspended);
		}
	}

	public void setRowHeight(Vector heights) {
		setRowHeight(heights, true);
	}

	/**
	 * When share is false, the height change is applied locally without the share message.
	 */
	public void setRowHeight(Vector heights, boolean share) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ChangeList changes = new ChangeList();
			int[] indices = getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				changes.add(getItemAt(indices[i]).setHeight(heights));
			}
			changes.finish();
			if (share)
				ShareMessages.sendIntMessage(this, "_", getCellIndexArray(), heights, null, null);
			EmbedSSUtil.embedCell(changes, this, "设置行高");
			RowChangeNotifier.notifyHeightChanged(document.getDocHandle());
		} finally {
			setSuspended(suspended);
		}
	}

	public void setColumnWidth(Vector widths) {
		ShareMessages.sendIntMessage(this, "a", toIds(getSelectedCells()), widths, null, null);
		// 5 includes bit 0x4, so the width change is passed to embedCell.
		setColumnWidth(widths, 5);
	}

	public void setColumnWidth(Vector widths, int flags) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ChangeList changes = new ChangeList();
			int[] indices = getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				changes.add(getItemAt(indices[i]).setWidth(widths, flags));
			}
			changes.finish();
			if ((flags & 0x4) != 0) {
				EmbedSSUtil.embedCell(changes, this, "设置列宽");
			}
			ColumnChangeNotifier.notifyWidthChanged(document.getDocHandle());
		} finally {
			setSuspended(suspended);
		}
	}

	private boolean checkStyleFlag(int mode, int style) {
		if (((style >= 201) && (style < 101)) || (mode == 0))
			return true;
		return false;
	}

	public int getFocusedColumnId() {
		SheetModel sheet = getCurrent();
		return sheet != null ? sheet.getId() : -1;
	}

	public int getFocusedIndex() {
		return indexOfItem(getCurrent());
	}

	/**
	 * Two passes: the first sizes the array exactly, the second fills it in list order.
	 */
	public String[] getHiddenNames() {
		int count = 0;
		int size = this.columns.size();
		for (int i = 0; i < size; i++) {
			if (((SheetModel) this.columns.get(i)).isHidden())
				count++;
		}
		String[] names = new String[count];
		int j = 0;
		for (int i = 0; i < size; i++) {
			if (((SheetModel) this.columns.get(i)).isHidden()) {
				names[j] = ((SheetModel) (this.columns.get(i))).getName();
				j++;
			}
		}
		return names;
	}

	public String[] getAllNames() {
		String[] names = new String[this.columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((SheetModel) this.columns.get(i)).getName();
		}
		return names;
	}

	public String[] getVisibleNames() {
		int count = 0;
		int size = this.columns.size();
		for (int i = 0; i < size; i++) {
			if (!((SheetModel) this.columns.get(i)).isHidden())
				count++;
		}
		String[] names = new String[count];
		int j = 0;
		for (int i = 0; i < size; i++) {
			if (!((SheetModel) this.columns.get(i)).isHidden()) {
				names[j] = ((SheetModel) (this.columns.get(i))).getName();
				j++;
			}
		}
		return names;
	}

	/**
	 * Returns null or empty input unchanged. For a name with no trailing digits, the result is the
	 * name plus one more than the highest number any existing name carries after that exact
	 * prefix. With "Sheet1" and "Sheet3" present, "Sheet" gives "Sheet4". With no numbered match
	 * it gives "Sheet1".
	 */
	public String nextUniqueName(String name) {
		if ((name == null) || (name.length() == 0))
			return name;
		int i = findNumberStart(name);
		String suffix = null;
		String prefix;
		if (i + 1 == name.length())
			prefix = name;
		else {
			prefix = name.substring(0, i);
			suffix = name.substring(i);
		}
		int next = 1;
		int size = this.columns.size();
		for (int j = 0; j < size; j++) {
			String existing = ((SheetModel) this.columns.get(j)).getName();
			if (suffix == null) {
				i = findNumberStart(existing);
				// This now points at the first trailing digit. A name with no trailing digits has
				// i equal to its length and is skipped.
				i++;
				if ((i < existing.length()) && (prefix.equals(existing.substring(0, i)))) {
					try {
						i = Integer.parseInt(existing.substring(i));
					} catch (NumberFormatException e) {
					}
					if (i >= next)
						next = i + 1;
				}
			} else if (name.equals(existing)) {
				return name + "(" + suffix + ")";
			}
		}
		if (suffix == null)
			return prefix + Integer.toString(next);
		return name;
	}

	/**
	 * Returns the index of the last non-digit character, or 0 when the text is all digits or
	 * empty. For example, "Col12" gives 2.
	 */
	private int findNumberStart(String text) {
		for (int i = text.length() - 1; i >= 0; i--) {
			if (!Character.isDigit(text.charAt(i)))
				return i;
		}
		return 0;
	}

	/**
	 * Scans from the last rule back. A case-insensitive name match counts if the rule is not
	 * global or its index equals index. Only the argument is trimmed.
	 */
	public boolean hasCondition(int index, String name) {
		if (name == null)
			return false;
		if ((this.formats == null) || (this.formats.size() == 0))
			return false;
		name = name.trim();
		int i = this.formats.size();
		do {
			if (i-- <= 0)
				break;
			FormulaCell cell = (FormulaCell) this.formats.get(i);
			String cellName = cell.getName();
			if ((cellName.equalsIgnoreCase(name)) && (!cell.isGlobal()))
				return true;
			if ((cellName.equalsIgnoreCase(name)) && (cell.getIndex() == index))
				return true;
		} while (true);
		return false;
	}

	public Change paintCell(SheetModel sheet, float scale, int mode) {
		return sheet.renderCell(scale, mode, 260);
	}

	public Object getCellValue(int index, int row, int col) {
		SheetModel sheet = getItem(index);
		return sheet != null ? sheet.getValue(row, col) : null;
	}

	public int getCellFlag(SheetModel sheet, int row, int col) {
		return sheet != null ? sheet.getFlag(row, col) : 0;
	}

	public int getCellSize(SheetModel sheet, int row, int col) {
		return sheet != null ? sheet.getSize(row, col) : 0;
	}

	public int getRow() {
		return this.alignedWidth;
	}

	public int getColumn() {
		return this.column;
	}

	public void setBackground(Color color) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			SheetModel[] sheets = getSelectedCells();
			int count = sheets != null ? sheets.length : 0;
			for (int i = 0; i < count; i++) {
				sheets[i].setBackground(color, this.activeIndex3);
				sheets[i].markDirty(16777216L);
			}
		} finally {
			setSuspended(suspended);
		}
	}

	/**
	 * White when a selected sheet without the flag follows one that has it. Otherwise this is the
	 * current sheet's background, or null when there is no current sheet.
	 */
	public Color getBackground() {
		boolean found = false;
		SheetModel[] sheets = getSelectedCells();
		int count = sheets != null ? sheets.length : 0;
		for (int i = 0; i < count; i++) {
			if (sheets[i].hasFlag(this.activeIndex3))
				found = true;
			else if (found) {
				return Color.white;
			}
		}
		SheetModel sheet = getCurrent();
		return sheet != null ? sheet.getBackground(this.activeIndex3) : null;
	}

	public void setBold(boolean bold) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			SheetModel[] sheets = getSelectedCells();
			int count = sheets != null ? sheets.length : 0;
			for (int i = 0; i < count; i++) {
				sheets[i].setBold(bold, this.activeIndex3);
				sheets[i].markDirty(16777216L);
			}
		} finally {
			setSuspended(suspended);
		}
	}

	/**
	 * 0 when all selected sheets have the flag, 1 when none do or nothing is selected, -1 when
	 * mixed. A null first entry counts as unset.
	 */
	public int getBoldState() {
		SheetModel[] sheets = getSelectedCells();
		if (sheets == null) {
			return 1;
		}
		boolean first = (sheets[0] != null) && (sheets[0].hasFlag(this.activeIndex3));
		for (int i = 1; i < sheets.length; i++) {
			if (first != sheets[i].hasFlag(this.activeIndex3)) {
				return -1;
			}
		}
		return first ? 0 : 1;
	}

	public String getName() {
		return this.document.getName();
	}

	public String getDescription() {
		return this.document.getDescription();
	}

	public Image getImage() {
		SheetModel sheet = getCurrent();
		return sheet != null ? sheet.getImage() : null;
	}

	public void setItemVisible(boolean visible) {
		setItemVisible(visible, -1);
	}

	public void setItemVisible(boolean visible, int index) {
		ViewArea viewArea = findViewArea(index);
		if (viewArea != null) {
			viewArea.setItemVisible(visible);
		}
		getCurrent().markDirty(67108864L);
	}

	public void setItemWrap(boolean wrap) {
		setItemWrap(wrap, -1);
	}

	public void setItemWrap(boolean wrap, int index) {
		ViewArea viewArea = findViewArea(index);
		if (viewArea != null) {
			viewArea.setItemWrap(wrap);
		}
		getCurrent().markDirty(67108864L);
	}

	public boolean isEnabled() {
		return isEnabledAt(-1);
	}

	/**
	 * True when there is no view or no current sheet. A linked sheet is disabled when its format
	 * holder accepts the sheet's store.
	 */
	public boolean isEnabledAt(int index) {
		ViewArea viewArea = findViewArea(index);
		SheetModel sheet = getCurrent();
		if ((viewArea == null) || (sheet == null)) {
			return true;
		}
		boolean allowed = true;
		if (sheet.hasLinks()) {
			ClipItemHolder holder = getFormatAt(sheet.getId());
			if (holder != null) {
				allowed = !holder.accepts(sheet.getWorkbook().getStoreOf(sheet.getId()));
			}
		}
		if ((viewArea.isEnabled()) && (allowed)) {
			return true;
		}
		return false;
	}

	public boolean isVisible() {
		return isVisibleAt(-1);
	}

	/**
	 * Same rule as isEnabledAt, applied to visibility.
	 */
	public boolean isVisibleAt(int index) {
		ViewArea viewArea = findViewArea(index);
		SheetModel sheet = getCurrent();
		if ((viewArea == null) || (sheet == null)) {
			return true;
		}
		boolean allowed = true;
		if (sheet.hasLinks()) {
			ClipItemHolder holder = getFormatAt(sheet.getId());
			if (holder != null) {
				allowed = !holder.accepts(sheet.getWorkbook().getStoreOf(sheet.getId()));
			}
		}
		if ((viewArea.isVisible()) && (allowed)) {
			return true;
		}
		return false;
	}

	public void setLocked(boolean locked) {
		setLockedAt(locked, -1);
	}

	public void setLockedAt(boolean locked, int index) {
		ViewArea viewArea = findViewArea(index);
		if (viewArea != null)
			viewArea.setLocked(locked);
		getCurrent().markDirty(134217728L);
	}

	public boolean isLocked() {
		// Without cell handlers everything counts as locked.
		return this.cellHandlers == null ? true : isLockedAt(this.activeIndex3);
	}

	public boolean isLockedAt(int index) {
		ViewArea viewArea = findViewArea(index);
		return viewArea == null ? true : viewArea.isLocked();
	}

	public void setHidden(boolean hidden) {
		SheetModel[] sheets = getSelectedCells();
		if (sheets == null)
			return;
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			// Sheets are updated from the last selected to the first.
			for (int i = sheets.length - 1; i >= 0; i--) {
				sheets[i].setHidden(hidden);
				sheets[i].markDirty(33554432L);
			}
		} finally {
			setSuspended(suspended);
		}
	}

	/**
	 * 0 when all are set, 1 when none are or nothing is selected. -1 only when a null or unset
	 * entry follows a set one.
	 */
	public int getHiddenState() {
		boolean found = false;
		SheetModel[] sheets = getSelectedCells();
		if (sheets == null) {
			return 1;
		}
		for (int i = 0; i < sheets.length; i++) {
			if ((sheets[i] != null) && (sheets[i].isSet()))
				found = true;
			else if (found) {
				return -1;
			}
		}
		return found ? 0 : 1;
	}

	public void focusColumn(int index) {
		SheetModel previous = this.activeCell;
		if ((moveFocus(getSheetIndex(), getItem(index))) && (previous != this.activeCell)) {
			previous.setFocus(2);
			this.activeCell.setFocus(1);
		}
	}

	public void focusRow(int index) {
		focusItem(getSheetIndex(), index);
	}

	public void focusItem(int sheetIndex, int index) {
		SheetModel target = null;
		if ((index < 0) || (index >= this.columns.size())) {
			// out of range: take the last entry that is not hidden
			int i = this.columns.size();
			do {
				if (i-- <= 0) {
					break;
				}
				target = (SheetModel) this.columns.get(i);
			} while ((target == null) || (target.isHidden()));
		} else {
			target = (SheetModel) this.columns.get(index);
		}
		SheetModel previous = this.activeCell;
		if ((target != null) && (moveFocus(sheetIndex, target)) && (previous != this.activeCell)) {
			// Focus code 2 is given to the entry losing focus and 1 to the one gaining it.
			if (previous != null)
				previous.setFocus(2);
			this.activeCell.setFocus(1);
		}
	}

	/**
	 * Hidden targets are swapped for the next visible entry. activeCell is set before the view
	 * check, so it changes even when this returns false. It returns true only when a view exists
	 * for sheetIndex and its state validates to 0.
	 */
	private boolean moveFocus(int sheetIndex, SheetModel target) {
		if ((target == null) || (!target.isFocusable())) {
			return false;
		}
		// a hidden target is replaced by the next visible entry, wrapping around
		int i = target.isHidden() ? indexOfItem(target) : -1;
		int wraps = 0;
		while (i >= 0) {
			i++;
			if (i == this.columns.size()) {
				i = 0;
				// The end of the list has been reached a third time and every entry is hidden, so
				// focus falls on entry 0 with its current flag cleared.
				if (wraps == 2) {
					target = (SheetModel) this.columns.get(0);
					target.setCurrent(false);
					break;
				}
				wraps++;
			}
			target = (SheetModel) this.columns.get(i);
			if (!target.isHidden())
				i = -1;
		}
		this.activeCell = target;
		ViewArea viewArea = findViewArea(sheetIndex);
		if ((viewArea != null) && (ValueUtil.validate(viewArea.getState()) == 0)) {
			viewArea.setCurrentId(target.getId());
			return true;
		}
		return false;
	}

	public Vector getDataNames() {
		PrintRangeManager manager = (PrintRangeManager) getPlugin("NAME");
		return manager != null ? manager.getAllNames() : null;
	}

	public Vector getOptions() {
		return this.options;
	}

	public void setOptions(Vector options) {
		this.options = options;
	}

	public byte[] getBinaryData(SheetModel sheet, String name) {
		PrintRangeManager manager = PrintRangeManager.forContext(this);
		DocObject docObject = manager != null ? manager.findName(sheet, name) : null;
		return docObject != null ? docObject.getDataBytes() : null;
	}

	public Formula getDataObject(SheetModel sheet, String name) {
		PrintRangeManager manager = PrintRangeManager.forContext(this);
		DocObject docObject = manager != null ? manager.findName(sheet, name) : null;
		return docObject != null ? docObject.getOwner() : null;
	}

	public byte[] getBinaryData(SheetModel sheet, int row, int col, String name, byte kind) {
		PrintRangeManager manager = PrintRangeManager.forContext(this);
		DocObject docObject = manager != null ? manager.findName(sheet, name) : null;
		return docObject != null ? docObject.getDataBytes() : null;
	}

	public Change executeCommand(Vector rules, int index, String name, FormulaCell cell) {
		ChangeList pending = PrintRangeManager.getPendingActions();
		Vector previousNames = null;
		// The names are snapshotted before setRules only when actions are pending, so
		// NameRestoreAction can put them back after the references are replaced.
		if (pending != null) {
			previousNames = (Vector) ValueUtil.copyOf(getDataNames());
		}
		setRules(rules);
		Change change = PrintRangeManager.replaceReferences(this.document.getDocHandle(), name, cell, index);
		if (pending != null)
			pending.add(new NameRestoreAction(this, previousNames, 2));
		startUpdate();
		return change;
	}

	/**
	 * The rules are also written to property slot 0/21, and a null Vector clears it there.
	 */
	public void setRules(Vector rules) {
		this.formats = rules;
		setPropertyArray(0, 21, rules != null ? rules.toArray() : null);
		startUpdate();
	}

	/**
	 * True at once when there are no names. Each name is given a unique replacement. A null answer
	 * stops with false, and names already renamed stay renamed. Null entries are skipped.
	 */
	public boolean commit(boolean prompt) {
		Vector names = getDataNames();
		int count;
		if ((names == null) || ((count = names.size()) == 0)) {
			return true;
		}
		for (int j = 0; j < count; j++) {
			FormulaCell cell = (FormulaCell) names.get(j);
			if (cell != null) {
				String newName = PrintRangeManager.promptUniqueName(this, getItem(cell.getIndex()), cell.getName(), prompt);
				if (newName != null) {
					((SheetStyleTable) this.calcEngine).storeName(cell.getName(), newName);
					cell.setName(newName);
				} else {
					return false;
				}
			}
		}
		return ((SheetStyleTable) this.calcEngine).flush(prompt);
	}

	public boolean hasName(String name) {
		return ((SheetStyleTable) this.calcEngine).containsName(name);
	}

	/**
	 * attributes holds key/value pairs, with keys at even indices. An existing key is overwritten
	 * in place. Otherwise the first freed slot is reused, and the pair is appended only when none
	 * is free.
	 */
	public void putProperty(String key, long value) {
		if (key == null) {
			return;
		}
		// entries are stored as key/value pairs; a null key marks a free slot
		int slot = -1;
		int size = this.attributes.size();
		for (int i = 0; i < size; i += 2) {
			Object current = this.attributes.get(i);
			if (current == null) {
				if (slot == -1)
					slot = i;
			} else if (key.equals(current)) {
				slot = i;
				break;
			}
		}
		if (slot == -1) {
			int i = size;
			this.attributes.add(i, key);
			this.attributes.add(i + 1, Long.valueOf(value));
		} else {
			this.attributes.set(slot, key);
			this.attributes.set(slot + 1, Long.valueOf(value));
		}
	}

	/**
	 * Returns -1 for a null key, an absent key or a non-Long value, so a stored -1 cannot be told
	 * apart from a missing one.
	 */
	public long getProperty(String key) {
		if (key == null) {
			return -1L;
		}
		int size = this.attributes.size();
		for (int i = 0; i < size; i += 2) {
			if (key.equals(this.attributes.get(i))) {
				Object value = this.attributes.get(i + 1);
				if ((value instanceof Long)) {
					return ((Long) value).longValue();
				}

				return -1L;
			}
		}
		return -1L;
	}

}
