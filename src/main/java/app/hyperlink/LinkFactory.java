/*
 * Per-workbook factory that creates, finds and removes the link objects kept in sheet cell data
 * and returns Change objects for them. Client area links sit in item slot 0x4f (79) and source
 * cell links in slot 0x50 (80); each add or remove pairs a slot write with a LinkItemEdit and,
 * where needed, a registration change in a LinkManager. obtainLink and obtainRangeLink scan those
 * slots to reuse a fitting link and build a new one when none fits.
 */
package app.hyperlink;

import app.grid.model.LinkProvider;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.system.AppContext;
import emo.system.link.core.ClientLink;
import emo.system.link.core.LinkItemEdit;
import emo.system.link.core.LinkManager;
import emo.system.link.core.LinkUtils;
import emo.system.link.core.SourceLink;

import java.util.Vector;

public class LinkFactory extends app.model.sheet.LinkHost implements LinkProvider {

	
	/**
	 * The workbook through which every sheet and document lookup here goes.
	 */
	private Workbook host;
	
	public LinkFactory(Workbook workbook) {
		host = workbook;
	}

	public Change openLink(SourceLink link, AreaLink clipLink) {
		AppContext c = host.getDocument().getContext();
		DocumentModel dataModel = c.getBinders().getBinder(link.getBinderName());
		if (dataModel == null) {
			return null;
		}
		LinkManager linkManager = dataModel.getLinkManager();
		if (linkManager == null) {
			return null;
		}
		SheetModel sheet = host.getSheet(clipLink.getSheetIndex());
		if (sheet == null) {
			return null;
		}
		ChangeList cl = new ChangeList();
		// Any missing binder, manager or sheet returns null before anything changes. The area link
		// is then added to the sheet's slot, which gives it its index, registered as a client of
		// the source's manager, and written at that index again; all three go into one ChangeList.
		Change change2 = this.createClipAction(sheet.getCellData(), clipLink);
		cl.add(change2);
		Change change = linkManager.addClient(link, clipLink);
		cl.add(change);
		sheet.getCellData().setItem(79, clipLink.getIndex(),
				clipLink);
		cl.end();
		return cl;
	}
	
	public Change createPasteAction(CellData cell, SourceLink link) {
		if (cell != null) {
			// The index comes from the cell data's base rather than from cell itself as in
			// createClipAction, and is stored in the link so later deletes clear the same slot.
			int index = cell.getBase().addItem(80, link);
			link.setIndex(index);
			return new LinkItemEdit(cell, false, 0x50,
					index, null, link);
		}
		return null;
	}
	
	public Change createClipAction(CellData cell, ClientLink link) {
		if (cell != null) {
			int index = cell.addItem(0x4f, link);
			link.setIndex(index);
			return new LinkItemEdit(cell, false, 0x4f,
					index, null, link);
		}
		return null;
	}
	
	public Change appendRange(AreaLink link, int start1, int start2,
			int end1, int end2) {
		if (link != null) {
			// The range is added before the sheet lookup, so with a missing sheet the link still
			// gains the range but null is returned; the toggle command gets the full range array,
			// not only the new range.
			link.addRange(start1, start2, end1, end2);
			SheetModel sheet = host.getSheet(link.getSheetIndex());
			if (sheet != null) {
				sheet.setItem(0x4f, link.getIndex(),
					link);
			}
			return sheet == null ? null : new ToggleRangeCommand(sheet.getCellData(), link.getIndex(),
					link.getRangeArray(), true);
		}
		return null;
	}
	
	public SourceLink obtainLink(String binderName, int sheetIndex,
			int start1, int start2, int end1, int end2, int type) {
		DocumentModel docModel = host.getDocument();
		CellData cell = docModel.getSheetData(sheetIndex);
		if (cell == null) {
			return null;
		}
		// Slots are scanned in order and the first fitting CellLink is reused with its slot index
		// set.
		int l = cell.getItemCount(0x50);
		for (int j = 0; j < l; j++) {
			Object oj = cell.getItem(0x50, j);
			if (oj instanceof CellLink) {
				CellLink link = (CellLink) oj;
				// On an object sheet the first CellLink decides: while the manager still knows it,
				// it is returned whatever its area; otherwise its slot is cleared and the scan
				// stops, falling through to a new link.
				if (cell.getOwner().isObjectSheet()) {
					LinkManager linkManager = docModel.getLinkManager();
					SourceLink registered = linkManager.findRegistered(link);
					if (registered == null) {
						cell.setItem(0x50, j, null);
						break;
					} else {
						return link;
					}
				} else {
					if (link.matchesArea(binderName, sheetIndex,
							start1, start2, end1, end2)) {
						if (type == link.getMode()) {
							link.setIndex(j);
							return link;
						} else {
							// Type -1 accepts the link when refreshType gives back the mode it
							// already had; otherwise the old mode is restored and the scan goes
							// on.
							if (type == -1) {
								int lastType = link.getMode();
	                            link.refreshType();
	                            if (lastType == link.getMode()) {
	                                link.setIndex(j);
	                                return link;
	                            }
	                            link.setMode(lastType);
							}
						}
					}
				}
			}
		}
		// A new CellLink is not put into any slot here.
		return new CellLink(host.getDocument().getContext(), binderName,
				sheetIndex, start1, start2, end1, end2);
	}
	
