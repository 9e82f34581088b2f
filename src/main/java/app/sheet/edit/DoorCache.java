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

    public static CellStyleEntry[] getDoorInfos(AppContext context, String str, int i) {
        HashMap hashMap = getDoorMap(context, str, i);
        if (hashMap.size() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList(3);
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            CellInfo cellInfo = (CellInfo) entry.getValue();
            arrayList.add(new CellStyleEntry(2, cellInfo.getLeft(), cellInfo.getTop(), cellInfo.getRight(), cellInfo.getBottom()));
        }
        return (CellStyleEntry[]) arrayList.toArray(new CellStyleEntry[0]);
    }

    public static CellRange[] getDoors(AppContext context, String str, int i) {
        ArrayList arrayList = new ArrayList(3);
        HashMap hashMap = getDoorMap(context, str, i);
        if (hashMap.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                CellInfo cellInfo = (CellInfo) entry.getValue();
                arrayList.add(new CellRange(cellInfo.getLeft(), cellInfo.getTop(), cellInfo.getRight(), cellInfo.getBottom()));
            }
        }
        return (CellRange[]) arrayList.toArray(new CellRange[0]);
    }

    public static void setDoorValue(AppContext context, String str, int currentActiveSheet, int i2, int i3, int i4, int i5, Object obj) {
        if (obj instanceof Formula) {
            addDoorEntry(context, str, currentActiveSheet, i2, i3, i4, i5);
            paintCells(context, str, currentActiveSheet, i2, i3, i4, i5, (Formula) obj, true);
        } else {
            fillCells(context, str, currentActiveSheet, i2, i3, i4, i5, obj);
        }
    }

    public static HashMap getDoorMap(AppContext context, String str, int i) {
        if (context.getDocumentManager().getDocument(str) == null) {
            return new HashMap();
        }
        Workbook workbook = context.getDocumentManager().getDocument(str).getWorkbook();
        if (workbook == null || workbook.getAttributeStore(i) == null) {
            return new HashMap();
        }
        Object[] attributes = workbook.getAttributes(i, 213);
        if (attributes == null || attributes.length == 0) {
            return new HashMap();
        }
        HashMap hashMap = new HashMap();
        int count = workbook.getAttributeStore(i).getCount(213);
        for (int i2 = 0; i2 < count; i2++) {
            CellRange cellRange = (CellRange) attributes[i2];
            if (cellRange != null) {
                hashMap.put(makeKey(i, cellRange.getStartRow(), cellRange.getStartColumn()), new CellInfo(str, i, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn()));
            }
        }
        return hashMap;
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
    private static void addToGrid(ArrayList[][][] arrayListArr, CellRange cellRange) {
        int left = cellRange.getStartRow();
        int top = cellRange.getStartColumn();
        int right = cellRange.getEndRow();
        int bottom = cellRange.getEndColumn();
        int i = left >> 4;
        int i2 = right >> 4;
        int i3 = top >> 4;
        int i4 = bottom >> 4;
        ArrayList[][] arrayListArr2 = null;
        for (int i5 = i; i5 <= i2; i5++) {
            int i6 = i5 & 15;
            if (i6 == 0 || i5 == i) {
                int i7 = i5 >> 4;
                arrayListArr2 = arrayListArr[i7];
                if (arrayListArr2 == null) {
                    arrayListArr2 = new ArrayList[16][16];
                    arrayListArr[i7] = arrayListArr2;
                }
            }
            for (int i8 = i3; i8 <= i4; i8++) {
                ArrayList arrayList = arrayListArr2[i6][i8];
                if (arrayList == null) {
                    arrayList = new ArrayList(16);
                    arrayListArr2[i6][i8] = arrayList;
                }
                arrayList.add(cellRange);
            }
        }
    }

    private static ArrayList[][][] buildGrid(SheetModel sheetModel, Object[] objArr, int i) {
        ArrayList[][][] arrayListArr;
        int indexOfEntry = indexOfEntry(sheetModel);
        if (indexOfEntry < 0) {
            arrayListArr = new ArrayList[256][][];
            entries.add(new CacheEntry(sheetModel, arrayListArr));
        } else {
            CacheEntry cacheEntry2 = (CacheEntry) entries.get(indexOfEntry);
            arrayListArr = cacheEntry2.grid;
            if (cacheEntry2.dirty) {
                clearGrid(arrayListArr);
                cacheEntry2.dirty = false;
            } else {
                return arrayListArr;
            }
        }
        while (true) {
            int i2 = i - 1;
            if (i <= 0) {
                return arrayListArr;
            }
            CellRange cellRange = (CellRange) objArr[i2];
            if (cellRange != null) {
                addToGrid(arrayListArr, cellRange);
            }
            i = i2;
        }
    }

    private static CellRange findDoorAt(ArrayList[][][] arrayListArr, int i, int i2) {
        ArrayList[][] block = arrayListArr[i >> 8];
        if (block == null) {
            return null;
        }
        ArrayList arrayList = block[(i & 255) >> 4][i2 >> 4];
        if (arrayList == null) {
            return null;
        }
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            CellRange cellRange = (CellRange) arrayList.get(size);
            if (cellRange.contains(i, i2)) {
                return cellRange;
            }
        }
        return null;
    }

    private static void clearGrid(ArrayList[][][] arrayListArr) {
        for (int i = 255; i >= 0; i--) {
            ArrayList[][] arrayListArr2 = arrayListArr[i];
            if (arrayListArr2 != null) {
                for (int i2 = 15; i2 >= 0; i2--) {
                    for (int i3 = 15; i3 >= 0; i3--) {
                        ArrayList arrayList = arrayListArr2[i2][i3];
                        if (arrayList != null) {
                            arrayList.clear();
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

    public static CellInfo findDoorRange(SheetModel sheetModel, int i, int i2) {
        if (sheetModel == null) {
            return null;
        }
        AttributeStore store = sheetModel.getAttributeStore();
        Object[] values = store.getValues(213);
        int count = store.size(213);
        CellRange cellRange = null;
        // Few doors: scan linearly; otherwise use the cached spatial index.
        if (count <= 32) {
            int i3 = count - 1;
            while (true) {
                if (i3 < 0) {
                    break;
                }
                CellRange cellRange2 = (CellRange) values[i3];
                if (cellRange2 != null && cellRange2.contains(i, i2)) {
                    cellRange = cellRange2;
                    break;
                }
                i3--;
            }
        } else {
            ArrayList[][][] buildGrid = buildGrid(sheetModel, values, count);
            cellRange = findDoorAt(buildGrid, i, i2);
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
        HashMap hashMap = new HashMap();
        Vector documents = context.getDocumentManager().getDocuments();
        if (documents == null) {
            return hashMap;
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
                int size2 = sheets.size();
                for (int i2 = 0; i2 < size2; i2++) {
                    int sheetIndex = ((SheetModel) sheets.elementAt(i2)).getIndex();
                    Object[] attributes = workbook.getAttributes(sheetIndex, 213);
                    if (attributes != null && attributes.length != 0) {
                        HashMap hashMap2 = new HashMap();
                        int count = workbook.getAttributeStore(sheetIndex).getCount(213);
                        for (int i3 = 0; i3 < count; i3++) {
                            CellRange cellRange = (CellRange) attributes[i3];
                            if (cellRange != null) {
                                hashMap2.put(makeKey(sheetIndex, cellRange.getStartRow(), cellRange.getStartColumn()), new CellInfo(name, sheetIndex, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn()));
                            }
                        }
                        copyWithSheet(name, sheetIndex, hashMap2, hashMap);
                    }
                }
            }
        }
        return hashMap;
    }

    public static Change createAddResult(AppContext appContext, String str, int i, int i2, int i3, int i4, int i5) {
        HashMap doorMap = getDoorMap(appContext, str, i);
        HashMap hashMap = new HashMap(doorMap);
        hashMap.put(makeKey(i, i2, i3), new CellInfo(str, i, i2, i3, i4, i5));
        saveDoorMap(appContext, str, i, hashMap, 0);
        return new DoorChange(appContext, str, i, doorMap, hashMap);
    }

    // Each entry in str takes 5 chars: a '\u0002' marker followed by four range coordinates.
    public static Change createStampResult(AppContext appContext, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, String str, String str2, SheetModel sheetModel, boolean transpose) {
        if (str == null) {
            return null;
        }
        int length = str.length();
        if (length == 0) {
            return null;
        }
        int i9 = 0;
        int sheetIndex = sheetModel.getIndex();
        HashMap doorMap = getDoorMap(appContext, str2, sheetIndex);
        HashMap hashMap = new HashMap(doorMap);
        int i10 = length / 5;
        pendingList.clear();
        while (i9 < i10) {
            if (str.charAt(i9 * 5) == 2) {
                char cCharAt = str.charAt((i9 * 5) + 1);
                char cCharAt2 = str.charAt((i9 * 5) + 2);
                char cCharAt3 = str.charAt((i9 * 5) + 3);
                char cCharAt4 = str.charAt((i9 * 5) + 4);
                int i11 = transpose ? i5 / i8 : i5 / i7;
                int i12 = transpose ? i6 / i7 : i6 / i8;
                if (i11 != 0 && i12 != 0) {
                    for (int i13 = 1; i13 <= i11; i13++) {
                        for (int i14 = 1; i14 <= i12; i14++) {
                            int i15 = transpose ? (i + i3 + cCharAt2) - i2 + ((i13 - 1) * i8) : cCharAt + i3 + ((i13 - 1) * i7);
                            int i16 = transpose ? (i2 + i4 + cCharAt) - i + ((i14 - 1) * i7) : cCharAt2 + i4 + ((i14 - 1) * i8);
                            int i17 = transpose ? (i15 + cCharAt4) - cCharAt2 : (i15 + cCharAt3) - cCharAt;
                            int i18 = transpose ? (i16 + cCharAt3) - cCharAt : (i16 + cCharAt4) - cCharAt2;
                            String strMakeKey = makeKey(sheetIndex, i15, i16);
                            CellInfo cellInfo = new CellInfo(str2, sheetIndex, i15, i16, i17, i18);
                            hashMap.put(strMakeKey, cellInfo);
                            pendingList.add(cellInfo);
                        }
                    }
                }
            }
            i9++;
        }
        saveDoorMap(appContext, str2, sheetIndex, hashMap, 0);
        return new DoorChange(appContext, str2, sheetIndex, doorMap, hashMap);
    }

    public static Change createRemoveResult(AppContext appContext, String str, int i, int i2, int i3) {
        HashMap doorMap = getDoorMap(appContext, str, i);
        HashMap hashMap = new HashMap(doorMap);
        hashMap.remove(makeKey(i, i2, i3));
        saveDoorMap(appContext, str, i, hashMap, 0);
        return new DoorChange(appContext, str, i, doorMap, hashMap);
    }

    public static Change createMoveResult(AppContext appContext, String str, int i, int i2, int i3, String str2, int i4, int i5, int i6) {
        HashMap map = new HashMap();
        HashMap map2 = new HashMap();
        HashMap map3 = new HashMap();
        HashMap map4 = new HashMap();
        HashMap map5 = getDoorMap(appContext, str2, i4);
        map2.putAll(map5);
        map4.putAll(map5);
        HashMap doorMap = getDoorMap(appContext, str, i);
        map.putAll(doorMap);
        map3.putAll(doorMap);
        String strMakeKey = makeKey(i, i2, i3);
        String strMakeKey2 = makeKey(i4, i5, i6);
        CellInfo cellInfo = (CellInfo) ((CellInfo) map.get(strMakeKey)).clone();
        int right = cellInfo.getRight() - i2;
        int bottom = cellInfo.getBottom() - i3;
        cellInfo.setText(str2);
        cellInfo.setRow(i4);
        cellInfo.setLeft(i5);
        cellInfo.setTop(i6);
        cellInfo.setRight(i5 + right);
        cellInfo.setBottom(i6 + bottom);
        map4.put(strMakeKey2, cellInfo);
        if (str.equals(str2) && i == i4) {
            map4.remove(strMakeKey);
        } else {
            map3.remove(strMakeKey);
            saveDoorMap(appContext, str, i, map3, 0);
        }
        saveDoorMap(appContext, str2, i4, map4, 0);
        return new DoorChange(appContext, str, i, map, map3, str2, i4, map2, map4, false);
    }

    public static Change createCopyResult(AppContext appContext, String str, int currentActiveSheet, int i, int i2, Vector vector, String str2, int i4) {
        HashMap map = new HashMap();
        HashMap map2 = new HashMap();
        HashMap map3 = new HashMap();
        HashMap map4 = new HashMap();
        HashMap map5 = getDoorMap(appContext, str2, i4);
        map2.putAll(map5);
        map4.putAll(map5);
        HashMap doorMap = getDoorMap(appContext, str, currentActiveSheet);
        map.putAll(doorMap);
        map3.putAll(doorMap);
        boolean z = str.equals(str2) && currentActiveSheet == i4;
        int size = vector.size();
        for (int i5 = 0; i5 < size; i5++) {
            int[] iArr = (int[]) vector.get(i5);
            String strMakeKey = makeKey(currentActiveSheet, iArr[0], iArr[1]);
            if (z) {
                map4.remove(strMakeKey);
            } else {
                map3.remove(strMakeKey);
            }
        }
        pendingList.clear();
        for (int i6 = 0; i6 < size; i6++) {
            int[] iArr2 = (int[]) vector.get(i6);
            int i7 = iArr2[0];
            int i8 = iArr2[1];
            int iLeft = i7 + i;
            int iTop = i8 + i2;
            String strMakeKey2 = makeKey(currentActiveSheet, i7, i8);
            String strMakeKey3 = makeKey(i4, iLeft, iTop);
            CellInfo cellInfo = (CellInfo) ((CellInfo) map.get(strMakeKey2)).clone();
            int right = cellInfo.getRight() - i7;
            int bottom = cellInfo.getBottom() - i8;
            cellInfo.setText(str2);
            cellInfo.setRow(i4);
            cellInfo.setLeft(iLeft);
            cellInfo.setTop(iTop);
            cellInfo.setRight(iLeft + right);
            cellInfo.setBottom(iTop + bottom);
            map4.put(strMakeKey3, cellInfo);
            pendingList.add(cellInfo);
        }
        // the ranges go to the target, as createMoveResult moves one
        if (!z) {
            saveDoorMap(appContext, str, currentActiveSheet, map3, 0);
        }
        saveDoorMap(appContext, str2, i4, map4, 0);
        return new DoorChange(appContext, str, currentActiveSheet, map, map3, str2, i4, map2, map4, false);
    }

    public static Change createRelinkResult(AppContext appContext, String str, int i, String str2, int i2) {
        HashMap doorMap = getDoorMap(appContext, str2, i2);
        HashMap doorMap2 = getDoorMap(appContext, str, i);
        HashMap hashMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) doorMap2.entrySet()) {
            CellInfo cellInfo = (CellInfo) entry.getValue();
            cellInfo.setText(str2);
            cellInfo.setRow(i2);
            hashMap.put(makeKey(i2, cellInfo.getLeft(), cellInfo.getTop()), cellInfo);
        }
        return new DoorChange(appContext, str2, i2, doorMap, hashMap, false, true);
    }

    public static Change createTransferResult(AppContext appContext, String str, int i, String str2, int i2) {
        HashMap doorMap = getDoorMap(appContext, str, i);
        HashMap hashMap = new HashMap();
        HashMap doorMap2 = getDoorMap(appContext, str2, i2);
        HashMap hashMap2 = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) doorMap.entrySet()) {
            CellInfo cellInfo = (CellInfo) entry.getValue();
            CellInfo cellInfo2 = (CellInfo) cellInfo.clone();
            cellInfo.setText(str2);
            cellInfo.setRow(i2);
            hashMap2.put(makeKey(i2, cellInfo2.getLeft(), cellInfo2.getTop()), cellInfo2);
        }
        return new DoorChange(appContext, str, i, doorMap, hashMap, str2, i2, doorMap2, hashMap2, true);
    }

    public static boolean insertObjects(Workbook workbook, SheetModel[] sheetModelArr, Vector vector, Object obj, int i, int i2, String str, ChangeList changeList) {
        if (sheetModelArr == null || obj == null) {
            return false;
        }
        if (changeList == null) {
            changeList = new ChangeList();
        }
        int length = sheetModelArr.length;
        int[] iArr = new int[length];
        for (int i3 = 0; i3 < length; i3++) {
            iArr[i3] = sheetModelArr[i3].getIndex();
        }
        String documentName = workbook.getDocumentName();
        AppContext context = workbook.getApplication().getContext();
        int size = vector.size();
        CellRange cellRangeFindDoorAt = DoorManager.findDoorAt(context, documentName, workbook.getActiveSheetIndex(), vector, i, i2);
        CellRange previousRange = (CellRange) vector.set(size - 1, cellRangeFindDoorAt);
        boolean modified = workbook.isModified();
        workbook.setSelection(vector, true);
        workbook.setModified(modified);
        if (!DoorManager.insertDoor(context, documentName, iArr, cellRangeFindDoorAt)) {
            vector.setElementAt(previousRange, size - 1);
            workbook.setSelection(vector, true);
            return false;
        }
        String str2 = CodecUtil.encode(i) + CodecUtil.encode(i2);
        Object message = obj;
        if (obj instanceof Formula) {
            message = new Object[]{obj, ((Formula) obj).getSource()};
        }
        ShareMessages.sendIntMessage(workbook, String.valueOf('Q'), iArr, vector, str2, message);
        return finishInsert(workbook, sheetModelArr, vector, obj, i, i2, str, changeList);
    }

    public static boolean finishInsert(Workbook workbook, SheetModel[] sheetModelArr, Vector vector, Object obj, int i, int i2, String str, ChangeList changeList) {
        if (sheetModelArr == null || obj == null) {
            return false;
        }
        if (changeList == null) {
            changeList = new ChangeList();
        }
        int length = sheetModelArr.length;
        int[] iArr = new int[length];
        for (int i3 = 0; i3 < length; i3++) {
            iArr[i3] = sheetModelArr[i3].getIndex();
        }
        String documentName = workbook.getDocumentName();
        int size = vector.size();
        CellRange cellRangeFindDoorAt = DoorManager.findDoorAt(workbook.getApplication().getContext(), documentName, workbook.getActiveSheetIndex(), vector, i, i2);
        CellRange previousRange = (CellRange) vector.set(size - 1, cellRangeFindDoorAt);
        boolean modified = workbook.isModified();
        workbook.setSelection(vector, true);
        workbook.setModified(modified);
        if (!DoorManager.insertDoor(workbook.getApplication().getContext(), documentName, iArr, cellRangeFindDoorAt)) {
            vector.setElementAt(previousRange, size - 1);
            workbook.setSelection(vector, true);
            return false;
        }
        String str2 = CodecUtil.encode(i) + CodecUtil.encode(i2);
        int left = cellRangeFindDoorAt.getStartRow();
        int top = cellRangeFindDoorAt.getStartColumn();
        int right = cellRangeFindDoorAt.getEndRow();
        int bottom = cellRangeFindDoorAt.getEndColumn();
        RowDeleteTask rowDeleteTask = new RowDeleteTask(workbook, iArr, left, top, right, bottom);
        changeList.add(rowDeleteTask);
        changeList.add(DoorManager.createViewFor(workbook, 0));
        ArrayList arrayListSnapshotCells = snapshotCells(workbook.getApplication().getContext(), documentName, iArr, cellRangeFindDoorAt);
        CellStore cellStore = workbook.getCellStore();
        boolean active = cellStore.isActive();
        boolean z2 = obj instanceof Formula;
        if (z2) {
            for (int i4 = 0; i4 < length; i4++) {
                int i5 = iArr[i4];
                paintCells(workbook.getApplication().getContext(), documentName, i5, left, top, right, bottom, (Formula) obj, false);
                if (active) {
                    cellStore.setActive(false);
                }
            }
        } else {
            for (int i6 = 0; i6 < length; i6++) {
                int i7 = iArr[i6];
                Change changeFillCells = fillCells(workbook.getApplication().getContext(), documentName, i7, left, top, right, bottom, obj);
                changeList.add(changeFillCells);
                if (active) {
                    cellStore.setActive(false);
                }
            }
        }
        ArrayList arrayListSnapshotCells2 = snapshotCells(workbook.getApplication().getContext(), documentName, iArr, cellRangeFindDoorAt);
        changeList.add(new ValidationUndoAction(workbook.getApplication().getContext(), documentName, iArr, cellRangeFindDoorAt, arrayListSnapshotCells, arrayListSnapshotCells2));
        if (z2) {
            for (int i8 = 0; i8 < length; i8++) {
                int i9 = iArr[i8];
                SheetModel sheetModel = sheetModelArr[i8];
                Change changeCreateAddResult = createAddResult(workbook.getApplication().getContext(), documentName, i9, left, top, right, bottom);
                changeList.add(changeCreateAddResult);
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
            for (int length2 = sheetModelArr.length - 1; length2 >= 0; length2--) {
                changeList.add(RowHeightKit.buildColumnOps(sheetModelArr[length2], left, top, right, bottom, rangeType, i, i2));
                if (!batchMode) {
                    changeList.add(sheetModelArr[length2].getExtension().getLayout().update());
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
        EmbedSSUtil.postEdit(changeList, workbook, MediaLocator.createRangeRef(str, left, top, right, bottom, 0));
        if (obj instanceof Formula) {
            obj = new Object[]{obj, ((Formula) obj).getSource()};
        }
        ShareMessages.sendIntRangeWith(workbook, String.valueOf('Q'), iArr, vector, str2, obj);
        return true;
    }

    public static void setDoorRegion(AppContext appContext, String str, int i, int i2, int i3, int i4, int i5) {
        Workbook workbook = appContext.getDocumentManager().getDocument(str).getWorkbook();
        if (workbook == null) {
            return;
        }
        if (workbook.getSheet(i) == null) {
            return;
        }
        CellRange cellRange = new CellRange(i2, i3, i4, i5);
        AttributeStore store = workbook.getAttributeStore(i);
        store.insert(213, store.getCount(213), cellRange, 0);
        int iIndexOfEntry = indexOfEntry(workbook.getSheet(i));
        if (iIndexOfEntry >= 0) {
            ((CacheEntry) entries.get(iIndexOfEntry)).dirty = true;
        }
    }

    public static void addDoorEntry(AppContext appContext, String str, int i, int i2, int i3, int i4, int i5) {
        HashMap map = getDoorMap(appContext, str, i);
        map.put(makeKey(i, i2, i3), new CellInfo(str, i, i2, i3, i4, i5));
        saveDoorMap(appContext, str, i, map, 0);
    }

    // Key format: "row|column|sheet".
    public static String makeKey(int i, int i2, int i3) {
        skey.setLength(0);
        skey.append(i2);
        skey.append('|');
        skey.append(i3);
        skey.append('|');
        skey.append(i);
        return skey.toString();
    }

    public static void updateDoorMap(AppContext appContext, String str, int i, HashMap map) {
        saveDoorMap(appContext, str, i, map, 1);
    }

    public static void saveDoorMap(AppContext appContext, String str, int i, HashMap map, int i2) {
        Workbook workbook = appContext.getDocumentManager().getDocument(str).getWorkbook();
        if (workbook == null) {
            return;
        }
        SheetModel sheet = workbook.getSheet(i);
        if (sheet == null) {
            return;
        }
        int iIndexOfEntry = indexOfEntry(sheet);
        if (iIndexOfEntry >= 0) {
            ((CacheEntry) entries.get(iIndexOfEntry)).dirty = true;
        }
        Iterator it = map.entrySet().iterator();
        CellRange[] cellRangeArr = new CellRange[map.size()];
        int i3 = 0;
        while (it.hasNext()) {
            CellInfo cellInfo = (CellInfo) ((Map.Entry) it.next()).getValue();
            if (cellInfo != null) {
                cellRangeArr[i3] = new CellRange(cellInfo.getLeft(), cellInfo.getTop(), cellInfo.getRight(), cellInfo.getBottom());
                i3++;
            }
        }
        workbook.setAttributes(i, 213, cellRangeArr, i2);
    }

    private static void copyWithSheet(String str, int i, HashMap map, HashMap map2) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String str2 = (String) entry.getKey();
            CellInfo cellInfo = (CellInfo) entry.getValue();
            cellInfo.setText(str);
            cellInfo.setRow(i);
            map2.put(str2, cellInfo);
        }
    }

    private static Change fillCells(AppContext appContext, String str, int i, int i2, int i3, int i4, int i5, Object obj) {
        int right = (i4 - i2) + 1;
        int bottom = (i5 - i3) + 1;
        int i6 = right * bottom;
        Workbook workbook = appContext.getDocumentManager().getDocument(str).getWorkbook();
        SheetModel sheet = workbook.getSheet(i);
        CellStyle cellStyle = null;
        if (i6 <= 3000) {
            for (int i7 = i4; i7 >= i2; i7--) {
                for (int i8 = i5; i8 >= i3; i8--) {
                    sheet.setCell(i7, i8, obj);
                }
            }
        } else {
            sheet.fillRange(i2, i3, right, bottom, obj);
        }
        RecalcEngine.recalcRange(workbook, sheet, i2, i3, i4, i5);
        if (obj != null && obj.toString().indexOf(10) >= 0) {
            cellStyle = new CellStyle(workbook.getApplication());
            cellStyle.wrapTextSet = true;
            cellStyle.wrapText = true;
        }
        ChangeList changeList = new ChangeList();
        if (cellStyle != null) {
            changeList.add(CellStyler.applyStyleToRange(workbook, sheet, i2, i3, i4, i5, cellStyle, 5));
            changeList.end();
        }
        return changeList;
    }

    private static void paintCells(AppContext appContext, String str, int i, int i2, int i3, int i4, int i5, Formula formula, boolean z) {
        Workbook workbook = appContext.getDocumentManager().getDocument(str).getWorkbook();
        SheetModel sheet = workbook.getSheet(i);
        Formula formula2 = (Formula) formula.clone();
        boolean volatileFlag = formula2.isVolatile();
        boolean optionSet = formula2.hasOption(2);
        for (int i6 = i4; i6 >= i2; i6--) {
            for (int i7 = i5; i7 >= i3; i7--) {
                Formula formula3 = (Formula) ClassLoaderUtil.newInstance("emo.ss1.e.c", 2);
                formula3.setTokens(((ValueHolder) formula2).getTokens());
                formula3.setVolatile(volatileFlag);
                if (optionSet) {
                    formula3.setOption(true, 2);
                }
                sheet.setCell(i6, i7, formula3);
            }
        }
        if (z) {
            RangeTracker.track((PivotContainer) sheet, i2, i3, formula2, true);
            RecalcEngine.recalcRangeChecked(workbook, sheet, i2, i3, i4, i5, true);
        }
    }

    private static ArrayList snapshotCells(AppContext appContext, String str, int[] iArr, CellRange cellRange) {
        Workbook workbook = appContext.getDocumentManager().getDocument(str).getWorkbook();
        int left = cellRange.getStartRow();
        int top = cellRange.getStartColumn();
        int right = cellRange.getEndRow();
        int bottom = cellRange.getEndColumn();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < iArr.length; i++) {
            SheetModel sheet = workbook.getSheet(iArr[i]);
            CellData[][] cellDataArr = new CellData[(right - left) + 1][(bottom - top) + 1];
            for (int i2 = right; i2 >= left; i2--) {
                for (int i3 = bottom; i3 >= top; i3--) {
                    CellData cell = sheet.getCell(i2, i3);
                    if (cell != null) {
                        cell = (CellData) ((CellAttribute) cell).clone();
                    }
                    cellDataArr[i2 - left][i3 - top] = cell;
                }
            }
            arrayList.add(cellDataArr);
        }
        return arrayList;
    }

    public static ArrayList getPendingList() {
        return pendingList;
    }
}
