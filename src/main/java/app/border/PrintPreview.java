/*
 * Builds, refreshes and tears down a spreadsheet print preview in which each sheet of the workbook
 * is mirrored by one node of a text document taken from ViewManager's document registry.
 * buildPrintPreview clears that document and can clamp sheet margins, saving the originals on the
 * PrintSet. It then writes each sheet's page setup into its node, lays out pages through
 * CellLayout and wraps the document in a DocumentView kept in a static field. The static index
 * array, filled by canPreviewSelection, is handed to every CellLayout built here. previewView and
 * window stay alive until setPrintPreviewActive(app, false) restores margins and disposes them,
 * and the row helpers keep the node list in step with sheet inserts, deletes, copies and moves.
 */
package app.border;

import app.ss.util.EmbedSSUtil;
import app.ss.util.ObjectFactory;
import app.dialog.zoom.ZoomSettings;
import app.model.tree.node.NodeRef;
import app.core.text.model.TextDocument;
import app.model.doc.view.PreviewLayout;
import app.model.doc.view.PreviewPane;
import app.model.sheet.PageEntry;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.sheet.ZoomController;
import app.page.core.LayoutElement;
import app.page.core.LayoutNode;
import app.common.layout.LayoutUtil;
import app.page.core.SheetPreviewLayout;
import app.page.text.LayoutDocument;
import app.cell.comment.CellCommentMediator;
import app.cell.comment.DocFlags;
import app.print.layout.CellLayout;
import app.print.layout.TableRangeUtil;
import app.sheet.paint.CellPainter;
import app.input.SheetView;
import app.text.model.ContentModel;
import app.common.data.ReferenceParser;
import app.text.view.DocumentView;
import app.text.view.ViewManager;

import emo.doors.CellData;
import emo.doors.DocumentModel;
import emo.file.print.PrintJob;
import emo.file.print.PrintSet;
import emo.file.print.PrintUtil;
import emo.net.onlinediscussion.RecsWindow;
import emo.system.AppContext;
import emo.system.DocumentEvent;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.Vector;

public class PrintPreview {

	/**
	 * The one live preview view, created by buildPrintPreview and disposed and cleared by
	 * setPrintPreviewActive(app, false).
	 */
	private static DocumentView previewView;

	/**
	 * A zero-size AWT window that hosts the preview view when the application is not headless; it
	 * is disposed together with the view.
	 */
	static Window window;

	/**
	 * Sheet indexes chosen by canPreviewSelection and passed to each CellLayout built here;
	 * resetPreviewState and exitPrintPreview set it back to null.
	 */
	private static int[] index;

	/**
	 * Same as buildPrintPreview with the flag on, so the view's print context is always
	 * initialized with the given job and settings.
	 */
	public static DocumentView createPrintPreview(PrintJob pageJob,
												  PrintSet printSet) {
		return buildPrintPreview(pageJob, printSet, true);
	}

	/**
	 * The document history is suspended while the rows are rebuilt and resumed in the finally
	 * block even if a step throws. Activation and the optional print context initialization happen
	 * only after that, so they run with history active again.
	 */
	public static DocumentView buildPrintPreview(PrintJob pageJob,
												 PrintSet printSet, boolean flag) {
		AppContext app = pageJob.getApp();
		DocumentModel model = app.getDocuments().getActive();
		CellData data = model.getData(22);
		data.setTitle("(\u9884\u89c8)");
		data.setStatus(1);

		// Any auto-shape or chart editing in the active sheet view is ended before the preview
		// document is rebuilt.
		SheetView sheetView = app.getActiveView();
		if (sheetView != null) {
			CellCommentMediator acc = sheetView.getObjectMediator();
			if (acc != null && acc.isHasAutoShape()) {
				acc.removeBean();
				acc.getView().stopChartEdit();
			}

			if (sheetView.getChartEditor() != null) {
				ObjectFactory.setEditing(acc, false);
			}
		}

		TextDocument ddm = ViewManager
				.getDocumentRegistry().getDocument(model.getData(22));

		ddm.setEditable(true);

		try {
			ddm.getHistory().setSuspended(true);
			resetLayoutRows(ddm);

			// Margins are clamped before the page setup is copied into the nodes, so the preview
			// is laid out with the capped values. The original margins go onto the PrintSet so
			// setPrintPreviewActive can put them back on exit.
			if (pageJob.isClampMargins()) {
				Object[] persisted = buildPageScales(pageJob, printSet, model.getWorkbook());
				printSet.setSavedMargins(persisted);
			}

			refreshSheetLayout(ddm, model.getWorkbook());
			setPrintPreviewActive(app, true);
			CellPainter.setPrinting(app, true);
			renderPreviewCells(ddm, model
					.getWorkbook(), false);

			ddm.setPrintSet(printSet);

			previewView = ViewManager.getViewRegistry()
					.createView(app, ddm);

			// The window is shown and then given zero bounds, so it only serves as a parent for
			// the preview component.
			if (!AppContext.headless) {
				window = new Window(app.getFrame());
				window.setVisible(true);
				window.setBounds(0, 0, 0, 0);
				window.add(previewView);
			}

			ViewManager.getViewRegistry().register(ddm);

			PrintJob.notifyPreview(app);
		} finally {
			ddm.getHistory().setSuspended(false);
		}
		previewView.activate();

		if (flag) {
			previewView.getPrintContext().initialize(pageJob, printSet);
		}

		return previewView;
	}

