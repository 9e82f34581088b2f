/*
 * Models one pivot-table field: which source column it reads (cacheIndex), its items, label,
 * number format, sort and layout bits, and selection state. It stores most of that state as a
 * 16-slot record in a SheetModel; Settings and function are not stored. Items are built lazily
 * from the source column the first time getItems, getItemNames or an item accessor needs them, and
 * are then sorted by the column's formatted values. remapItems, importItems, removeItems and
 * addMissingItems rewrite item indexes when the source's distinct values change. save writes item
 * records before the field record, discard removes item records before the field's own, and a
 * storeId of 0 means no record yet.
 */
package app.pivot.field;

import app.model.sheet.Formula;
import app.model.doc.PivotFieldInfo;
import app.model.sheet.SheetModel;
import app.formula.FormulaWriter;
import app.ss.util.SortComparator;

import emo.system.AppContext;

import java.util.Vector;

public class PivotField implements PivotFieldInfo, app.doc.model.LayoutItem {
	/**
	 * Id of this field's record in the SheetModel; 0 means not yet stored, so the next save adds a
	 * new record.
	 */
	int storeId;
	/**
	 * Column of the pivot source this field reads; values of 10000 or more get a blank placeholder
	 * as display name instead of a column name.
	 */
	private int cacheIndex;
	private int customNameId;
	private String customName;
	/**
	 * Built lazily; each item holds a position into the column's distinct values, or -1 for the
	 * blank value.
	 */
	private PivotItem[] items;
	String label;
	/**
	 * Bit 0x10 marks the field hidden, which makes most item methods return early, null or empty.
	 */
	private int flags;
	private int sortOrder;
	private int layoutMode;
	/**
	 * The low two bits hold the sort mode (bit 0 automatic, bit 1 descending) and the rest hold
	 * the display mode; the default 40 gives no sort mode and display mode 40 >>> 2 = 10.
	 */
	private int displayFlags = 40;
	private int groupLevel;
	/**
	 * Bit 0x1 means not visible, 0x2 expanded, 0x4 outline, 0x8 filtered.
	 */
	private int stateFlags;
	private boolean defaultSelected = true;
	/**
	 * Default selection {-1}, restored by resetSelection; a record with no array loads as an empty
	 * array instead.
	 */
	private int[] selectedItemIndexes = new int[] { -1 };
	/**
	 * Array position of the one shown unselected item, or -1 when all items are shown; see
	 * setSelectedIndex.
	 */
	private int selectedIndex = -1;
	private int valueIndex = -1;
	private CellSet table;
	/**
	 * Set by item selection, function, name, subtotal and item-hiding changes; only clearDirty
	 * resets it.
	 */
	private boolean dirty;
	private String function;
	/**
	 * Shared by all fields and created on the first sort.
	 */
	private static SortComparator sorter;
	AppContext application;

	/**
	 * Builds an unstored field with no items; items are created from the table's source on first
	 * use.
	 */
	public PivotField(AppContext app, int cidx, CellSet table) {
		this.application = app;
		this.cacheIndex = cidx;
		this.table = table;
	}

	/**
	 * Loads the field from record storeId of docnt. With init false, this.storeId stays 0, so the
	 * next save writes a new record rather than overwriting the one read; init is passed on to the
	 * items with the same effect.
	 */
	public PivotField(int storeId, SheetModel docnt, CellSet table,
			boolean init) {
		this.table = table;
		if (init)
			this.storeId = storeId;
		// record slots follow the order written by save()
		Object[] record = docnt.getRecord(storeId);
		this.cacheIndex = ((Integer) record[1]).intValue();
		this.customNameId = ((Integer) record[2]).intValue();
		this.customName = ((String) record[3]);
		int[] itemIds = (int[]) record[4];
		int j;
		if (itemIds != null) {
			this.items = new PivotItem[itemIds.length];
			int lastIndex = itemIds.length - 1;
			for (j = itemIds.length; --j >= 0;) {
				// An item record whose slot 4 is non-null loads as a RefItem (a calculated item);
				// lastIndex is the index given to an item record stored with -1.
				Object obj = docnt.getRecordValue(itemIds[j], 4);
				if (obj == null)
					this.items[j] = new PivotItem(itemIds[j], docnt, init, lastIndex);
				else
					this.items[j] = new RefItem(itemIds[j], docnt, init, lastIndex);
			}
		}
		this.label = ((String) record[5]);
		this.flags = ((Integer) record[6]).intValue();
		this.sortOrder = ((Integer) record[7]).intValue();
		this.layoutMode = ((Integer) record[8]).intValue();
		this.displayFlags = ((Integer) record[9]).intValue();
		this.groupLevel = ((Integer) record[10]).intValue();
		// A null slot 11 leaves stateFlags at 0.
		if (record[11] != null)
			this.stateFlags = ((Integer) record[11]).intValue();
		this.defaultSelected = ((Boolean) record[12]);
		this.selectedItemIndexes = ((int[]) record[13]);
		// A null selection is replaced by an empty array and written back, so the record and the
		// field agree.
		if (this.selectedItemIndexes == null) {
			this.selectedItemIndexes = new int[0];
			docnt.putRecordValue(storeId, 13, this.selectedItemIndexes);
		}
		// Slots 14 and 15 are read only when the record is long enough and holds an Integer there;
		// otherwise the -1 defaults stay.
		if ((record.length > 14)
				&& ((record[14] instanceof Integer)))
			this.selectedIndex = ((Integer) record[14]).intValue();

		if ((record.length > 15)
				&& ((record[15] instanceof Integer))) {
			this.valueIndex = ((Integer) record[15]).intValue();
			if (this.cacheIndex >= 10000)
				this.cacheIndex -= 9744;
		}
	}

