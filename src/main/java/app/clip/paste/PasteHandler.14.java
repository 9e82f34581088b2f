package app.clip.paste;

import app.model.assist.AssistantInterface;
import app.model.media.data.MediaObjectData;
import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.cell.comment.DocFlags;
import app.calc.cell.FormulaCell;
import emo.file.print.PrintSettings;
import app.layout.ChartHolder;
import emo.interfaces.graphics.ShapeView;
import app.shape.edit.ObjectArranger;
import app.shape.arrange.ObjectProps;
import app.draw.group.GroupObject;
import app.sheet.edit.SheetOps;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ImageUtil;
import emo.chart.control.ChartControl;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.FilterContext;
import app.format.FormatUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Vector;

// Assembles clip items for copied cells, fill ranges and embedded objects,
// and attaches their text nodes.
public class PasteHandler {

	private static boolean accumulateExtent = false;

	
	private static ClipItem buildObjectClip(Workbook book, SheetModel sheet, ISolidObject[] objs, boolean copyLink) {
		ClipItem ci = sheet.getParent().getApp().getClipboard().createClipItem(sheet.getParent().getApp());
		int sheetNumber = sheet.getId();
		CellData cd = ci.getDataBinder().getCellData(book.getSheetData(sheetNumber).getId());

		int objNum = objs.length;
		int[][][] root = new int[1][][];
		int[][] rootSheet = new int[objNum][7];
		ISolidObject[] news = new ISolidObject[objNum];
		
		int[] newNumbers = new int[objNum];
		boolean containChart = false;
		ArrayList<AssistantInterface> texts = new ArrayList<AssistantInterface>();
		for (int i = 0; i < objNum; i++) {
			int oonum = ((DocFlags) sheet.getObjectManager()).getObjectNumber(objs[i]);
			int ownspact = 0;
			if ((objs[i]).getObjectType() == 7)
				ownspact = 268435456; 
			newNumbers[i] = CodecUtil.copyObject(book.getSheetData(sheetNumber),
					49, oonum, ci.getDataBinder(), 49, -1,
					ownspact);

			rootSheet[i] = new int[] { 1, 1769472, book.getSheetData(sheetNumber).getId(),
					49, newNumbers[i], -1, -1 };

			news[i] = (ISolidObject) cd.getObject(49, newNumbers[i]);
			if (news[i] != null)
				news[i].setColumnNumber(newNumbers[i]);

			if ((news[i]).getObjectType() == 3
					|| (news[i]).getObjectType() == 14
					|| (news[i]).getObjectType() == 9) { 
																					
				Image img = ImageUtil.createImage(new ISolidObject[] { news[i] }, true);
				if (img != null) {
					saveImageClip(img, ci, news[i].getObjectID(), -1);
				}
				// This flag is overwritten for every object of type 3, 14 or 9, so only the last
				// such object decides it. A type 3, 14 or 9 child inside a group also overwrites
				// it.
				containChart = ((news[i]).getDataByPointer() instanceof ChartHolder);
			}

			// 这里要将公式处理一下
			SolidContentInterface soi = objs[i].getDataByPointer();
			if (soi != null && soi instanceof MediaObjectData) {
				MediaObjectData mod = (MediaObjectData) soi;
				FormulaCell tcell = mod.getFormulaCell();
				AssistantInterface ai = mod.getDocument().getFieldManager().copyField(ci.getDataBinder(),
						tcell);
				texts.add(ai);
				ClipPasteHelper.bindField((MediaObjectData) (news[i]).getDataByPointer(), ai, news[i], false, null);

			} else if (objs[i] instanceof GroupObject
			/* 这里要判断一下 是否群组是 包含文本域或图片 */) {
				ISolidObject[] tmpSold = ((GroupObject) objs[i]).getObjects();
				// The new group's children are read by the same index as the source children. The
				// image is rendered from the source child but saved under the new child's object
				// ID, so both arrays must list the children in the same order.
				ISolidObject[] tmpNews = ((GroupObject) news[i]).getObjects();
				for (int j = 0; j < tmpSold.length; j++) {
					if (tmpSold[j] != null) {
						if ((tmpSold[j]).getObjectType() == 3
								|| (tmpSold[j]).getObjectType() == 14
								|| (tmpSold[j]).getObjectType() == 9) {
							Image img = ImageUtil.createImage(new ISolidObject[] { tmpSold[j] }, true);
							if (img != null) {
								saveImageClip(img, ci, tmpNews[j].getObjectID(), -1);
							}
							containChart = ((tmpSold[j]).getDataByPointer() instanceof ChartHolder);
						}
						soi = tmpSold[j].getDataByPointer();
						if (soi != null && soi instanceof MediaObjectData) {
							MediaObjectData mod = (MediaObjectData) soi;
							FormulaCell tcell = mod.getFormulaCell();
							AssistantInterface ai = mod.getDocument().getFieldManager()
									.copyField(ci.getDataBinder(), tcell);
							texts.add(ai);
							ClipPasteHelper.bindField(
									(MediaObjectData) (tmpNews[j]).getDataByPointer(), ai, tmpNews[j], false, null);
						}
					}
				}
			} // end group
		} // end object

		// The copied object numbers are stored on the clip's cell data in the same order as the
		// roots.
		cd.setValues(201, 43, newNumbers);

		ChartControl cc = null;
		int ltype = 0;
		if (objs[0].getObjectType() == 3
				&& objs[0].getDataByPointer() instanceof ChartHolder) {
			cc = ((ChartHolder) objs[0].getDataByPointer()).getChartControl();
			ltype = cc.getSelectState();
			// The chart's selection state is saved in ltype and cleared here, then restored at the
			// end of the image step. That restore runs only when cc was set, so it needs a type 3
			// chart in objs[0].
			cc.setSelectState(-1);
			// 对选中的图表拷贝操作时，先去除选中效果
			IShapeMediator ise = book.getDocument().getApp().getShapeMediator();
			if (ise != null) {
				((ChartHolder) objs[0].getDataByPointer()).stopEdit((ShapeView) ise.getView());
			}
		}
		if (objs.length == 1 && (objs[0]).getObjectType() == 0) {
			Image img = ImageUtil.createImage(objs, true);
			if (img != null) {
				saveImageClip(img, ci, -1, -1);
			}
		}
		if (objs[0].getObjectType() == 3 && cc != null) {
			cc.setSelectState(ltype);
		}

		// Arranging, copying links and copying print settings all need every copy in news to
		// exist, so they run after the loop.
		ObjectArranger.arrange(objs, news);
		book.getDocument().getLinkManager().copyLinks(ci, sheet.getCellData(),
				objs, news);
		PrintSettings.getInstance().copyObjects(objs, news);
		root[0] = rootSheet;
		ci.setRoots(root);

		// 计算cell assistant的起始坐标
		int startRow = -1, startCol = -1;
		for (int i = 0; i < objNum; i++) {
			// Each object may store its corners in either order, so the smaller of its start and
			// end counts. The result is the smallest over all objects, and -1 means not yet set.
			// Objects at rows 5..3 and 2..8 give startRow 2.
			startRow = (startRow > Math.min(objs[i].getStartRow(),
					objs[i].getEndRow()) || startRow == -1) ? Math.min(
					objs[i].getStartRow(), objs[i].getEndRow()) : startRow;
			startCol = (startCol > Math.min(objs[i].getStartColumn(),
					objs[i].getEndColumn()) || startCol == -1) ? Math.min(
					objs[i].getStartColumn(), objs[i].getEndColumn()) : startCol;
		}
		book.getDocument().getApp().getClipboard().setCopyObjectType(ci, objs);

		Assistant ai = new CellBlock(book, sheet);
		// The block is locked when the first object has an anchor or when copying as a link.
		boolean isFixed = ObjectProps.getAnchor(objs[0]) != null || copyLink;
		((CellBlock) ai).setLocked(isFixed);

		// A start still at -1, or any negative start, is clamped to 0 so the assistant never gets
		// a negative origin.
		startRow = startRow < 0 ? 0 : startRow;
		startCol = startCol < 0 ? 0 : startCol;
		ai.setStartRow(startRow);
		ai.setStartColumn(startCol);
		ai.setContainsChart(containChart);

		// A clip copied as a link cannot itself be pasted as a link.
		if (copyLink) {
			ci.setCanPasteAsLink(false);
			ci.setCanPasteLink(false);
		}
		ci.setAssistant((AssistantInterface) ai);
		ci.setSourceBinderName(book.getName());
		ci.setSourceSheetID(sheet.getId());
		ci.setSourceObjectType(0);
		ci.setSourceApplicationType(0);
		if (texts != null && texts.size() > 0) {
			AssistantInterface[] alist = (AssistantInterface[]) texts
					.toArray(new AssistantInterface[0]);
			ci.setTextObjectNodes(alist);
		}
		ci.setDelayFlag(true);
		// Every builder uses the same sheet-number threshold for the OLE sheet copy flag.
		book.getDocument().getApp().getClipboard()
				.setOleSheetCopy(sheetNumber >= 465537);
		return ci;
	}
	
