package app.clip.paste;

import app.model.sheet.ActiveEditor;
import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.book.SourceAttachment;
import app.model.sheet.Workbook;
import app.sheet.validation.CellValidator;
import app.sheet.edit.SheetOps;
import app.print.action.FormatUndoAction;
import app.sheet.edit.text.TextCursor;
import app.sheet.recalc.RangeTracker;
import app.input.AttributeController;
import app.input.SheetView;
import app.text.view.DocumentView;
import app.text.model.TextRun;
import app.track.change.event.PasteNotifier;
import emo.doors.ObjectCopier;
import app.common.UndoSupport;

import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.Messages;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 粘贴处理器：负责数据粘贴操作
 * 
 * 主要功能：
 * - 按范围粘贴：把数据粘贴到指定的单个或多个范围内
 * - 粘贴剪贴板内容：从系统剪贴板粘贴内容
 */
public class PasteHandler {

    protected static int pasteState;

    private static boolean pasteBusy;

    private static int lastPasteIndex;

    private static boolean autoUpdate = true;

    // 粘贴累计高度
    private static int accumulatedWidth = 0;

    private static int accumulatedHeight = 0;

    // 是否累计范围
    private static boolean accumulateExtent = false;

    // 粘贴是否成功
    public static boolean pasteOk = true;

    private static boolean deferred;

    private static String lastMessage;

    private static Vector pendingItems;