	public int getType() {
		return 0;
	}

	/**
	 * A hidden field has no items; otherwise items are created and sorted on the first call.
	 */
	public PivotItem[] getItems() {
		if (isHidden())
			return null;
		if (this.items == null)
			this.items = initItems();
		return this.items;
	}

	public boolean isInvalid() {
		if (isHidden()) {
			return false;
		}

		// The field is invalid when its column lies at or past the source's row count. A hidden
		// field is never invalid.
		if (this.cacheIndex >= this.table.getSource().getRowCount())
			return true;
		return false;
	}

	/**
	 * Reconciles the items with the source after its distinct values change. uniqueIndexes(remap)
	 * gives the new value indexes, and each old item is matched to the first new index whose value
	 * in lists equals the old item's source value; -1 (blank) only matches -1. Matched items take
	 * the new index, and unmatched ones lose their store record. Every new index left unmatched
	 * gets a fresh item, appended after the kept ones.
	 */
	void remapItems(SheetModel docnt, int[] remap, Object[] lists,

	Object[][] hids, Object[][] unames) {
		if (this.items == null)
			return;

		Vector list = new Vector();
		ChartDataSet st = this.table.getSource();
		int[] indices = st.uniqueIndexes(remap);
		boolean[] is = new boolean[indices.length];
		for (int i = 0; i < this.items.length; i++) {
			boolean found = false;
			for (int j = 0; j < indices.length; j++) {
				int k = this.items[i].getIndex();
				boolean matched;
				if ((k == -1) || (indices[j] == -1))
					matched = k == indices[j];
				else {
					matched = st.getValue(this.cacheIndex, k).equals(
							lists[indices[j]]);
				}
				if (!matched)
					continue;
				this.items[i].setIndex(indices[j]);
				is[j] = true;
				found = true;
				list.add(this.items[i]);
				// Carries the old entry hids[k] over to unames at the new index; blank items carry
				// nothing.
				if ((hids != null) && (k != -1) && (hids[k] != null))
					unames[indices[j]] = hids[k];
				break;
			}
			if (found)
				continue;
			this.items[i].discard(docnt);
		}

		for (int i = 0; i < is.length; i++) {
			if (!is[i])
				list.add(new PivotItem(indices[i]));
		}
		this.items = ((PivotItem[]) list.toArray(new PivotItem[list.size()]));
	}

	/**
	 * Prefers the label, then a blank placeholder for cache indexes of 10000 or more, then the
	 * source column name.
	 */
	public String getDisplayName() {
		if (this.label != null)
			return this.label;
		if (this.cacheIndex >= 10000)
			return "(空白)";
		return this.table.getSource().getColumnName(this.cacheIndex);
	}

	public int getCacheIndex() {
		return this.cacheIndex;
	}

	public void setCacheIndex(int cidx) {
		this.cacheIndex = cidx;
	}

	/**
	 * createItems assigns this.items before sortItems runs, so the getItems call inside sortItems
	 * finds the items and does not recurse.
	 */
	private PivotItem[] initItems() {
		this.items = createItems();
		sortItems();
		return this.items;
	}