	private static ClipItem buildRangeClip(AppContext app, String name, int sheetNum, int mode, int row, int col, int rows, int cols, int type, int cutstatus) {
		DocumentModel bi = app.getFilterContext().findDocument(name);
		// Returns null unless the document, its workbook and the sheet all exist.
		if (!(bi == null || bi.getWorkbook() == null || bi.getWorkbook().getSheet(sheetNum) == null)) 
		{
			String bookname = name;
			Workbook book = name == null ? null
					: (app.getFilterContext().findDocument(bookname) == null ? null : app
							.getFilterContext().findDocument(bookname).getWorkbook());
			SheetModel sheet = book == null ? null : book.getSheet(sheetNum);

			int lastrow = row + rows - 1;
			int lastcol = col + cols - 1;
			Assistant selectedCells = new CellBlock(book, sheet, row, col, row + rows - 1,
					col + cols - 1);
			((CellBlock) selectedCells).setCacheState(mode);
			int visibleRowSpan = ((CellBlock) selectedCells).visibleRowSpan;
			int visibleColSpan = ((CellBlock) selectedCells).visibleColSpan;
			// The root node covers only the visible span from setCacheState's block. Object
			// copying still uses the full lastrow and lastcol. For example, row 10 and rows 5 give
			// lastrow 14, while a visible span of 3 gives 12.
			int visibleLastRow = row + visibleRowSpan - 1;
			int visibleLastCol = col + visibleColSpan - 1;

			int[][][] roots = new int[1][][];
			int[][] singleSheetRoot = new int[1][7];
			roots[0] = singleSheetRoot;

			SheetModel csheet = bi.getWorkbook().getSheet(sheetNum);
			ClipItem ci = app.getClipboard().createClipItem(app);
			DocumentModel ccbi = ci.getDataBinder();
			// Without a clip binder, the item is returned with no roots, no assistant and no
			// source data.
			if (ccbi == null) {
				return ci;
			}
			ccbi.addSheet(sheetNum);
			selectedCells.setDataBinder(ccbi);

			singleSheetRoot[0] = new int[7];
			singleSheetRoot[0][1] = 983040;
			singleSheetRoot[0][2] = sheetNum;
			singleSheetRoot[0][3] = row;
			singleSheetRoot[0][4] = col;
			singleSheetRoot[0][5] = visibleLastRow;
			singleSheetRoot[0][6] = visibleLastCol;

			ci.setRoots(roots);
			ci.setAssistant((AssistantInterface) selectedCells);
			ci.setSourceBinderName(name);
			ci.setSourceSheetID(sheetNum);
			ci.setSourceObjectType(0);
			ci.setSourceApplicationType(0);

			// Type -1 copies text nodes and the range's objects. Types 0, 6 and 4 copy text nodes
			// only, and any other type copies neither.
			if (type == -1) {
				attachTextNodes(csheet, selectedCells, row, col, visibleLastRow, visibleLastCol);
				copyObjectsToClip(csheet, ci, row, col, lastrow, lastcol, true);
			} else if (type == 0 || type == 6 || type == 4) {
				attachTextNodes(csheet, selectedCells, row, col, visibleLastRow, visibleLastCol);
			}

			app.getClipboard().setOleSheetCopy(sheetNum >= 465537);			
			ci.setDelayFlag(true);
			return ci;
		} else {
			return null;
		}
	}

	
	private static ClipItem buildFillClip(AppContext app, String name, int sheetIndex, int startRow, int startCol, int rows, int cols, int isFill) {		
		// Fill clips always use mode -1 and type -1, so they always carry text nodes and shared
		// copies of the range's objects.
		return buildRangeClip(app, name, sheetIndex, -1, startRow, startCol, rows, cols, -1, 1);
	}

