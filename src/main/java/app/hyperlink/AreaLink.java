/*
 * Client side of a link: it keeps one or more cell rectangles on one sheet of a target document
 * and fills them from a source link's content. applyClip writes the source's text into each
 * rectangle (mode 0) or hands the clip to the paste handler (mode 1), then recalculates and
 * refreshes the dropdown panels. The add and remove methods edit the ranges vector directly, while
 * detachRanges, disconnectRange and removeMatchingAction wrap removals in ChangeLists that also
 * drop the link once no range is left. Since ranges is transient, beforeSave copies it into
 * rangeArray and adjustAfterOpen rebuilds the vector from that array.
 */
package app.hyperlink;

import app.clip.paste.PasteHandler;
import app.formula2.ReferenceInput;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import emo.system.link.core.AbstractClientLink;
import emo.system.link.core.LinkItemEdit;
import emo.system.link.core.LinkSettings;
import emo.system.link.core.SourceLink;

import java.util.Objects;
import java.util.Vector;

/**
 * Client link whose ranges all belong to the sheet given by getSheetIndex of the document given by
 * getDocumentName.
 */
public class AreaLink extends AbstractClientLink {
	
	/**
	 * 所在Range,可能有多个
	 */
	private transient Vector ranges;
	
	/**
	 * Returned by getAnchor. clone copies this anchor only when this field is non-null.
	 */
	private transient CellRange anchorRange;
	
	/**
	 * 记录Link的Ranges
	 */
	private CellRange[] rangeArray;
	


	public AreaLink() {
		super();
	}
	
	/**
	 * 
	 * @param binderName String
	 * @param sheetIndex int
	 * @param start1 int
	 * @param start2 int
	 * @param end1 int
	 * @param end2 int
	 * @param type int
	 */
	public AreaLink(AppContext context, String binderName, int sheetIndex,
			int start1, int start2, int end1, int end2, int type) {
		super();
		this.context = context;
		// The constructor's coordinates become range 0 of a new vector; mode, sheet and document
		// are set after it.
		this.addRange(start1, start2, end1, end2);
	    this.setMode(type);
	    this.setSheetIndex(sheetIndex);
	    DocumentModel doc = context.getBinders().getBinder(binderName);
	    this.setDocument(doc);
	}

	// 粘贴剪贴板
	@Override
	public boolean applyClip(SourceLink link) {
		// Without ranges nothing is written and the paste counts as failed.
		if (ranges == null) {
			return false;
		}
		DocumentModel model = this.context.getBinders().getBinder(this.getDocumentName());
		if (model == null) {
			return false;
		}
		Workbook book = model.getWorkbook();
		SheetModel sheet = book.getSheet(this.getSheetIndex());
		if (sheet == null) {
			return false;
		}
		// The controller's enabled state is saved and switched off while cells are written. The
		// finally block restores the saved value on every exit, including the early false return
		// for content that is not a ClipItem.
		boolean createFormula = sheet.getController().isEnabled();
		sheet.getController().setEnabled(false);
		try {
		int size = ranges.size();
		Object item = link.getContent();
		// The start values begin at MAX_VALUE and the end values at 0 so the loop can grow them
		// into the bounding box of all ranges; e.g. ranges (2,3)-(4,5) and (1,6)-(2,8) give
		// columns 1..4 and rows 3..8.
		int start1 = Integer.MAX_VALUE;
		int start2 = Integer.MAX_VALUE;
		int end1 = 0;
		int end2 = 0;
		for (int i = 0; i < size; i++) {
			CellRange r = (CellRange) ranges.get(i);
			if (this.getMode() == 0) {
				// The single space is replaced by the clip's string; any other content type ends
				// the paste with false.
				String text = " ";
				if (item instanceof ClipItem) {
					text = ((ClipItem) item).toString();
				} else {
					return false;
				}
				int col = r.getStartCol();
				int row = r.getStartRow();
				int maxc = r.getEndCol();
				int maxr = r.getEndRow();
				start1 = col < start1 ? col : start1;
				start2 = row < start2 ? row : start2;
				end1 = maxc > end1 ? maxc : end1;
				end2 = maxr > end2 ? maxr : end2;
				// Width and height are inclusive counts, so a range from column 2 to column 4
				// writes 3 columns; flags are then added over the same rectangle.
				sheet.setContent(col, row, maxc - col + 1, maxr - row + 1, text);
				sheet.addFlags(col, row, maxc, maxr, 0x1000000L);
			}
		}
		RecalcEngine.recalcRange(model.getWorkbook(), sheet, start1, start2, end1, end2);
		// In mode 1 the clip is pasted once for the whole range vector, with this sheet's id as
		// the only pasted sheet.
		if (this.getMode() == 1 && item instanceof ClipItem) {
			ClipItem clip = (ClipItem) link.getContent();
			int[] pastedSheets = new int[] { sheet.getSheetId() };
			PasteHandler.buildPasteResult(model.getWorkbook(), pastedSheets, sheet, ranges, clip);
		}
		// Dropdown panels are refreshed for each non-null range, passing width and height rather
		// than end coordinates.
		for (int i = 0; i < size; i++) {
			CellRange r = (CellRange) ranges.get(i);
			if (r != null) {
				DropdownPanel.refreshRange(r.getStartCol(), r.getStartRow(), r.getWidth(), r.getHeight(), sheet);
			}
		}
		return true;
		} finally {
			sheet.getController().setEnabled(createFormula);
		}
	}