	/**
	 * Chooses the margin cap from the paper size: the small and medium sizes each have their own
	 * limit, and any other size uses the large one. The cap is converted to points before
	 * clamping. Returns null when the job does not clamp margins.
	 */
	private static Object[] buildPageScales(PrintJob pageJob, PrintSet printSet, Workbook b) {
		if (pageJob.isClampMargins()) {
			int paperSize = printSet.getPaperSize();
			Object[] scales = null;
			if (paperSize == PrintUtil.SIZE_SMALL) {
				scales = clampBoundsAndSave(b, emo.file.print.PrintUnits.toPoints(PrintUtil.MARGIN_SMALL));
			} else if (paperSize == PrintUtil.SIZE_MEDIUM) {
				scales = clampBoundsAndSave(b, emo.file.print.PrintUnits.toPoints(PrintUtil.MARGIN_MEDIUM));
			} else {
				scales = clampBoundsAndSave(b, emo.file.print.PrintUnits.toPoints(PrintUtil.MARGIN_LARGE));
			}

			return scales;

		}
		return null;
	}

	// Saves the current margins of every sheet and limits them to the given maximum.
	private static Object[] clampBoundsAndSave(Workbook workbook, double scale) {
		Vector sheetList = workbook.getSheets();
		Object[] scaleExts = new Object[sheetList.size()];
		for (int i = 0; i < sheetList.size(); i++) {
			SheetModel sh = (SheetModel) sheetList.get(i);
			emo.file.print.PrintSettings ps = sh.getPrintSettings();
			// Each sheet's original margins are saved as {left, top, right, bottom} at the sheet's
			// position in the workbook list, which is the order restorePageBounds reads them back.
			// Example: cap 36 with margins 54, 20, 54, 20 gives 36, 20, 36, 20, while the saved
			// entry keeps 54, 20, 54, 20.
			scaleExts[i] = new double[] { ps.getLeftMargin(),
					ps.getTopMargin(), ps.getRightMargin(),
					ps.getBottomMargin() };
			if (scale < ps.getLeftMargin()) {
				ps.setLeftMargin(scale);
			}
			if (scale < ps.getTopMargin()) {
				ps.setTopMargin(scale);
			}
			if (scale < ps.getRightMargin()) {
				ps.setRightMargin(scale);
			}
			if (scale < ps.getBottomMargin()) {
				ps.setBottomMargin(scale);
			}
		}
		return scaleExts;

	}

	/**
	 * Writes the saved margins back by list position, so scales must hold at least as many entries
	 * as the workbook has sheets. A sheet with no print settings or no saved entry keeps its
	 * current margins, yet every sheet is still marked changed.
	 */
	private static void restorePageBounds(Workbook workbook, Object[] scales) {
		Vector sheetList = workbook.getSheets();
		for (int i = 0; i < sheetList.size(); i++) {
			SheetModel sh = (SheetModel) sheetList.get(i);
			emo.file.print.PrintSettings ps = sh.getPrintSettings();
			if (ps != null) {
				double[] scaleExts = (double[]) scales[i];
				if (scaleExts != null) {
					ps.setLeftMargin(scaleExts[0]);
					ps.setTopMargin(scaleExts[1]);
					ps.setRightMargin(scaleExts[2]);
					ps.setBottomMargin(scaleExts[3]);
				}
			}

			sh.markChanged(1L << 28);
		}
		return;

	}