	public static ClipItem createRangeClip(AppContext app, String name, int sheetNum, int row, int col, int rows, int cols) {
		return buildFillClip(app, name, sheetNum, row, col, rows, cols, 1);
	}

    protected static ClipItem buildCellClip(AppContext app, Workbook book, SheetModel sheet, int row, int col, int rows, int cols, boolean lock) {
        // Unlike the other builders, this one creates its ClipItem directly, copies no objects and
        // sets no delay flag.
        ClipItem ci = new ClipItem(book.getDocument());
        CellBlock selectedCells = new CellBlock(book, sheet, row, col, row + rows - 1, col + cols - 1);
        int visibleRowSpan = ((CellBlock)selectedCells).visibleRowSpan;
        int visibleColSpan = ((CellBlock)selectedCells).visibleColSpan;
        int visibleLastRow = row + visibleRowSpan - 1;
        int visibleLastCol = col + visibleColSpan - 1;
        int[][][] roots = new int[1][][];
        int[][] singleSheetRoot = new int[1][7];
        int[] rootNode = new int[7];
        rootNode[1] = 983040;
        rootNode[2] = sheet.getId();
        rootNode[3] = row;
        rootNode[4] = col;
        rootNode[5] = visibleLastRow;
        rootNode[6] = visibleLastCol;
        singleSheetRoot[0] = rootNode;
        roots[0] = singleSheetRoot;
        ci.setRoots(roots);
        ci.setAssistant((AssistantInterface)selectedCells);
        ci.setSourceBinderName(book.getName());
        ci.setSourceSheetID(sheet.getId());
        ci.setSourceObjectType(0);
        ci.setSourceApplicationType(0);
        attachTextNodes(sheet, (Assistant)selectedCells, row, col, visibleLastRow, visibleLastCol);
        app.getClipboard().setOleSheetCopy(sheet.getId() >= 465537);
        return ci;
    }
	
