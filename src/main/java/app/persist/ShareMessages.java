package app.persist;

import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.FrameContext;
import emo.net.co.CollabSender;
import emo.net.onlinediscussion.SUtility;
import emo.net.onlinediscussion.ShareClient;
import emo.net.onlinediscussion.ShareServer;
import emo.sheet.SheetTable;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.util.Vector;

public class ShareMessages {

    // Marker handles returned by the cell store.
    public static long[] handles = new long[64];

    private static final int LIMIT = 20;

    public static String prefix = new StringBuilder().append('S').append('0').append('s').toString();

    public static int prefixLength = prefix.length();

    public static Object[] decodeRegion(String text) {
        int idx = prefixLength + 1;
        char declared1 = text.charAt(idx++);
        int count1 = Math.min(declared1, (text.length() - idx) / 2);
        int[] dataIndex = new int[count1];
        for (int i = 0; i < count1; i++) {
            dataIndex[i] = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
        }
        int count2 = 0;
        if (idx < text.length()) {
            char declared2 = text.charAt(idx++);
            count2 = Math.min(declared2, (text.length() - idx) / 8);
        }
        int[][] mergeInfo = count2 > 0 ? new int[count2][4] : null;
        for (int i = 0; i < count2; i++) {
            mergeInfo[i][0] = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
            mergeInfo[i][1] = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
            mergeInfo[i][2] = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
            mergeInfo[i][3] = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
        }
        return new Object[] {dataIndex, mergeInfo, text.substring(idx)};
    }

    public static boolean exceedsLimit(Vector regions, int limit) {
        int rangeCount = regions.size();
        int totalCells = 0;
        int maxCells = 20 / limit;
        for (int i = 0; i < rangeCount; i++) {
            CellRange range = (CellRange) regions.get(i);
            totalCells += range.getRowCount() * range.getColumnCount();
            if (totalCells > maxCells) {
                return true;
            }
        }
        return false;
    }

    public static boolean needsSplit(SheetTable table) {
        return exceedsLimit(table.getSelectedRanges(), table.getSelectedSheets().length);
    }

    public static void removeHandle(int index) {
        if (handles != null && index <= handles.length - 1) {
            System.arraycopy(handles, index + 1, handles, index, handles.length - index - 1);
        }
    }

    public static char readFlagChar(String text) {
        return text.charAt(prefixLength);
    }