	public AreaLink obtainRangeLink(SourceLink link, String binderName,
			int sheetIndex, int start1, int start2, int end1, int end2, int type) {
		CellData cell = host.getSheetAt(sheetIndex).getCellData();
		int l = cell.getItemCount(0x4f);
		for (int j = 0; j < l; j++) {
			Object oj = cell.getItem(0x4f, j);
			if (oj instanceof AreaLink) {
				AreaLink areaLink = (AreaLink) oj;
				// A stored AreaLink is reused when it matches binder, source id and type;
				// otherwise a new one gets the given rectangle as its first range.
				if (areaLink.matches(link, type)) {
				  areaLink.setIndex(j);
				  return areaLink;
				}
			}
		}
		return new AreaLink(host.getDocument().getContext(), binderName,
				sheetIndex, start1, start2, end1, end2, type);
	}
	
	public int clearOverlaps(SheetModel sheet, int col1, int col2,
			int row1, int row2) {
		CellRange range = new CellRange(col1, col2, row1, row2);
		int l;
		CellData cell = sheet.getCellData();
		// -1 is returned when the sheet has no area links, or at once when a valid AreaLink has no
		// range vector; otherwise 0.
		if ((l = cell.getItemCount(0x4f)) <= 0) {
			return -1;
		}
		for (int j = 0; j < l; j++) {
			Object oj = cell.getItem(0x4f, j);
			if (oj instanceof AreaLink) {
				if (LinkUtils.isValid(oj)) {
					AreaLink link = (AreaLink) oj;
					Vector vector = link.getRanges();
					if (vector == null) {
						return -1;
					}
					for (int k = 0; k < vector.size(); k++) {
						CellRange cr = (CellRange) vector.get(k);
						if (cr != null) {
							// update runs once per intersecting range, so a link with two
							// overlapping ranges is updated twice.
							if (cr.intersects(range)) {
								LinkUtils.update(link);
							}
						}
					}
				}
			}
		}
		return 0;
	}
	
	public Change deleteCellAction(CellLink link) {
		SheetModel sheet = host.getSheet(link.getSheetIndex());
		if (sheet != null) {
			ChangeList cl = new ChangeList();
			// The slot is cleared at once; the list holds the edit with the link as removed value
			// plus the manager's removal of the source.
			sheet.getCellData().setItem(0x50, link.getIndex(),
					null);
			cl.add(new LinkItemEdit(sheet.getCellData(), false, 0x50,
					link.getIndex(), link, null));
			cl.add(host.getDocument().getLinkManager()
					.removeSource(link));
			cl.end();
			return cl;
		}
		return null;
	}
	
	/**
	 * Registers a cell link again with the workbook's link manager, unless a link naming the same
	 * range is registered already.
	 */
	public void restoreCellLink(CellLink link) {
		LinkManager linkManager = host.getDocument().getLinkManager();
		if (linkManager != null && linkManager.findRegistered(link) == null) {
			linkManager.addSource(link);
		}
	}

	public Change deleteRangeAction(AreaLink link) {
		SheetModel sheet = host.getSheet(link.getSheetIndex());
		if (sheet != null) {
			ChangeList cl = new ChangeList();
			sheet.getCellData().setItem(0x4f, link.getIndex(),
					null);
			cl.add(new LinkItemEdit(sheet.getCellData(), false, 0x4f,
					link.getIndex(), link, null));
			AppContext c = host.getDocument().getContext();
			// The client is removed from the manager of the document named by the link's binder,
			// not this workbook's manager; a missing binder skips only that step.
			DocumentModel dataModel = c.getBinders().getBinder(link.getBinderName());
			if (dataModel != null) {
				cl.add(dataModel.getLinkManager().removeClient(link));
			}
			cl.end();
			return cl;
		}
		return null;
	}
	
}