	@Override
	public Change createLinkAction(Object ext) {
		DocumentModel model = this.context.getBinders().getBinder(this.getDocumentName());
		if (model == null || model.getWorkbook() == null) {
			return null;
		}
		SheetModel sheet = model.getWorkbook().getSheet(this.getSheetIndex());
		if (sheet == null || sheet.getCellData() == null) {
			return null;
		}
		// The slot is cleared first. The edit then gets this link before null, the reverse of the
		// order createClipAction in LinkFactory uses when it adds a link.
		sheet.getCellData().setItem(0x4f, this.getIndex(), null);
		return new LinkItemEdit(sheet.getCellData(), false, 0x4f, this.getIndex(), this,
				null);
	}
	
	@Override
	public void openRange(int index) {
		// prepare runs before the bounds check; missing ranges or an index outside 0..size-1
		// select nothing.
		prepare(context);
		if (ranges == null || ranges.size() <= index || index < 0) {
			return;
		}
		CellRange range = (CellRange) ranges.get(index);
		ReferenceInput.selectTarget(this.context, getDocumentName(), getSheetIndex(), range.getStartCol(), range.getStartRow(), range.getWidth(), range.getHeight());
	}
	
	public void addRange(int start1, int start2, int end1, int end2) {
		// Duplicates are skipped through Vector.contains, which compares with CellRange.equals;
		// the first range goes into a new vector without that check.
		if (ranges == null) {
			ranges = new Vector();
			ranges.add(new CellRange(start1, start2, end1, end2));
		} else {
			CellRange r = new CellRange(start1, start2, end1, end2);
			if (!ranges.contains(r)) {
				ranges.add(r);
			}
		}
	}

	public void addRanges(CellRange[] rng) {
		if (rng == null || rng.length <= 0) {
			return;
		}
		// indexes[j] holds j+1 for each entry not yet contained and 0 for skip, so entry 0 can
		// still be marked. contains checks only ranges already stored, so two equal new entries in
		// rng are both added.
		if (ranges != null && ranges.size() > 0) {
			boolean addable = false;
			int[] indexes = new int[rng.length];
			for (int j = rng.length - 1; j >= 0; j--) {
				if (!ranges.contains(rng[j])) {
					indexes[j] = j + 1;
					if (!addable) {
						addable = true;
					}
				}
			}
			if (addable) {
				// The backwards walk appends new ranges in reverse of their order in rng; e.g. rng
				// {A,B,C} with B already stored gives indexes {1,0,3} and adds C, then A.
				for (int j = indexes.length - 1; j >= 0; j--) {
					if (indexes[j] > 0) {
						ranges.add(rng[indexes[j] - 1]);
					}
				}
			}
		} else {
			// With no stored ranges every entry of rng is added, also in reverse order and without
			// any duplicate check.
			if (ranges == null) {
				ranges = new Vector();
			}
			for (int j = rng.length - 1; j >= 0; j--) {
				ranges.add(rng[j]);
			}
		}
	}
	
	public void removeRange(int start1, int start2, int end1, int end2) {
		if (ranges == null) {
			return;
		}
		int l = ranges.size();
		// Searching from the end, only the last stored range matching the corners is removed;
		// entries that are not CellRange are passed over.
		while (l-- > 0) {
			Object oj = ranges.elementAt(l);
			if ((oj instanceof CellRange)
					&& ((CellRange) oj).matches(start1, start2,
							end1, end2)) {
				ranges.remove(l);
				return;
			}
		}
	}
	