    private static Change paste(Workbook workbook, SheetModel sheet,
                                int[] sheetIndexes, ClipItem clipItem,
                                Object[] objects, byte b, int pasteMode,
                                SheetView sheetView, boolean flag) {
        if (objects == null)
            return null;
        Assistant clipAssistant = (Assistant) clipItem.getAssistant();
        int clipRow = ((CellBlock) clipAssistant).startRow;
        int clipColumn = ((CellBlock) clipAssistant).startColumn;
        int clipRowCount = ((CellBlock) clipAssistant).rowCount;
        int clipColumnCount = ((CellBlock) clipAssistant).columnCount;
        String sheetName = workbook.getName();
        AppContext appContext = workbook.getApplication().getContext();
        ClipItem[] clipItems = ((ClipItem[]) objects[0]);
        Assistant[] assistants = ((Assistant[]) objects[1]);
        Vector rangeExtents = (Vector) objects[2];
        String[] texts = ((String[]) objects[3]);
        accumulatedWidth = accumulateExtent ? accumulatedWidth + clipRowCount
                : 0;
        accumulatedHeight = accumulateExtent ? (accumulatedHeight < clipColumnCount ? clipColumnCount
                : accumulatedHeight)
                : 0;
        CellRange[] emptyRanges = new CellRange[0];
        if ((b & 0x20) > 0
                && !workbook.getProtection()
                        .canModify((CellRange[]) rangeExtents.toArray(emptyRanges)))
            return null;
        lastMessage = String.valueOf('F');
        pendingItems = rangeExtents;
        if ((b & 0x20) > 0)
            PasteNotifier.firePaste(workbook,
                    String.valueOf('F'),
                    sheetIndexes,
                    rangeExtents,
                    ((CellBlock) clipItem.getAssistant()).getSourceInfo(),
                    null);
        ChangeList changeList = new ChangeList();
        int overlap = 0;
        SheetModel sheetModel = null;
        int arrayLen = clipItems.length;
        for (int i = 0; i < arrayLen; i++) {
            if (clipItems[i] != null) {
                Assistant targetAssistant = (Assistant) clipItems[i].getAssistant();
                Assistant destAssistant = assistants[i];
                if (!targetAssistant.isMultiArea()
                        && !targetAssistant.isComposite()) {
                    String text = texts[i];
                    if (text != null) {
                        if (DoorLayoutUtil.isProtectedSheet(workbook)) {
                            // 文本按五个字符一组，组首为 0x02 时不允许粘贴
                            for (int k = 0; k < text.length() / 5; k++) {
                                if (text.charAt(5 * k) == '\u0002') {
                                    Messages.show("w11031");
                                    return null;
                                }
                            }
                        }
                        changeList
                                .add(SheetClipUtils
                                        .createSimpleRangeCommand(
                                                ((CellBlock) destAssistant).startRow
                                                        - clipRow,
                                                ((CellBlock) destAssistant).startColumn
                                                        - clipColumn,
                                                ((CellBlock) destAssistant).rowCount,
                                                ((CellBlock) destAssistant).columnCount,
                                                ((CellBlock) targetAssistant).rowCount,
                                                ((CellBlock) targetAssistant).columnCount,
                                                text,
                                                sheetName,
                                                destAssistant.getSheet(),
                                                false));
                    }
                }
                if (sheetModel != destAssistant.getSheet()) {
                    if (sheetModel != null) {
                        sheetModel.endUpdate();
                        sheetModel.refresh();
                    }
                    sheetModel = destAssistant.getSheet();
                    if (sheetModel != null) {
                        Vector iCell = sheetModel.getColumnFormats();
                        Vector vColumn;
                        if (iCell != null)
                            vColumn = new Vector<Object>((Vector) ObjectCopier.deepCopy(iCell));
                        else
                            vColumn = new Vector();
                        changeList.add(new FormatUndoAction(
                                sheetModel, vColumn, 1));
                        Vector iRow = sheetModel.getRowFormats();
                        Vector vRow;
                        if (iRow != null)
                            vRow = new Vector<Object>((Vector) ObjectCopier.deepCopy(iRow));
                        else
                            vRow = new Vector();
                        changeList.add(new FormatUndoAction(
                                sheetModel, vRow, 0));
                    }
                }
                changeList.add(CellPaste.pasteCellCore(
                        clipItems[i], assistants[i], 0, pasteMode, true, flag));
                if (sheetModel != null && i + 1 == arrayLen) {
                    sheetModel.endUpdate();
                    sheetModel.refresh();
                }
                if (((CellBlock) destAssistant).overlaps((CellBlock) targetAssistant))
                    overlap = 1;
                changeList
                        .add(RangeTracker.createUpdate(destAssistant
                                .getSheet(), true));
                if (targetAssistant.getWorkbook() != workbook)
                    SheetOps
                            .repaintRange(
                                    sheet,
                                    ((CellBlock) destAssistant).startRow,
                                    ((CellBlock) destAssistant).startColumn,
                                    ((CellBlock) destAssistant).startRow
                                            + ((CellBlock) destAssistant).rowCount,
                                    ((CellBlock) destAssistant).startColumn
                                            + ((CellBlock) destAssistant).columnCount,
                                    4);
            }
        }
        changeList.end();
        if ((b & 0x8) > 0) {
            if (overlap != 0 && sheetView.getSelectedObject() != -1)
                cancelPaste(sheetView.getContext());
            else {
                lastPasteIndex = 0;
                ((AttributeController) appContext
                        .getControllers().getController(null, 0)).reset(
                        null, 0);
            }
            boolean sameItems = true;
            int lastIndex = clipItems.length - 1;
            for (int k = 0; k < lastIndex; k++) {
                sameItems = clipItems[k] == clipItems[(k + 1)];
                if (!sameItems)
                    break;
            }
            if ((!accumulateExtent)
                    && sheetView != null
                    && (clipItems.length == sheetIndexes.length || !sameItems)) {
                sheetView.setSelection(rangeExtents);
            }
            sheet.addState(16777216L);
            CellValidator.update(sheetView);
            return changeList;
        } else {
            return changeList;
        }
    }

