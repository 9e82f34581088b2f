/*
 * Static helpers for paste as link, paste as hyperlink, and keeping a sheet's cell links and area
 * links in step when cells, rows, columns or copied blocks change. Cell links sit in storage row
 * 80 of a sheet's CellData, and area links sit in row 79. Most methods scan one of those rows,
 * test each link's range for overlap with a target range, and then remove, refresh, move or record
 * the link. Undoable edits are gathered in a ChangeList that is ended and then either returned or
 * posted through EmbedSSUtil. Two static structures are shared: changedLinkCells, filled by
 * cellChanged and emptied by flush, and linkCache, filled by cacheLinksAt and tested by isActive.
 */
package app.hyperlink;

import app.command.BorderCommand;
import app.calc.cell.FormulaCell;
import app.text.view.DocumentView;
import app.editor.EditorLookup;
import app.host.link.cache.CacheKeys;
import app.model.chart.link.AnchorLink;
import app.model.sheet.Assistant;
import app.model.sheet.ChartCellContent;
import app.model.sheet.LinkHost;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.draw.mediator.MediaAttributes;
import app.persist.ShareMessages;
import app.formula.FormulaWriter;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.DoorManager;
import app.conditional.CellFormatActions;
import app.clip.paste.CellBlock;
import app.clip.paste.PasteCommand;
import app.clip.paste.PasteHandler;
import app.input.SheetView;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.ss.util.mark.LineBreakMark;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.link.model.ClipLink;
import emo.system.link.model.LinkBase;
import emo.system.link.model.LinkChange;
import emo.system.link.cell.LinkHelper;
import emo.system.link.core.SourceLink;
import emo.system.link.core.LinkManager;
import emo.system.link.model.LinkObject;
import app.grid.model.LinkProvider;
import emo.system.link.model.RangeLink;
import emo.system.link.model.RowLink;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class LinkUtil {
	/** Cells whose values changed, by link table, for the links that show them. */
	private static final java.util.HashMap<Integer, java.util.HashSet<Long>> changedLinkCells = new java.util.HashMap<>();

	public static void cellChanged(int linkTable, int row, int column) {
		// Packs the row into the high 32 bits and the column into the low 32 bits. The mask stops
		// a negative column from sign-extending over the row bits. For example, row 2 and column 3
		// give (2 << 32) | 3 = 8589934595. Recording the same cell twice leaves a single entry in
		// the set.
		changedLinkCells.computeIfAbsent(linkTable, k -> new java.util.HashSet<>()).add(((long) row << 32) | (column & 0xffffffffL));
	}

	/** The cells of a link table changed since the last flush. */
	public static java.util.Set<Long> getChangedCells(int linkTable) {
		java.util.HashSet<Long> cells = changedLinkCells.get(linkTable);
		// Returns the live set rather than a copy, so the caller sees cells recorded later. A
		// table that has no record yields an immutable empty set.
		return cells == null ? java.util.Collections.emptySet() : cells;
	}

	/** A calculation ended: the links have been told, the record starts again. */
	public static void flush(emo.system.AppContext context) {
		// Clears the records of every link table at once, not only those tied to the given
		// context.
		changedLinkCells.clear();
	}

	/**
	 * Created lazily by cacheLinksAt and holds CellLink objects, each at most once. While it is
	 * non-empty, isActive reports that a link paste is under way.
	 */
	static Vector linkCache;

	/** Tells whether a link paste is under way: links are held in the link cache. */
	public static boolean isActive() {
		// True only when the cache exists and holds at least one link.
		return linkCache != null && !linkCache.isEmpty();
	}

	/**
	 * 粘贴为链接。
	 * param wb
	 *            工作簿
	 * param frame
	 *            当前窗口
	 * param sheet
	 *            粘贴目标表格
	 * param cmd
	 *            动作号码
	 * param undoName
	 *            撤消名称
	 */
	public static void pasteLink(Workbook wb, MediaAttributes frame, SheetModel sheet, int cmd, String undoName) {
		if (wb == null || sheet == null) {
			return;
		}
		Vector selList = sheet.getSelectionList();
		// Uses the sheet's current selection list as the paste target.
		pasteLinkAt(wb, frame, sheet, selList, cmd, undoName);
	}

	/**
	 * 粘贴为链接
	 * 
	 * param wb
	 *            工作簿
	 * param frame
	 *            当前窗口
	 * param sheet
	 *            粘贴目标表格
	 * param selList
	 *            选中范围
	 * param cmd
	 *            指令号
	 * param undoName
	 *            撤消名称
	 */
	public static void pasteLinkAt(Workbook wb, MediaAttributes frame, SheetModel sheet, Vector selList, int cmd,
			String undoName) {
		if (wb == null || sheet == null) {
			return;
		}
		AppContext bookcontext = sheet.getDocument().getAppContext();
		// The clip comes from the clipboard of the sheet's own document context. Without a clip
		// there is nothing to link to, so the method returns.
		ClipItem clip = bookcontext.getClipboard().getClip(bookcontext);
		if (clip == null) {
			return;
		}
		// A paste into a group of selected sheets is refused with message w10087.
		if (wb.getSelectedSheets() != null && wb.getSelectedSheets().length > 1) {
			MessageBox.show("w10087");
			return;
		}
		DocumentView docView = EditorLookup.getActiveEditor(bookcontext);
		if (docView != null) {
			// An active text editor takes over the paste. A cmd of -1 asks for a plain paste link;
			// any other command is passed on as the two-element vector {1, cmd}.
			if (cmd == -1) {
				docView.getPasteSupport().pasteLink(docView, frame);
			} else {
				Vector value = new Vector(2);
				value.add(1);
				value.add(cmd);
				docView.getPasteSupport().pasteLinkAs(docView, frame, value);
			}
			return;
		}
		// The provider is chosen by the clip's source object type. A missing provider, or a
		// provider that creates no link, ends the paste silently.
		LinkProvider provider = LinkHelper.getProvider(clip.getSourceObjectType());
		if (provider == null)
			return;

		LinkBase link = provider.createLink(bookcontext, clip, cmd);

		if (link == null) {
			return;
		}
		// Links that are neither ClipLink nor type 3 take the cell path below. The rest are pasted
		// as object links in the else branch.
		if (!(link instanceof ClipLink) && link.getType() != 3) {
			// A source object type of 0 is not linked at all. The borders are refreshed and the
			// clip is pasted as ordinary cells.
			if (clip.getSourceObjectType() == 0) {

				BorderCommand.refresh(bookcontext);
				PasteHandler.pasteCurrentClip(wb, sheet, selList, (byte) -1);
				return;
			}

			if (cmd == -1) {
				// With no explicit command, the link's own type decides between the cmd 0 and cmd
				// 1 branches further down.
				cmd = link.getType();
			}
			if (selList.size() != 1) {
				MessageBox.show("w10011");
				return;
			}
			CellRange range = (CellRange) selList.get(0);
			int sr = range.getStartRow();
			int sc = range.getStartColumn();
			int er = range.getEndRow();
			int ec = range.getEndColumn();
			// A multi-cell selection is reduced to its top-left cell, and the view's selection is
			// updated to match. For example, B2:D5 becomes B2:B2, so er and ec equal sr and sc,
			// and the range covers one row and one column.
			if (sr != er || sc != ec) {
				SheetView view = sheet.getDocument().getAppContext().getActiveView();
				Vector vec = new Vector();
				range = new CellRange(sr, sc, sr, sc);
				vec.add(range);
				view.setSelection(vec);
				er = sr;
				ec = sc;
			}

			String checkResult;
			// Any result other than the literal "CORRECT" is shown to the user as a message and
			// ends the paste.
			if ((checkResult = PasteCommand.checkPasteRange(sheet, sr, sc, range.getRowCount(),
					range.getColumnCount())) != "CORRECT") {
				MessageBox.show(checkResult);
				return;
			}
			LinkHost factory = wb.getLinkHost();
			// The cast assumes that the workbook's link host is a LinkFactory. The link object
			// describes the target cell under the chosen command.
			LinkObject linkObj = ((LinkFactory) factory).obtainRangeLink((SourceLink) link, wb.getFilePath(),
					sheet.getSheetIndex(), sr, sc, er, ec, cmd);
			DocumentModel doc = wb.getDocument();
			if (doc != null) {
				// When the document already has this link for this target, nothing is pasted, so a
				// link is never entered twice.
				if (doc.getLinkManager().containsLink(link, linkObj)) {
					return;
				}
			}

			// The list gathers every change in the order applied below, so one undo step reverses
			// the whole paste.
			ChangeList list = new ChangeList();
			// Every exit after clearPending calls setValid, with false on refusal and true when both
			// checks pass.
			DoorManager.clearPending();
			// The checked rectangle spans the range's rows and columns; after the reduction above,
			// that is the single target cell.
			if (!DoorManager.clipDoorsInRect(bookcontext, wb.getFilePath(), sheet.getSheetIndex(), sr, sc,
					sr + range.getRowCount() - 1, sc + range.getColumnCount() - 1, false)) {
				MessageBox.show("w10013");
				DoorManager.setValid(false);
				return;
			}
			if (!DoorManager.clipWindowsInRect(bookcontext, wb.getFilePath(), sheet.getSheetIndex(), sr, sc,
					sr + range.getRowCount() - 1, sc + range.getColumnCount() - 1)) {
				MessageBox.show("w10203");
				DoorManager.setValid(false);
				return;
			} else
				DoorManager.setValid(true);

			// Order matters here: first the view, then the door border, then the removal of
			// overlapping area links, then the link itself, then the values.
			list.add(DoorManager.createViewFor(wb, 0));

			list.add(DoorLayoutUtil.collectDoorBorder(sheet, range));

			// Overlapping ranges of older area links are removed before the new range is opened or
			// appended, so the new range is not removed again as an overlap.
			list.add(removeOverlappedAreaLinks(sheet, link, sr, sc, er, ec));

			// A cache column of 0 opens the link as a new one. Any other value appends this range
			// to the existing link object.
			if (linkObj.getCacheColumn() == 0) {
				list.add(((LinkFactory) factory).openLink((SourceLink) link, (AreaLink) linkObj));
			} else {

				list.add(((LinkFactory) factory).appendRange((AreaLink) linkObj, sr, sc, er, ec));
			}
			// Command 0 writes the clip's text as the cell value. Command 1 pastes the clip
			// content through PasteHandler.
			if (cmd == 0) {
				Object obj = link.getSource();
				if (obj instanceof ClipItem) {
					ClipItem item = (ClipItem) obj;
					String content = PasteHandler.cleanClipText(item);
					try {

						// Only one trailing line break character is stripped; for example,
						// "12\r\n" becomes "12\r". Empty content makes charAt throw, and the catch
						// below then writes the empty text.
						if ((content.charAt(content.length() - 1) == '\r')
								|| (content.charAt(content.length() - 1) == '\n')) {
							content = content.substring(0, content.length() - 1);
						}
						// 能解析为数值时按数值写入，否则按文本写入
						Double.parseDouble(content);
						// The result of parseDouble is discarded; it serves only as a numeric
						// test. When the test passes, parseCellInput turns the text into the cell
						// value.
						Object valObj = PasteHandler.parseCellInput(content, sheet, sr, sc);
						list.add(sheet.setRangeValue(sr, sc, range.getRowCount(), range.getColumnCount(), valObj, 4));

					} catch (Exception e) {

						// Any failure, such as non-numeric or empty text, writes the text
						// unchanged.
						list.add(sheet.setRangeValue(sr, sc, range.getRowCount(), range.getColumnCount(), content, 4));
					}
					// The row height is fitted for the single target row, the range is
					// recalculated, and the sheet is flagged as changed before the borders are
					// refreshed.
					list.add(sheet.fitRows(sr, sr));
					RecalcEngine.recalcRange(wb, sheet, sr, sc, er, ec);
					sheet.setChangeFlag(16777216L);
					BorderCommand.refresh(bookcontext);
				}
			} else if (cmd == 1) {
				Object obj = link.getSource();
				if (obj instanceof ClipItem) {
					ClipItem item = (ClipItem) obj;
					Vector vec = new Vector(1);
					vec.add(range);
					// The paste result is built for the target sheet from the original selection
					// list and the clip.
					list.add(PasteHandler.buildPasteResult(wb, new int[] { sheet.getSheetIndex() }, sheet, selList, item));
				}
				BorderCommand.refresh(bookcontext);
			}
			list.end();
			// The ended list is posted as one undo step under undoName.
			EmbedSSUtil.postUndo(list, wb, undoName);
		} else {
			// Object links are refused during shared editing, with the same message used for the
			// multi-sheet case.
			if (wb.isSharedEditing()) {
				MessageBox.show("w10087");
				return;
			}
			DocumentModel doc = wb.getDocument();
			if (doc != null) {
				// The object link is pasted into the storage of the active sheet, with frame
				// passed for both frame arguments.
				doc.getObjectLinker().pasteObjectLink(wb.getActiveSheet().getStorage(), frame, frame, link, -1L,
						undoName);
			}
			BorderCommand.refresh(bookcontext);
		}

	}

	/**
	 * 删除已存在区域链接中与目标区域重叠的部分，并删除因此变空的区域链接。
	 * 
	 * param sheet
	 *            表格
	 * param link
	 *            链接
	 * param startRow
	 *            目标区域开始行号
	 * param startCol
	 *            目标区域开始列号
	 * param endRow
	 *            目标区域结束行号
	 * param endCol
	 *            目标区域结束列号
	 * return 动作
	 */
	private static Change removeOverlappedAreaLinks(SheetModel sheet, LinkBase link, int startRow, int startCol,
			int endRow, int endCol) {
		if (sheet == null)
			return null;
		CellData cellData = sheet.getStorage();
		// Each entry of storage row 79 may be an AreaLink. Entries of other kinds are skipped.
		int count = cellData.getRowSize(79);

		ChangeList ret = new ChangeList();

		CellRange range = new CellRange(startRow, startCol, endRow, endCol);
		Vector vec = new Vector();
		for (int i = 0; i < count; i++) {
			Object obj = cellData.getObject(79, i);
			if (obj instanceof AreaLink) {
				AreaLink alink = (AreaLink) obj;
				Vector linkRanges = alink.getRanges();
				if (linkRanges == null) {
					continue;
				}
				// The loop walks backward so that removing index j does not shift entries that
				// have not been visited yet.
				for (int j = linkRanges.size() - 1; j >= 0; j--) {
					if (range.overlaps((CellRange) linkRanges.get(j))) {
						// The removal changes the link's own range vector directly. The removed
						// ranges are kept in vec so that the undo command can restore them.
						CellRange delCellRange = (CellRange) linkRanges.remove(j);
						if (delCellRange != null) {
							vec.add(delCellRange);
						}
					}
				}
				if (vec.size() > 0) {
					CellRange[] ranges = new CellRange[vec.size()];
					vec.toArray(ranges);
					// ToggleRangeCommand records the removed ranges for storage index i, and its
					// last flag tells whether the link is now empty. Then vec is cleared for the
					// next link.
					ret.add(new ToggleRangeCommand(cellData, i, ranges, false, (linkRanges.size() == 0)));
					vec.clear();
				}
				// An emptied link that does not match the pasted source and type is deleted
				// outright. A matching link is kept even when empty. For example, a link holding
				// A1:B2 and D4 with target A1 loses A1:B2 but keeps D4, so it stays.
				if ((linkRanges.size() == 0) && !alink.matches((SourceLink) link, alink.getType())) {
					ret.add(((LinkFactory) sheet.getWorkbook().getLinkHost()).deleteRangeAction(alink));
				}
			}
		}
		ret.end();
		return ret;
	}

	/**
	 * 将剪贴板内容粘贴为超链接
	 * 
	 * param spsview
	 *            当前表格
	 * param markForHost
	 *            工作簿
	 */
	public static void pasteHyperlinkToSelection(SheetView spsview, Workbook markForHost) {
		// Pastes onto the active sheet's selected ranges.
		pasteHyperlinkToRanges(spsview, markForHost, markForHost.getActiveSheet(), markForHost.getSelectedRanges());
	}

	/**
	 * 将剪贴板内容粘贴为超链接
	 * 
	 * param spsview
	 *            当前表格
	 * param wb
	 *            工作簿
	 * param sheet
	 *            当前工作表
	 * param multiSelectRange
	 *            多重选中范围
	 */
	public static void pasteHyperlinkToRanges(SheetView spsview, Workbook wb, SheetModel sheet,
			Vector multiSelectRange) {
		if (sheet == null)
			return;
		ClipItem item = sheet.getDocument().getAppContext().getClipboard()
				.getClip(sheet.getDocument().getAppContext());
		// The clip is read from the sheet document's clipboard. A null clip makes pasteHyperlink
		// return at once.
		pasteHyperlinkFromClip(spsview, wb, sheet, multiSelectRange, item);
	}

	/**
	 * 粘贴为超链接
	 * 
	 * param spsview
	 *            当前表格
	 * param wb
	 *            工作簿
	 * param sheet
	 *            当前工作表
	 * param multiSelectRange
	 *            多重选中范围
	 * param clip
	 *            剪贴板内容
	 */
	public static void pasteHyperlinkFromClip(SheetView spsview, Workbook wb, SheetModel sheet,
			Vector multiSelectRange, ClipItem clip) {
		// Always passes true, so link marks are sent whenever the clip carries an Assistant.
		pasteHyperlink(spsview, wb, sheet, multiSelectRange, clip, true);
	}

	/**
	 * 粘贴为超链接
	 * 
	 * param spsview
	 *            当前表格
	 * param wb
	 *            工作簿
	 * param sheet
	 *            当前工作表
	 * param multiSelectRange
	 *            多重选中范围
	 * param clip
	 *            剪贴板内容
	 * param isLinkPaste
	 *            是否发送链接区域标记
	 */
	public static void pasteHyperlink(SheetView spsview, Workbook wb, SheetModel sheet, Vector multiSelectRange,
			ClipItem clip, boolean isLinkPaste) {
		// Nothing happens when the clip, the sheet or the selection is missing. More than one
		// selected range is refused with w10011.
		if (clip == null || sheet == null || multiSelectRange == null || multiSelectRange.size() < 1) {
			return;
		}
		if (multiSelectRange.size() > 1) {
			MessageBox.show("w10011");
			return;
		}
		DocumentModel doc = wb.getDocument();
		// Cell editing is stopped before any cell is read or written.
		doc.stopCellEditing();
		CellRange range = (CellRange) multiSelectRange.elementAt(0);
		int sr = range.getStartRow();
		int sc = range.getStartColumn();
		int er = range.getEndRow();
		int ec = range.getEndColumn();
		int rows = range.getRowCount();
		int cols = range.getColumnCount();
		AppContext bookcontext = sheet.getDocument().getAppContext();
		if (isLinkPaste) {
			Assistant assist = null;
			Object obj = clip.getAssistant();
			if (obj instanceof Assistant) {
				assist = (Assistant) obj;
				// The marks are sent under 'J' for the active sheet before any local change is
				// made.
				ShareMessages.sendLinkMarks(wb, String.valueOf('J'),
						wb.getActiveSheetIndex(), multiSelectRange, assist.getMarkData(), null);
			}
		}
		// Both sides of the condition need spsview to be non-null, so the outcome depends only on
		// the view having an editor. The editor then does the paste itself, and links are
		// refreshed.
		if ((bookcontext.getPreferences().isEnabled(65536)
				|| spsview != null) && spsview != null && spsview.getEditingHost().getEditor() != null) {
			DocumentView editor = (DocumentView) spsview.getEditingHost().getEditor();
			editor.getPasteSupport().pasteHyperlink(editor);
			BorderCommand.refreshLinks(bookcontext);
			return;
		}

		Change PasteChange = null;
		ChangeList ret = new ChangeList();
		LineBreakMark markForLink;

		// A clip from another book gets a new link object registered with the link host, plus a
		// fresh mark aimed at it with target kind 4 and its link id. A clip from this book reuses
		// the sheet's hyperlink mark.
		if (!LinkHelper.isSameBook(clip, wb.getFilePath())) {
			LinkProvider provider = null;
			if ((provider = LinkHelper.getProvider(clip.getSourceObjectType())) == null) {
				return;
			}
			LinkObject linkObj = provider.createLinkObject(wb.getDocument().getAppContext(), clip);
			if (linkObj == null) {
				return;
			}
			// A source path equal to this workbook's path is stored as empty.
			if (wb.getFilePath().equals(linkObj.getSourcePath()))
				linkObj.setSourcePath("");
			ret.add(wb.getLinkHost().addLinkObject(sheet.getStorage(), linkObj));
			markForLink = new LineBreakMark();
			markForLink.setSheet(sheet.getStorage());
			markForLink.setTarget(markForLink.currentIndex(), 4, "");
			markForLink.setLinkId(linkObj.getLinkId());
			markForLink.setText("粘贴为超链接");
			markForLink.setTooltip("粘贴为超链接");
		} else
			markForLink = LinkHelper.getHyperlink(sheet.getStorage());
		PasteChange = PasteHandler.buildPasteResult(wb, new int[] { sheet.getSheetIndex() }, sheet, multiSelectRange,
				clip);

		// A null paste result ends the method before anything is posted.
		if (PasteChange == null) {
			return;
		} else
			ret.add(PasteChange);

		ISolidObject[] sos = spsview == null ? null : spsview.getObjectView().getSelectedObjects();
		// Every selected shape gets the mark, except when the only selected shape is being edited.
		if (sos != null && !(sos.length == 1 && sos[0].isEditing())) {
			for (int m = 0; m < sos.length; ++m)
				sos[m].setHyperLinkByPointer(markForLink);
		}

		if (clip.getAssistant() instanceof Assistant) {
			Assistant assist = (Assistant) clip.getAssistant();
			SheetModel sourceSheet = assist.getSheet();
			int sourceRow = assist.getStartRow();
			int sourceColumn = assist.getStartColumn();
			// The filled block takes the larger of the source and target sizes. For example, a
			// 3-by-2 source pasted into a single cell covers 3 rows and 2 columns from sr, sc.
			int maxRows = Math.max(assist.getRowCount(), rows);
			int maxColumns = Math.max(assist.getColumnCount(), cols);
			String link = " ";
			// A source in another document is targeted by its address with kind 0. A source in
			// this document is targeted with kind 1 by sheet!cell text built from its top-left
			// cell only.
			if (sourceSheet.getDocument() != sheet.getDocument()) {
				link = assist.getAddress();

				markForLink.setTarget(markForLink.currentIndex(), 0, link);
				markForLink.setLinkId(0);

			} else {
				link = buildLinkText(sourceSheet, sourceRow, sourceColumn, 1, 1);
				markForLink.setTarget(markForLink.currentIndex(), 1, link);
				markForLink.setLinkId(0);
				markForLink.setSubIndex(0);
			}

			markForLink.setSheet(sheet.getStorage());
			markForLink.setBasePath(bookcontext.getSettings().getLinkBasePath());
			markForLink.setUnderline(true);
			markForLink.setVisited(false);
			markForLink.setTooltip("");
			// The returned index is what each cell of the block stores under attribute 32715.
			int linkIndex = sheet.addHyperlink(markForLink);
			for (int i = 0; i < maxRows; i++) {
				for (int j = 0; j < maxColumns; j++) {
					sheet.setCellAttribute(sr + i, sc + j, 32715, linkIndex);
					Object vobj = sheet.getCellValue(sr + i, sc + j);
					if (vobj instanceof FormulaCell) {
						// A formula cell in the block is replaced by ValueUtil's value for that
						// formula.
						sheet.setCellValue(sr + i, sc + j, ValueUtil.toCellValue((FormulaCell) vobj));
					}
				}
			}
			// The highlight command spans the whole filled block with mode 0.
			ret.add(CellFormatActions.buildHighlightCellCommand(sheet, sr, sc, sr
					+ maxRows - 1, sc + maxColumns - 1, true, 0));
			if (spsview != null) {
				Vector vec = new Vector();
				// The selection is widened to the filled block. The link update is still sent with
				// the original selection and the clip's CellBlock mark data.
				vec.add(new CellRange(sr, sc, sr + maxRows - 1, sc + maxColumns - 1));
				spsview.setSelection(vec);
				ShareMessages.sendLinkUpdate(wb, String.valueOf('J'),
						wb.getActiveSheetIndex(), multiSelectRange, ((CellBlock) clip
								.getAssistant()).getMarkData());
			}

		} else {
			// Without an Assistant, the hyperlink index is set on each cell of the selection with
			// mode 0, and the selection is highlighted with mode 5.
			int linkIndex = sheet.addHyperlink(markForLink);
			for (int i = sr; i <= er; i++) {
				for (int j = sc; j <= ec; j++) {
					sheet.setCellAttributeWithMode(i, j, 32715, linkIndex, 0);
				}
			}
			ret.add(CellFormatActions.buildHighlightCellCommand(sheet, sr, sc, er, ec, true, 5));

		}
		ret.end();
		// Posted as a single edit that names the source binder, with the active sheet index in
		// both sheet arrays.
		EmbedSSUtil.postEditWithExtra(wb.getDocument().getAppContext(), ret, "粘贴为超链接",
				clip.getSourceBinderName(), wb.getFilePath(),
				new int[] { wb.getActiveSheetIndex() }, new int[] { wb.getActiveSheetIndex() }, true, false, false);
		BorderCommand.refreshLinks(bookcontext);

	}

	/**
	 * Paste as picture: the image on the system clipboard is saved to a temporary PNG file and
	 * inserted as a picture at the active cell of the workbook's active sheet.
	 */
	public static void refreshLinksIn(MediaAttributes frame, Workbook wb, SheetModel sheet, Vector ranges) {
		try {
			java.awt.datatransfer.Clipboard clip = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
			if (!clip.isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.imageFlavor)) {
				return;
			}
			java.awt.Image image = (java.awt.Image) clip.getData(java.awt.datatransfer.DataFlavor.imageFlavor);
			// The clipboard image is drawn into a new ARGB buffer because ImageIO writes
			// RenderedImages and the clipboard hands back a plain Image.
			java.awt.image.BufferedImage buffered = new java.awt.image.BufferedImage(image.getWidth(null),
					image.getHeight(null), java.awt.image.BufferedImage.TYPE_INT_ARGB);
			buffered.getGraphics().drawImage(image, 0, 0, null);
			// The temporary file stays until the JVM exits, so the picture inserter can still read
			// it by path.
			java.io.File file = java.io.File.createTempFile("paste", ".png");
			file.deleteOnExit();
			javax.imageio.ImageIO.write(buffered, "png", file);
			app.conditional.PictureInserter.pastePicture(wb, file.getPath());
		} catch (java.awt.HeadlessException | java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException
				| IllegalStateException e) {
			// no clipboard image to paste
		}
	}

	/**
	 * 删除指定行范围内与之重叠的类型为 9 的单元格链接。
	 * 
	 * param from
	 *            开始行号
	 * param to
	 *            结束行号
	 * param sheet
	 *            当前表格
	 */
	public static void refreshRows(int from, int to, SheetModel sheet) {
		if (sheet == null)
			return;
		// Column indexes 0 to 16383 make the range span every column of the given rows.
		CellRange range = new CellRange(from, 0, to, 16383);
		Vector ranges = new Vector(1);
		ranges.add(range);
		removeLinksInRanges(ranges, sheet);
	}

	/**
	 * 删除与指定区域重叠的类型为 9 的单元格链接。
	 * 
	 * param cellRanges
	 *            目标区域
	 * param sheet
	 *            当前表格
	 */
	public static void removeLinksInRanges(Vector cellRanges, SheetModel sheet) {
		if (cellRanges == null || sheet == null) {
			return;
		}
		// The count is read once, before any link is removed.
		int count = sheet.getStorage().getRowSize(80);
		for (int i = 0; i < count; i++) {
			Object obj = sheet.getStorage().getObject(80, i);
			if (obj instanceof CellLink) {
				CellLink cLink = (CellLink) obj;
				if (cLink.getType() == 9) {
					int size = cellRanges.size();
					// A link that overlaps several of the ranges has removeLink called once for
					// each overlap.
					for (int j = 0; j < size; j++) {
						if((cLink.getRange() != null)&&(cLink.getRange().overlaps((CellRange) cellRanges.get(j))))
							sheet.getWorkbook().getDocument().getLinkManager().removeLink(cLink);
					}
				}
			}
		}

	}

	/**
	 * 删除指定列内与之重叠的类型为 9 的单元格链接。
	 * 
	 * param from
	 *            列号
	 * param sheet
	 *            当前表格
	 */
	public static void removeLinksInColumn(int from, SheetModel sheet) {
		if (sheet == null)
			return;
		// Row indexes 0 to 1048575 make the range span every row of the one column.
		CellRange range = new CellRange(0, from, 1048575, from);
		Vector ranges = new Vector();
		ranges.add(range);
		removeLinksInColumnRanges(ranges, sheet);

	}

	/**
	 * 删除与指定区域重叠的类型为 9 的单元格链接。
	 * 
	 * param cellRanges
	 *            目标区域
	 * param sheet
	 *            当前表格
	 */
	public static void removeLinksInColumnRanges(Vector cellRanges, SheetModel sheet) {
		// The column variant uses the same overlap removal as rows.
		removeLinksInRanges(cellRanges, sheet);

	}

	/**
	 * 指定单元格是否有区域链接，若有则记录该链接及其区域序号
	 * 
	 * param sheet
	 *            当前表格
	 * param row
	 *            行号
	 * param column
	 *            列号
	 * return 是否有链接
	 */
	public static boolean hasAreaLinkAt(SheetModel sheet, int row, int column) {
		if (sheet == null)
			return false;
		CellData cellData = sheet.getStorage();

		int count = cellData.getRowSize(79);

		CellRange thisCells = new CellRange(row, column, row, column);

		for (int i = 0; i < count; i++) {
			Object obj = cellData.getObject(79, i);

			if (obj instanceof AreaLink) {
				AreaLink alink = (AreaLink) obj;
				Vector linkRanges = alink.getRanges();

				if (linkRanges == null) {
					continue;
				}
				for (int j = 0; j < linkRanges.size(); j++) {
					if (((CellRange) linkRanges.get(j)).overlaps(thisCells)) {
						// The first area link covering the cell is stored in LinkHelper as the
						// current link, together with the index of the covering range, for later
						// callers to read. When the method returns false, the current link set
						// earlier is left as it was.
						LinkHelper.setCurrentLink(alink);
						LinkHelper.setCurrentIndex(j);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 刷新各工作表指定区域内的单元格链接
	 * 
	 * param sheetList
	 *            工作表列表
	 * param rangesList
	 *            区域列表
	 */
	public static void refreshLinks(ArrayList sheetList, ArrayList rangesList) {
		if (sheetList == null || sheetList.size() <= 0 || rangesList == null || rangesList.size() <= 0) {
			return;
		}
		// Every range is applied to every sheet. List entries that are not SheetModel or CellRange
		// objects are skipped.
		for (int i = 0; i < sheetList.size(); i++) {
			if (sheetList.get(i) instanceof SheetModel) {
				SheetModel sheet = (SheetModel) sheetList.get(i);
				for (int j = 0; j < rangesList.size(); j++) {
					if (rangesList.get(j) instanceof CellRange) {
						CellRange range = (CellRange) rangesList.get(j);
						refreshLinksInRange(range.getStartRow(), range.getStartColumn(), range.getRowCount(),
								range.getColumnCount(), sheet);
					}
				}
			}
		}

	}

	/** The name other callers use for {@link #refreshLinksInRange}. */
	public static void updateLinks(int sr, int sc, int rows, int columns, SheetModel sheet) {
		refreshLinksInRange(sr, sc, rows, columns, sheet);
	}

	/** The active sheet of the context's workbook, or null. */
	private static SheetModel activeSheet(AppContext context) {
		// Any missing step from context to workbook yields null.
		if (context == null || context.getBinder() == null || context.getBinder().getModel() == null
				|| context.getBinder().getModel().getWorkbook() == null) {
			return null;
		}
		return context.getBinder().getModel().getWorkbook().getActiveSheet();
	}

	/** Updates every cell link of the active sheet from its source (Edit links: update). */
	public static void updateLinks(AppContext context) {
		SheetModel sheet = activeSheet(context);
		if (sheet == null) {
			return;
		}
		CellData cellData = sheet.getStorage();
		int count = cellData.getRowSize(80);
		// The anchor links of each cell link are refreshed from the link cache row that the link
		// names.
		for (int i = 0; i < count; i++) {
			Object obj = cellData.getObject(80, i);
			if (obj instanceof CellLink) {
				refreshAnchorLinks((CellLink) obj, sheet);
			}
		}
		// The cells that paste link wrote take their sources' values again.
		for (int[] at : linkCells(sheet, null)) {
			// The cast holds because linkCells returns only cells whose value is a Formula.
			app.formula.FormulaCalculator.recalc((app.model.sheet.Formula) sheet.getCellValue(at[0], at[1]), sheet, at[0], at[1]);
		}
		if (context.getMainView() != null) {
			context.getMainView().repaint();
		}
	}

	/** A formula as paste link writes it: one reference to a cell, of this sheet, another sheet or another book. */
	private static final java.util.regex.Pattern LINK_FORMULA = java.util.regex.Pattern
			.compile("=?('[^']*'!|[^!=()'\"]+!)?\\$?[A-Za-z]{1,3}\\$?[0-9]+");

	/** The cells ({row, column}) of the sheet holding link formulas, within ranges (all the sheet for null or none). */
	private static java.util.List<int[]> linkCells(SheetModel sheet, Vector ranges) {
		java.util.List<int[]> found = new java.util.ArrayList<int[]>();
		int rows = sheet.getRowCount();
		int cols = sheet.getColumnCount();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Cells outside the ranges are never read. With no ranges, every cell within the
				// sheet's row and column counts is examined.
				boolean inside = ranges == null || ranges.isEmpty();
				for (int j = 0; !inside && j < ranges.size(); j++) {
					inside = ((CellRange) ranges.get(j)).contains(r, c);
				}
				Object v = inside ? sheet.getCellValue(r, c) : null;
				if (v instanceof app.model.sheet.Formula) {
					String text = ((app.model.sheet.Formula) v).currentText(sheet, r, c);
					// The formula text is trimmed before the whole-string match.
					if (text != null && LINK_FORMULA.matcher(text.trim()).matches()) {
						found.add(new int[] { r, c });
					}
				}
			}
		}
		return found;
	}

	/**
	 * Breaks the cell links of the active sheet that overlap its selection, or all of them when
	 * nothing is selected: the cells keep the values they show (Edit links: break).
	 */
	public static void breakLinks(AppContext context) {
		SheetModel sheet = activeSheet(context);
		if (sheet == null) {
			return;
		}
		Vector ranges = sheet.getSelectedRanges();
		CellData cellData = sheet.getStorage();
		Vector links = new Vector();
		int count = cellData.getRowSize(80);
		// Links are gathered first and removed after the scan, so removal cannot disturb the
		// storage indexes being walked.
		for (int i = 0; i < count; i++) {
			Object obj = cellData.getObject(80, i);
			if (obj instanceof CellLink) {
				CellLink link = (CellLink) obj;
				// With no selection, every cell link counts as hit.
				boolean hit = ranges == null || ranges.isEmpty();
				for (int j = 0; !hit && j < ranges.size(); j++) {
					hit = link.getRange() != null && link.getRange().overlaps((CellRange) ranges.get(j));
				}
				if (hit) {
					links.add(link);
				}
			}
		}
		for (int i = 0; i < links.size(); i++) {
			sheet.getWorkbook().getDocument().getLinkManager().removeLink((CellLink) links.get(i));
		}
		// The cells that paste link wrote keep the values they show, as plain values.
		for (int[] at : linkCells(sheet, ranges)) {
			// Each link formula in the same selection is replaced by its current value.
			sheet.setCellValue(at[0], at[1], ((app.model.sheet.Formula) sheet.getCellValue(at[0], at[1])).getValue());
		}
		if (context.getMainView() != null) {
			context.getMainView().repaint();
		}
	}

	/**
	 * 刷新指定区域内的单元格链接：与区域重叠且类型不为 9 的链接被删除，其余链接刷新锚点链接。
	 * 
	 * param sr
	 *            开始行
	 * param sc
	 *            开始列
	 * param rows
	 *            行数
	 * param columns
	 *            列数
	 * param sheet
	 *            当前表格
	 */
	public static void refreshLinksInRange(int sr, int sc, int rows, int columns, SheetModel sheet) {
		if (sheet == null)
			return;
		CellData cellData = sheet.getStorage();
		if (cellData == null)
			return;
		int count = cellData.getRowSize(80);

		// The range ends at start plus count minus one; for example, sr 2, sc 1, rows 3 and
		// columns 2 give rows 2 to 4 and columns 1 to 2.
		CellRange range = new CellRange(sr, sc, (sr + rows - 1), (sc + columns - 1));

		for (int i = 0; i < count; i++) {
			Object obj = cellData.getObject(80, i);
			if (obj instanceof CellLink) {
				CellLink cellLink = (CellLink) obj;
				if (cellLink.getRange() != null && cellLink.getRange().overlaps(range)) {
					// Overlapping links of any type other than 9 are removed. Overlapping type 9
					// links get their anchors refreshed only when a main view exists, whereas
					// non-overlapping links are refreshed either way.
					if (cellLink.getType() != 9) {
						sheet.getWorkbook().getDocument().getLinkManager().removeLink(cellLink);
					} else {
						if (sheet.getDocument().getAppContext().getMainView() != null) {
							sheet.getDocument().getAppContext().getMainView().repaint();
							refreshAnchorLinks(cellLink,sheet);
						}
					}
				}
				else{
					if (sheet.getDocument().getAppContext().getMainView() != null) {
						sheet.getDocument().getAppContext().getMainView().repaint();
					}
					refreshAnchorLinks(cellLink,sheet);
				}
			}
		}
	}

	/**
	 * 刷新指定区域内的单元格链接，并按需还原被该区域覆盖的单元格链接
	 * 
	 * param wb
	 *            工作簿
	 * param sheet
	 *            当前工作表
	 * param sr
	 *            开始行
	 * param sc
	 *            开始列
	 * param rows
	 *            行数
	 * param columns
	 *            列数
	 * param addLink
	 *            是否还原覆盖范围的链接
	 */
	public static void refreshAndRestoreLinks(Workbook wb, SheetModel sheet, int sr, int sc, int rows, int columns,
			boolean addLink) {
		// The refresh runs first, so restoring acts on the storage as the refresh left it.
		refreshLinksInRange(sr, sc, rows, columns, sheet);
		if (addLink) {
			CellData cellData = sheet.getStorage();
			int count = cellData.getRowSize(80);
			for (int i = 0; i < count; i++) {
				Object obj = cellData.getObject(80, i);
				if (obj instanceof CellLink) {
					CellLink lnk=(CellLink) obj;
					// isInside takes column, row, column count and row count, in that order.
					if (lnk.isInside(sc, sr, columns, rows))
						((LinkFactory) wb.getLinkHost()).restoreCellLink(lnk);
				}
			}
		}
	}

	/**
	 * 缓存包含指定单元格且类型不为 9 的单元格链接
	 * 
	 * param cellData
	 *            表格数据
	 * param row
	 *            行号
	 * param col
	 *            列号
	 */
	public static void cacheLinksAt(CellData cellData, int row, int col) {
		if (linkCache == null) {
			linkCache = new Vector();
		}
		int count = cellData.getRowSize(80);
		for (int i = 0; i < count; i++) {
			// Raw objects are read. A link already cached is not added again.
			Object obj = cellData.getRawObject(80, i);
			if ((obj instanceof CellLink) && (!linkCache.contains(obj))) {
				if ((((CellLink) obj).getType() != 9)
						&& (((CellLink) obj).getRange().contains(row, col))) {
					((CellLink) obj).setIndex(i);
					linkCache.add((CellLink) obj);
				}
			}
		}
	}

	/**
	 * 重绘指定窗口
	 * 
	 * param bk
	 *            窗口
	 */
	public static void repaintLater(AppContext bk) {
		// The repaint runs later on the Swing event thread, after the current event finishes.
		SwingUtilities.invokeLater(new RepaintTask(bk));
	}

	/**
	 * 刷新指定各行的单元格链接
	 * 
	 * param rows
	 *            行号列表
	 * param sheet
	 *            当前表格
	 */
	public static void refreshLinksInRows(int[] rows, SheetModel sheet) {
		if (sheet == null || rows == null)
			return;
		for (int i = 0; i < rows.length; i++) {
			// Each row is refreshed as a one-row range whose width is the sheet's size for that
			// row.
			refreshLinksInRange(rows[i], 0, 1, sheet.getRowSize(rows[i]), sheet);
		}
	}

	/**
	 * 刷新指定各行的单元格链接
	 * 
	 * param rowList
	 *            行号列表
	 * @param sheet
	 *            当前表格
	 */
	public static void refreshLinksInRowList(ArrayList rowList, SheetModel sheet) {
		if (sheet != null && rowList != null && rowList.size() > 0) {
			for (int i = 0; i < rowList.size(); i++) {
				int row = (Integer) rowList.get(i);
				refreshLinksInRange(row, 0, 1, sheet.getRowSize(row), sheet);
			}
		}

	}

	/**
	 * 根据提供的参数生成指向源区域的链接文本，格式为“表名!区域”。
	 * 
	 * param cellData
	 *            源表格
	 * param row
	 *            开始行
	 * param column
	 *            开始列
	 * param rows
	 *            行数
	 * param columns
	 *            列数
	 * return 生成的链接文本
	 */
	public static String buildLinkText(SheetModel cellData, int row, int column, int rows, int columns) {
		String book = " ";
		if (cellData != null)
			book = FormulaWriter.quoteSingle(cellData.getName());
		if (book != null)
			book = book.concat("!").concat(ValueUtil.formatRange(column, row, columns, rows));
		return book;
	}

	/**
	 * 打开包含指定单元格的区域链接
	 * 
	 * param source
	 *            当前表格
	 * param row
	 *            行号
	 * param column
	 *            列号
	 */
	public static void openAreaLinkAt(CellData source, int row, int column) {
		if (source == null)
			return;

		// The scan uses the storage returned by the given CellData, not the given object itself.
		CellData cells = source.getStorage();
		CellRange range = new CellRange(row, column, row, column);

		int count = cells.getRowSize(79);

		for (int i = 0; i < count; i++) {

			Object obj = cells.getObject(79, i);
			if (obj instanceof AreaLink) {
				AreaLink link = (AreaLink) obj;
				Vector ranges = link.getRanges();
				if (ranges == null) {
					continue;
				}

				int size = ranges.size();
				for (int j = 0; j < size; j++) {
					CellRange range1 = (CellRange) ranges.get(j);
					if (range1.overlaps(range)) {
						// Only the first area link covering the cell is opened, and the scan then
						// stops.
						cells.getDocument().getLinkManager().openLink(link, true);
						return;
					}
				}
			}
		}
	}

	/**
	 * 依次交给各区域链接处理指定单元格，直到某个链接处理成功
	 * 
	 * param cellData
	 *            表格
	 * param row
	 *            行号
	 * param column
	 *            列号
	 */
	public static void checkLinkAt(SheetModel cellData, int row, int column) {
		if (cellData == null)
			return;
		CellData cells = cellData.getStorage();
		CellRange range = new CellRange(row, column, row, column);
		int count = cells.getRowSize(79);
		for (int i = 0; i < count; i++) {
			Object obj = cells.getObject(79, i);
			if (obj instanceof AreaLink) {
				AreaLink linkObj = (AreaLink) obj;
				// The scan stops at the first area link whose disconnectMatching accepts the cell.
				if (linkObj.disconnectMatching(range))
					return;
			}
		}
	}

	/**
	 * 删除与指定区域重叠的类型为 9 的单元格链接
	 * 
	 * param sheet
	 *            当前表格
	 * param sr
	 *            开始行
	 * param sc
	 *            开始列
	 * param er
	 *            结束行
	 * param ec
	 *            结束列
	 */
	public static void removeVelriNexInRange(SheetModel sheet, int sr, int sc, int er, int ec) {
		if (sheet == null)
			return;
		CellData cellData = sheet.getStorage();
		int count = cellData.getRowSize(80);

		CellRange range = new CellRange(sr, sc, er, ec);
		for (int i = 0; i < count; i++) {
			Object obj = cellData.getObject(80, i);
			if (obj instanceof CellLink) {
				CellLink linkObj = (CellLink) obj;
				// Unlike refreshLinksInRange, only type 9 links are considered here.
				if (linkObj.getType() != 9) {
					continue;
				}
				if ((linkObj.getRange() != null) && linkObj.getRange().overlaps(range)) {
					sheet.getWorkbook().getDocument().getLinkManager().removeLink(linkObj);
				}
			}
		}
	}

	/**
	 * 调整协助对象范围内的区域，链接。
	 * 
	 * param as
	 *            原协助对象
	 * param newAs
	 *            新协助对象
	 * 
	 * return 动作
	 */
	public static Change moveAssistantLinks(Assistant as, Assistant newAs) {

		CellData cells = as.getSheet().getStorage();
		CellData newCells = newAs.getSheet().getStorage();

		// Documents are compared by hash code. Blocks in different documents produce no change and
		// a null result.
		if (newCells.getDocument().hashCode() != cells.getDocument().hashCode())
			return null;

		int hostId = as.getHostId();
		int newHostId = newAs.getHostId();
		ChangeList ret = new ChangeList();
		CellData cache = cells.getDocument().getCacheSheet(CacheKeys.LINK_CACHE);

		int startRow = as.getStartRow();
		int startCol = as.getStartColumn();
		// The block's end row is the start row plus its span minus one, and likewise for columns.
		// For example, row 5 with rowSpan 3 covers rows 5 to 7.
		int endRow = startRow + ((CellBlock) as).rowSpan - 1;
		int endCol = startCol + ((CellBlock) as).columnSpan - 1;
		// Offsets are the new start minus the old start; for example, a block moved from row 5 to
		// row 9 gives a row offset of +4.
		int rowOffset = newAs.getStartRow() - startRow;
		int colOffset = newAs.getStartColumn() - startCol;
		int num = cells.getRowSize(80);
		for (int i = 0; i < num; i++) {
			Object obj = cells.getObject(80, i);
			if (obj instanceof CellLink) {
				CellLink link = (CellLink) obj;
				CellRange linkRange = link.getRange();
				int sr = linkRange.getStartRow();
				int sc = linkRange.getStartColumn();
				int er = linkRange.getEndRow();
				int ec = linkRange.getEndColumn();
				boolean mustDelete = false;
				boolean mustModify = false;
				// A link lying wholly inside the block moves with it by both offsets.
				if (sr >= startRow && er <= endRow && sc >= startCol && ec <= endCol) {
					sr += rowOffset;
					sc += colOffset;
					er += rowOffset;
					ec += colOffset;
					mustModify = true;
				} else if ((startCol <= sc && endCol >= ec)) {
					if (endRow >= er && startRow >= sr && startRow <= er) {
						if (colOffset == 0 && er + rowOffset >= sr
								&& (rowOffset >= 0 || Math.abs(rowOffset) <= er
										- startRow + 1)) {

							if (er + rowOffset >= sr) {
								er += rowOffset;
								mustModify = true;
							}
						} else {
							mustDelete = true;
						}
					} else if (startRow <= sr && endRow >= sr && endRow < er) {
						if (colOffset == 0 && sr + rowOffset <= er
								&& (rowOffset <= 0 || Math.abs(rowOffset) <= endRow - sr + 1)) {
							if (sr + rowOffset <= er) {
								sr += rowOffset;
								mustModify = true;
							}
						} else {
							mustDelete = true;
						}
					}
				} else if (startRow <= sr && endRow >= er) {
					if (endCol >= ec && startCol >= sc && startCol <= ec) {
						if (rowOffset == 0 && ec + colOffset >= sc
								&& (colOffset >= 0 || Math.abs(colOffset) <= ec
										- startCol + 1)) {
							if (ec + colOffset >= sc) {
								ec += colOffset;
								mustModify = true;
							}
						} else {
							mustDelete = true;
						}
					} else if (startCol <= sc && endCol >= sc && endCol < ec) {
						if (rowOffset == 0 && sc + colOffset <= ec
								&& (colOffset <= 0 || Math.abs(colOffset) <= endCol - sc + 1)) {
							if (sc + colOffset <= ec) {
								sc += colOffset;
								mustModify = true;
							}
						} else {
							mustDelete = true;
						}
					}
				}
				if (mustDelete) {
					// A deleted link gets the range -1,-1,-1,-1. Its old range is kept in the undo
					// record before it is removed through the cache document's link manager.
					CellRange delRange = new CellRange(-1, -1, -1, -1);
					link.setRange(delRange);
					ret.add(new UndoRecord(cells.getDocument().getAppContext(), link, linkRange,
							delRange, hostId, newHostId, as.getAddress(), newAs.getAddress()));
					cache.getDocument().getLinkManager().removeLink(link);
				} else if (mustModify) {
					CellRange newRange = new CellRange(sr, sc, er, ec);
					link.setRange(newRange);
					ret.add(new UndoRecord(cells.getDocument().getAppContext(), link, linkRange,
							newRange, hostId, newHostId, as.getAddress(), newAs.getAddress()));
					// When the block changes host, the link leaves slot i of the old storage and
					// is added to the new storage. Its cached RangeLink is updated with the new
					// host and link id, and a clone of the old entry is kept for undo.
					if (hostId != newHostId) {

						link.setHostId(newHostId);
						cells.setObject(80, i, null);

						ret.add(new LinkChange(cells, false,
								80, i, link, null));
						ret.add(newAs.getWorkbook().getLinkHost().addCellLink(newCells, link));

						if (cache.getCachedObject(link.getCacheRow(), link.getCacheColumn()) instanceof RangeLink) {
							RangeLink range = cache.getCachedObject(link.getCacheRow(),
									link.getCacheColumn());
							RangeLink oldValue = (RangeLink) range.clone();
							range.setHostId(newHostId);

							range.setLinkId(link.getLinkId());
							ret.add(new LinkChange(cache, true, link.getCacheRow(), link.getCacheColumn(), oldValue,
									range));
						}
					}

					// A modified type 9 link is then removed from the link manager as well.
					if (link.getType() == 9) {
						cache.getDocument().getLinkManager().removeLink(link);
					}
				}
			}
		}

		num = cells.getRowSize(79);
		for (int i = 0; i < num; i++) {
			Object obj = cells.getObject(79, i);
			if (obj instanceof AreaLink) {
				AreaLink link = (AreaLink) obj;
				Vector areas = link.getRanges();
				if (areas == null) {
					continue;
				}
				// Area links are moved only when they hold one range, or when the host stays the
				// same. A host change therefore reaches the move below at most once per link.
				if ((areas.size() == 1) || (hostId == newHostId)) {
					boolean modifyLink = false;
					Vector val = new Vector(areas.size());
					for (int j = 0; j < areas.size(); j++) {
						CellRange range = (CellRange) areas.get(j);
						int sr = range.getStartRow();
						int sc = range.getStartColumn();
						int er = range.getEndRow();
						int ec = range.getEndColumn();
						// Ranges inside the block are shifted by the offsets. All other ranges are
						// copied unchanged, so val keeps the original order.
						if (sr >= startRow && er <= endRow && sc >= startCol && ec <= endCol) {
							modifyLink = true;
							CellRange newRange = new CellRange(sr + rowOffset,
									sc + colOffset, er + rowOffset, ec + colOffset);
							val.add(newRange);
							link.setRanges(val);

							if (hostId != newHostId) {

								link.setHostId(newHostId);

								cells.setObject(79, i, null);

								ret.add(new LinkChange(cells, false,
										79, i, link, null));

								ret.add(newAs.getWorkbook().getLinkHost().addLinkObject(newCells, link));

								if (cache.getCachedObject(link.getCacheRow(), link.getCacheColumn()) instanceof RangeLink) {
									RangeLink rangeLink = cache.getCachedObject(link.getCacheRow(),
											link.getCacheColumn());
									RangeLink oldValue = (RangeLink) rangeLink.clone();
									// Here the cached RangeLink takes the sheet index of the new
									// storage's parent as its host.
									rangeLink.setHostId(newCells.getParent().getSheetIndex());
									rangeLink.setLinkId(link.getLinkId());
									ret.add(new LinkChange(cache, true, link.getCacheRow(), link.getCacheColumn(),
											oldValue, rangeLink));
								}
							}
						} else {
							val.add(range);
						}
					}
					if (modifyLink) {
						// The undo record holds the original range vector and the rebuilt one.
						ret.add(new UndoRecord(link, areas, val));
					}
				}
			}
		}
		ret.end();
		return ret;
	}

	/**
	 * 刷新链接缓存中该链接所在行的锚点链接
	 * 
	 * param link
	 *            链接
	 * param sheet
	 *            当前表格
	 */
	private static void refreshAnchorLinks(LinkBase link,SheetModel sheet) {
		LinkManager linkLight = sheet.getWorkbook().getDocument().getLinkManager();
		CellData cache = linkLight.getCache();
		// Anchor links are read from the link's cache row starting at column 2; columns 0 and 1
		// are skipped.
		int from = link.getCacheRow();
		int num = cache.getRowSize(from);
		for (int i = 2; i < num; i++) {
			LinkObject link1 = linkLight.getLink(from, i);
			if (link1 instanceof AnchorLink) {
				((AnchorLink) link1).refresh();
			}
		}
	}

	/**
	 * 将绘图对象上的剪贴链接替换为指向指定单元格的单元格链接
	 * 
	 * param cellData1
	 *            单元格链接所在表格
	 * param cellData2
	 *            绘图对象所在表格
	 * param shapes
	 *            绘图对象数组
	 * param row
	 *            行号
	 * param column
	 *            列号
	 * return 包含相应动作的changeList
	 */
	public static Change relinkSolidObjects(CellData cellData1, CellData cellData2, ISolidObject[] shapes, int row,
			int column) {
		// Both sheets must belong to the same document, compared by hash code; otherwise the
		// result is null.
		if (cellData1 == null || cellData2 == null || (cellData1.getDocument().hashCode() != cellData2.getDocument()
				.hashCode())) {
			return null;
		}

		if (shapes == null || shapes.length < 1)
			return null;
		ChangeList list = new ChangeList();
		// One type 9 CellLink for the single cell row, column of cellData1 is shared by every
		// converted shape.
		CellLink newLink = new CellLink(cellData1.getDocument().getAppContext(), cellData1
				.getDocument().getName(), cellData1.getParent().getSheetIndex(), row, column, row, column);
		CellData objectCache = cellData2.getDocument().getCacheSheet(CacheKeys.LINK_CACHE);
		newLink.setType(9);
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i] == null) {
				continue;
			}
			// Only shapes whose link row is 80 are converted. A slot that does not hold a ClipLink
			// has its shape's link row reset to -1.
			if (shapes[i].getLinkRow() == 80) {
				int repo = shapes[i].getLinkRow();
				int kip = shapes[i].getLinkCol();

				Object firstValue = cellData2.getObject(repo, kip);
				if (!(firstValue instanceof ClipLink)) {
					shapes[i].setLinkRow(-1);
				} else {
					ClipLink clipLink = (ClipLink) firstValue;
					newLink.setCacheRow(clipLink.getCacheRow());
					LinkObject[] links = cellData2.getDocument().getLinkManager()
							.getDependentLinks(clipLink);
					// 同一表格
					if (cellData1.getSheetIndex() == (cellData2.getSheetIndex())) {

						cellData2.setObject(repo, kip, newLink);

						list.add(new LinkChange(cellData2, false, repo, kip,
								clipLink, newLink));
					} else {
						cellData2.setObject(repo, kip, null);

						list.add(new LinkChange(cellData2, false, repo, kip,
								clipLink, null));

						list.add(cellData1
								.getDocument()
								.getWorkbook()
								.getLinkHost()
								.addCellLink(cellData1,
										newLink));

						RangeLink oldRange = objectCache
								.getCachedObject(clipLink.getCacheRow(), clipLink.getCacheColumn());
						objectCache.putCachedObject(clipLink.getCacheRow(), clipLink.getCacheColumn(), null);

						objectCache.putCachedObject(clipLink.getCacheRow(), clipLink.getCacheColumn(),
								newLink.toRangeLink());

						list.add(new LinkChange(objectCache, true, clipLink
								.getCacheRow(), clipLink.getCacheColumn(), oldRange,
								objectCache.getCachedObject(clipLink.getCacheRow(),
										clipLink.getCacheColumn())));
					}
					// Row links that depend on the clip link are moved over to the new cell link.
					if ((links != null) && (links.length > 0)) {
						for (int j = 0; j < links.length; j++) {
							if (links[j] instanceof RowLink) {
								list.add(convertRowLinkObjects((RowLink) links[j], newLink));
							}
						}
					}
					list.end();
				}
			}
		}
		return list;
	}

	/**
	 * 将行链接关联的绘图对象改为使用指定单元格链接的内容
	 * 
	 * param rowLink
	 *            行链接
	 * param rangeLink
	 *            单元格链接
	 */
	public static ChangeList convertRowLinkObjects(RowLink rowLink, LinkBase rangeLink) {
		Vector convertList = rowLink.getObjectIndexes();
		// Only a mode 0 link with a non-empty list of object indexes is converted; otherwise the
		// result is null.
		if (rangeLink.getMode() != 0 || convertList == null || convertList.size() < 1)
			return null;
		AppContext bookcontext = rowLink.getAppContext();
		CellRange cellRange = ((CellLink) rangeLink).getRange();
		// The content object is created with the link's book index, sheet index and range corners,
		// and then tied to the source link.
		ChartCellContent hook = (ChartCellContent)ClassLoaderUtil.newInstance("b.a2.j.m.l", bookcontext, rangeLink
				.getBookIndex(), rangeLink.getSheetIndex(), cellRange.getStartRow(), cellRange.getStartColumn(),
				cellRange.getEndRow(), cellRange.getEndColumn());
		hook.setSourceLink(rangeLink);
		rowLink.setSourcePath(rangeLink.getSourcePath());
		ChangeList ret = new ChangeList();
		for (int i = 0; i < convertList.size(); i++) {

			ISolidObject shape = LinkHelper.findSolidObject(rowLink.getBookKey(), rowLink.getSheetIndex(),
					(Integer) convertList.get(i), bookcontext);
			if (shape != null) {
				// Each change records the shape's old data, the new content, its old object type
				// becoming 9, and row 79 on both sides, plus whether the shape had link data.
				ret.add(new LinkChange(shape, shape.getDataByPointer(), hook, shape
						.getObjectType(), 9,
						79,
						79,
						shape.getLinkData() == null ? false : true));
				
				rowLink.setType(9);
				shape.setObjectType(9);
				
				// When the row link has no owner index, the content goes into row 48 of the
				// shape's cell object sheet at its data pointer, but only when that pointer is not
				// negative. Otherwise the content becomes the shape's link data.
				if (rowLink.getOwnerIndex() == -1) {
					if (shape.getDataPointer() > -1) {
						
						shape.getCellObjectSheet().setObject(48, shape.getDataPointer(), hook);
					}
				} else {
					
					shape.setLinkData((SolidContentInterface) hook);
				}

			}
		}
		ret.end();
		return ret;
	}

}