	public static Assistant createRangeAssistant(AppContext app, String fileName, int sheetIndex, int startRow, int startCol, int rows, int cols) {
		Workbook book = fileName == null ? null
		: (app.getFilterContext().findDocument(fileName) == null ? null : app
				.getFilterContext().findDocument(fileName).getWorkbook());
		// Book and sheet stay null when the file or sheet is not found, and the block is still
		// built.
		SheetModel sheet = book == null ? null : book.getSheet(sheetIndex);
		return new CellBlock(book, sheet, startRow, startCol, startRow + rows - 1,
				startCol + cols - 1);
	}
	
	

	protected static ClipItem buildGridClip(AppContext app, Workbook book, SheetModel sheet,
			CellRange[][] cells, int equel) {
		// Arguments are copied for multi-selections, sheets whose name ends in "日志", or when
		// setting 4 is on. In every case EmbedSSUtil.level must be 0.
		boolean isCopyArgument = ((equel > 1) || book.getSheetName(
				sheet.getId()).endsWith("日志")
				|| app.settings.isEnabled(4))
				&& (EmbedSSUtil.level == 0);

		String fileName = book.getName();
		int sheetIndex = sheet.getId();
		int startRow = -1; 
		int startCol = -1; 
		int lastRow = -1, lastCol = -1;
		int sheetNum = sheetIndex;
		Assistant ai = new CellBlock(app, book, sheet, cells, false);
		int[][][] roots = new int[1][][];
		for (int i = 0; i < roots.length; i++) {
			roots[i] = new int[1][7];

			startRow = ((CellBlock) ai).startRow;
			startCol = ((CellBlock) ai).startCol;
			sheetNum = sheetIndex;
		}
		ClipItem ci = app.getClipboard().createClipItem(app);
		DocumentModel ndbi = ci.getDataBinder();
		ai.setDataBinder(ndbi);
		ndbi.addSheet(sheet.getId());
		// From here on, sheet is the clip binder's copy, so the root records that copy's ID. The
		// source sheet ID is still passed to setSourceSheetID.
		sheet = ndbi.getSheet(sheet.getId());

		lastRow = startRow;
		lastCol = startCol;
		int rowLen = cells.length;
		int colLen = cells[0].length;
		CellRange cr = null;
		for (int i = 0; i < rowLen; i++) {
			lastCol = startCol;
			for (int j = 0; j < colLen; j++) {
				cr = cells[i][j];
				// lastCol is startCol plus the column spans of every cell in a row, and lastRow
				// adds the row span of each row's last cell. Two rows of one-by-one cells starting
				// at row 2 give lastRow 4. The cell block's visible spans are not used here. Every
				// row must hold at least cells[0].length non-null ranges.
				lastCol += cr.getColumnSpan();
			}
			lastRow += cr.getRowSpan();
		}
		roots[0][0][1] = 983040;
		roots[0][0][2] = sheet.getId();
		roots[0][0][3] = startRow;
		roots[0][0][4] = startCol;
		roots[0][0][5] = lastRow;
		roots[0][0][6] = lastCol;
		sheetNum = sheet.getId();

		ci.setRoots(roots);
		ci.setAssistant((AssistantInterface) ai);
		ci.setSourceBinderName(fileName);
		ci.setSourceSheetID(sheetIndex);
		ci.setSourceObjectType(0);
		ci.setSourceApplicationType(0);
		copyGridTextNodes(app, fileName, sheetNum, ci, cells, isCopyArgument);
		app.getClipboard().setOleSheetCopy(sheetIndex >= 465537);
		return ci;
	}