	/**
	 * Disables the application and then checks the selection, showing an error when nothing can be
	 * printed. On success it switches the main window into preview mode and applies the default
	 * zoom. Any exception goes through resetPreviewState, which re-enables the application.
	 */
	public static void applyPrintPreviewChanges(Workbook b, SheetModel cellT, PrintSet printSet, 
			boolean buildPreview) {
		try {
			AppContext app = b.getDocument().getApp();
			app.setEnabled(false);
			if (canPreviewSelection(b, cellT, printSet, true)) {
				EmbedSSUtil.previewing = true;

				CellData data = b.getDocument().getData(22);

				TextDocument ddm = ViewManager
						.getDocumentRegistry().getDocument(data);

				ddm.setEditable(true);

				resetLayoutRows(ddm);

				app.getMainWindow().setPreviewMode(true, buildPreview);

				applyDefaultZoom(app);
				if (buildPreview) {
					b.setPrintPreview(true);
				}
			} else {
				ViewManager.setPreviewActive(app, false);
			}
		} catch (Exception e) {
			CellData data = b.getDocument().getData(22);
			resetPreviewState(data);
		}
	}

	/**
	 * Clears everything a preview turned on: the static index, the previewing flag, the data
	 * property, the embed suspension and the disabled application. The same steps form the tail of
	 * exitPrintPreview.
	 */
	private static void resetPreviewState(CellData data) {
		index = null;

		EmbedSSUtil.previewing = false;

		data.setProperty(0, 8, null);

		EmbedSSUtil.setSuspended(false);
		AppContext app = data.getDocument().getApp();
		app.setEnabled(true);

		if (RecsWindow.instance != null) {
			RecsWindow.instance.setVisible(true);
		}
	}