	public void clearRanges() {
		if (ranges == null || ranges.size() <= 0) return;
		// The vector itself is kept and emptied, so a caller holding it from getRanges sees it
		// empty.
		ranges.removeAllElements();
	}
	
	public void removeRanges(CellRange[] rng) {
		if (ranges == null || ranges.size() <= 0
				|| rng == null || rng.length <= 0) {
			return;
		}
		// Each entry of rng removes at most one equal range, the first found by indexOf, so a
		// range stored twice loses one copy per matching entry.
		for (int j = rng.length - 1; j >= 0; j--) {
			int index = ranges.indexOf(rng[j]);
			if (index >= 0) {
				ranges.remove(index);
			}
		}
	}
	
	public Change detachRanges(CellRange range) {
		// getRanges returns this same field, so this assignment leaves ranges as it was.
		ranges = this.getRanges();
		int l;
		if (ranges == null || (l = ranges.size()) <= 0) {
			return null;
		}
		DocumentModel model = this.context.getBinders().getBinder(this.getDocumentName());
		if (model == null) {
			return null;
		}
		SheetModel sheet = model.getWorkbook().getSheet(
				this.getSheetIndex());
		Vector vector = new Vector();
		// Walking backwards keeps the indexes of unvisited entries valid while entries are
		// removed.
		for (int i = l - 1; i >= 0; i--) {
			CellRange cr = (CellRange) ranges.get(i);
			if (range.intersects(cr)) {
				// An intersecting range is detached unless it starts at the same column and row;
				// e.g. against (2,2)-(5,5), a stored (2,2)-(3,3) stays and a stored (4,4)-(6,6) is
				// removed.
				if (range.getStartCol() != cr.getStartCol() || range.getStartRow() != cr.getStartRow()) {
					cr = (CellRange) ranges.remove(i);
					if (cr != null) {
						vector.add(cr);
					}
				}
			}
		}
		ChangeList ret = null;
		if (vector.size() > 0) {
			ret = new ChangeList();
			CellRange[] rng = new CellRange[vector.size()];
			vector.toArray(rng);
			ret.add(new ToggleRangeCommand(
					sheet.getCellData(), this.getIndex(), rng, false,
					ranges.size() == 0));
			vector.clear();
		}
		// When no range is left, the client is removed from the link manager of the binder named
		// by getBinderName, not getDocumentName, and that change joins the same list.
		if (ranges.size() == 0) {// 若无range，则删除link
			model = this.context.getBinders().getBinder(this.getBinderName());
			if (model != null) {
				if (ret == null) {
					ret = new ChangeList();
				}
				ret.add(model.getLinkManager().removeClient(this));
			}
		}
		// end runs only on a list that was created; the method returns null when nothing was
		// detached or removed.
		if (ret != null) {
			ret.end();
		}
		return ret;
	}
	
	@Override
	public void disconnect(int index) {
		Change change = this.disconnectRange(index);
		// The change is handed to EmbedSSUtil.embedCell with the label 断开链接, for the workbook of
		// the document that holds the ranges.
		EmbedSSUtil.embedCell(change, this.context.getBinders().getBinder(this.getDocumentName()).getWorkbook(), "断开链接");
	}
	
	public Change disconnectRange(int index) {
		if (ranges == null || index >= ranges.size()
				|| index < 0) {
			return null;
		}
		DocumentModel model = this.context.getBinders().getBinder(this.getDocumentName());
		if (model == null) {
			return null;
		}
		SheetModel sheet = model.getWorkbook().getSheet(
				this.getSheetIndex());
		CellRange range = (CellRange) ranges.get(index);
		ChangeList ret = new ChangeList();
		// The toggle command is built before the range leaves the vector, so it captures the range
		// at index; when that removal empties the vector, deleteRangeAction of the link factory
		// also joins the list.
		ret.add(new ToggleRangeCommand(sheet
				.getCellData(), this.getIndex(), new CellRange[] { range }, false));
		ranges.remove(index);
		if (ranges.size() == 0) {// 若无range，则关闭link
			ret.add(model.getWorkbook().getLinkFactory()
					.deleteRangeAction(this));
		}
		ret.end();
		return ret;
	}

	public boolean disconnectMatching(CellRange range) {
		if (ranges == null || ranges.size() <= 0) {
			return false;
		}
		// Only the first intersecting range is disconnected and true returned; later intersecting
		// ranges stay.
		for (int i = 0; i < ranges.size(); i++) {
			if (((CellRange) ranges.get(i)).intersects(range)) {
				this.disconnect(i);
				return true;
			}
		}
		return false;
	}