	protected static void attachTextNodes(SheetModel sheet, Assistant ai, int sx,
			int sy, int ex, int ey) {
		// Nothing is collected when the assistant does not copy text objects, the sheet is null,
		// or the workbook is read-only.
		if (!(ai.isCopyTextObjects() && sheet != null)) {
			return;
		}
		if (sheet.getWorkbook().isReadOnly()) {
			return;
		}

		// 选择范围内有公式域或文本域时，将它们保存在 assistant 中
		ArrayList<AssistantInterface> text = new ArrayList<AssistantInterface>();
		// Cells are scanned from bottom-right to top-left, so text nodes are collected in that
		// order.
		for (int i = ex; i >= sx; i--) {
			for (int j = ey; j >= sy; j--) {
				int objID = SheetOps.getObjectId(sheet, i, j);
				if (objID != -1) {
					ISolidObject obj = sheet.getSolidObject(objID);
					if (obj != null) {
						SolidContentInterface soi = obj.getDataByPointer();
						if (soi != null && soi instanceof MediaObjectData) {
							MediaObjectData mod = (MediaObjectData) soi;
							FormulaCell tcell = mod.getFormulaCell();
							AssistantInterface ai0 = mod.getDocument().getFieldManager().copyField(
									ai.getDataBinder(sheet.getParent().getApp()),
									tcell);
							text.add(ai0);
						}
					}
				}
			}
		}
		if (text != null && text.size() > 0) {
			AssistantInterface[] alist = (AssistantInterface[]) text
					.toArray(new AssistantInterface[0]);
			ai.setTextObjectNodes(alist);
		}
	}

	protected static void copyRangeTextNodes(AppContext app, String fileName,
			int curSheetIndex, ClipItem ci, int row, int col, int lastRow,
			int lastCol, boolean canCopyLink) {
		// Returns quietly when the filter context, document or sheet is missing.
		FilterContext df = app.getFilterContext();
		if (df == null) {
			return;
		}
		DocumentModel ddbi = df.findDocument(fileName);
		if (ddbi == null) {
			return;
		}
		SheetModel sheet = df.findDocument(fileName).getWorkbook()
				.getSheet(curSheetIndex);
		if (sheet == null) {
			return;
		}
		
		copyObjectsToClip(sheet, ci, row, col, lastRow, lastCol, canCopyLink);
	}

