/*
 * Exposes a Workbook through the MWorkbook interface, mostly by delegating to it and to
 * RevisionTracker, RangeOps, RangeFiller and the document selection. Sheets are handed out as
 * WorksheetWrapper objects cached per SheetModel, so repeated lookups of one sheet return the same
 * wrapper. Revision state lives in cell stores: applyFilter writes its settings into store 600010,
 * and applyFilterStates walks the attribute records in store 0. The event callbacks have empty
 * bodies.
 */
package app.names;

import app.event.args.CellChange;
import app.event.args.FillTask;
import app.event.args.RangeChange;
import app.event.args.SelectionChange;
import app.model.sheet.CellAttributes;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.persist.CellStore;
import app.sheet.control.SheetControl;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.fill.AutoFillHelper;
import sheet.customview.CustomViewDialog;
import app.sheet.data.series.RangeFiller;
import app.formula2.RangeSearch;
import app.sheet.ui.view.ViewOptions;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.RangeFormatter;
import app.ss.util.ValueUtil;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.interfaces.ss.ma.MCustomView;
import emo.interfaces.ss.ma.MNamedCells;
import emo.interfaces.ss.ma.MRangeRequest;
import emo.interfaces.ss.ma.MValidation;
import emo.interfaces.ss.ma.MWorkbook;
import emo.interfaces.ss.ma.MWorksheet;
import emo.sheet.RangeOps;
import emo.sheet.SheetTable;
import emo.sheet.layout.DoorLayoutUtil;

import java.util.HashMap;
import java.util.Vector;

public class SheetAdapter implements MWorkbook {

	public Workbook getSheetHandle() {
		return sheetHandle;
	}

	private Workbook sheetHandle;
	/**
	 * Filled by addSheet, resetSheet, getSheets and wrapSheet. In this class, only deleteSheets
	 * removes entries.
	 */
	private HashMap worksheetCache = new HashMap();

	public SheetAdapter(Workbook sheetHandle) {
		this.sheetHandle = sheetHandle;
	}

	public void onSelectionChanged(SelectionChange event) {
	}

	public void onCellChanged(CellChange event) {
	}

	public void onRangeChanged(RangeChange event) {
	}

	public void applyFilterStates(boolean after) {
		CellData cd = sheetHandle.getStoreOf(0);
		// Records sit in column 20 of store 0 from index 1 upward. Both loops stop at the first
		// null, so a gap ends the walk.
		int index = 1;
		Object o = cd.getValue(20, index);
		// With after set, every record is enabled and applied regardless of its done flag. Then
		// colors are cleared and the view area is looked up with flag 16777216L.
		if (after) {
			while (o != null) {
				CellAttributes attr = (CellAttributes) o;
				attr.setEnabled(true);
				attr.setApplied(true);
				o = cd.getValue(20, ++index);
			}
			RevisionTracker.clearAllRevisionColors(sheetHandle);
			sheetHandle.getCurrent().findViewArea(16777216L);
		} else {
			while (o != null) {
				CellAttributes attr = (CellAttributes) o;

				String option = attr.getKind();
				//处理过    避免撤消后又撤销
				if (!attr.isDone()) {
					boolean modified = false;
					//防止加锁，不能修改的情况
					EmbedSSUtil.locked = true;
					// The kind is compared against three fixed strings. Any other kind leaves
					// modified false and the record untouched.
					if (option.equals("\u4fee\u8ba2\u5355\u5143\u683c")) {
						modified = RevisionTracker.restoreCellValue(sheetHandle, attr);
					} else if (option.equals("\u79fb\u52a8\u8303\u56f4")) {
						modified = RevisionTracker.moveRevisionRange(sheetHandle, attr);
					} else if (option.equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863")) {
						modified = RevisionTracker.copyRevisionSheet(sheetHandle, attr);
					}
					EmbedSSUtil.locked = false;
					// Only a record that actually changed is marked done, so a failed attempt is
					// retried on the next call.
					if (modified) {
						attr.markDone(true);
						attr.setEnabled(true);
						attr.setApplied(false);
					}
				}

				o = cd.getValue(20, ++index);
			}
		}
		RevisionTracker.clearAllRevisionColors(sheetHandle);
	}