	/**
	 * Makes one item per distinct value of the column, in value order, plus a trailing -1 item
	 * when any row's value index is -1. Example: row length 3 and value indexes {0, -1, 2, 0} give
	 * items 0, 1, 2, -1. Fresh items start unselected and shown, and this.items is replaced.
	 */
	private PivotItem[] createItems() {
		if (isHidden())
			return null;
		int i = this.table.getSource().getRowLength(this.cacheIndex);

		int[] idx = this.table.getSource().getRowValueIndexes(this.cacheIndex);
		boolean found = false;
		for (int j = idx.length; j-- > 0;) {
			if (idx[j] != -1)
				continue;
			found = true;
			break;
		}

		this.items = new PivotItem[i + (found ? 1 : 0)];
		for (int j = 0; j < i; j++) {
			this.items[j] = new PivotItem(j);
		}
		if (found)
			this.items[i] = new PivotItem(-1);
		return this.items;
	}

	public int getFlags() {
		return this.flags;
	}

	/**
	 * Names are read from ts, not from the field's own table; a null grid value shows as a fixed
	 * blank text, and a hidden field yields one empty string.
	 */
	public String[] getItemNames(CellSet ts) {
		if (isHidden()) {
			return new String[] { "" };
		}

		if (this.items == null)
			this.items = initItems();
		int i = this.items.length;
		String[] names = new String[i];
		for (int j = 0; j < i; j++) {
			Object obj = ts.getGridValue(this.cacheIndex, this.items[j]
					.getIndex());
			names[j] = (obj != null ? obj.toString() : "空白");
		}

		return names;
	}

	/**
	 * Visibility is bit 0x1 inverted: a set bit means not visible.
	 */
	public boolean isVisible() {
		if ((this.stateFlags & 0x1) == 0)
			return true;
		return false;
	}

	public boolean isExpanded() {
		if ((this.stateFlags & 0x2) != 0)
			return true;
		return false;
	}

	public boolean isOutline() {
		if ((this.stateFlags & 0x4) != 0)
			return true;
		return false;
	}

	public boolean isFiltered() {
		if ((this.stateFlags & 0x8) != 0)
			return true;
		return false;
	}

	public int[] getSelectedItemIndexes() {
		if (this.selectedItemIndexes == null)
			this.selectedItemIndexes = new int[0];
		return this.selectedItemIndexes;
	}

	/**
	 * Reads the same 0x4 bit as isOutline.
	 */
	public boolean isOutlineForm() {
		if ((this.stateFlags & 0x4) != 0)
			return true;
		return false;
	}

	/**
	 * Each bit setter returns early when the bit already matches; the masks -3, -9 and -5 clear
	 * bits 0x2, 0x8 and 0x4.
	 */
	public void setExpanded(boolean b) {
		if (b == isExpanded())
			return;
		if (b)
			this.stateFlags |= 2;
		else
			this.stateFlags &= -3;
	}

	public void setFiltered(boolean b) {
		if (b == isFiltered())
			return;
		if (b)
			this.stateFlags |= 8;
		else
			this.stateFlags &= -9;
	}

	/**
	 * Stores the given array itself and marks the selection as no longer the default.
	 */
	public void setSelectedItemIndexes(int[] indexes) {
		this.selectedItemIndexes = indexes;
		this.defaultSelected = false;
	}

	public void setVisible(boolean b) {
		if (b == isVisible())
			return;
		// Shifting right and then left clears bit 0; for example, 7 becomes 6.
		if (b)
			this.stateFlags = (this.stateFlags >>> 1 << 1);
		else
			this.stateFlags |= 1;
	}

	public void setOutline(boolean b) {
		if (b == isOutline())
			return;
		if (b)
			this.stateFlags |= 4;
		else
			this.stateFlags &= -5;
	}

	/**
	 * item is an array position, not an item index; the field is marked dirty only when the
	 * selection actually changes.
	 */
	public void setItemSelected(boolean sel, int item) {
		if (isHidden())
			return;
		if (this.items == null)
			this.items = initItems();
		if (this.items[item].isSelected() == sel)
			return;
		this.items[item].setSelected(sel);
		this.dirty = true;
	}

	public boolean isItemSelected(int item) {
		if (isHidden())
			return false;
		if (this.items == null)
			this.items = initItems();
		return this.items[item].isSelected();
	}