    private static Object[] prepareItems(Workbook workbook, SheetModel sheet,
                                         int[] sheetIndexes, Vector ranges, ClipItem referenceItem, int pasteMode) {
        Assistant refAssistant = (Assistant) referenceItem
                .getAssistant();
        if (sheetIndexes == null)
            return null;
        autoUpdate = !workbook.isBatchMode();
        if (refAssistant.isMultiArea() && ranges.size() > 1) {
            showError("w10011");
            pasteOk = false;
            return null;
        }
        int rangeCount = ranges.size();
        if (!RangeFill.checkRanges(
                rangeCount, ranges, false)
                && Messages.show("w20493") != 0
                && autoUpdate) {
            autoUpdate = false;
            pasteOk = false;
            return null;
        }
        int refRow = ((CellBlock) refAssistant).startRow;
        int refColumn = ((CellBlock) refAssistant).startColumn;
        int refRowCount = ((CellBlock) refAssistant).rowCount;
        int refColumnCount = ((CellBlock) refAssistant).columnCount;
        String refSheetName = refAssistant.getSourceName();
        int refSourceWorkbook = refAssistant.getSourceIndex();
        String clipSheetName = workbook.getName();
        int sheetCount = sheetIndexes.length;
        AppContext appContext = workbook.getApplication().getContext();
        Vector updatedRanges = new Vector();
        String status = "CORRECT";
        int sourceIndex = refSourceWorkbook;
        int itemIndex = -1;
        if (sheetCount > 1
                && refSourceWorkbook != sheet.getIndex()
                && ((CellBlock) refAssistant).followsTargetSheet()) {
            sheetCount = 1;
            sourceIndex = refSourceWorkbook;
            sheetIndexes[0] = sheet.getIndex();
        }
        boolean samePlace = clipSheetName == refSheetName
                && sourceIndex == sheet.getIndex()
                && !((CellBlock) refAssistant).followsTargetSheet();
        ClipItem[] clipItems;
        Assistant[] assistants;
        String[] texts;
        if (refAssistant.isMultiArea()) {
            CellRange selected = (CellRange) ranges
                    .get(0);
            int[] spans = SheetClipUtils.getRepeatCounts(refRowCount,
                    refColumnCount, selected, false);
            int firstRow = selected.getStartRow();
            int firstColumn = selected.getStartColumn();
            if (spans[0] == 0
                    || SheetClipUtils.isRangeOverlapMerged(
                            firstRow,
                            firstColumn,
                            accumulatedWidth > 0 ? refRowCount
                                    : refRowCount * spans[0],
                            refColumnCount * spans[1],
                            ((CellBlock) refAssistant).mergeInfo)
                    && samePlace) {
                showError("w10005");
                pasteOk = false;
                return null;
            }
            int length = sheetCount * spans[0] * spans[1]
                    * refAssistant.getAreaCount();
            clipItems = new ClipItem[length];
            assistants = new Assistant[length];
            texts = new String[length];
            int lastSheet = -1;
            for (int i = 0; i < sheetCount; i++) {
                if (sheetCount != 1
                        && ((CellBlock) refAssistant).followsTargetSheet())
                    sourceIndex = sheetIndexes[i];
                SheetModel targetSheet = workbook.getSheet(sheetIndexes[i]);
                if (sheetCount == 1 || targetSheet == null || !targetSheet.isReadOnly()) {
                    if (!deferred) {
                        Assistant rangeAssistant = createRangeAssistant(
                                appContext,
                                clipSheetName,
                                sheetIndexes[i],
                                firstRow,
                                firstColumn,
                                accumulatedWidth > 0 ? refRowCount : refRowCount
                                        * spans[0], refColumnCount
                                        * spans[1]);
                        String message = rangeAssistant
                                .validate((byte) -1);
                        if (message != "CORRECT") {
                            showError(message);
                            pasteOk = false;
                            return null;
                        }
                        if (DoorLayoutUtil
                                .getDoorConflictLevel(rangeAssistant
                                                .getSheet(), firstRow,
                                        firstColumn,
                                        accumulatedWidth > 0 ? refRowCount
                                                : refRowCount
                                                * spans[0], refColumnCount
                                                * spans[1]) == 2) {
                            pasteOk = false;
                            return null;
                        }
                    }
                    int blockRow = firstRow;
                    int startColumn = firstColumn;
                    CellRange[][] grid = ((CellBlock) refAssistant).getAreaGrid();
                    int gridRows = grid.length;
                    int gridColumns = grid[0].length;
                    for (int r = 0; r < spans[0]; r++) {
                        int blockColumn = firstColumn;
                        for (int c = 1; c <= spans[1]; c++) {
                            int cellRow = blockRow;
                            int blockStart = blockColumn;
                            int subIndex = -1;
                            for (int gr = 0; gr < gridRows; gr++) {
                                CellRange area = null;
                                int cellColumn = blockColumn;
                                for (int gc = 0; gc < gridColumns; gc++) {
                                    area = grid[gr][gc];
                                    itemIndex++;
                                    assistants[itemIndex] = new CellBlock(
                                            workbook,
                                            targetSheet,
                                            cellRow,
                                            cellColumn, cellRow
                                            + area.getRowCount() - 1, cellColumn
                                            + area.getColumnCount() - 1);
                                    if (((Assistant) ((CellBlock) refAssistant).clipItems[++subIndex]
                                            .getAssistant()).isReusable()) {
                                        clipItems[itemIndex] = ((CellBlock) refAssistant).clipItems[subIndex];
                                    } else {
                                        Workbook sourceBook = refAssistant.getWorkbook();
                                        clipItems[itemIndex] = buildCellClip(
                                                appContext,
                                                sourceBook,
                                                sourceBook == null ? null
                                                        : sourceBook.getSheet(sourceIndex),
                                                area.getStartRow(),
                                                area.getStartColumn(),
                                                area.getRowCount(),
                                                area.getColumnCount(),
                                                true);
                                    }
                                    Assistant itemAssistant = (Assistant) clipItems[itemIndex]
                                            .getAssistant();
                                    texts[itemIndex] = SheetClipUtils
                                            .getRangeText(
                                                    appContext,
                                                    ((CellBlock) itemAssistant).sourceName,
                                                    ((CellBlock) itemAssistant).sourceIndex,
                                                    ((CellBlock) itemAssistant).startRow,
                                                    ((CellBlock) itemAssistant).startColumn,
                                                    ((CellBlock) itemAssistant).rowCount,
                                                    ((CellBlock) itemAssistant).columnCount);
                                    itemAssistant.setMarked(true);
                                    if (lastSheet == -1)
                                        updatedRanges
                                                .add(assistants[itemIndex]
                                                        .getRange());
                                    cellColumn += area.getColumnCount();
                                }
                                cellRow += area.getRowCount();
                            }
                            blockColumn += refAssistant.getColumnCount();
                        }
                        blockRow += refAssistant.getRowCount();
                    }
                    lastSheet = i;
                }
            }
        } else {
            int length = sheetCount * rangeCount;
            clipItems = new ClipItem[length];
            assistants = new Assistant[length];
            texts = new String[length];
            for (int i = 0; i < rangeCount; i++) {
                CellRange range = (CellRange) ranges
                        .get(i);
                int[] spans = SheetClipUtils.getRepeatCounts(refRowCount,
                        refColumnCount, range, false);
                int rowCount = refRowCount;
                int columnCount = refColumnCount;
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                range.getRowCount();
                range.getColumnCount();
                int skipped = 0;
                boolean isFirst = true;
                for (int j = 0; j < sheetCount; j++) {
                    if (sheetCount != 1
                            && ((CellBlock) refAssistant).followsTargetSheet())
                        sourceIndex = sheetIndexes[j];
                    SheetModel targetSheet = workbook.getSheet(sheetIndexes[j]);
                    if (sheetCount == 1 || targetSheet == null || !targetSheet.isReadOnly()) {
                        boolean rebuild = sourceIndex != refSourceWorkbook;
                        int checkMode;
                        int pasteRows;
                        int pasteColumns;
                        if (SheetClipUtils
                                .isMergedTarget(appContext,
                                        clipSheetName,
                                        sheetIndexes[j],
                                        range)
                                && !workbook.getApplication().isLocked()) {
                            if (refRowCount == 1 && refColumnCount == 1) {
                                checkMode = -2;
                                pasteRows = 1;
                                pasteColumns = 1;
                            } else if (SheetClipUtils
                                    .isMergedSource(appContext,
                                            refSheetName,
                                            sourceIndex,
                                            refRow,
                                            refColumn,
                                            refRowCount,
                                            refColumnCount)) {
                                rowCount = 1;
                                columnCount = 1;
                                rebuild = true;
                                checkMode = -2;
                                pasteRows = 1;
                                pasteColumns = 1;
                            } else {
                                checkMode = -2;
                                pasteRows = refRowCount;
                                pasteColumns = refColumnCount;
                            }
                        } else {
                            if (!deferred && spans[0] == 0) {
                                SourceAttachment attachment = workbook
                                        .getPasteSession();
                                if (attachment != null)
                                    attachment.cancel();
                                showError("w10005");
                                pasteOk = false;
                                return null;
                            }
                            checkMode = -1;
                            pasteRows = accumulatedWidth > 0 ? refRowCount
                                    : refRowCount * spans[0];
                            pasteColumns = refColumnCount
                                    * spans[1];
                        }
                        itemIndex++;
                        assistants[itemIndex] = createRangeAssistant(
                                appContext,
                                clipSheetName,
                                sheetIndexes[j],
                                startRow,
                                startColumn,
                                pasteRows, pasteColumns);
                        if (!deferred) {
                            if (!workbook
                                    .checkEdit(
                                            new SheetModel[]{sheet},
                                            new CellRange[]{new CellRange(
                                                    startRow,
                                                    startColumn,
                                                    startRow
                                                            + pasteRows - 1,
                                                    startColumn
                                                            + pasteColumns
                                                            - 1)},
                                            refAssistant, 14, 0)) {
                                pasteOk = false;
                                return null;
                            }
                            String message = assistants[itemIndex]
                                    .validate((byte) checkMode);
                            if (!sheet.ignoresErrors()
                                    && message != "CORRECT") {
                                showError(message);
                                pasteOk = false;
                                return null;
                            }
                            if (DoorLayoutUtil
                                    .getDoorConflictLevel(assistants[itemIndex]
                                                    .getSheet(), startRow,
                                            startColumn,
                                            refRowCount,
                                            refColumnCount) == 2) {
                                pasteOk = false;
                                return null;
                            }
                        }
                        if (isFirst) {
                            updatedRanges.add(assistants[itemIndex]
                                    .getRange());
                            isFirst = false;
                        }
                        if (deferred) {
                            Workbook sourceBook = refAssistant.getWorkbook();
                            clipItems[itemIndex] = buildCellClip(
                                    appContext,
                                    sourceBook,
                                    sourceBook == null ? null
                                            : sourceBook.getSheet(sourceIndex),
                                    refRow,
                                    refColumn,
                                    rowCount, columnCount,
                                    true);
                        } else if (rebuild) {
                            Workbook sourceBook = refAssistant.getWorkbook();
                            clipItems[itemIndex] = buildCellClip(
                                    appContext,
                                    sourceBook,
                                    sourceBook == null ? null
                                            : sourceBook.getSheet(sourceIndex),
                                    refRow,
                                    refColumn,
                                    rowCount, columnCount,
                                    true);
                        } else {
                            clipItems[itemIndex] = referenceItem;
                        }
                        Assistant itemAssistant = (Assistant) clipItems[itemIndex]
                                .getAssistant();
                        texts[itemIndex] = SheetClipUtils
                                .getRangeText(
                                        appContext,
                                        ((CellBlock) itemAssistant).sourceName,
                                        ((CellBlock) itemAssistant).sourceIndex,
                                        ((CellBlock) itemAssistant).startRow,
                                        ((CellBlock) itemAssistant).startColumn,
                                        ((CellBlock) itemAssistant).rowCount,
                                        ((CellBlock) itemAssistant).columnCount);
                    }
                }
            }
        }
        Vector mergedRanges = SheetClipUtils.mergeRanges(updatedRanges);
        return new Object[]{clipItems, assistants, mergedRanges, texts};
    }

