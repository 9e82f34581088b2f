/*
 * Source side of a link: it names one cell rectangle on one sheet of a document and supplies its
 * content to client links. refreshType picks the mode from the clipboard selection and the
 * rectangle's size, and getContent returns the rectangle itself (mode 9, or mode 3 on an ordinary
 * sheet), an item of an object sheet, or a clip built by the paste handler. coversLink, isInside,
 * isSameLink and matchesArea compare this rectangle with others, which LinkFactory uses to reuse
 * stored links, and toRangeLink copies the link's identity into a cache model.
 */
package app.hyperlink;

import app.overlay.PrintRangeManager;
import app.clip.paste.PasteHandler;
import app.formula2.ReferenceInput;
import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.file.print.PrintSettings;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import emo.system.link.core.AbstractSourceLink;
import emo.system.link.core.ClientLink;
import emo.system.link.core.LinkItemEdit;
import emo.system.link.core.LinkSettings;
import emo.system.link.core.SourceLink;

import java.util.Vector;

public class CellLink  extends AbstractSourceLink {
	
	/**
	 * The one rectangle this link names; the seven-argument constructor sets it, while the other
	 * constructors leave it for setRange.
	 */
	private CellRange range;

	public CellLink() {
	 super();	
	}
	
	/**
	 * Sets only the context; range, document and sheet stay unset.
	 */
	public CellLink(AppContext context) {
		this.context = context;
	}
	
	/**
	 * 
	 * @param docName String
	 * @param sheet int
	 * @param start1 int
	 * @param start2 int
	 * @param end1 int
	 * @param end2 int
	 */
	public CellLink(AppContext context, String docName, int sheet, int start1,
			int start2, int end1, int end2) {
		// refreshType runs last because it reads both the context's clipboard and the range set
		// just before.
		super();
		DocumentModel doc = context.getBinders().getBinder(docName);
		this.setDocument(doc);
		this.setSheetIndex(sheet);
		this.range = new CellRange(start1, start2, end1, end2);
		this.context = context;
		// refresh type, 在创建链接时调用
		this.refreshType();
	}
	
	public void refreshType() {
		// Mode 3 is left as it is. Otherwise an area selection on the clipboard forces mode 9, and
		// without one a single cell gives mode 0 and anything larger mode 9; e.g. (3,4)-(3,4)
		// gives 0 and (3,4)-(5,4) gives 9.
		if (this.getMode() == 3) {
			return;
		}
		ClipItem clip = this.context.getClipboard().getClip(this.context);
		if (clip != null && clip.getAssistant() instanceof Assistant
				&& ((Assistant) clip.getAssistant()).isAreaSelection()) {
			this.setMode(9);
			return;
		}
		if (this.range.getStartCol() == this.range.getEndCol()
				&& this.range.getStartRow() == this.range.getEndRow()) {
			this.setMode(0);
		} else {
			this.setMode(9);
		}
	}
	
	@Override
	public Object getContent() {
		if (this.getMode() == 9) {
			return this.range;
		} else {
			DocumentModel model = this.context.getBinders().getBinder(this.getBinderName());
			if (model != null) {
				Workbook book = model.getWorkbook();
				SheetModel sheet = book.getSheet(this.getSheetIndex());
				if (sheet == null) {
					return null;
				}
				// Object sheets are checked before mode 3, so there mode 3 yields the sheet's item
				// rather than the range.
				if (sheet.isObjectSheet()) {
					CellData cd = sheet.getCellData();
					return cd.getItem(0xca, 0x1);
				} else if (this.getMode() == 3) {
					return this.range;
				} else {
					// The clip is built from the start cell plus width and height, not the end
					// corner.
					return PasteHandler.createRangeClip(book.getDocument().getContext(),
							this.getBinderName(), this.getSheetIndex(),
							this.range.getStartCol(), this.range.getStartRow(),
							this.range.getWidth(), this.range.getHeight());
				}
			}
		}
		// Null also comes back when the binder is not found.
		return null;
	}
	
