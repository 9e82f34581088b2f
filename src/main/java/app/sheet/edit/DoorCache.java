package app.sheet.edit;

import app.cell.comment.DocFlags;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.persist.CellStore;
import app.persist.ShareMessages;
import app.sheet.formula.CellStyleEntry;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.MediaLocator;
import app.ss.util.ValueUtil;
import app.style.CellStyle;
import emo.doors.AttributeStore;
import emo.doors.CellAttribute;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;
import emo.ss1.cell.ValueHolder;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.RowHeightKit;
import emo.system.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DoorCache {

    private static StringBuffer skey = new StringBuffer(18);
    private static CellInfo loc = new CellInfo();
    private static ArrayList entries = new ArrayList(3);
    private static ArrayList pendingList = new ArrayList(3);

    public static CellStyleEntry[] getDoorInfos(AppContext context, String book, int sheetIndex) {
        HashMap doorMap = getDoorMap(context, book, sheetIndex);
        if (doorMap.size() == 0) {
            return null;
        }
        ArrayList infos = new ArrayList(3);
        for (Map.Entry entry : (Set<Map.Entry>) doorMap.entrySet()) {
            CellInfo cellInfo = (CellInfo) entry.getValue();
            infos.add(new CellStyleEntry(2, cellInfo.getLeft(), cellInfo.getTop(), cellInfo.getRight(), cellInfo.getBottom()));
        }
        return (CellStyleEntry[]) infos.toArray(new CellStyleEntry[0]);
    }

    public static CellRange[] getDoors(AppContext context, String book, int sheetIndex) {
        ArrayList doors = new ArrayList(3);
        HashMap doorMap = getDoorMap(context, book, sheetIndex);
        if (doorMap.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) doorMap.entrySet()) {
                CellInfo cellInfo = (CellInfo) entry.getValue();
                doors.add(new CellRange(cellInfo.getLeft(), cellInfo.getTop(), cellInfo.getRight(), cellInfo.getBottom()));
            }
        }
        return (CellRange[]) doors.toArray(new CellRange[0]);
    }

    public static void setDoorValue(AppContext context, String book, int currentActiveSheet, int row, int col, int endRow, int endCol, Object obj) {
        if (obj instanceof Formula) {
            addDoorEntry(context, book, currentActiveSheet, row, col, endRow, endCol);
            paintCells(context, book, currentActiveSheet, row, col, endRow, endCol, (Formula) obj, true);
        } else {
            fillCells(context, book, currentActiveSheet, row, col, endRow, endCol, obj);
        }
    }

    public static HashMap getDoorMap(AppContext context, String book, int sheetIndex) {
        if (context.getDocumentManager().getDocument(book) == null) {
            return new HashMap();
        }
        Workbook workbook = context.getDocumentManager().getDocument(book).getWorkbook();
        if (workbook == null || workbook.getAttributeStore(sheetIndex) == null) {
            return new HashMap();
        }
        Object[] attributes = workbook.getAttributes(sheetIndex, 213);
        if (attributes == null || attributes.length == 0) {
            return new HashMap();
        }
        HashMap doorMap = new HashMap();
        int count = workbook.getAttributeStore(sheetIndex).getCount(213);
        for (int i = 0; i < count; i++) {
            CellRange cellRange = (CellRange) attributes[i];
            if (cellRange != null) {
                doorMap.put(makeKey(sheetIndex, cellRange.getStartRow(), cellRange.getStartColumn()), new CellInfo(book, sheetIndex, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn()));
            }
        }
        return doorMap;
    }

    private static int indexOfEntry(SheetModel sheetModel) {
        for (int size = entries.size() - 1; size >= 0; size--) {
            if (sheetModel == ((CacheEntry) entries.get(size)).sheet) {
                return size;
            }
        }
        return -1;
    }

    // Spatial index: 256 blocks of 16x16 buckets, each bucket covering 16 rows by 16 columns.
    private static void addToGrid(ArrayList[][][] grid, CellRange cellRange) {
        int left = cellRange.getStartRow();
        int top = cellRange.getStartColumn();
        int right = cellRange.getEndRow();
        int bottom = cellRange.getEndColumn();
        int firstRowBucket = left >> 4;
        int lastRowBucket = right >> 4;
        int firstColBucket = top >> 4;
        int lastColBucket = bottom >> 4;
        ArrayList[][] block = null;
        for (int rowBucket = firstRowBucket; rowBucket <= lastRowBucket; rowBucket++) {
            int slot = rowBucket & 15;
            if (slot == 0 || rowBucket == firstRowBucket) {
                int blockIndex = rowBucket >> 4;
                block = grid[blockIndex];
                if (block == null) {
                    block = new ArrayList[16][16];
                    grid[blockIndex] = block;
                }
            }
            for (int colBucket = firstColBucket; colBucket <= lastColBucket; colBucket++) {
                ArrayList bucket = block[slot][colBucket];
                if (bucket == null) {
                    bucket = new ArrayList(16);
                    block[slot][colBucket] = bucket;
                }
                bucket.add(cellRange);
            }
        }
    }

    private static ArrayList[][][] buildGrid(SheetModel sheetModel, Object[] values, int count) {
        ArrayList[][][] grid;
        int indexOfEntry = indexOfEntry(sheetModel);
        if (indexOfEntry < 0) {
            grid = new ArrayList[256][][];
            entries.add(new CacheEntry(sheetModel, grid));
        } else {
            CacheEntry cacheEntry = (CacheEntry) entries.get(indexOfEntry);
            grid = cacheEntry.grid;
            if (cacheEntry.dirty) {
                clearGrid(grid);
                cacheEntry.dirty = false;
            } else {
                return grid;
            }
        }
        while (true) {
            int index = count - 1;
            if (count <= 0) {
                return grid;
            }
            CellRange cellRange = (CellRange) values[index];
            if (cellRange != null) {
                addToGrid(grid, cellRange);
            }
            count = index;
        }
    }

    private static CellRange findDoorAt(ArrayList[][][] grid, int row, int col) {
        ArrayList[][] block = grid[row >> 8];
        if (block == null) {
            return null;
        }
        ArrayList bucket = block[(row & 255) >> 4][col >> 4];
        if (bucket == null) {
            return null;
        }
        for (int size = bucket.size() - 1; size >= 0; size--) {
            CellRange cellRange = (CellRange) bucket.get(size);
            if (cellRange.contains(row, col)) {
                return cellRange;
            }
        }
        return null;
    }

    private static void clearGrid(ArrayList[][][] grid) {
        for (int i = 255; i >= 0; i--) {
            ArrayList[][] block = grid[i];
            if (block != null) {
                for (int j = 15; j >= 0; j--) {
                    for (int k = 15; k >= 0; k--) {
                        ArrayList bucket = block[j][k];
                        if (bucket != null) {
                            bucket.clear();
                        }
                    }
                }
            }
        }
    }

    public static void removeEntry(SheetModel sheetModel) {
        int indexOfEntry = indexOfEntry(sheetModel);
        if (indexOfEntry >= 0) {
            entries.remove(indexOfEntry);
        }
    }

    public static CellInfo findDoorRange(SheetModel sheetModel, int row, int col) {
        if (sheetModel == null) {
            return null;
        }
        AttributeStore store = sheetModel.getAttributeStore();
        Object[] values = store.getValues(213);
        int count = store.size(213);
        CellRange cellRange = null;
        // Few doors: scan linearly; otherwise use the cached spatial index.
        if (count <= 32) {
            int index = count - 1;
            while (true) {
                if (index < 0) {
                    break;
                }
                CellRange candidate = (CellRange) values[index];
                if (candidate != null && candidate.contains(row, col)) {
                    cellRange = candidate;
                    break;
                }
                index--;
            }
        } else {
            ArrayList[][][] grid = buildGrid(sheetModel, values, count);
            cellRange = findDoorAt(grid, row, col);
        }
        if (cellRange != null) {
            loc.setLeft(cellRange.getStartRow());
            loc.setTop(cellRange.getStartColumn());
            loc.setRight(cellRange.getEndRow());
            loc.setBottom(cellRange.getEndColumn());
            return loc;
        }
        return null;
    }

    protected static HashMap collectAllDoors(AppContext context) {
        HashMap allDoors = new HashMap();
        Vector documents = context.getDocumentManager().getDocuments();
        if (documents == null) {
            return allDoors;
        }
        int size = documents.size();
        for (int i = 0; i < size; i++) {
            DocumentModel documentModel = (DocumentModel) documents.elementAt(i);
            Workbook workbook = documentModel.getWorkbook();
            if (workbook != null) {
                String name = documentModel.getName();
                Vector sheets = workbook.getSheets();
                if (sheets == null) {
                    return new HashMap();
                }
                int sheetCount = sheets.size();
                for (int j = 0; j < sheetCount; j++) {
                    int sheetIndex = ((SheetModel) sheets.elementAt(j)).getIndex();
                    Object[] attributes = workbook.getAttributes(sheetIndex, 213);
                    if (attributes != null && attributes.length != 0) {
                        HashMap sheetDoors = new HashMap();
                        int count = workbook.getAttributeStore(sheetIndex).getCount(213);
                        for (int k = 0; k < count; k++) {
                            CellRange cellRange = (CellRange) attributes[k];
                            if (cellRange != null) {
                                sheetDoors.put(makeKey(sheetIndex, cellRange.getStartRow(), cellRange.getStartColumn()), new CellInfo(name, sheetIndex, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn()));
                            }
                        }
                        copyWithSheet(name, sheetIndex, sheetDoors, allDoors);
                    }
                }
            }
        }
        return allDoors;
    }

    public static Change createAddResult(AppContext appContext, String book, int sheetIndex, int row, int col, int endRow, int endCol) {
        HashMap doorMap = getDoorMap(appContext, book, sheetIndex);
        HashMap newMap = new HashMap(doorMap);
        newMap.put(makeKey(sheetIndex, row, col), new CellInfo(book, sheetIndex, row, col, endRow, endCol));
        saveDoorMap(appContext, book, sheetIndex, newMap, 0);
        return new DoorChange(appContext, book, sheetIndex, doorMap, newMap);
    }

    // Each entry in spec takes 5 chars: a '\u0002' marker followed by four range coordinates.
    public static Change createStampResult(AppContext appContext, int originRow, int originCol, int startRow, int startCol, int rows, int cols, int sourceRows, int sourceCols, String spec, String book, SheetModel sheetModel, boolean transpose) {
        if (spec == null) {
            return null;
        }
        int length = spec.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        int sheetIndex = sheetModel.getIndex();
        HashMap doorMap = getDoorMap(appContext, book, sheetIndex);
        HashMap newMap = new HashMap(doorMap);
        int count = length / 5;
        pendingList.clear();
        while (index < count) {
            if (spec.charAt(index * 5) == 2) {
                char specRow = spec.charAt((index * 5) + 1);
                char specCol = spec.charAt((index * 5) + 2);
                char specEndRow = spec.charAt((index * 5) + 3);
                char specEndCol = spec.charAt((index * 5) + 4);
                int rowRepeats = transpose ? rows / sourceCols : rows / sourceRows;
                int colRepeats = transpose ? cols / sourceRows : cols / sourceCols;
                if (rowRepeats != 0 && colRepeats != 0) {
                    for (int rowStep = 1; rowStep <= rowRepeats; rowStep++) {
                        for (int colStep = 1; colStep <= colRepeats; colStep++) {
                            int row = transpose ? (originRow + startRow + specCol) - originCol + ((rowStep - 1) * sourceCols) : specRow + startRow + ((rowStep - 1) * sourceRows);
                            int col = transpose ? (originCol + startCol + specRow) - originRow + ((colStep - 1) * sourceRows) : specCol + startCol + ((colStep - 1) * sourceCols);
                            int endRow = transpose ? (row + specEndCol) - specCol : (row + specEndRow) - specRow;
                            int endCol = transpose ? (col + specEndRow) - specRow : (col + specEndCol) - specCol;
                            String key = makeKey(sheetIndex, row, col);
                            CellInfo cellInfo = new CellInfo(book, sheetIndex, row, col, endRow, endCol);
                            newMap.put(key, cellInfo);
                            pendingList.add(cellInfo);
                        }
                    }
                }
            }
            index++;
        }
        saveDoorMap(appContext, book, sheetIndex, newMap, 0);
        return new DoorChange(appContext, book, sheetIndex, doorMap, newMap);
    }

    public static Change createRemoveResult(AppContext appContext, String book, int sheetIndex, int row, int col) {
        HashMap doorMap = getDoorMap(appContext, book, sheetIndex);
        HashMap newMap = new HashMap(doorMap);
        newMap.remove(makeKey(sheetIndex, row, col));
        saveDoorMap(appContext, book, sheetIndex, newMap, 0);
        return new DoorChange(appContext, book, sheetIndex, doorMap, newMap);
    }

    public static Change createMoveResult(AppContext appContext, String book, int sheetIndex, int row, int col, String targetBook, int targetSheet, int targetRow, int targetCol) {
        HashMap sourceOld = new HashMap();
        HashMap targetOld = new HashMap();
        HashMap sourceNew = new HashMap();
        HashMap targetNew = new HashMap();
        HashMap targetDoors = getDoorMap(appContext, targetBook, targetSheet);
        targetOld.putAll(targetDoors);
        targetNew.putAll(targetDoors);
        HashMap doorMap = getDoorMap(appContext, book, sheetIndex);
        sourceOld.putAll(doorMap);
        sourceNew.putAll(doorMap);
        String sourceKey = makeKey(sheetIndex, row, col);
        String targetKey = makeKey(targetSheet, targetRow, targetCol);
        CellInfo cellInfo = (CellInfo) ((CellInfo) sourceOld.get(sourceKey)).clone();
        int right = cellInfo.getRight() - row;
        int bottom = cellInfo.getBottom() - col;
        cellInfo.setText(targetBook);
        cellInfo.setRow(targetSheet);
        cellInfo.setLeft(targetRow);
        cellInfo.setTop(targetCol);
        cellInfo.setRight(targetRow + right);
        cellInfo.setBottom(targetCol + bottom);
        targetNew.put(targetKey, cellInfo);
        if (book.equals(targetBook) && sheetIndex == targetSheet) {
            targetNew.remove(sourceKey);
        } else {
            sourceNew.remove(sourceKey);
            saveDoorMap(appContext, book, sheetIndex, sourceNew, 0);
        }
        saveDoorMap(appContext, targetBook, targetSheet, targetNew, 0);
        return new DoorChange(appContext, book, sheetIndex, sourceOld, sourceNew, targetBook, targetSheet, targetOld, targetNew, false);
    }

    public static Change createCopyResult(AppContext appContext, String book, int currentActiveSheet, int row, int col, Vector vector, String targetBook, int targetSheet) {
        HashMap sourceOld = new HashMap();
        HashMap targetOld = new HashMap();
        HashMap sourceNew = new HashMap();
        HashMap targetNew = new HashMap();
        HashMap targetDoors = getDoorMap(appContext, targetBook, targetSheet);
        targetOld.putAll(targetDoors);
        targetNew.putAll(targetDoors);
        HashMap doorMap = getDoorMap(appContext, book, currentActiveSheet);
        sourceOld.putAll(doorMap);
        sourceNew.putAll(doorMap);
        boolean sameSheet = book.equals(targetBook) && currentActiveSheet == targetSheet;
        int size = vector.size();
        for (int k = 0; k < size; k++) {
            int[] origin = (int[]) vector.get(k);
            String key = makeKey(currentActiveSheet, origin[0], origin[1]);
            if (sameSheet) {
                targetNew.remove(key);
            } else {
                sourceNew.remove(key);
            }
        }
        pendingList.clear();
        for (int k = 0; k < size; k++) {
            int[] origin = (int[]) vector.get(k);
            int originRow = origin[0];
            int originCol = origin[1];
            int iLeft = originRow + row;
            int iTop = originCol + col;
            String sourceKey = makeKey(currentActiveSheet, originRow, originCol);
            String targetKey = makeKey(targetSheet, iLeft, iTop);
            CellInfo cellInfo = (CellInfo) ((CellInfo) sourceOld.get(sourceKey)).clone();
            int right = cellInfo.getRight() - originRow;
            int bottom = cellInfo.getBottom() - originCol;
            cellInfo.setText(targetBook);
            cellInfo.setRow(targetSheet);
            cellInfo.setLeft(iLeft);
            cellInfo.setTop(iTop);
            cellInfo.setRight(iLeft + right);
            cellInfo.setBottom(iTop + bottom);
            targetNew.put(targetKey, cellInfo);
            pendingList.add(cellInfo);
        }
        // the ranges go to the target, as createMoveResult moves one
        if (!sameSheet) {
            saveDoorMap(appContext, book, currentActiveSheet, sourceNew, 0);
        }
        saveDoorMap(appContext, targetBook, targetSheet, targetNew, 0);
        return new DoorChange(appContext, book, currentActiveSheet, sourceOld, sourceNew, targetBook, targetSheet, targetOld, targetNew, false);
    }

    public static Change createRelinkResult(AppContext appContext, String book, int sheetIndex, String targetBook, int targetSheet) {
        HashMap doorMap = getDoorMap(appContext, targetBook, targetSheet);
        HashMap sourceDoors = getDoorMap(appContext, book, sheetIndex);
        HashMap newMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) sourceDoors.entrySet()) {
            CellInfo cellInfo = (CellInfo) entry.getValue();
            cellInfo.setText(targetBook);
            cellInfo.setRow(targetSheet);
            newMap.put(makeKey(targetSheet, cellInfo.getLeft(), cellInfo.getTop()), cellInfo);
        }
        return new DoorChange(appContext, targetBook, targetSheet, doorMap, newMap, false, true);
    }

    public static Change createTransferResult(AppContext appContext, String book, int sheetIndex, String targetBook, int targetSheet) {
        HashMap doorMap = getDoorMap(appContext, book, sheetIndex);
        HashMap newMap = new HashMap();
        HashMap targetDoors = getDoorMap(appContext, targetBook, targetSheet);
        HashMap targetMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) doorMap.entrySet()) {
            CellInfo cellInfo = (CellInfo) entry.getValue();
            CellInfo copy = (CellInfo) cellInfo.clone();
            cellInfo.setText(targetBook);
            cellInfo.setRow(targetSheet);
            targetMap.put(makeKey(targetSheet, copy.getLeft(), copy.getTop()), copy);
        }
        return new DoorChange(appContext, book, sheetIndex, doorMap, newMap, targetBook, targetSheet, targetDoors, targetMap, true);
    }

    public static boolean insertObjects(Workbook workbook, SheetModel[] sheets, Vector vector, Object obj, int row, int col, String description, ChangeList changeList) {
        if (sheets == null || obj == null) {
            return false;
        }
        if (changeList == null) {
            changeList = new ChangeList();
        }
        int length = sheets.length;
        int[] sheetIndexes = new int[length];
        for (int k = 0; k < length; k++) {
            sheetIndexes[k] = sheets[k].getIndex();
        }
        String documentName = workbook.getDocumentName();
        AppContext context = workbook.getApplication().getContext();
        int size = vector.size();
        CellRange doorRange = DoorManager.findDoorAt(context, documentName, workbook.getActiveSheetIndex(), vector, row, col);
        CellRange previousRange = (CellRange) vector.set(size - 1, doorRange);
        boolean modified = workbook.isModified();
        workbook.setSelection(vector, true);
        workbook.setModified(modified);
        if (!DoorManager.insertDoor(context, documentName, sheetIndexes, doorRange)) {
            vector.setElementAt(previousRange, size - 1);
            workbook.setSelection(vector, true);
            return false;
        }
        String position = CodecUtil.encode(row) + CodecUtil.encode(col);
        Object message = obj;
        if (obj instanceof Formula) {
            message = new Object[]{obj, ((Formula) obj).getSource()};
        }
        ShareMessages.sendIntMessage(workbook, String.valueOf('Q'), sheetIndexes, vector, position, message);
        return finishInsert(workbook, sheets, vector, obj, row, col, description, changeList);
    }

    public static boolean finishInsert(Workbook workbook, SheetModel[] sheets, Vector vector, Object obj, int row, int col, String description, ChangeList changeList) {
        if (sheets == null || obj == null) {
            return false;
        }
        if (changeList == null) {
            changeList = new ChangeList();
        }
        int length = sheets.length;
        int[] sheetIndexes = new int[length];
        for (int k = 0; k < length; k++) {
            sheetIndexes[k] = sheets[k].getIndex();
        }
        String documentName = workbook.getDocumentName();
        int size = vector.size();
        CellRange doorRange = DoorManager.findDoorAt(workbook.getApplication().getContext(), documentName, workbook.getActiveSheetIndex(), vector, row, col);
        CellRange previousRange = (CellRange) vector.set(size - 1, doorRange);
        boolean modified = workbook.isModified();
        workbook.setSelection(vector, true);
        workbook.setModified(modified);
        if (!DoorManager.insertDoor(workbook.getApplication().getContext(), documentName, sheetIndexes, doorRange)) {
            vector.setElementAt(previousRange, size - 1);
            workbook.setSelection(vector, true);
            return false;
        }
        String position = CodecUtil.encode(row) + CodecUtil.encode(col);
        int left = doorRange.getStartRow();
        int top = doorRange.getStartColumn();
        int right = doorRange.getEndRow();
        int bottom = doorRange.getEndColumn();
        RowDeleteTask rowDeleteTask = new RowDeleteTask(workbook, sheetIndexes, left, top, right, bottom);
        changeList.add(rowDeleteTask);
        changeList.add(DoorManager.createViewFor(workbook, 0));
        ArrayList cellsBefore = snapshotCells(workbook.getApplication().getContext(), documentName, sheetIndexes, doorRange);
        CellStore cellStore = workbook.getCellStore();
        boolean active = cellStore.isActive();
        boolean isFormula = obj instanceof Formula;
        if (isFormula) {
            for (int k = 0; k < length; k++) {
                int sheetIndex = sheetIndexes[k];
                paintCells(workbook.getApplication().getContext(), documentName, sheetIndex, left, top, right, bottom, (Formula) obj, false);
                if (active) {
                    cellStore.setActive(false);
                }
            }
        } else {
            for (int k = 0; k < length; k++) {
                int sheetIndex = sheetIndexes[k];
                Change fillChange = fillCells(workbook.getApplication().getContext(), documentName, sheetIndex, left, top, right, bottom, obj);
                changeList.add(fillChange);
                if (active) {
                    cellStore.setActive(false);
                }
            }
        }
        ArrayList cellsAfter = snapshotCells(workbook.getApplication().getContext(), documentName, sheetIndexes, doorRange);
        changeList.add(new ValidationUndoAction(workbook.getApplication().getContext(), documentName, sheetIndexes, doorRange, cellsBefore, cellsAfter));
        if (isFormula) {
            for (int k = 0; k < length; k++) {
                int sheetIndex = sheetIndexes[k];
                SheetModel sheetModel = sheets[k];
                Change addChange = createAddResult(workbook.getApplication().getContext(), documentName, sheetIndex, left, top, right, bottom);
                changeList.add(addChange);
                RangeTracker.track((PivotContainer) sheetModel, left, top, obj, true);
                RecalcEngine.recalcRangeChecked(workbook, sheetModel, left, top, right, bottom, true);
                if (active) {
                    cellStore.setActive(false);
                }
            }
        }
        changeList.add(rowDeleteTask);
        if (active) {
            cellStore.setActive(true);
        }
        int rangeType = ValueUtil.classify(left, top, right, bottom);
        boolean batchMode = workbook.isBatchMode();
        if (obj instanceof Number || (obj instanceof Formula)) {
            for (int index = sheets.length - 1; index >= 0; index--) {
                changeList.add(RowHeightKit.buildColumnOps(sheets[index], left, top, right, bottom, rangeType, row, col));
                if (!batchMode) {
                    changeList.add(sheets[index].getExtension().getLayout().update());
                }
            }
        }
        changeList.end();
        SheetModel activeSheet = workbook.getActiveSheet();
        if (activeSheet != null) {
            activeSheet.addState(16777216L);
        }
        if (batchMode) {
            return true;
        }
        EmbedSSUtil.postEdit(changeList, workbook, MediaLocator.createRangeRef(description, left, top, right, bottom, 0));
        if (obj instanceof Formula) {
            obj = new Object[]{obj, ((Formula) obj).getSource()};
        }
        ShareMessages.sendIntRangeWith(workbook, String.valueOf('Q'), sheetIndexes, vector, position, obj);
        return true;
    }

    public static void setDoorRegion(AppContext appContext, String book, int sheetIndex, int row, int col, int endRow, int endCol) {
        Workbook workbook = appContext.getDocumentManager().getDocument(book).getWorkbook();
        if (workbook == null) {
            return;
        }
        if (workbook.getSheet(sheetIndex) == null) {
            return;
        }
        CellRange cellRange = new CellRange(row, col, endRow, endCol);
        AttributeStore store = workbook.getAttributeStore(sheetIndex);
        store.insert(213, store.getCount(213), cellRange, 0);
        int entryIndex = indexOfEntry(workbook.getSheet(sheetIndex));
        if (entryIndex >= 0) {
            ((CacheEntry) entries.get(entryIndex)).dirty = true;
        }
    }

    public static void addDoorEntry(AppContext appContext, String book, int sheetIndex, int row, int col, int endRow, int endCol) {
        HashMap map = getDoorMap(appContext, book, sheetIndex);
        map.put(makeKey(sheetIndex, row, col), new CellInfo(book, sheetIndex, row, col, endRow, endCol));
        saveDoorMap(appContext, book, sheetIndex, map, 0);
    }

    // Key format: "row|column|sheet".
    public static String makeKey(int sheetIndex, int row, int col) {
        skey.setLength(0);
        skey.append(row);
        skey.append('|');
        skey.append(col);
        skey.append('|');
        skey.append(sheetIndex);
        return skey.toString();
    }

    public static void updateDoorMap(AppContext appContext, String book, int sheetIndex, HashMap map) {
        saveDoorMap(appContext, book, sheetIndex, map, 1);
    }

    public static void saveDoorMap(AppContext appContext, String book, int sheetIndex, HashMap map, int mode) {
        Workbook workbook = appContext.getDocumentManager().getDocument(book).getWorkbook();
        if (workbook == null) {
            return;
        }
        SheetModel sheet = workbook.getSheet(sheetIndex);
        if (sheet == null) {
            return;
        }
        int entryIndex = indexOfEntry(sheet);
        if (entryIndex >= 0) {
            ((CacheEntry) entries.get(entryIndex)).dirty = true;
        }
        Iterator it = map.entrySet().iterator();
        CellRange[] doors = new CellRange[map.size()];
        int count = 0;
        while (it.hasNext()) {
            CellInfo cellInfo = (CellInfo) ((Map.Entry) it.next()).getValue();
            if (cellInfo != null) {
                doors[count] = new CellRange(cellInfo.getLeft(), cellInfo.getTop(), cellInfo.getRight(), cellInfo.getBottom());
                count++;
            }
        }
        workbook.setAttributes(sheetIndex, 213, doors, mode);
    }

    private static void copyWithSheet(String book, int sheetIndex, HashMap doors, HashMap target) {
        for (Map.Entry entry : (Set<Map.Entry>) doors.entrySet()) {
            String key = (String) entry.getKey();
            CellInfo cellInfo = (CellInfo) entry.getValue();
            cellInfo.setText(book);
            cellInfo.setRow(sheetIndex);
            target.put(key, cellInfo);
        }
    }

    private static Change fillCells(AppContext appContext, String book, int sheetIndex, int row, int col, int endRow, int endCol, Object obj) {
        int right = (endRow - row) + 1;
        int bottom = (endCol - col) + 1;
        int cellCount = right * bottom;
        Workbook workbook = appContext.getDocumentManager().getDocument(book).getWorkbook();
        SheetModel sheet = workbook.getSheet(sheetIndex);
        CellStyle cellStyle = null;
        if (cellCount <= 3000) {
            for (int r = endRow; r >= row; r--) {
                for (int c = endCol; c >= col; c--) {
                    sheet.setCell(r, c, obj);
                }
            }
        } else {
            sheet.fillRange(row, col, right, bottom, obj);
        }
        RecalcEngine.recalcRange(workbook, sheet, row, col, endRow, endCol);
        if (obj != null && obj.toString().indexOf(10) >= 0) {
            cellStyle = new CellStyle(workbook.getApplication());
            cellStyle.wrapTextSet = true;
            cellStyle.wrapText = true;
        }
        ChangeList changeList = new ChangeList();
        if (cellStyle != null) {
            changeList.add(CellStyler.applyStyleToRange(workbook, sheet, row, col, endRow, endCol, cellStyle, 5));
            changeList.end();
        }
        return changeList;
    }

    private static void paintCells(AppContext appContext, String book, int sheetIndex, int row, int col, int endRow, int endCol, Formula formula, boolean recalc) {
        Workbook workbook = appContext.getDocumentManager().getDocument(book).getWorkbook();
        SheetModel sheet = workbook.getSheet(sheetIndex);
        Formula copy = (Formula) formula.clone();
        boolean volatileFlag = copy.isVolatile();
        boolean optionSet = copy.hasOption(2);
        for (int r = endRow; r >= row; r--) {
            for (int c = endCol; c >= col; c--) {
                Formula cellFormula = (Formula) ClassLoaderUtil.newInstance("emo.ss1.e.c", 2);
                cellFormula.setTokens(((ValueHolder) copy).getTokens());
                cellFormula.setVolatile(volatileFlag);
                if (optionSet) {
                    cellFormula.setOption(true, 2);
                }
                sheet.setCell(r, c, cellFormula);
            }
        }
        if (recalc) {
            RangeTracker.track((PivotContainer) sheet, row, col, copy, true);
            RecalcEngine.recalcRangeChecked(workbook, sheet, row, col, endRow, endCol, true);
        }
    }

    private static ArrayList snapshotCells(AppContext appContext, String book, int[] sheetIndexes, CellRange cellRange) {
        Workbook workbook = appContext.getDocumentManager().getDocument(book).getWorkbook();
        int left = cellRange.getStartRow();
        int top = cellRange.getStartColumn();
        int right = cellRange.getEndRow();
        int bottom = cellRange.getEndColumn();
        ArrayList snapshots = new ArrayList();
        for (int i = 0; i < sheetIndexes.length; i++) {
            SheetModel sheet = workbook.getSheet(sheetIndexes[i]);
            CellData[][] cells = new CellData[(right - left) + 1][(bottom - top) + 1];
            for (int r = right; r >= left; r--) {
                for (int c = bottom; c >= top; c--) {
                    CellData cell = sheet.getCell(r, c);
                    if (cell != null) {
                        cell = (CellData) ((CellAttribute) cell).clone();
                    }
                    cells[r - left][c - top] = cell;
                }
            }
            snapshots.add(cells);
        }
        return snapshots;
    }

    public static ArrayList getPendingList() {
        return pendingList;
    }
}