	protected static void copyObjectsToClip(SheetModel sheet, ClipItem ci, int row, int col,
			int lastRow, int lastCol, boolean isShare) {
		if (sheet == null) {
			return;
		}
		DocFlags ofm = (DocFlags) sheet.getObjectManager();
		if (ofm == null) {
			return;
		}

		// Exits early when the sheet has no objects, or none fall inside the range.
		int[] nums = ofm.getObjectNumbers();
		if (nums == null || nums.length == 0) {
			return;
		}

		Vector<ISolidObject> ins = ofm.getObjects(row, lastRow, col, lastCol, true);
		if (ins == null || ins.size() == 0) {
			return;
		}

		ArrayList<AssistantInterface> textObjs = new ArrayList<AssistantInterface>();
		CellRange range = ClipPasteHelper.createRange(
				sheet.getParent().getApp(), sheet.getWorkbook().getName(),
				sheet.getId(), row, col, lastRow,
				lastCol);
		range.getStartRow();
		range.getStartColumn();
		range.getEndRow();
		range.getEndColumn();

		int[][][] roots = ci.getRoots();
		if (roots == null || roots.length == 0) {
			roots = new int[1][][];
		}

		int[] changeNums = new int[ins.size()];
		int realCount = 0;
		for (int i = 0; i < ins.size(); i++) {
			// Objects of type 16 and 10 are left out. Only the first realCount entries of
			// changeNums are filled, and the arrays below are sized by that count.
			if (((ISolidObject) ins.get(i)).getObjectType() != 16
					&& ((ISolidObject) ins.get(i)).getObjectType() != 10) {				
				changeNums[realCount++] = ofm.getObjectNumber(((ISolidObject) ins
						.get(i)));
			}			
		}

		SheetModel nsheet = (SheetModel) ci.getDataBinder().getCellData(sheet.getId());
		int[][] rootSheet = new int[realCount][];
		ISolidObject[] current = new ISolidObject[realCount];
		ISolidObject[] news = null;
		if (isShare) {
			news = new ISolidObject[realCount];
		}

		((DocFlags) nsheet.getObjectManager()).ensureCapacity(realCount);
		int[] newNums = new int[realCount];

		CellData cd = sheet.getCellData();	
		for (int i = 0; i < realCount; i++) {
			current[i] = (ISolidObject) cd.getObject(49,
					changeNums[i]);

			// When sharing, the object is copied into the clip binder and its root points at the
			// new number. Otherwise no copy is made and the root points at the source object's
			// number.
			if (isShare) {
				newNums[i] = CodecUtil.copyObject(cd, 49, changeNums[i], ci.getDataBinder(),
						49, -1, 268435456);
				news[i] = (ISolidObject) ci.getDataBinder().getCellData(sheet.getCellData().getId())
						.getObject(49, newNums[i]);

				if (news[i] != null)
					news[i].setColumnNumber(newNums[i]);

				rootSheet[i] = new int[] { 1, 1769472, cd.getId(),
						49, newNums[i], -1, -1 };
			} else {
				rootSheet[i] = new int[] { 1, 1769472, cd.getId(),
						49, changeNums[i], -1, -1 };
			}

			SolidContentInterface soi = current[i].getDataByPointer();
			if (soi != null && soi instanceof MediaObjectData) {
				MediaObjectData mod = (MediaObjectData) soi;
				FormulaCell tcell = mod.getFormulaCell();
				AssistantInterface ai0 = mod.getDocument().getFieldManager().copyField(ci.getDataBinder(),
						tcell);
				textObjs.add(ai0);
				if (news != null) {
					ClipPasteHelper.bindField(
							(MediaObjectData) (news[i]).getDataByPointer(),
							ai0, news[i], false, null);
				}
			} else if (current[i] instanceof GroupObject
			/* 这里要判断一下 是否群组是 包含文本域或图片 */) {
				ISolidObject[] tmpSold = ((GroupObject) current[i])
						.getObjects();
				ISolidObject[] tmpNews = (news == null ? null
						: ((GroupObject) news[i]).getObjects());
				for (int j = 0; j < tmpSold.length; j++) {
					if (tmpSold[j] != null) {
						soi = tmpSold[j].getDataByPointer();
						if (soi != null && soi instanceof MediaObjectData) {
							MediaObjectData mod = (MediaObjectData) soi;
							FormulaCell tcell = mod.getFormulaCell();
							AssistantInterface ai0 = mod.getDocument().getFieldManager()
									.copyField(ci.getDataBinder(), tcell);
							textObjs.add(ai0);
							if (tmpNews != null) {
								ClipPasteHelper.bindField(
										(MediaObjectData) ((tmpNews[j])
												.getDataByPointer()), ai0,
										tmpNews[j], false, null);
							}
						}
					}
				}
			} // end group

			// This runs on the source object after its text fields have been copied.
			current[i].clearOrganizeInfo();
		} // end object

		if (isShare) {
			nsheet.getCellData().setValues(201, 43, newNums);
			ObjectArranger.arrange(current, news);
		}

		// New object roots are appended after any roots already in the first sheet slot, so
		// repeated calls for grid cells add up instead of replacing each other.
		int[][] file = roots[0];
		if (file == null || file.length == 0) {
			file = rootSheet;
		} else {
			int[][] temp = new int[rootSheet.length + file.length][];
			System.arraycopy(file, 0, temp, 0, file.length);
			System.arraycopy(rootSheet, 0, temp, file.length, rootSheet.length);
			file = temp;
		}
		roots[0] = file;
		if (textObjs != null && textObjs.size() > 0) {

			AssistantInterface objNodes[] = (AssistantInterface[]) textObjs
					.toArray(new AssistantInterface[0]);
			ci.setTextObjectNodes(objNodes);
		}

		ci.setRoots(roots);
	}