	public void applyFilter(boolean show, int min, int max, String text,
	                        boolean filterCells, boolean filterDates) {
		CellData cd = sheetHandle.getStoreOf(600010);
		int revisionsCount = 1;
		// Counts revisions in column 2 from index 1 to the first null. Entries at 1 and 2 with 3
		// empty give revisionsCount 3.
		while (cd.getValue(2, revisionsCount) != null) {
			revisionsCount++;
		}
		// Nothing is written unless min is at most 1 and max at most that count. For example, min
		// 2 returns at once.
		if (!(min <= 1 && max <= revisionsCount)) {
			return;
		}
		boolean oldShow = cd.getValue(1, 1) == Boolean.TRUE;
		// Only a switch from shown to hidden flushes the undo history, resets revisions, clears
		// authors and refreshes the sheet.
		if (oldShow & !show) {// 此次标记所有修订接受
			EmbedSSUtil.getActiveUndoManager(sheetHandle.getModel().getDocument().getContext()).flush();
			RevisionTracker.resetRevisions(sheetHandle);
			RevisionTracker.clearAuthors(sheetHandle);
			if (sheetHandle.getCurrent().getName().equals("\u65e5\u5fd7")) {
				sheetHandle.focusRow(0);
				sheetHandle.getCurrent();
			}

			RevisionTracker.refreshSheet(sheetHandle);
		}
		// Column 1 holds the settings: row 1 show, rows 2 and 3 whether min and max are given,
		// rows 8 and 9 their values, row 4 whether text is given, and rows 5 and 6 the two filter
		// flags.
		cd.setValue(1, 1, show ? Boolean.TRUE : Boolean.FALSE);
		cd.setValue(1, 2, min > -1 ? Boolean.TRUE : Boolean.FALSE);
		if (min > -1) {
			cd.setValue(1, 8, new Integer(min));
		}
		cd.setValue(1, 3, max > -1 ? Boolean.TRUE : Boolean.FALSE);
		if (max > -1) {
			cd.setValue(1, 9, IntKeys.of(max));
		} else {
			cd.setIntValue(1, 9, 0);
		}
		cd.setValue(1, 4, text.length() > 0 ? Boolean.TRUE : Boolean.FALSE);
		cd.setValue(1, 5, filterCells ? Boolean.TRUE : Boolean.FALSE);
		cd.setValue(1, 6, filterDates ? Boolean.TRUE : Boolean.FALSE);
		// Non-empty text is parsed as range references, in R1C1 form when the document option says
		// so. It is stored with the area count and the current sheet's id. Empty text clears the
		// areas and sets the count to IntKeys.UNSET.
		if (text.length() > 0) {
			SheetModel AWMod = sheetHandle.getCurrent();
			CellRange[] areas = RangeFormatter.parseRangeText(sheetHandle, text, sheetHandle.getModel().getDocument().getOptions().isR1C1());
			cd.setValue(1, 10, areas);
			cd.setValue(1, 11, IntKeys.of(areas.length));
			cd.setValue(1, 13, IntKeys.of(AWMod.getId()));
		} else {
			cd.setValue(1, 10, null);
			cd.setValue(1, 11, IntKeys.UNSET);
		}
		// The revision list is shown only when both date filtering and show are on. Color refresh
		// and repaint follow in both cases.
		if (filterDates & show) {
			RevisionTracker.showRevisionList(sheetHandle);
		} else {
			RevisionTracker.refreshSheet(sheetHandle);
		}
		RevisionTracker.refreshRevisionColors(sheetHandle);
		EmbedSSUtil.repaintAll(cd.getOwner().getDocument().getContext());

	}

	public int getLastSheetIndex() {
		// This is the sheet count from size(), not a position: three sheets give 3.
		return sheetHandle.size();
	}

	public MWorksheet addSheet() {
		SheetModel sheet = sheetHandle.insertSheets(-1, null);
		WorksheetWrapper w = new WorksheetWrapper(sheet);
		worksheetCache.put(sheet, w);
		return w;
	}

	public MWorksheet resetSheet(int reset) {
		SheetModel model = sheetHandle.getItemAt(reset);
		sheetHandle.addSheet(model);
		// The index is read again after addSheet, so the wrapper is built and cached for whatever
		// model sits there afterwards.
		model = sheetHandle.getItemAt(reset);
		WorksheetWrapper w = new WorksheetWrapper(model);
		worksheetCache.put(model, w);
		return w;
	}

	public int getSheetIndex(String name) {
		return sheetHandle.indexOfName(name);
	}

	public MWorksheet getSheetAt(int i) {
		return wrapSheet(sheetHandle.getItemAt(i));
	}

	public MWorksheet getSheetById(int id) {
		return wrapSheet(sheetHandle.getItem(id));
	}