	public Change removeMatchingAction(CellRange range) {
		ChangeList ret = new ChangeList();
		// Same search as disconnectMatching, but the change is returned instead of recorded; with
		// no hit an ended empty ChangeList comes back, not null.
		if (ranges != null && ranges.size() > 0) {
			for (int i = 0; i < ranges.size(); i++) {
				if (((CellRange) ranges.get(i)).intersects(range)) {
					ret.add(this.disconnectRange(i));
					break;
				}
			}
		}
		ret.end();
		return ret;
	}

	@Override
	public int rangeCount() {
		return ranges == null ? 0 : ranges.size();
	}
	
	public boolean matches(SourceLink link, int type) {
        // Binder names are compared with Objects.equals, so two null names match; the given type
        // is compared with the other link's mode, never with this link's own mode.
        if (link == null || !Objects.equals(link.getBinderName(), this.getBinderName())
                || link.getSourceId() != this.getSourceId() 
                || link.getMode() != type) {
            return false;
        }
        return true;
    }
	
	@Override
	public Change getDetachAction() {
		return null;
	}
	
	public void relink(DocumentModel model, boolean create) {
		DocumentModel docModel = this.context.getBinders().getBinder(this.getBinderName());
		if (docModel != null) {
			// The source registered for this link gets this link's mode before applyClip copies
			// its content in; without a binder or source nothing happens.
			SourceLink link = docModel.getLinkManager().findSource(this, false);
			if (link != null) {
				link.setMode(this.getMode());
				this.applyClip(link);
			}
		}
	}
	
	public void onSheetChange(DocumentModel model, boolean sheetMove) {
	}

	public CellRange getAnchor() {
		return anchorRange;
	}
	
	public void setRanges(Vector ranges) {
		this.ranges = ranges;
	}
	
	public Vector getRanges() {
		return this.ranges;
	}
	
	public CellRange[] getRangeArray() {
		// Returns null, not an empty array, when there are no ranges; otherwise a new array in
		// vector order.
		if (this.ranges != null && this.ranges.size() > 0) {
			CellRange[] array = new CellRange[this.ranges.size()];
			this.ranges.toArray(array);
			return array;
		}
		return null;
	}

	@Override
	public int getType() {
		return 3211264;
	}
	
	/**
	 * convert range to array
	 */
	@Override
	public void beforeSave(CellData cd, int row, int col) {
		super.beforeSave(cd, row, col);
		int size = 0;
        // The array is rebuilt on each save in vector order and set to null when there are no
        // ranges, which makes hasSavedRanges report false.
        if (this.ranges != null && (size = this.ranges.size()) > 0) {
        	this.rangeArray = new CellRange[size];
        	for (int j = 0; j < size; j++) {
        		this.rangeArray[j] = (CellRange) this.ranges.get(j);
        	}
        } else {
        	this.rangeArray = null;
        }
	}
	
	/**
	 * recover range from array
	 */
	@Override
	public void adjustAfterOpen(CellData cd, int row, int col) {
		super.adjustAfterOpen(cd, row, col);
		// A null or empty array leaves ranges untouched, so the vector held before opening is
		// kept.
		if (this.rangeArray != null && this.rangeArray.length > 0) {
			this.ranges = new Vector();
			for (int j = 0; j < this.rangeArray.length; j++) {
				this.ranges.add(this.rangeArray[j]);
			}
		}
	}
	
	@Override
	public Object clone() {
		// With cloning switched off in LinkSettings the same instance is returned. Otherwise
		// Vector.clone makes a shallow copy that shares the CellRange objects, while the anchor is
		// cloned itself.
		if (LinkSettings.isCloneEnabled()) {
			AreaLink newInst = (AreaLink) super.clone();
			if (this.ranges != null) {
				newInst.setRanges((Vector) this.ranges.clone());
			}
			if (this.anchorRange != null) {
				newInst.anchorRange = (CellRange) this.anchorRange.clone();
			}
			return newInst;
		}
		return this;
	}
	
	/**
	 * 是否记录了range数组
	 */
	public boolean hasSavedRanges() {
		return this.rangeArray != null && this.rangeArray.length != 0;
	}

	@Override
	public void dispose() {
		// Afterwards context is null, so methods that reach binders through context cannot run on
		// this link again.
		super.dispose();
		this.anchorRange = null;
		this.ranges = null;
		this.rangeArray = null;
		this.context = null;
	}

}