    public static void pasteFromClipboard(Workbook workbook,
                                          SheetModel sheet, int[] sheetIndexes, Vector ranges) {
        AppContext appContext = workbook.getApplication().getContext();
        SourceAttachment itexts = workbook.getPasteSession();
        appContext.getClipboard().pasteWithHtml(true);
        int flags = 0;
        ClipItem clipItem;
        if (itexts != null) {
            flags = itexts.getClipIndex();
            clipItem = appContext.getClipboard()
                    .getClipItem(appContext, flags);
        } else
            clipItem = appContext.getClipboard().getClip(appContext);
        appContext.getClipboard().pasteWithHtml(false);
        if (clipItem == null)
            return;
        Object data = clipItem.getData();
        if (data == null)
            return;
        SheetView sheetView = (SheetView) appContext
                .getActiveView();
        ChangeList changeList = new ChangeList();
        if (sheetView != null
                && sheetView.getEditorHost().getEditor() != null) {
            if (sheetView.getContext()
                    .getFrame().getSelectEquation() != -1) {
                sheetView.getContext().getEquationSupport()
                        .paste(appContext);
                return;
            }
            DocumentView editor = (DocumentView) sheetView.getEditorHost().getEditor();
            editor.getDocumentController().pasteClip(editor, 0, flags);
            return;
        }
        if (sheetView.getEditState().getActiveEditor() != null) {
            ActiveEditor activeEditor = sheetView
                    .getEditState().getActiveEditor();
            if (!(activeEditor instanceof TextCursor))
                return;
            TextCursor editarea = (TextCursor) activeEditor;
            editarea.getTextArea().getDocumentController()
                    .pasteClip(editarea.getTextArea(), 0, flags);
            String text = editarea.getTextArea().getText();
            if (text.charAt(text.length() - 1) == '\r') {
                text = text.substring(0, text.length() - 1);
            }
            SheetClipUtils.setEditText(appContext,
                    text);
            int paraIndex = (int) editarea.getTextArea()
                    .getCaretLine();
            int anchorX = (int) editarea.getTextArea()
                    .getCaretColumn();
            appContext.inputBar.setCaret(
                    paraIndex, anchorX);
            return;
        }
        if (data instanceof DocumentModel) {
            int sourceType = clipItem.getSourceObjectType();
            switch (sourceType) {
                case 0:
                    applyPaste(workbook,
                            sheet, sheetIndexes, ranges, 1, 0,
                            false, false, clipItem,
                            (byte) -1, sheetView);
                    return;
                case 1:
                case 2:
                case 4:
                case 5: {
                    String clipText = clipItem.toString();
                    if (itexts != null) {
                        if (itexts.getMode() == 1
                                && itexts.getTarget() != null) {
                            UndoSupport.getInstance(workbook.getApplication().getContext())
                                    .prepare(workbook, 1);
                        }
                        int row = itexts.getRow();
                        if (row != -1
                                && itexts.getMode() == 1) {
                            int column = itexts.getColumn();
                            ranges = new Vector();
                            ranges.add(new CellRange(row, column,
                                    row, column));
                        } else {
                            SheetModel activeSheet = workbook
                                    .getActiveSheet();
                            itexts.setRow(activeSheet
                                    .getActiveRow());
                            itexts.setColumn(activeSheet
                                    .getActiveColumn());
                        }
                    }
                    if (sourceType == 2
                            && clipItem.getAssistant().hasFlag(7)) {
                        ClipItem linkedItem = SheetClipUtils
                                .getLinkedItem(clipItem);
                        if (linkedItem != null
                                && linkedItem.getSourceObjectType() == 1) {
                            ArrayList runs = (ArrayList) linkedItem
                                    .getAssistant().getAttribute(50);
                            if (runs != null) {
                                String rest = clipText.replace('\r', '\n');
                                ArrayList lines = new ArrayList();
                                for (int i = rest
                                        .indexOf("\n"); i != -1; i = rest
                                        .indexOf("\n")) {
                                    lines.add(rest
                                            .substring(0, i + 1));
                                    if (rest.length() <= i + 1) {
                                        rest = "";
                                        break;
                                    }
                                    rest = rest.substring(i + 1);
                                    if (rest.length() == 0)
                                        break;
                                }
                                if (rest.length() > 0)
                                    lines.add(rest);
                                int lineCount = lines.size();
                                String[] lineArray = new String[lineCount];
                                lines.toArray(lineArray);
                                int runCount = runs.size();
                                String joined = "";
                                for (int i = 0; i < lineCount; i++) {
                                    if (i < runCount) {
                                        Object run = runs.get(i);
                                        if (run != null
                                                && run instanceof TextRun) {
                                            lineArray[i] = String
                                                    .valueOf(((TextRun) run)
                                                            .getPrefix())
                                                    + lineArray[i];
                                        }
                                    }
                                    joined += lineArray[i];
                                }
                                clipText = joined;
                            }
                        }
                    }
                    changeList
                            .add(pasteClipboard(clipText, clipItem,
                                    workbook, sheet, sheetIndexes,
                                    ranges, false, sheetView));
                    pasteRootObjects(sheet, ranges, clipItem,
                            sheetView, changeList);
                    if (itexts != null) {
                        itexts.setChange(changeList);
                        itexts.setActiveArea(workbook.getActiveArea());
                        itexts.setSheet(workbook
                                .getActiveSheet());
                        itexts.setPending(false);
                        itexts.setView((SheetView) workbook.getApplication().getContext().getActiveView());
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            Object textData = clipItem
                    .getData(ClipItem.TEXT_DATAFLAVOR);
            if (textData != null) {
                if (itexts != null) {
                    if (itexts.getMode() == 1
                            && itexts.getTarget() != null) {
                        UndoSupport.getInstance(appContext).prepare(
                                workbook, 1);
                    }
                    int row = itexts.getRow();
                    if (row != -1
                            && itexts.getMode() == 1) {
                        int column = itexts.getColumn();
                        ranges = new Vector();
                        ranges.add(new CellRange(row, column,
                                row, column));
                    } else {
                        SheetModel activeSheet = workbook
                                .getActiveSheet();
                        itexts.setRow(activeSheet
                                .getActiveRow());
                        itexts.setColumn(activeSheet
                                .getActiveColumn());
                    }
                }
                changeList
                        .add(pasteClipboard((String) textData, clipItem,
                                workbook, sheet, sheetIndexes,
                                ranges, false, sheetView));
                if (itexts != null) {
                    itexts.setChange(changeList);
                    itexts.setActiveArea(workbook.getActiveArea());
                    itexts.setSheet(workbook
                            .getActiveSheet());
                    itexts.setPending(false);
                    itexts.setView((SheetView) workbook.getApplication().getContext().getActiveView());
                }
            } else {
                try {
                    Object imgObject = clipItem
                            .getTransferData(ClipItem.IMAGE_DATAFLAVOR);
                    Change simpleChange = null;
                    if (imgObject instanceof Image)
                        simpleChange = pasteImage((Image)
                                        imgObject, sheet, sheetView,
                                false);
                    else if (imgObject instanceof String)
                        simpleChange = pasteAtOrigin(
                                (String) imgObject, sheet,
                                sheetView, false);
                    else if (imgObject instanceof File)
                        simpleChange = pasteFile((File) imgObject,
                                sheet, sheetView, false);
                    changeList.add(simpleChange);
                } catch (Exception ex) {
                }
            }
        }
        changeList.end();
        UndoSupport.applyEmbed(workbook.getApplication().getContext(),
                changeList, "选择性粘贴",
                clipItem.getSourceBinderName(),
                workbook.getName(), workbook.getActiveId(),
                workbook.getActiveId(), true, false, false);
    }

}