	public MWorksheet getSheetByName(String name) {
		return wrapSheet(sheetHandle.findColumn(name));
	}

	public String[] getSheetNames() {
		// Uses only the selected sheets, in selection order. One missing model makes the whole
		// result null.
		int[] indexes = sheetHandle.getSelectedIndices();
		int len = indexes.length;
		String[] names = new String[len];
		for (int i = 0; i < len; i++) {
			SheetModel sheet = sheetHandle.getItemAt(indexes[i]);
			if (sheet == null)
				return null;
			names[i] = sheet.getName();
		}

		return names;
	}

	public void setSheetPosition(int i) {
		AutoFillHelper.refreshAutoFill(sheetHandle, i);
	}

	public void onNameChanged(String oldName, int type) {
	}

	public void deleteSheets(String[] names) {
		int namelen = names.length;
		int[] indexes = new int[namelen];
		// An unknown name returns before any sheet is removed, but cache entries for earlier names
		// are already gone by then.
		for (int i = 0; i < namelen; i++) {
			SheetModel sheet = sheetHandle.findColumn(names[i]);
			if (sheet == null)
				return;
			indexes[i] = sheet.getId();
			worksheetCache.remove(sheetHandle.getItem(indexes[i]));
		}
		sheetHandle.removeByIds(indexes);
	}


	public void duplicateSheetsToNewBook(String[] name) {
		if (!DoorLayoutUtil.canDeleteAllSheets(sheetHandle))
			return;
		// Builds an empty table in the same book and copies the named sheets into it. It then
		// applies the table's settings, selects it and marks the document dirty.
		Workbook booktable = new SheetTable(sheetHandle.getModel().getDocument().getBook()
				.createSheetTable(CellStore.forBook(sheetHandle.getModel().getDocument()), 0));
		moveSheetsToNewBookCopy(name, booktable, null, false, true);
		booktable.getModel().getFocusedIndex();
		booktable.getSettings().applyTo(booktable.getModel());
		sheetHandle.getModel().getDocument().getSelection().select(booktable.getModel(),
				null);
		sheetHandle.getModel().getDocument().setDirty(true);
	}


	public void copySheets(String[] name, String filename, String sheetname) {
		Workbook booktable = null;
		if (filename != null) {
			booktable = sheetHandle.getModel().getDocument().getBook().findSheet(filename).getWorkbook();
		} else {
			booktable = sheetHandle;
		}
		int namelen = ((name != null) ? name.length : 0);
		int[] indexes = new int[namelen];
		SheetModel[] sheets = new SheetModel[indexes.length];
		// Every name must resolve before the permission check runs. One unknown name returns with
		// no change.
		for (int i = namelen - 1; i >= 0; i--) {
			SheetModel sheet = sheetHandle.findColumn(name[i]);
			if (sheet == null)
				return;
			sheets[i] = sheet;
		}
		if (!DoorLayoutUtil.canMoveSheets(sheetHandle, sheets, booktable))
			return;
		// Inside this workbook the sheets are reordered to before sheetname, or to the end when
		// sheetname is not found. A different workbook receives a copy instead.
		if (booktable == sheetHandle) {
			for (int i = 0; i < namelen; i++) {
				int index = sheetHandle.indexOfName(name[i]);
				if (index == -1)
					return;
				indexes[i] = index;
			}
			int moveTo = sheetHandle.indexOfName(sheetname);
			if (moveTo == -1)
				moveTo = sheetHandle.size();
			sheetHandle.moveSheetsTo(moveTo, indexes);
		} else
			moveSheetsToNewBookCopy(name, booktable, sheetname, false, false);
	}

	public void moveSheetsToNewBook(String[] name) {
		if (!DoorLayoutUtil.canDeleteAllSheets(sheetHandle))
			return;
		Workbook booktable = new SheetTable(sheetHandle.getModel().getDocument().getBook()
				.createSheetTable(CellStore.forBook(sheetHandle.getModel().getDocument()), 0));
		// Same steps as duplicateSheetsToNewBook, except the sheets are cut rather than copied.
		moveSheetsToNewBookCopy(name, booktable, null, true, true);
		booktable.getModel().getFocusedIndex();
		booktable.getSettings().applyTo(booktable.getModel());
		sheetHandle.getModel().getDocument().getSelection().select(booktable.getModel(),
				null);
		sheetHandle.getModel().getDocument().setDirty(true);
	}