	/**
	 * A linear scan. Inside hasPrintableContent, unused slots of the array hold 0, which never
	 * matches because only positive page numbers are looked up.
	 */
	public static boolean contains(int page, int[] pages) {

		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == page) {
				return true;
			}
		}
		return false;
	}

    /**
     * Counts pages with a CellLayout built without the sheet index. With a page range, the result
     * is true only if the range holds at least one distinct page from 1 to the page count.
     * Example: with 3 pages, parsed pages {2, 2, 5} keep only page 2, so left is 1 and the result
     * is true. Without a range, any page at all is enough.
     */
    private static boolean hasPrintableContent(Workbook b, PrintSet printSet) {
        PrintJob pageJob = new PrintJob(b.getDocument().getApp(), 0);
        int pageH = new CellLayout(pageJob, b).getPageCount();
        if (printSet.hasPageRange()) {
            int[] pages = PrintUtil.parsePages(printSet.getPageRange(), 1, pageH);
            int left = 0;
            if (pages != null) {
                // temp holds accepted pages. It has one slot per page and duplicates are skipped,
                // so it cannot overflow.
                int[] temp = new int[pageH];
                for (int i = 0; i < pages.length; i++) {
                    if (pages[i] > 0 && pages[i] <= pageH && !contains(pages[i], temp)) {
                        temp[left++] = pages[i];
                    }
                }
            }
            return left <= 0 ? false : true;
        }
        return pageH <= 0 ? false : true;
	}

	/**
	 * Fills the static index from the current selection, or from collectSelectedIndexes when the
	 * whole workbook is printed, and loads each chosen sheet that is not loaded yet. A sheet
	 * counts as printable if it has print content or a defined print area. The index stays set
	 * even when the method returns false.
	 */
	public static boolean canPreviewSelection(Workbook b, SheetModel cellT, PrintSet printSet,
            boolean showError) {
		int idxLen = 0;
		int printableCount = 0;

		EmbedSSUtil.setSuspended(printSet.isSuspended());

		boolean entireWorkbook = printSet != null && printSet.isEntireWorkbook();

		if (!entireWorkbook) {
			index = b.getSelection(null).getSelectedIndexes(b);
		} else {
			index = collectSelectedIndexes(b);
		}

		boolean emptyIndex = index == null || index.length <= 0;
		if (!emptyIndex) {
			idxLen = index.length;
			for (int i = 0; i < idxLen; i++) {
				SheetModel t = b.getSheet(index[i]);
				if (!t.isLoaded()) {
					t.setLoaded(true);
				}
				boolean isVisible = t.hasPrintContent();
				if (isVisible) {
					printableCount++;
				} else {
					boolean showTitle = app.overlay.PrintRangeManager.getPrintAreaRange(t.getBook(), t) != null;
                    if (showTitle) printableCount++;
				}
			}
		}
        // The page check overrides the sheet count. Sheets with content still fail if the page
        // range selects no valid page.
        boolean hasContent = hasPrintableContent(b, printSet);
		if (!hasContent) {
			printableCount = 0;
		}

		// With nothing printable, a print scope of 1 on cellT still allows the preview when any
		// chosen sheet has objects. Otherwise the active sheet is loaded, the optional message is
		// shown and the previewing flag is cleared.
		if (printableCount <= 0) {
			if (cellT.getPrintSettings().getPrintScope() == 1) {
				for (int i = 0; i < idxLen; i++) {
					DocFlags cc = b
							.getSheet(index[i])
							.getAuxData();
					if (cc.hasObjects()) {
						return true;
					}
				}
			}

            SheetModel s = b.getActiveSheet();
			if (s != null && !s.isLoaded()) {
				s.setLoaded(true);
			}
			if (showError) {
				MessageBox.showMessage("w10134");
			}
			EmbedSSUtil.previewing = false;
			return false;
		}
		return true;
	}

	/**
	 * Collects the indexes of non-hidden sheets that have print content, have a print area, or
	 * have print scope 1 with objects, in workbook order. Returns null when there are none.
	 * Example: with four sheets where the second is hidden and the fourth is empty, the result is
	 * the indexes of the first and third sheets, trimmed to length 2.
	 */
	public static int[] collectSelectedIndexes(Workbook b) {
		Vector sheetList = b.getSheets();
		int sheetSize = sheetList.size();
		int[] index = new int[sheetSize];
		int validIndex = 0;
		SheetModel sh;
		DocFlags cc;
		for (int i = 0; i < sheetSize; i++) {
			sh = (SheetModel) sheetList.elementAt(i);
			if (sh.isHidden())
				continue;

			if (sh.hasPrintContent()) {
				index[validIndex] = sh.getIndex();
				validIndex++;
			} else if (app.overlay.PrintRangeManager.getPrintAreaRange(sh.getBook(), sh) != null) {
				index[validIndex] = sh.getIndex();
				validIndex++;
			} else {
				if (sh.getPrintSettings().getPrintScope() == 1) {
					cc = sh.getAuxData();
					if (cc.hasObjects()) {
						index[validIndex] = sh.getIndex();
						validIndex++;
					}
				}
			}
		}

		if (validIndex == 0)
			return null;

		if (validIndex != sheetSize) {
			int[] vi = new int[validIndex];
			System.arraycopy(index, 0, vi, 0, validIndex);
			index = vi;
		}

		return index;
	}

	/**
	 * Zoom mode -1 opens the preview at 50 percent; any other mode reapplies the stored user zoom.
	 */
	private static void applyDefaultZoom(AppContext app) {

		int x = ZoomSettings.getMode();
		float userZoom = ZoomSettings.getZoom();
		if (x == -1) {
			ZoomSettings.setZoom(app, 0.5F);
		} else {
			ZoomSettings.setZoom(app, userZoom);
		}

	}

	/**
	 * Deactivating with a live view restores any clamped margins, clears the zoom controller's
	 * target, detaches and disposes the view, and then disposes the window. Activating only sets
	 * the two printing flags.
	 */
	public static void setPrintPreviewActive(AppContext app, boolean printPreview) {
		EmbedSSUtil.previewing = printPreview;
		CellPainter.setPrinting(app, printPreview);

		if (!printPreview && previewView != null) {

			if (previewView != null) {
				Object[] scales = previewView.getPrintContext().getPrintSet().getSavedMargins();
				if (previewView.getPrintContext().getPrintJob().isClampMargins() && scales != null) {
					restorePageBounds(app.getDocuments().getActive().getWorkbook(), scales);
				}
				if (!EmbedSSUtil.previewing) {
					ZoomController c = previewView
							.getDocument().getZoomController();
					if (c != null) {
						c.setTarget(null);
					}
				}
			}

			if (window != null && previewView != null) {
				window.remove(previewView);
			}

			if (previewView != null) {
				previewView.dispose();
				previewView = null;
			}

			// Window disposal runs directly on the event dispatch thread. From any other thread it
			// is queued through PreviewWindowDisposer, so the window field can remain set until
			// that task runs.
			if (EventQueue.isDispatchThread()) {
				if (window != null) {
					window.dispose();
					window = null;
				}
			} else {
				EventQueue.invokeLater(new PreviewWindowDisposer());
			}
		}
	}

	/**
	 * evt must be a PreviewPane, since it is cast without a check. The view's document nodes and
	 * pages are rebuilt, and history recording is switched off afterwards.
	 */
	public static void refreshPrintPreview(DocumentModel model, DocumentEvent evt) {

		Workbook b = model.getWorkbook();

		DocumentView view = ((PreviewPane) evt).getView();

		view.prepareRefresh();

		refreshSheetLayout(view.getDocument(), b);

		renderPreviewCells(view.getDocument(), b, false);
		(view.getDocument()).getHistory().setRecording(false);

	}

	/**
	 * Runs only when the document holds exactly one node, that is, after it has been cleared, and
	 * returns false otherwise. For each sheet i it writes that sheet's page setup onto node i and
	 * then calls insertNode with the running counter 0, 1, 2 and so on, adding one node per sheet.
	 */
	private static boolean refreshSheetLayout(TextDocument ddm,
			Workbook b) {
		Vector sheetList = b.getSheets();
		NodeRef node;
		SheetModel sh;
		int row = 0;

		if (ddm.getNodeCount() != 1) {

			return false;
		}
		int sheetSize = sheetList.size();
		for (int i = 0; i < sheetSize; i++) {
			sh = (SheetModel) sheetList.get(i);
			node = ddm.getNode(i);
			applyCellFormat(sh, ddm, node);

			ddm.insertNode(row++, new ReferenceParser(), 3, 0);
		}

		return true;
	}

	/**
	 * Inserts a new node at the start offset of node r, so it lands before that node. Nothing
	 * happens when the document has no such data or node r does not exist.
	 */
	public static void insertBlankRow(int r, Workbook b) {
		CellData data = b.getDocument().findData(265537);
		if (data != null) {
			TextDocument view = ViewManager.getDocumentRegistry().getDocument(data);

			view.setEditable(true);

			NodeRef node = view.getNode(r);
			if (node == null) {
				return;
			}
			long row = node.getStartOffset(view);
			view.insertNode(row, new ReferenceParser(), 3, 0);

		}
	}

	/**
	 * Removes the whole span of node r, from its start offset to its end offset.
	 */
	public static void deleteRowRange(int r, Workbook b) {
		CellData data = b.getDocument().findData(265537);
		if (data != null) {
			TextDocument view = ViewManager
					.getDocumentRegistry().getDocument(data);

			view.setEditable(true);

			NodeRef node = view.getNode(r);
			if (node == null) {
				return;
			}
			long row = node.getStartOffset(view);
			view.remove(row, node.getEndOffset(view) - row);
		}
	}

	/**
	 * Copies node fromRow into a fresh clip item and pastes it at the start of node toRow. Both
	 * offsets are read before pasting.
	 */
	public static void copyRows(int fromRow, int toRow, Workbook b) {
		CellData data = b.getDocument().findData(265537);
		if (data != null) {
			TextDocument view = ViewManager
					.getDocumentRegistry().getDocument(data);

			view.setEditable(true);

			NodeRef node = view.getNode(fromRow);
			if (node == null) {
				return;
			}
			long row = node.getStartOffset(view);
			long row1 = node.getEndOffset(view);
			ClipItem item = b.getDocument().getApp()
					.getClipboard().createClipItem(b.getDocument().getApp());
			view.copy(row, row1 - row, item);
			node = view.getNode(toRow);
			row = node.getStartOffset(view);
			view.paste(row, item);
		}
	}

	/**
	 * Moves the mirror nodes of sheets that were moved or copied. Within one workbook, nodes are
	 * cut from the last pair backwards and all items are then pasted at one point. Across
	 * workbooks, each source node replaces or precedes the target node at the target sheet's
	 * index.
	 */
	public static void transferRows(SheetModel[] srcs, DocumentModel sm,
			SheetModel[] tars, DocumentModel tm, int row) {
		if (srcs == null || tars == null)
			return;
		Workbook sourceBook = sm.getWorkbook();
		Workbook targetBook = tm.getWorkbook();
		NodeRef node;
		final int size = srcs.length;

		CellData from = sm.findData(265537);

		if (sourceBook == targetBook) {
			if (from == null) {
				return;
			}
			TextDocument fm = ViewManager.getDocumentRegistry().getDocument(from);

			fm.setEditable(true);
			ClipItem[] items = new ClipItem[size];
			int[] indexes = new int[size];

			// When the source comes after its target, the cut index is shifted back by the number
			// of moved sheets. Example: with 2 sheets, source index 5 and target index 1, node 3
			// is cut.
			for (int i = size - 1; i >= 0; i--) {
				int ti = sourceBook.indexOf(tars[i]);
				int si = sourceBook.indexOf(srcs[i]);
				if (si > ti) {
					si = si - size;
				}
				indexes[i] = si;

				items[i] = sm.getApp().getClipboard()
						.createClipItem(sm.getApp());
				node = fm.getNode(si);
				fm.cut(node.getStartOffset(fm), node
						.getLength(fm), items[i]);
			}

			// A negative row pastes at the start of the last node.
			if (row < 0) {
				row = fm.getNodeCount() - 1;
			}
			node = fm.getNode(row);
			long point = node.getStartOffset(fm);
			for (int i = 0; i < size; i++) {
				fm.paste(point, items[i]);
			}
		} else {
			TextDocument fm = null;

			CellData to = tm.findData(265537);

			if (from != null) {
				// a freshly created target gets its placeholder rows replaced
				boolean created = to == null;
				if (created) {
					to = tm.getData(22);
					refreshSheetLayout(ViewManager.getDocumentRegistry().getDocument(to), tm
							.getWorkbook());
				}

				fm = ViewManager
						.getDocumentRegistry().getDocument(to);

				TextDocument sfm = ViewManager
						.getDocumentRegistry().getDocument(from);

				fm.setEditable(true);

				AppContext app = sm.getApp();
				long pos, pos1;

				for (int i = size - 1; i >= 0; i--) {
					int ti = targetBook.indexOf(tars[i]);
					node = sfm.getNode(sourceBook.indexOf(srcs[i]));
					pos = node.getStartOffset(sfm);
					pos1 = node.getEndOffset(sfm);
					long tp = fm.getNode(ti).getStartOffset(fm);

					ClipItem item = app.getClipboard()
							.createClipItem(app);
					sfm.cut(pos, pos1 - pos, item);

					if (created) {
						fm.remove(tp, fm.getNode(ti).getEndOffset(fm) - tp);
					}
					fm.paste(tp, item);

				}
			} else if (to != null) {
				for (int i = size - 1; i >= 0; i--) {
					insertBlankRow(targetBook.indexOf(tars[i]), targetBook);
				}
			}

		}

	}

	// Sets the page margins of the sheet at the given index.
	public static void setCellMargins(AppContext app, String sheet, int offsetRow,
			float leftMargin, float topMargin, float bottomMargin, float rightMargin, float headerD, float footerD) {

		// The document is looked up by name, and offsetRow is the sheet's index within that
		// workbook. Header and footer distances are written with the four margins, and none of the
		// values are range-checked.
		DocumentModel doc = app.getDocuments().getByName(sheet);

		Workbook b = doc.getWorkbook();

		SheetModel sheetText = b.getSheet(offsetRow);

		emo.file.print.PrintSettings pss = sheetText.getPrintSettings();
		pss.setLeftMargin(leftMargin);
		pss.setTopMargin(topMargin);
		pss.setBottomMargin(bottomMargin);
		pss.setRightMargin(rightMargin);
		pss.setHeaderMargin(headerD);
		pss.setFooterMargin(footerD);
	}

	/**
	 * Uses the same lookup as setCellMargins: gettingInfo becomes the cell width and beingWritten
	 * the cell height in the sheet's print settings.
	 */
	public static void setCellSize(AppContext app, String sheet, int offsetRow,
			double gettingInfo, double beingWritten) {
		DocumentModel doc = app.getDocuments().getByName(sheet);

		Workbook b = doc.getWorkbook();
		SheetModel sheetText = b.getSheet(offsetRow);

		emo.file.print.PrintSettings pss = sheetText.getPrintSettings();
		pss.setCellWidth(gettingInfo);
		pss.setCellHeight(beingWritten);

	}

	public static void refreshPreview(Workbook b) {

		CellData data = b.getDocument().getData(22);

		TextDocument ddm = ViewManager.getDocumentRegistry().getDocument(data);

		ddm.setEditable(true);

		// The zoom ratio is read before re-rendering so the same ratio can be reapplied to the new
		// layout; it is 0 when the document has no zoom controller.
		int zoomRatio = 0;
		ZoomController c = ddm.getZoomController();
		if (c != null) {
			zoomRatio = c.getZoomRatio();
		}
		renderPreviewCells(ddm, b, true);

		DocumentView tempView = ViewManager.getActivePreviewView(b.getDocument().getApp());

		if (tempView != null) {
			ViewManager.getViewRegistry().layoutView(tempView);
			ViewManager.getViewRegistry().layoutObjects(tempView);
			SheetPreviewLayout lp = (SheetPreviewLayout) ViewManager
					.getLayout(tempView);
			if (lp != null) {
				lp.applyZoom(tempView, zoomRatio);
			}
			tempView.refreshView();
		}

	}

	// Copies the sheet's page setup into the attributes of its row node.
	private static void applyCellFormat(SheetModel sh, TextDocument ddm,
			NodeRef node) {
		emo.file.print.PrintSettings pss = sh.getPrintSettings();

		sh.getAuxData().update();
		ContentModel wt = ddm.getContentModel();
		// The setters below are given copies of the node's property arrays, not the arrays read
		// from the content model.
		short[] k0 = wt.getPageProperties(node.getNodeData());
		short[] k1 = wt.getPaperProperties(node.getNodeData());
		short[] k3 = wt.getSectionProperties(node.getNodeData());

		short[] oi0 = new short[k0.length];
		short[] oi1 = new short[k1.length];
		short[] oi3 = new short[k3.length];
		System.arraycopy(k0, 0, oi0, 0, oi0.length);
		System.arraycopy(k1, 0, oi1, 0, oi1.length);
		System.arraycopy(k3, 0, oi3, 0, oi3.length);

		ReferenceParser ai = new ReferenceParser();
		short[] output = null;

		// Each setter takes an array and returns the updated one. The page array gets the four
		// margins, then the orientation (0 for portrait, 1 otherwise), then header, footer and
		// gutter. The paper array gets size, width and height, and the section type is set to 0.
		// All of these go onto the node's whole span, while document options apply to the entire
		// document.
		output = wt.setLeftMargin(oi0, (float) pss.getLeftMargin());
		output = wt.setTopMargin(output, (float) pss.getTopMargin());
        output = wt.setBottomMargin( output, ( float ) pss.getBottomMargin() );
        output = wt.setRightMargin( output, ( float ) pss.getRightMargin() );

		k0 = wt.setOrientation(output, pss.isPortrait() ? 0 : 1);

		output = wt.setPaperSize(oi1, pss.getPaperSize());
		output = wt.setPaperWidth(output, (float) pss.getPaperWidth());
		k1 = wt.setPaperHeight(output, (float) pss.getPaperHeight());

		output = wt.setHeaderMargin(k0, pss.getHeaderMargin());
		output = wt.setFooterMargin(output, pss.getFooterMargin());
		output = wt.setGutter(output, pss.getGutter());

		k3 = wt.setSectionType(oi3, 0);

		wt.setPageProperties(ai, output);
		wt.setPaperProperties(ai, k1);
		wt.setSectionProperties(ai, k3);
		wt.setBackground(ai, pss.getBackground());

		ddm.setAttributes(node.getStartOffset(ddm), (node.getEndOffset(ddm) -
                            node.getStartOffset(ddm)), ai);

		ReferenceParser ai0 = new ReferenceParser();
		wt.setDocumentOptions(ai0, pss.getDocumentOptions());
		ddm.setDocumentAttributes(ai0);

	}

	/**
	 * Works inside beginUpdate and endUpdate, with a fresh PrintJob and its first PrintSet, and
	 * lays out only the sheets in the static index. With no pages it returns before clearing any
	 * rows, and endUpdate still runs. Otherwise each page is bound to the node at its sheet's
	 * workbook index and that node is formatted, so a sheet with several pages is formatted once
	 * per page.
	 */
	private static void renderPreviewCells(TextDocument ddm, Workbook b,
			 boolean changeZoom) {
		AppContext app;
		try {
			ddm.beginUpdate();

			app = b.getDocument().getApp();
			PrintJob pageJob = new PrintJob(app, 0);
			PrintSet printSet = pageJob.getPrintSet(0);
			ddm.setPrintSet(printSet);

			CellLayout layout = new CellLayout(pageJob, b, index);

			final PageEntry[] rowReferences = layout.getPages();

			if (rowReferences == null || rowReferences.length <= 0) return;
	        long pageStart = 0;
			int rl = rowReferences.length;
			boolean isPlaced = false;
			NodeRef node;
			SheetModel sheet;
			PageEntry rl_ele;

			resetLayoutRows(ddm);
			for (int i = 0; i < rl; i++) {
				rl_ele = rowReferences[i];
				if (rl_ele == null) {
					continue;
				}

				// The page start of the active preview layout is set to 0 only once, at the first
				// non-null page, and only if a preview view with a layout exists.
				if (!isPlaced) {
					DocumentView tempView = ViewManager.getActivePreviewView(b.getDocument().getApp());
					if (tempView != null) {
						PreviewLayout lp = ViewManager.getLayout(tempView);
						if (lp != null) {
							lp.setPageStart(pageStart);
							isPlaced = true;
						}
					}
				}

	            sheet = rl_ele.getSheet();
				node = ddm.getNode(b.indexOf(sheet));
				rl_ele.setNode(node);

				applyCellFormat(sheet, ddm, node);

			}
			ddm.setPageLayout(layout);
		} finally {
			ddm.endUpdate();
		}

	}

	/**
	 * Works like renderPreviewCells but takes the SheetPreviewLayout from the document's root
	 * layout node. The layout is marked as having no pages only when getPages returns null; an
	 * empty array still counts as having pages. The sheet argument supplies only the workbook and
	 * the application.
	 */
	public static void renderCellsFor(TextDocument ddm, SheetModel sheet) {
		try {
			SheetPreviewLayout lp = ((LayoutNode) LayoutUtil.findNode(
					(LayoutElement) ((LayoutDocument) ddm)
							.getRootElement())).getLayout();
			Workbook b = sheet.getWorkbook();

			ddm.beginUpdate();

			AppContext app = sheet.getDocument().getApp();
			PrintJob pageJob = new PrintJob(app, 0);
			PrintSet printSet = pageJob.getPrintSet(0);
			ddm.setPrintSet(printSet);

			CellLayout layout = new CellLayout(pageJob, b, index);

			final PageEntry[] rowReferences = layout.getPages();

			if (rowReferences == null) {
				lp.setHasPages(false);
			} else {
				lp.setHasPages(true);
			}
			if (rowReferences != null && rowReferences.length > 0) {
				int rl = rowReferences.length;
				for (int i = 0; i < rl; i++) {
					PageEntry rl_ele = rowReferences[i];
					if (rl_ele == null) {
						continue;
					}

					NodeRef node = ddm.getNode(b.indexOf(rl_ele.getSheet()));
					rl_ele.setNode(node);

					applyCellFormat(rl_ele.getSheet(), ddm, node);

				}
			}
			ddm.setPageLayout(layout);
		} finally {
			ddm.endUpdate();
		}
	}

	public static void endPrintPreview(DocumentEvent evt) {
		DocumentView view = findPrintPreview(evt);

		view.getManager().closeView(view, true);
	}

	public static DocumentView findPrintPreview(DocumentEvent evt) {
		return ViewManager.getViewRegistry().findView(evt);
	}

	/**
	 * The active pane must be a PreviewPane. With history suspended, the layout's saved state is
	 * restored onto the document and the rows are cleared. The same reset as resetPreviewState
	 * then runs, and the page layout is also removed.
	 */
	public static void exitPrintPreview(Workbook b) {
		AppContext app = b.getDocument().getApp();
		app.getActionManager().setSelected(78, true);

		PreviewPane pv = (PreviewPane) app.getActivePane();
		PreviewLayout lp = pv.getLayout();

		CellData data = b.getDocument().getData(22);
		TextDocument ddm = ViewManager.getDocumentRegistry().getDocument(data);

		ddm.getHistory().setSuspended(true);

		try {
			lp.restore(app, ddm, lp.getSavedState());
			ddm.beginUpdate();

			resetLayoutRows(ddm);

		} finally {
			ddm.endUpdate();
			ddm.getHistory().setSuspended(false);
		}

		ddm.setEditable(true);

		index = null;

		EmbedSSUtil.previewing = false;

		data.setProperty(0, 8, null);

		EmbedSSUtil.setSuspended(false);
		ddm.setPageLayout(null);
		data.getDocument().getApp().setEnabled(true);
		
		if (RecsWindow.instance != null) {
			RecsWindow.instance.setVisible(true);
		}
	}

	/**
	 * Does nothing unless the active pane is a preview. Otherwise it disables action 81 and sets
	 * the selected index of the preview source's document to -1.
	 */
	public static void cancelPrint(AppContext app) {
		emo.system.DocumentEvent evt = app.getActivePane();
		if (!(evt instanceof PreviewPane)) {
			return;
		}

		app.getActionManager().setEnabled(81, false);
		((PreviewPane) evt).getSource().getDocument().setSelectedIndex(-1);
	}


	/**
	 * Clears the collapsed attribute over the first node, then empties every node except its last
	 * character. Offsets are read again on each pass because every removal shifts the nodes after
	 * it.
	 */
	private static void resetLayoutRows(TextDocument ddm) {
		// A suspension the caller set stays on afterwards.
		boolean suspended = ddm.getHistory().isSuspended();
		try {
			ddm.getHistory().setSuspended(true);
    		int width =ddm.getNodeCount();
    		ReferenceParser ai=new ReferenceParser();
            ddm.getContentModel().setCollapsed(ai, false);

            ddm.setAttributes(0,ddm.getNodeEnd(0)-1,ai);
    		for(int i=0;i<width;i++){
    			NodeRef node=ddm.getNode(i);
    			ddm.remove(node.getStartOffset(ddm),node.getEndOffset(ddm)-1-node.getStartOffset(ddm));
    		}
		} finally {
			ddm.getHistory().setSuspended(suspended);
		}
	}

	/** A sheet of the book was removed: the print preview, when open, is drawn again. */
	public static void removeSheet(int index, Workbook b) {
		if (ViewManager.getActivePreviewView(b.getDocument().getApp()) != null) {
			refreshPreview(b);
		}
	}

	/** Sheets were copied from one document to another: the print preview of the target, when open, is drawn again. */
	public static void copyBorders(SheetModel[] sources, emo.doors.DocumentModel sourceDoc, SheetModel[] targets,
			emo.doors.DocumentModel targetDoc, int mode) {
		if (targetDoc != null && targetDoc.getWorkbook() != null) {
			removeSheet(-1, targetDoc.getWorkbook());
		}
	}
}