	protected static void copyGridTextNodes(AppContext app, String fileName,
			int curSheetIndex, ClipItem ci, CellRange[][] cells,
			boolean canCopyLink) {
		if (cells == null) {
			return;
		}
		int rowCount = cells.length;
		if (rowCount <= 0) {
			return;
		}
		if (cells[0] == null) {
			return;
		}
		int colCount = cells[0].length;
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				CellRange range = cells[i][j];

				// Each cell range is handled on its own call, and each call appends its object
				// roots to the clip.
				copyRangeTextNodes(app, fileName, curSheetIndex, ci,
						range.getStartRow(), range.getStartColumn(), range.getEndRow(),
						range.getEndColumn(), canCopyLink);
			}
		}
	}

	protected static void copySheetFormats(SheetModel copySheet, int copyRowBegin,
			int copyColBegin, int copyRowEnd, int copyColEnd, SheetModel pasteSheet) {
		// pasteSheet must be non-null whenever copySheet is non-null.
		if (copySheet == null) {
			return;
		}
		int formatId = -1;

		// 粘贴默认单元格格式
		if (copySheet.getDefaultFormat() != -1) {
			formatId = copySheet.getDefaultFormat();
			pasteSheet.setDefaultFormat(FormatUtil
					.copyFormat(copySheet.getParent().getFormatTable(), pasteSheet.getParent().getFormatTable(),
							268435484, formatId, 0));
		}
		// 粘贴整个工作表的单元格格式、行高、列宽
		pasteSheet.setState((byte) 17);
		for (int i = copyRowBegin; i <= copyRowEnd; i++) {
			// Only rows with an explicit height, and only columns with an explicit width, are
			// copied.
			if (copySheet.hasRowHeight(i)) {
				pasteSheet.setRowHeight(i, copySheet.getRowHeight(i),
						false, 0);
			}
			if (copySheet.getRowFormat(i) != -1) {
				formatId = copySheet.getRowFormat(i);
				pasteSheet.setRowFormat(i, FormatUtil
						.copyFormat(copySheet.getParent().getFormatTable(), pasteSheet.getParent()
								.getFormatTable(), 268435484, formatId, 0),
						0);
			}
		}

		for (int j = copyColBegin; j <= copyColEnd; j++) {
			if (copySheet.hasColumnWidth(j)) {
				pasteSheet.setColumnWidth(j, copySheet.getColumnWidth(j),
						false, 0);
			}
			if (copySheet.getColumnFormat(j) != -1) {
				formatId = copySheet.getColumnFormat(j);
				pasteSheet.setColumnFormat(j, FormatUtil
						.copyFormat(copySheet.getParent().getFormatTable(), pasteSheet.getParent()
								.getFormatTable(), 268435484, formatId, 0),
						0);
			}
		}
	}
}