	public void moveSheets(String[] name, String filename, String sheetname) {
		Workbook booktable = null;
		if (filename != null) {
			booktable = sheetHandle.getModel().getDocument().getBook().findSheet(filename).getWorkbook();
		} else {
			booktable = sheetHandle;
		}
		if (!DoorLayoutUtil.canCopySheet(sheetHandle, booktable))
			return;
		// Cuts into the target, which is this workbook when filename is null.
		moveSheetsToNewBookCopy(name, booktable, sheetname, true, false);
	}

	public boolean removeSheetName(String sheetName, boolean force) {
		SheetModel sheet = sheetHandle.findColumn(sheetName);
		if (sheet == null) {
			return false;
		}
		return sheetHandle.deleteCells(sheet, sheetHandle.getSheetIndex(), force);
	}


	public void selectSheets(String[] names) {
		int len = names.length;
		int[] indexes = new int[len];
		for (int i = 0; i < len; i++) {
			int index = sheetHandle.indexOfName(names[i]);
			// Any unknown or hidden name aborts before focus changes. Otherwise the first name
			// gets focus and all of them get flag 1048576L.
			if (index < 0 || sheetHandle.getItemAt(index).isHidden())
				return;
			indexes[i] = index;
		}
		sheetHandle.focusRow(indexes[0]);
		sheetHandle.applyFlags(indexes, 1048576L);
	}

	public void activateSheetAt(int index) {
		sheetHandle.getModel().getDocument().getSelection().select(sheetHandle.getModel(),
				sheetHandle.getItem(index));
	}

	public void activateSheet(String sheetname) {
		SheetModel sheet = sheetHandle.findColumn(sheetname);
		if (sheet != null)
			sheetHandle.getModel().getDocument().getSelection().select(sheetHandle.getModel(), sheet);
	}

	public void selectAllSheets() {
		Vector sheetList = sheetHandle.getColumns();
		int sheetListLen = sheetList.size();
		int[] indexes = new int[sheetListLen];
		for (int i = 0; i < sheetListLen; i++) {
			SheetModel sheet = (SheetModel) sheetList.get(i);
			// Hidden sheets are skipped, so their slots keep the default 0.
			if (!sheet.isHidden()) {
				indexes[i] = sheetHandle.indexOfItem(sheet);
			}
		}
		sheetHandle.focusRow(indexes[0]);
		sheetHandle.applyFlags(indexes, 1048576L);
	}

	public boolean renameSheet(String namelocal, String newsheetname) {
		SheetModel sheet = sheetHandle.findColumn(namelocal);
		if (sheet == null || !ValueUtil.isValidSheetName(newsheetname))
			return false;
		return sheetHandle.renameSheet(sheet, newsheetname);
	}

	public MWorksheet[] getSheets() {
		Vector sheets = sheetHandle.getColumns();
		WorksheetWrapper[] ws = new WorksheetWrapper[sheets.size()];
		for (int i = 0, len = sheets.size(); i < len; i++) {
			SheetModel sheet = (SheetModel) sheets.get(i);
			// Reuses cached wrappers as wrapSheet does, so a sheet keeps one wrapper across calls.
			if (worksheetCache.get(sheet) == null) {
				ws[i] = new WorksheetWrapper(sheet);
				worksheetCache.put(sheet, ws[i]);
			} else {
				WorksheetWrapper wsr = (WorksheetWrapper) worksheetCache.get(sheet);
				ws[i] = wsr;
			}

		}

		return ws;
	}

	public MWorksheet getActiveSheet() {
		return wrapSheet(sheetHandle.getCurrent());
	}

	public int getDisplayLimit() {
		return sheetHandle.getSettings().getLimit();
	}

	public MCustomView createViewModel() {
		return new CustomViewDialog(null, sheetHandle, true);
	}

	public void onClose() {
	}

	public MNamedCells getSheetPainter() {
		return new NamedCellSet(sheetHandle, sheetHandle.getCurrentList());
	}

	public boolean isProtected() {
		return DoorLayoutUtil.isProtectedSheet(sheetHandle);
	}

	public void clearSelection() {
		sheetHandle.getModel().getDocument().getSelection().select(sheetHandle.getModel(),
				null);
	}

	public void refreshView() {
		sheetHandle.getModel().getDocument().getRefresher().refresh(sheetHandle.getModel(),
				0, null, false);
	}

	public void setAutoRecalc(boolean recalc) {
		// true means recalculation runs, so suspended is set to false.
		sheetHandle.setSuspended(!recalc);
	}


	public boolean isModified() {
		return sheetHandle.isModified();
	}