	public void clearDirty() {
		this.dirty = false;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public void resetSelection() {
		this.selectedItemIndexes = new int[] { -1 };
		this.defaultSelected = true;
	}

	/**
	 * True when the field is hidden or when the source reports the column as numeric;
	 * canGroupByRange uses the same numeric test.
	 */
	public boolean isEmpty() {
		if (isHidden())
			return true;
		return this.table.getSource().isNumericRow(this.cacheIndex);
	}

	public void setLabel(String lab) {
		this.label = lab;
	}

	public void setSortOrder(int order) {
		this.sortOrder = order;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}

	public int getLayoutMode() {
		return this.layoutMode;
	}

	/**
	 * Clears both sort bits, then sets bit 0 for true or bit 1 for false, so only
	 * setSortMode(false) makes isSortAscending report false.
	 */
	public void setSortMode(boolean b) {
		this.displayFlags &= -4;
		if (b)
			this.displayFlags |= 1;
		else
			this.displayFlags |= 2;
	}

	/**
	 * Keeps the two sort bits and puts type above them; for example, type 3 with sort bit 1 gives
	 * 3 << 2 | 1 = 13.
	 */
	public void setDisplayMode(int type) {
		this.displayFlags &= 3;
		this.displayFlags |= type << 2;
	}

	public boolean hasSortMode() {
		if ((this.displayFlags & 0x3) != 0)
			return true;
		return false;
	}

	/**
	 * True only sets bit 0 and leaves bit 1 as it is; false clears both sort bits.
	 */
	public void setSortAutoMode(boolean b) {
		if (b)
			this.displayFlags |= 1;
		else
			this.displayFlags &= -4;
	}

	public boolean isSortAscending() {
		if ((this.displayFlags & 0x2) == 0)
			return true;
		return false;
	}

	public int getDisplayMode() {
		return this.displayFlags >>> 2;
	}

	public void setGroupLevel(int level) {
		this.groupLevel = level;
	}

	public int getGroupLevel() {
		return this.groupLevel;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	public boolean isDefaultSelected() {
		return this.defaultSelected;
	}

	public void setCustomName(int id, String name) {
		this.customNameId = id;
		this.customName = name;
	}

	public int getCustomNameId() {
		return this.customNameId;
	}

	public String getCustomName() {
		return this.customName;
	}

	/**
	 * Writes the field and its items and returns the record id. unique forces storeId to 0, so the
	 * field and every item get new records; otherwise existing records are updated in place. Item
	 * ids are saved first because slot 4 holds them.
	 */
	public int save(SheetModel docnt, boolean unique) {
		if (unique)
			this.storeId = 0;
		if (this.storeId != 0) {
			docnt.setRecordInt(this.storeId, 1, this.cacheIndex);
			docnt.setRecordInt(this.storeId, 2, this.customNameId);
			docnt.setRecordValue(this.storeId, 3, this.customName, 1);
			docnt.setRecordValue(this.storeId, 4, saveItemIds(docnt, unique), 1);
			docnt.setRecordValue(this.storeId, 5, this.label, 1);
			docnt.setRecordInt(this.storeId, 6, this.flags);
			docnt.setRecordInt(this.storeId, 7, this.sortOrder);
			docnt.setRecordInt(this.storeId, 8, this.layoutMode);
			docnt.setRecordInt(this.storeId, 9, this.displayFlags);
			docnt.setRecordInt(this.storeId, 10, this.groupLevel);
			docnt.setRecordInt(this.storeId, 11, this.stateFlags);
			docnt.setRecordBoolean(this.storeId, 12, this.defaultSelected);
			docnt.setRecordValue(this.storeId, 13, this.selectedItemIndexes, 1);
			docnt.setRecordInt(this.storeId, 14, this.selectedIndex);
			docnt.setRecordInt(this.storeId, 15, this.valueIndex);
		} else {
			// Slot 0 starts as 0 because the id is only known after addRecord, which is why it is
			// rewritten just below.
			Object[] record = { new Integer(this.storeId),
					new Integer(this.cacheIndex), new Integer(this.customNameId),
					this.customName, saveItemIds(docnt, unique),
					this.label, new Integer(this.flags),
					new Integer(this.sortOrder),
					new Integer(this.layoutMode),
					new Integer(this.displayFlags), new Integer(this.groupLevel),
					new Integer(this.stateFlags),
					new Boolean(this.defaultSelected),
					this.selectedItemIndexes, new Integer(this.selectedIndex),
					new Integer(this.valueIndex) };
			this.storeId = docnt.addRecord(record);
			docnt.setRecordInt(this.storeId, 0, this.storeId);
		}
		return this.storeId;
	}

	/**
	 * Ids follow item order; the result is null when items were never built, which the loader
	 * reads back as no items.
	 */
	private int[] saveItemIds(SheetModel dc, boolean unique) {
		if (this.items == null) {
			return null;
		}

		int[] ret = new int[this.items.length];
		for (int i = ret.length; i-- > 0;) {
			ret[i] = this.items[i].save(dc, unique);
		}

		return ret;
	}

	/**
	 * Orders real values by their formatted text through the shared comparator and puts the blank
	 * (-1) item after every value, so ascending sorts list it last and descending sorts list it
	 * first.
	 */
	private int compareItems(PivotItem a, PivotItem b) {
		int i = a.getIndex();
		int j = b.getIndex();
		if ((i != -1) && (j != -1)) {
			Object obj = this.table.getFormattedValue(this.cacheIndex, i,
					false);
			Object otherObj = this.table.getFormattedValue(this.cacheIndex, j,
					false);

			return sorter.compare(obj, otherObj);
		}
		if (i == j)
			return 0;
		if (i == -1)
			return 1;
		return -1;
	}

	/**
	 * Ascending unless sortOrder is 2; the items array is reordered in place.
	 */
	public void sortItems() {
		if (sorter == null)
			sorter = new SortComparator();
		getItems();

		quickSort(this.items, 0, this.items.length - 1, this.sortOrder != 2);

	}

	/**
	 * Sorts a[lo0..hi0] around a pivot that starts in the middle and moves with each swap. The
	 * left scan swaps the first element that belongs after the pivot, and the right scan swaps the
	 * last one that belongs before it, until lo meets hi. Both sides of the pivot's final position
	 * are then sorted recursively; equal elements are never swapped.
	 */
	private void quickSort(PivotItem[] a, int lo0, int hi0, boolean accend) {
		if (a == null)
			return;
		if (lo0 >= hi0)
			return;

		int lo = lo0;
		int hi = hi0;

		int idx = (hi + lo) / 2;
		while (lo < hi) {
			for (; lo < idx; lo++) {
				int i = compareItems(a[lo], a[idx]);
				// Skips when the elements are equal or when a[lo] already lies on the correct side
				// for the direction.
				if ((i == 0) || (i > 0) != accend)
					continue;
				swapItems(a, lo, idx);
				idx = lo;
				break;
			}

			while (idx < hi) {
				int i = compareItems(a[idx], a[hi]);
				if ((i != 0) && ((i > 0) == accend)) {
					swapItems(a, hi, idx);
					idx = hi;
					break;
				}

				hi--;
			}
		}

		quickSort(a, lo0, idx - 1, accend);
		quickSort(a, idx + 1, hi0, accend);
	}

	private void swapItems(PivotItem[] a, int i, int j) {
		PivotItem t = a[i];
		a[i] = a[j];
		a[j] = t;
	}

	/**
	 * Makes an unstored copy bound to ts. Items are copied through PivotItem.copy, and the
	 * selection array and settings are cloned. storeId and dirty keep their defaults, so saving
	 * the copy adds new records.
	 */
	public PivotField copyFor(CellSet ts) {
		PivotField field = new PivotField(this.application, this.cacheIndex,
				ts);
		field.customNameId = this.customNameId;
		field.customName = this.customName;
		if (this.items != null) {
			field.items = new PivotItem[this.items.length];
			for (int i = this.items.length; i-- > 0;) {
				field.items[i] = this.items[i].copy();
			}
		}
		field.label = this.label;
		field.flags = this.flags;
		field.sortOrder = this.sortOrder;
		field.layoutMode = this.layoutMode;
		field.displayFlags = this.displayFlags;
		field.groupLevel = this.groupLevel;
		field.stateFlags = this.stateFlags;
		field.function = this.function;
		field.settings = this.settings.clone();
		if (this.selectedItemIndexes != null)
			field.selectedItemIndexes = this.selectedItemIndexes
					.clone();
		else
			field.selectedItemIndexes = new int[0];
		field.defaultSelected = this.defaultSelected;
		field.selectedIndex = this.selectedIndex;
		field.valueIndex = this.valueIndex;
		return field;
	}

	/**
	 * Removes the item records first, then the field's own record, and resets storeId; an unstored
	 * field is left alone.
	 */
	void discard(SheetModel docnt) {
		if (this.storeId == 0)
			return;
		if (this.items != null)
			for (int i = 0; i < this.items.length; i++)
				this.items[i].discard(docnt);
		docnt.removeRecord(this.storeId);
		this.storeId = 0;
	}

	/**
	 * Expects items to be built whenever a position is stored; if the item at that position has
	 * become selected, the selection moves to the first unselected item.
	 */
	public int getSelectedIndex() {
		if (this.selectedIndex == -1)
			return this.selectedIndex;
		if (this.items[this.selectedIndex].isSelected())
			setSelectedIndex(0);
		return this.selectedIndex;
	}

	/**
	 * An index of -1 unhides every item. Otherwise selected items keep their hidden state, and
	 * among the unselected ones only the index-th (counting from 0) is shown and its array
	 * position stored. Example: selected flags {T, F, F, F} with index 1 hide item 1, show item 2
	 * and store 2. If index is at least the number of unselected items, all of them are hidden and
	 * selectedIndex keeps the passed value.
	 */
	public void setSelectedIndex(int index) {
		if (isHidden())
			return;
		if (this.items == null)
			this.items = initItems();
		this.selectedIndex = index;
		if (index == -1) {
			for (int i = this.items.length; i-- > 0;)
				this.items[i].setHidden(false);
			return;
		}
		// index counts down over the unselected items only
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i].isSelected())
				continue;
			if (index == 0) {
				this.items[i].setHidden(false);
				this.selectedIndex = i;
			} else {
				this.items[i].setHidden(true);
			}
			index -= 1;
		}
	}

	/**
	 * Builds this field's items from those of field, dropping any whose index appears in
	 * remap[1..] and lowering each remaining index by the number of those entries below it;
	 * remap[0] is not checked. Example: remap {5, 1, 3} drops index 3 and maps 4 to 2. New items
	 * start unselected and shown, and blank items stay -1. Without field, remap or source items,
	 * fresh items are built from the source.
	 */
	public void importItems(PivotField field, int[] remap) {
		if ((field == null) || (remap == null) || (field.items == null)) {
			createItems();
			return;
		}

		boolean found;
		int j;
		int i;
		int shift;
		PivotItem[] items = field.items;
		Vector list = new Vector();
		int len = items.length;
		int remaplen = remap.length;
		for (int k = 0; k < len; k++) {
			found = false;
			i = items[k].getIndex();
			shift = 0;
			j = remaplen;
			while (j-- > 1) {
				if (remap[j] == i) {
					found = true;
					break;
				}

				if (i > remap[j])
					shift++;
			}
			if (found)
				continue;
			if (i < 0)
				list.add(new PivotItem(-1));
			else
				list.add(new PivotItem(i - shift));
		}
		this.items = ((PivotItem[]) list.toArray(new PivotItem[list.size()]));
	}

	/**
	 * Removes items whose index equals any entry of remap[1..] and lowers the indexes above each
	 * removed one by one; entries are applied from last to first, each against the already shifted
	 * indexes. Example: remap {0, 2} on indexes 0, 1, 2, 3 leaves 0, 1, 2. Removed slots hold null
	 * until the array is compacted.
	 */
	public void removeItems(int[] remap) {
		if ((remap == null) || (this.items == null)) {
			createItems();
			return;
		}

		for (int j, i = remap.length; i-- > 1;) {
			for (j = this.items.length; j-- > 0;) {
				if (this.items[j] == null)
					continue;
				int k = this.items[j].getIndex();
				if (k == remap[i])
					this.items[j] = null;

				else if (k > remap[i])
					this.items[j].setIndex(k - 1);
			}
		}
		Vector list = new Vector();
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null)
				list.add(this.items[i]);
		}
		this.items = ((PivotItem[]) list.toArray(new PivotItem[list.size()]));
	}

	/**
	 * Rebuilds one unsorted item per distinct value, with no blank item, dropping selection and
	 * hidden state.
	 */
	public void resetItems() {
		int i = this.table.getSource().getRowLength(this.cacheIndex);

		this.items = new PivotItem[i];
		for (int j = 0; j < i; j++) {
			this.items[j] = new PivotItem(j);
		}
	}

	/**
	 * Appends a fresh item for each remap value not already used as an item index; the array is
	 * replaced only when something was added.
	 */
	void addMissingItems(int[] remap, Object[] lists) {
		if (this.items == null)
			return;
		Vector list = new Vector();
		int i = this.items.length;
		for (int j = 0; j < i; j++) {
			list.add(this.items[j]);
		}

		for (int k = 0; k < remap.length; k++) {
			boolean found = false;
			for (int m = i; m-- > 0;) {
				if (remap[k] != this.items[m].getIndex())
					continue;
				found = true;
				break;
			}

			if (found)
				continue;
			list.add(new PivotItem(remap[k]));
		}

		if (i != list.size()) {
			this.items = new PivotItem[list.size()];
			this.items = ((PivotItem[]) list.toArray(this.items));
		}
	}

	/**
	 * Appends item and saves the field immediately, updating its record in place when one already
	 * exists; items must already be built.
	 */
	public void addCalculatedItem(SheetModel docnt, RefItem item) {
		PivotItem[] tmp = this.items;
		int len = this.items.length;
		this.items = new PivotItem[len + 1];
		System.arraycopy(tmp, 0, this.items, 0, len);
		this.items[len] = item;
		save(docnt, false);
	}

	/**
	 * Removes the item whose formatted value in column index equals name, ignoring case, and
	 * deletes its record; indexes above the removed one then drop by one. The new array has one
	 * slot fewer, so exactly one item is expected to match. Example: removing index 2 turns items
	 * 0, 1, 3 into 0, 1, 2.
	 */
	public void removeItemByName(SheetModel docnt, String name, int index) {
		PivotItem[] tmp = this.items;
		int len = this.items.length;
		this.items = new PivotItem[len - 1];

		int k = 0;
		int oldlen = -1;
		for (int j = 0; j < len; j++) {
			String value = this.table
					.getFormattedValue(index, tmp[j].getIndex(), true).toString();

			if (name.equalsIgnoreCase(value)) {
				docnt.deleteRecord(tmp[j].storeId);
				oldlen = tmp[j].getIndex();
			} else
				this.items[(k++)] = tmp[j];
		}
		if (oldlen == -1)
			return;
		for (int i = this.items.length; --i >= 0;)
			if (this.items[i].getIndex() > oldlen)
				this.items[i].setIndex(this.items[i].getIndex() - 1);
	}

	public int getStoreId() {
		return this.storeId;
	}

	public int getValueIndex() {
		return this.valueIndex;
	}

	public void setValueIndex(int index) {
		this.valueIndex = index;
	}

	/**
	 * Casts item to the layout's CellStyleFactory type, so any other item type raises a
	 * ClassCastException.
	 */
	public String formatItemName(Formula f, app.core.model.PivotItem item, int valuePosition) {
		return FormulaWriter.textWithContext(f, (app.sheet.pivot.layout.CellStyleFactory) item);
	}

	/**
	 * The 0x10 bit of flags; setFlags replaces all bits at once.
	 */
	public boolean isHidden() {
		if ((this.flags & 0x10) == 16)
			return true;
		return false;
	}

	/**
	 * Scans from the end and stops at the first RefItem.
	 */
	public boolean hasCalculatedItems() {
		if ((this.items == null) || (isHidden()))
			return false;
		int i = this.items.length;
		do {
			if (i-- <= 0)
				return false;
		} while (!(this.items[i] instanceof RefItem));
		return true;
	}

	public void setFlags(int i) {
		this.flags = i;
	}

	/**
	 * index is an item index, not an array position; scanning from the end returns the last match,
	 * or null when none matches.
	 */
	public PivotItem findItemById(int index) {
		if (isHidden())
			return null;
		if (this.items == null)
			getItems();
		int i = this.items.length;
		do {
			if (i-- <= 0)
				return null;
		} while (this.items[i].getIndex() != index);
		return this.items[i];
	}

	/**
	 * The summary function name of the field (as the menu passes it, for example "SUM").
	 */
	public void setFunction(String name) {
		this.function = name;
		this.dirty = true;
	}

	public String getFunction() {
		return this.function;
	}

	/**
	 * Hides the items whose item index is in indexes and shows every other item; an empty array
	 * shows all items.
	 */
	public void setHiddenItems(int[] indexes) {
		if (isHidden())
			return;
		// indexes must be non-null; getItems builds the items if needed.
		PivotItem[] all = getItems();
		for (int i = 0; i < all.length; i++) {
			boolean hide = false;
			for (int j = 0; j < indexes.length && !hide; j++)
				hide = all[i].getIndex() == indexes[j];
			all[i].setHidden(hide);
		}
		this.dirty = true;
	}

	/** The item indexes of the hidden items (what setHiddenItems set); empty when all are shown. */
	public int[] getHiddenItems() {
		// Indexes come out in item array order; a hidden field gives an empty array.
		PivotItem[] all = getItems();
		if (all == null)
			return new int[0];
		int[] hidden = new int[all.length];
		int n = 0;
		for (int i = 0; i < all.length; i++)
			if (all[i].isHidden())
				hidden[n++] = all[i].getIndex();
		return java.util.Arrays.copyOf(hidden, n);
	}

	/**
	 * Unlike setSelectedIndex, this leaves selectedIndex unchanged.
	 */
	public void hideAllItems() {
		if (isHidden())
			return;
		PivotItem[] all = getItems();
		for (int i = 0; i < all.length; i++)
			all[i].setHidden(true);
		this.dirty = true;
	}

	/** The field's index in the pivot cache (the layout code's name for getCacheIndex). */
	public int getIndex() {
		return getCacheIndex();
	}

	/** The name the field shows (the layout code's name for getDisplayName). */
	public String getName() {
		return getDisplayName();
	}

	/*
	 * The custom name id and custom name (record slots 2 and 3) are the field's number format id
	 * and format code: the xlsx export writes them as numFmtId, and getFormattedValue formats the
	 * field's numbers with them.
	 */
	public int getFormatId() {
		return getCustomNameId();
	}

	public String getFormatCode() {
		return getCustomName();
	}

	public void setNumberFormat(int formatId, String formatCode) {
		setCustomName(formatId, formatCode);
	}

	/*
	 * Layout bits of stateFlags as the xlsx export writes them: 1 subtotals at the top, 2 a blank
	 * row after each item, 3 a page break after each item.
	 */
	public boolean isSubtotalAtTop() {
		// Reads the same 0x2 bit as isExpanded, just as hasBlankRow reads the 0x4 bit of isOutline
		// and hasPageBreak the 0x8 bit of isFiltered.
		return (this.stateFlags & 0x2) != 0;
	}

	public boolean hasBlankRow() {
		return (this.stateFlags & 0x4) != 0;
	}

	public boolean hasBlankLine() {
		return hasBlankRow();
	}

	public boolean hasPageBreak() {
		return (this.stateFlags & 0x8) != 0;
	}

	/*
	 * Settings the layout code reads that have no bit of their own: the compact form, a calculated
	 * field's formula, the subtotal type and display, the number format type and the data type,
	 * and the sort settings (simple, deep, reverse). copyFor keeps them.
	 */
	private static final class Settings implements Cloneable {
		boolean compactForm;
		int formulaIndex = -1;
		int subtotalType;
		boolean showSubtotal = true;
		int formatType;
		int dataType = 11;
		boolean simple;
		boolean deep;
		boolean reverse;

		@Override
		protected Settings clone() {
			try {
				return (Settings) super.clone();
			} catch (CloneNotSupportedException e) {
				// Falls back to default settings if cloning is refused.
				return new Settings();
			}
		}
	}

	/**
	 * Neither save nor the loading constructor touches this, so these settings exist only in
	 * memory and in copies made by copyFor.
	 */
	private Settings settings = new Settings();

	/** The functions of the field's subtotals (the selected item indexes). */
	public int[] getSubtotals() {
		return getSelectedItemIndexes();
	}

	public boolean isCompactForm() {
		return settings.compactForm;
	}

	public void setCompactForm(boolean compact) {
		settings.compactForm = compact;
	}

	/** A calculated field: its values come from formula getFormulaIndex() of the source. */
	public boolean isCalculated() {
		return settings.formulaIndex >= 0;
	}

	public int getFormulaIndex() {
		return settings.formulaIndex;
	}

	public void setFormulaIndex(int index) {
		settings.formulaIndex = index;
	}

	/** Sets the formula of a calculated field by its index (an Integer); null makes the field a plain one. */
	public void setFormulaRecord(Object record) {
		settings.formulaIndex = record instanceof Number ? ((Number) record).intValue() : -1;
	}

	/** The type of the field's subtotal: 0 automatic, other values a chosen function. */
	public int getSubtotalType() {
		return settings.subtotalType;
	}

	public void setSubtotalType(int type) {
		settings.subtotalType = type;
	}

	public boolean isShowSubtotal() {
		return settings.showSubtotal;
	}

	public void setShowSubtotal(boolean show) {
		// Unlike the other Settings setters, this one marks the field dirty.
		settings.showSubtotal = show;
		this.dirty = true;
	}

	/** The number format (the format code the field's numbers are shown with). */
	public Object getFormatInfo() {
		return getFormatCode();
	}

	public String getFormat() {
		return getFormatCode();
	}

	public int getFormatType() {
		return settings.formatType;
	}

	public void setFormatType(int type) {
		settings.formatType = type;
	}

	/** The type of the field's values (11: taken from the number format). */
	public int getDataType() {
		return settings.dataType;
	}

	public void setDataType(int type) {
		settings.dataType = type;
	}

	/** Whether the items can be grouped by ranges: all values of the source column are numbers. */
	public boolean canGroupByRange() {
		// False for a field with no table or no source.
		return this.table != null && this.table.getSource() != null
				&& this.table.getSource().isNumericRow(this.cacheIndex);
	}

	/**
	 * Sets the same field as setLabel, but also marks the field dirty.
	 */
	public void setName(String name) {
		this.label = name;
		this.dirty = true;
	}

	public boolean isSimple() {
		return settings.simple;
	}

	public void setSimple(boolean simple) {
		settings.simple = simple;
	}

	public boolean isDeep() {
		return settings.deep;
	}

	public void setDeep(boolean deep) {
		settings.deep = deep;
	}

	public boolean isReverse() {
		return settings.reverse;
	}

	public void setReverse(boolean reverse) {
		settings.reverse = reverse;
	}
}