    public static int[] decodeIntArray(String text) {
        int idx = prefixLength + 1;
        char declared = text.charAt(idx++);
        int count = Math.min(declared, (text.length() - idx) / 2);
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
        }
        return result;
    }

    public static CellRange[] decodeRanges(String text) {
        int idx = prefixLength + 1;
        if (idx >= text.length()) {
            return new CellRange[0];
        }
        int sessionLen = text.charAt(idx++) * 2;
        idx += sessionLen;
        if (idx >= text.length()) {
            return new CellRange[0];
        }
        char declaredCount = text.charAt(idx++);
        int rangeCount = Math.min(declaredCount, (text.length() - idx) / 8);
        CellRange[] ranges = new CellRange[rangeCount];
        for (int i = 0; i < rangeCount; i++) {
            int r1 = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
            int c1 = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
            int r2 = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
            int c2 = CodecUtil.decodeInt(text.charAt(idx++), text.charAt(idx++));
            ranges[i] = new CellRange(r1, c1, r2, c2);
        }
        return ranges;
    }

    public static boolean isFlagFive(String text) {
        return text.charAt(5) == '0';
    }

    public static boolean isFlagSix(String text) {
        return text.charAt(6) == '0';
    }

    public static void sendMatrixMessage(Workbook book, String metaKey, int[] matrix, int[][] cells, String sessionId, Object uid) {
        int commMode = book.getApplication().getShareMode();
        if (commMode == 0 || metaKey == null) {
            return;
        }
        String encoded = encodeMatrix(metaKey, matrix, cells, sessionId);
        if (encoded == null) {
            return;
        }
        dispatchMessage(book, encoded, uid, commMode);
    }

    public static void dispatchMessage(Workbook book, String encoded, Object uid, int commMode) {
        String payload = new StringBuilder().append(prefix).append(encoded).toString();
        if ((commMode & 4) != 0) {
            CollabSender.send(book.getApplication(), 0, new Object[] {payload, uid}, 0);
        } else if ((commMode & 2) != 0) {
            ShareClient.instance(book.getApplication().getMainFrame()).sentMacro(book.getBookId(), payload, uid);
        } else {
            ShareServer.instance(book.getApplication().getMainFrame()).deliverToAll(book.getBookId(), payload, uid);
        }
    }

    // Applies an incoming share message to the table. Depending on the flag character,
    // the message is written back with a replaced flag, and/or the received cells are
    // copied into the sheet starting at the first decoded range.
    public static void applyEdit(DocumentModel doc, int sheet, CellData[][] incoming, String encoded) {
        doc.getMainControl().getInputHandler().finishInput(null, doc);
        SheetTable table = doc.getContent();
        CellRange[] ranges = decodeRanges(encoded);
        if (ranges.length == 0) {
            return;
        }
        CellRange primaryRange = ranges[0];
        int startRow = primaryRange.getStartRow();
        int startCol = primaryRange.getStartColumn();
        int rowSpan = primaryRange.getRowCount();
        int colSpan = primaryRange.getColumnCount();
        char modeFlag = readFlagChar(encoded);
        if (modeFlag == '\0') {
            String payload = null;
            if (incoming != null && incoming[0][0] != null) {
                payload = SUtility.getStringOfACell(table.getSheet(sheet), startRow, startCol, incoming[0][0]);
            }
            RangeWriter.writeRange(table, encoded, payload, startRow, startCol, rowSpan, colSpan);
        } else if (modeFlag == '\u0001') {
            char[] chars = encoded.toCharArray();
            chars[prefixLength] = '\u0014';
            RangeWriter.writeRange(table, new String(chars), null, startRow, startCol, rowSpan, colSpan);
        } else if (modeFlag == '\u001e') {
            char[] chars = encoded.toCharArray();
            chars[prefixLength] = '\u001f';
            RangeWriter.writeRange(table, new String(chars), null, startRow, startCol, rowSpan, colSpan);
        } else if (modeFlag == '\u001f') {
            char[] chars = encoded.toCharArray();
            chars[prefixLength] = '\u001e';
            RangeWriter.writeRange(table, new String(chars), null, startRow, startCol, rowSpan, colSpan);
        } else if (modeFlag == '(') {
            char[] chars = encoded.toCharArray();
            chars[prefixLength] = '*';
            RangeWriter.writeRange(table, new String(chars), null, startRow, startCol, rowSpan, colSpan);
            fillCells(table, sheet, incoming, startRow, startCol);
        } else if (modeFlag == '*') {
            char[] chars = encoded.toCharArray();
            char[] extended = new char[chars.length + 1];
            System.arraycopy(chars, 0, extended, 0, chars.length);
            extended[chars.length] = '1';
            char[] mutated = extended;
            mutated[prefixLength] = '(';
            RangeWriter.writeRange(table, new String(mutated), null, startRow, startCol, rowSpan, colSpan);
        } else {
            fillCells(table, sheet, incoming, startRow, startCol);
        }
    }

    private static void fillCells(SheetTable table, int sheet, CellData[][] incoming, int startRow, int startCol) {
        int rowCount = incoming == null ? 0 : incoming.length;
        if (rowCount == 0 || startRow < 0 || startCol < 0) {
            return;
        }
        SheetModel sheetModel = table.getSheet(sheet);
        int colCount = incoming[0] == null ? 0 : incoming[0].length;
        for (int r = 0; r < rowCount; r++) {
            CellData[] rowData = incoming[r];
            if (rowData == null) {
                continue;
            }
            int rowCols = Math.min(colCount, rowData.length);
            for (int c = 0; c < rowCols; c++) {
                sheetModel.setCell(r + startRow, c + startCol, rowData[c]);
            }
        }
        sheetModel.fireChange(4194304L);
    }

    private static String encodeVectorRange(String key, Vector offsets, Vector regions, String sessionId) {
        int rangeCount = offsets.size();
        String encoded = new StringBuilder().append(key).append((char) rangeCount).toString();
        for (int i = 0; i < rangeCount; i++) {
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(((Integer) offsets.get(i)).intValue())).toString();
        }
        int rectCount = regions.size();
        encoded = new StringBuilder().append(encoded).append((char) rectCount).toString();
        for (int i = 0; i < rectCount; i++) {
            CellRange rect = (CellRange) regions.get(i);
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(rect.getStartRow())).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(rect.getStartColumn())).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(rect.getEndRow())).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(rect.getEndColumn())).toString();
        }
        if (sessionId != null) {
            encoded = new StringBuilder().append(encoded).append(sessionId).toString();
        }
        return encoded;
    }

    private static String encodeRange(String key, String tag, Vector regions, String sessionId) {
        int tagLen = tag.length();
        if (tagLen == 0) {
            return null;
        }
        String encoded = new StringBuilder().append(key).append((char) tagLen).toString();
        encoded = new StringBuilder().append(encoded).append(tag).toString();
        int rectCount = regions.size();
        encoded = new StringBuilder().append(encoded).append((char) rectCount).toString();
        for (int i = 0; i < rectCount; i++) {
            CellRange rect = (CellRange) regions.get(i);
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(rect.getStartRow())).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(rect.getStartColumn())).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(rect.getEndRow())).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(rect.getEndColumn())).toString();
        }
        if (sessionId != null) {
            encoded = new StringBuilder().append(encoded).append(sessionId).toString();
        }
        return encoded;
    }

    private static String encodeMatrix(String metaKey, int[] dataIndex, int[][] mergeInfo, String sessionId) {
        int dataLen = dataIndex.length;
        if (dataLen == 0) {
            return null;
        }
        String encoded = new StringBuilder().append(metaKey).append((char) dataLen).toString();
        for (int i = 0; i < dataLen; i++) {
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(dataIndex[i])).toString();
        }
        int mergeCount = mergeInfo != null ? mergeInfo.length : 0;
        encoded = new StringBuilder().append(encoded).append((char) mergeCount).toString();
        for (int i = 0; i < mergeCount; i++) {
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(mergeInfo[i][0])).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(mergeInfo[i][1])).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(mergeInfo[i][2])).toString();
            encoded = new StringBuilder().append(encoded).append(CodecUtil.encodeInt(mergeInfo[i][3])).toString();
        }
        if (sessionId != null) {
            encoded = new StringBuilder().append(encoded).append(sessionId).toString();
        }
        return encoded;
    }

    private static String encodeIntRange(String metaKey, int[] dataIndex, Vector regions, String sessionId) {
        int dataLen = dataIndex.length;
        if (dataLen == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer(((metaKey != null ? metaKey.length() : 0) + (sessionId != null ? sessionId.length() : 0)) + dataLen + (regions != null ? regions.size() : 0) * 4 + 2);
        buf.append(metaKey);
        buf.append((char) dataLen);
        for (int i = 0; i < dataLen; i++) {
            buf.append(CodecUtil.encodeInt(dataIndex[i]));
        }
        int rectCount = regions != null ? regions.size() : 0;
        buf.append((char) rectCount);
        for (int i = 0; i < rectCount; i++) {
            CellRange rect = (CellRange) regions.get(i);
            buf.append(CodecUtil.encodeInt(rect.getStartRow()));
            buf.append(CodecUtil.encodeInt(rect.getStartColumn()));
            buf.append(CodecUtil.encodeInt(rect.getEndRow()));
            buf.append(CodecUtil.encodeInt(rect.getEndColumn()));
        }
        if (sessionId != null) {
            buf.append(sessionId);
        }
        return buf.toString();
    }

    // Sets the second character of the stored marker text to '1'.
    public static void markActive(Workbook book) {
        int sheet = EmbedSSUtil.getContext(book.getApplication().getMainFrame()).getSheetIndex();
        if (handles != null && sheet > 0 && sheet - 1 < handles.length && handles[sheet - 1] > 0) {
            CellStore store = book.getCellStore();
            store.setUpdating(true);
            store.setRefreshing(true);
            String original = store.getMarkerText(handles[sheet - 1]);
            if (original == null || original.length() < 2) {
                return;
            }
            String stamped = new StringBuilder().append(original.substring(0, 1)).append('1').append(original.substring(2)).toString();
            store.setMarkerText(handles[sheet - 1], stamped);
        }
    }

    public static void markInactive(SheetTable table) {
        int sheet = EmbedSSUtil.getContext(table.getApplication().getMainFrame()).getSheetIndex();
        if (handles != null && sheet > 0 && sheet - 1 < handles.length && handles[sheet - 1] > 0) {
            CellStore store = table.getCellStore();
            store.setUpdating(true);
            store.setRefreshing(true);
            String original = store.getMarkerText(handles[sheet - 1]);
            if (original == null || original.length() < 2) {
                return;
            }
            String stamped = new StringBuilder().append(original.substring(0, 1)).append('0').append(original.substring(2)).toString();
            store.setMarkerText(handles[sheet - 1], stamped);
        }
    }

    public static void markActiveAt(FrameContext ctx, long handle) {
        CellStore store = ctx.getStore();
        store.setUpdating(true);
        store.setRefreshing(true);
        String original = store.getMarkerText(handle);
        if (original == null || original.length() < 2) {
            return;
        }
        String stamped = new StringBuilder().append(original.substring(0, 1)).append('1').append(original.substring(2)).toString();
        store.setMarkerText(handle, stamped);
    }

    public static void markInactiveAt(FrameContext ctx, long handle) {
        CellStore store = ctx.getStore();
        store.setUpdating(true);
        store.setRefreshing(true);
        String original = store.getMarkerText(handle);
        if (original == null || original.length() < 2) {
            return;
        }
        String stamped = new StringBuilder().append(original.substring(0, 1)).append('0').append(original.substring(2)).toString();
        store.setMarkerText(handle, stamped);
    }

    // Adds the prefixed message as a marker in the cell store; for a non-zero sheet
    // index the returned handle is kept.
    public static void sendCellMessage(Workbook book, String metaKey, Object uid) {
        int row = book.getSelectedRow();
        if (row < 0) {
            return;
        }
        String coords = new StringBuilder().append(prefix).append(metaKey).toString();
        CellStore store = book.getCellStore();
        int sheet = EmbedSSUtil.getContext(book.getApplication().getMainFrame()).getSheetIndex();
        if (sheet == 0) {
            store.addMarker(row, coords, uid);
        } else {
            handles[sheet - 1] = store.addMarker(row, coords, uid);
        }
    }

    public static void sendVectorRangeWith(Workbook book, String metaKey, Vector offsets, Vector regions, String sessionId, Object uid) {
        String encoded = encodeVectorRange(metaKey, offsets, regions, sessionId);
        if (encoded != null) {
            sendCellMessage(book, encoded, uid);
        }
    }

    public static void sendVectorRange(Workbook book, String metaKey, Vector offsets, Vector regions, String sessionId) {
        sendVectorRangeWith(book, metaKey, offsets, regions, sessionId, null);
    }

    public static void sendIntRangeWith(Workbook book, String metaKey, int[] dataIndex, Vector regions, String sessionId, Object uid) {
        String encoded = encodeIntRange(metaKey, dataIndex, regions, sessionId);
        if (encoded != null) {
            sendCellMessage(book, encoded, uid);
        }
    }

    /** Tells the share clients that regions of the sheet got the link marks markData. */
    public static void sendLinkMarks(Workbook book, String metaKey, int sheet, Vector regions, Object markData, Object uid) {
        sendIntRangeWith(book, metaKey, new int[] {sheet}, regions, markData == null ? null : String.valueOf(markData), uid);
    }

    public static void sendLinkUpdate(Workbook book, String metaKey, int sheet, Vector regions, Object markData) {
        sendLinkMarks(book, metaKey, sheet, regions, markData, null);
    }

    public static void sendIntRange(Workbook book, String metaKey, int[] dataIndex, Vector regions, String sessionId) {
        sendIntRangeWith(book, metaKey, dataIndex, regions, sessionId, null);
    }

    public static void sendMatrix(Workbook book, String metaKey, int[] dataIndex, int[][] mergeInfo, String sessionId) {
        sendMatrixWith(book, metaKey, dataIndex, mergeInfo, sessionId, null);
    }

    public static void sendMatrixWith(Workbook book, String metaKey, int[] dataIndex, int[][] mergeInfo, String sessionId, Object uid) {
        String encoded = encodeMatrix(metaKey, dataIndex, mergeInfo, sessionId);
        if (encoded != null) {
            sendCellMessage(book, encoded, uid);
        }
    }

    public static void sendSheetMessage(SheetTable table, String key, String tag, Vector regions, String sessionId, Object uid) {
        int commMode = table.getApplication().getShareMode();
        if (commMode == 0 || key == null) {
            return;
        }
        dispatchMessage(table, encodeRange(key, tag, regions, sessionId), uid, commMode);
    }

    public static void sendPrefixedMessage(Workbook book, String metaKey, int[] dataIndex, Vector regions, String sessionId, Object uid, int clientId) {
        int commMode = book.getApplication().getShareMode();
        if (commMode == 0 || metaKey == null) {
            return;
        }
        String payload = new StringBuilder().append(prefix).append(metaKey).toString();
        if ((commMode & 4) != 0) {
            CollabSender.send(book.getApplication(), clientId, new Object[] {encodeIntRange(payload, dataIndex, regions, sessionId), uid}, 0);
        }
    }

    public static void sendIntMessage(Workbook book, String metaKey, int[] dataIndex, Vector regions, String sessionId, Object uid) {
        int commMode = book.getApplication().getShareMode();
        if (commMode == 0 || metaKey == null) {
            return;
        }
        String encoded = encodeIntRange(metaKey, dataIndex, regions, sessionId);
        if (encoded == null) {
            return;
        }
        dispatchMessage(book, encoded, uid, commMode);
    }

}