	public byte[] getSheetThumbnail(int index) {
		return null;
	}

	public boolean setShowOptions(boolean formula, boolean gridline, String info) {
		// If property (0, 1, 11) already has a value, the method returns false without writing
		// anything.
		Object v = sheetHandle.getProperty(0, 1, 11);
		if(v != null){
			return false;
		}
		// Slot 0 holds the ViewOptions formula and gridline bits. Slot 1 holds the name index of
		// info, and stays 0 when info is null or empty.
		int[] showSettings = new int[2];
		if (formula) {
			showSettings[0] |= ViewOptions.SHOW_FORMULAS;
		} else {
			showSettings[0] &= ~ViewOptions.SHOW_FORMULAS;
		}
		if (gridline) {
			showSettings[0] |= ViewOptions.SHOW_GRIDLINES;
		} else {
			showSettings[0] &= ~ViewOptions.SHOW_GRIDLINES;
		}
		if (info != null && !info.equals("")) {
			showSettings[1] = sheetHandle.getNameIndex(info);
		}
		sheetHandle.setProperty(0, 1, 11, showSettings);
		return true ;
	}

	public MValidation getSheetModel() {
		return new ValidationPopup(sheetHandle);
	}

	public boolean isEditing() {
		return sheetHandle.isProtected2();
	}

	public boolean isCellHidden() {
		return sheetHandle.isHiddenCell();
	}

	public Vector findCells(String info, boolean next) {
		return sheetHandle.listNames(info, next);
	}

	public boolean removeShowOptions(String sheetname) {
		int[] setting = (int[]) sheetHandle.getProperty(0, 1, 11);
		if (setting == null)
			return false;
		// A stored index of 0 is cleared only by a null sheetname. A non-zero index is cleared
		// only when sheetname resolves to that same index.
		if (setting[1] == 0) {
			if (sheetname == null) {
				sheetHandle.setProperty(0, 1, 11, null);
				return true;
			} else
				return false;
		} else if (sheetname == null)
			return false;
		else if (sheetHandle.getNameIndex(sheetname) == setting[1]) {
			sheetHandle.setProperty(0, 1, 11, null);
			return true;
		}
		return false;
	}


	public void onDataChanged(FillTask event) {

	}

	private MWorksheet wrapSheet(SheetModel sheet) {
		if (sheet == null)
			return null;
		// Creates and caches a wrapper on the first request. A null model gives null.
		WorksheetWrapper w = (WorksheetWrapper) worksheetCache.get(sheet);

		if (w == null) {
			w = new WorksheetWrapper(sheet);
			worksheetCache.put(sheet, w);
		}

		return w;
	}

	private void moveSheetsToNewBookCopy(String[] source, Workbook sheetTable, String sheetname,
	                                     boolean cutSheet, boolean newBook) {
		if (source == null || sheetTable == null)
			return;
		// All names are resolved first, so one unknown name aborts with nothing copied. Mode 1 is
		// passed for a cut and 2 for a copy.
		int sources = source.length;
		Vector<SheetModel> v = new Vector<SheetModel>(sources);
		for (int i = 0; i < sources; i++) {
			SheetModel sh = sheetHandle.findColumn(source[i]);
			if (sh == null)
				return;
			v.add(sh);
		}
		RangeOps.copyRanges(sheetHandle, v, sheetTable, sheetname, cutSheet ? 1 : 2, newBook);
	}

	public boolean hasRangeValues(MRangeRequest request) {
		// Only RangeRequest instances pass this cast.
		RangeRequest rr = (RangeRequest) request;

		RangeSearch searcher = new RangeSearch(sheetHandle);
		return searcher.search(rr.getSource(), rr.getText(), rr.getOptions());
	}

	public void clearRange(MRangeRequest request) {
		RangeRequest rr = (RangeRequest) request;

		// A move request fills from the source, and any other request copies. Both get the same
		// arguments.
		if (rr.isMove()) {
			new RangeFiller(sheetHandle).fillFromSource(rr.getSource(), rr.getText(), rr.getOptions(),
					rr.getTarget(), rr.getFlags(), null, null);
		} else {
			new RangeFiller(sheetHandle).copyFromSource(rr.getSource(), rr.getText(), rr.getOptions(),
					rr.getTarget(), rr.getFlags(), null, null);
		}
	}

	public void updateControl() {
		SheetControl control = (SheetControl) sheetHandle.getModel().getDocument().getControl();
		if (control != null) {
			control.update();
		}
	}

}