	@Override
	public boolean coversLink(ClientLink link) {
		if (link instanceof AreaLink) {
			Vector vector = ((AreaLink) link).getRanges();
			if (vector != null) {
				// True as soon as any non-null stored range of an AreaLink intersects this
				// rectangle; an AreaLink without a vector, or any other client type, gives false.
				for (int i = vector.size() - 1; i >= 0; i--) {
					if (vector.get(i) != null) {
						if (((CellRange) vector.get(i)).intersects(this.range)) {
							return true;
						}
					}
				}
				return false;
			}
		}
		return false;
	}

	
	public boolean isInside(int start1, int start2, int width, int height) {
		// Ends are exclusive here: start plus width must not pass start1 plus width; e.g. a range
		// at column 2 of width 3 fits in start1 1 with width 4, since 5 <= 5.
		if (this.range.getStartCol() >= start1
				&& this.range.getStartRow() >= start2
				&& (this.range.getStartCol() + this.range.getWidth() <= start1
						+ width)
				&& (this.range.getStartRow() + this.range.getHeight() <= start2
						+ height)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void highlight() {	
			this.getDocumentName();
			// Nothing is selected while the context is editing, or when the rectangle has a
			// negative start or no width or height.
			if (this.context.isEditing()) {
				return;
			}
			int col = this.range.getStartCol();
			int row = this.range.getStartRow();
			int width = this.range.getWidth();
			int height = this.range.getHeight();
			if (col < 0 || row < 0 || width <= 0 || height <= 0) {
				return;
			}
			ReferenceInput.selectTarget(
					this.context, this.getBinderName(), this.getSheetIndex(),
					col, row, width, height);
		
	}
	
	@Override
	public Change createAction() {
		// The factory adds this link to the sheet's cell data and returns the edit; null when the
		// binder or sheet is missing.
		DocumentModel doc = this.context.getBinders().getBinder(this.getBinderName());
		if (doc != null) {
			SheetModel sheet = doc.getWorkbook()
					.getSheet(this.getSheetIndex());
			if (sheet == null) {
				return null;
			}
			return doc
					.getWorkbook().getLinkFactory()
					.createPasteAction(sheet.getCellData(),
							this);
		}
		return null;
	}
	
	@Override
	public Change createDeleteAction() {
		DocumentModel model = this.context.getBinders().getBinder(this.getBinderName());
		if (model != null) {
			SheetModel sheet = model.getWorkbook()
					.getSheet(this.getSheetIndex());
			if (sheet != null) {
				// The slot is cleared first, and the edit gets this link before null, the reverse
				// of the paste action's order.
				sheet.getCellData().setItem(0x50, this.getIndex(),
						null);
				return new LinkItemEdit(sheet.getCellData(),
						false, 0x50, this.getIndex(), this, null);
			}
		}
		return null;
	}

	public void setRange(CellRange range) {
		this.range = range;
	}
	
	public CellRange getRange() {
		return range;
	}
	
	@Override
	public String getDisplayText() {
		DocumentModel model = this.context.getBinders().getBinder(this.getBinderName());
		// A single space is returned when the binder or sheet is missing.
		String retVal = " ";
		if (model != null ) {
			  Workbook book = model.getWorkbook();
			SheetModel sheet = book.getSheet(this.getSheetIndex());
			if (sheet == null) {
				return retVal;
			}
			if (sheet.isObjectSheet()) {
				// Object sheets show the parent's name, '!', 对象 and the one-based link index; e.g.
				// index 0 gives a text ending in 对象1.
				retVal = PrintSettings
						.concat4(
								sheet.getParent().getName(),
								"!", "对象",
								String.valueOf(this.getIndex() + 1));
			} else {
				retVal = DropdownPanel.getReference(sheet, this.range.getStartCol(),
						this.range.getStartRow(), this.range.getWidth(), this.range.getHeight());
				// When the print range manager returns a name for this rectangle's corners, the
				// text becomes sheet name, '!' and that name instead of the plain reference.
				PrintRangeManager rm = PrintRangeManager.forContext(book);
				String name = null;
				if (rm != null) {//namedRanges
					name = rm.nameAt(sheet, this.range.getStartCol(),
							this.range.getStartRow(), this.range.getEndCol(), this.range.getEndRow());
				}
				if (name != null) {
					retVal = PrintSettings
							.concat3(sheet.getName(), "!", name);
				}
			}
		}
		return retVal;
	}
	
	@Override
	public boolean isSameLink(SourceLink link) {
		if (link instanceof CellLink) {
			CellLink cl = (CellLink) link;
			// Binder name, sheet index and rectangle through sameAs must all agree; mode is not
			// compared.
			return (this.getBinderName().equals(cl.getBinderName()))
					&& (this.getSheetIndex() == cl.getSheetIndex())
					&& this.range.sameAs(cl.getRange());
		}
		return false;
	}
	
	public boolean matchesArea(String binderName, int sheetIndex,
			int start1, int start2, int end1, int end2) {
		// Compares the raw corner coordinates through CellRange.matches; obtainLink checks the
		// mode separately.
		if (this.getBinderName().equals(binderName)
				&& this.getSheetIndex() == sheetIndex
				&& this.range.matches(start1, start2,
						end1, end2)) {
			return true;
		}
		return false;
	}
	
	@Override
	public int getType() {
		return 3276800;
	}
	
	@Override
	public Object clone() {
		if (LinkSettings.isCloneEnabled()) {
			// range is cloned without a null check, so cloning needs range set.
			CellLink newInst = (CellLink) super.clone();
			newInst.setRange((CellRange) this.range.clone());
			return newInst;
		}
		return this;
	}

	public int getFlags() {
		return 0;
	}

	/** The form of this link kept in the link cache: same document, sheet, mode, id and cache place. */
	public emo.system.link.model.RangeLink toRangeLink() {
		emo.system.link.model.RangeLink r = new emo.system.link.model.RangeLink();
		r.setAppContext(this.context);
		r.setDocument(this.getDocument());
		r.setDocumentName(this.getDocumentName());
		r.setSheetIndex(this.getSheetIndex());
		r.setMode(this.getMode());
		r.setLinkId(this.getLinkId());
		r.setCacheRow(this.getCacheRow());
		r.setCacheColumn(this.getCacheColumn());
		r.setHostId(this.getHostId());
		// The cache model keeps a reference back to this link itself.
		r.setSource(this);
		return r;
	}

}
