/*
 * Holds the cells of a spreadsheet clip together with the placement values and format that
 * ClipTransfer.buildClipItem gives it, and answers the clipboard's events and queries about them.
 * handleEvent routes binding, save preparation and restore, while query returns the cached item
 * list or a tab-and-newline text rendering of the clip sheet. Saving runs in two steps:
 * prepareSave (event 10) turns the cell grid into the id matrix savedIndexes, which writeData then
 * streams. Loading reverses this: readData fills savedIndexes and restoreFromSave (event 11)
 * rebuilds the grid from it, so each pair must run in that order.
 */
package app.sheet.clip;

import app.model.assist.AssistantInterface;
import app.api.element.base.ClipElement;
import emo.sheet.Cell;
import app.api.model.core.Format;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.calc.cell.FormulaCell;
import app.common.data.ReferenceParser;
import app.doc.util.SectionLookup;
import app.persist.DataStream;
import app.sheet.edit.ClipSegment;
import app.style.CellStyle;
import app.text.cell.CellHelper;
import app.text.cell.CellNode;
import emo.doors.AssistantBase;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DataBinder;
import emo.system.link.ClipItem;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * 剪贴板辅助类，包含剪贴复制的元素信息（excel）
 */
public class ClipAssistant extends AssistantBase implements Serializable, ClipElement, AssistantInterface {
    /** 读取数组时的初始分配块大小 */
    private static final int READ_CHUNK = 1024;
    /**
     * Segments recorded at copy time; ClipTransfer passes its visible segments. Only whether it
     * held exactly one element survives saving, through hasSingleItem.
     */
    private ArrayList cellList;
    /**
     * Set by ClipTransfer from the view's selection index, or -1 without a view;
     * ClipTransfer.paste compares it with 2, 3 and 4 to choose what to do.
     */
    private int row;
    /**
     * Set by ClipTransfer from the position of the source end in the view, or -1 when no view was
     * given.
     */
    private int col;
    /** 剪贴复制的单元格，保留格式 */
    private CellNode[][] cells;
    /**
     * Filled on the first getItems call and returned unchanged afterwards, even when a later call
     * passes a different ClipItem.
     */
    private ArrayList cachedItems; // 缓存读取的items
    /**
     * Only a ReferenceParser value survives writeData and readData; any other Format type is
     * written as absent and reads back as null.
     */
    private Format format;
    /** 单元格索引 */
    private int[][] savedIndexes;
    /** cellList 是否只有一个元素（1 是，0 否） */
    private int hasSingleItem;

    /**
     * 构造函数
     */
    public ClipAssistant() {
    }

    /**
     * 构造函数
     *
     * @param cells
     * @param row
     * @param col
     * @param format
     */
    public ClipAssistant(CellNode[][] cells, int row, int col, Format format, short[] attrs) {
        this.cells = cells;
        this.row = row;
        this.col = col;
        this.format = format;
        this.attrs = attrs;
    }

    /**
     * 获取行值
     *
     * @return int 行值
     */
    public int getRow() {
        return row;
    }

    /**
     * 获取列值
     *
     * @return int 列值
     */
    public int getCol() {
        return col;
    }

    /**
     * 获取剪贴复制的单元格数组
     *
     * @return Cell[][]
     */
    public CellNode[][] getCells() {
        return cells;
    }

    /** The paste blocks (app.clip.paste.CellBlock[][], by sheet row and column) of the clip's cells. */
    private transient Object blocks;

    /**
     * The field is transient, so writeData does not store blocks and they are null after a load
     * until set again.
     */
    public Object getBlocks() {
        return blocks;
    }

    public void setBlocks(Object blocks) {
        this.blocks = blocks;
    }

    /**
     * 返回剪贴项的元素列表，首次调用时缓存
     *
     * @return ArrayList
     */
    public ArrayList getItems(ClipItem item) {
        if (cachedItems == null) {
            cachedItems = FillTask.collectItems(item);

        }
        return cachedItems;
    }

    /**
     * 获取格式数据
     *
     * @return Format
     */
    public Format getFormat() {
        return format;
    }

    /** The cell attributes of the clip, as a format to read the styles from. */
    public Format getStyleSource() {
        // Builds a new Format from attrs on each call. attrs is the codec array that ClipTransfer
        // built from the source element's attributes.
        return new Format(attrs);
    }

    /**
     * 返回剪贴板数据中是否有可编辑的单元格
     *
     * @return boolean 是否有可编辑的单元格
     */
    public boolean hasEditableCell() {
        // Scans row by row and stops at the first non-null editable cell; a null grid, or one
        // holding only nulls, gives false.
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j] != null && cells[i][j].isEditable()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 剪贴板数据中是否有可见的单元格
     *
     * @return boolean
     */
    public boolean hasVisibleCell() {
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j] != null && cells[i][j].isVisible()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 将单元格绑定到数据文档
     *
     * @param doc 绑定文档
     */
    public void applyTo(DataBinder doc) {
        // Expects cells to be set, either by the constructor or by restoreFromSave; null slots in
        // the grid are skipped.
        int i, j;
        for (i = 0; i < cells.length; i++) {
            int len = cells[i].length;
            for (j = 0; j < len; j++) {
                if (cells[i][j] != null) {
                    cells[i][j].bindTo(doc);
                }
            }
        }
    }

    public void handleEvent(int type, Object... params) {
        // Event types 0 and 1 both bind the cells, and 10 and 11 run the save and restore halves;
        // any other type is ignored.
        switch (type) {
            case 0:
            case 1:
                applyTo((DataBinder) params[0]);
                break;
            case 10:
                prepareSave((CellData) params[0], (Integer) params[1]);
                break;
            case 11:
                restoreFromSave((CellData) params[0], (Integer) params[1]);
                break;
        }
    }


    public boolean canHandle(int eventType) {
        // Returns false whatever the event type.
        return false;
    }

    /**
     * 根据event类型，查询相应的结果数据。
     *
     * @param eventType event类型
     * @param params    详细信息
     * @return 结果Object
     */
    public Object query(int eventType, Object... params) {
        // Type 4 returns the cached item list and type 28 the clip text; other types give null.
        switch (eventType) {
            case 4:
                return getItems((ClipItem) params[0]);
            case 28:
                return getText((ClipItem) params[0]);
        }
        return null;
    }

    /**
     * Reads the clip layout from the item's roots, as buildClipItem writes it: index 2 is the
     * sheet, 3 and 5 the first and last row, and 4 and 6 the first and last column. Presence and
     * style come from the workbook sheet, but the text comes from the binder's sheet at the same
     * index.
     */
    private String getText(ClipItem item) {
        StringBuffer sb = new StringBuffer();
        Workbook wb = item.getDataBinder().getWorkbook();
        int[] selection = item.getRoots()[0][0];
        SheetModel sheet = wb.getSheet(selection[2]);
        SheetModel activeSheet = item.getDataBinder().getSheetAt(selection[2]);
        Vector vecRange = sheet.getMergedRanges();
        for (int i = selection[3]; i <= selection[5]; i++) {
            loop:
            for (int j = selection[4]; j <= selection[6]; j++) {
                if (sheet.getCell(i, j) != null) {
                    FormulaCell source = (FormulaCell) SectionLookup.getFormula(activeSheet, i, j);
                    CellStyle cs = wb.getStyleTable().getStyle(sheet.getCellStyleId(i, j));
                    // Merged-range handling applies only when the cell's style is marked applied;
                    // ClipTransfer.fillCell sets that mark to false on the styles it registers
                    // again.
                    if (cs != null && cs.applied) {
                        int mrSize = vecRange.size();
                        for (int k = 0; k < mrSize; k++) {
                            CellRange cr = (CellRange) vecRange.get(k);
                            if (cr.contains(i, j)) {
                                // On the range's anchor row the text is written once and j jumps
                                // to the range's right column, so the loop's j++ moves past the
                                // merge. For example, a range over columns 2 to 4 writes at column
                                // 2 and continues at 5. Other rows of the range add a
                                // space-and-tab placeholder instead.
                                if (cr.getAnchorRow() == i) {
                                    FillTask.appendCellText(item, activeSheet, i, j, sb);
                                    j = cr.getRightCol();
                                    continue loop;
                                } else {
                                    sb.append(" ");
                                    sb.append("\t");
                                    continue loop;
                                }
                            }
                        }
                    }
                    FillTask.appendCellText(item, activeSheet, i, j, sb);
                }
            }
            if (sb.length() > 0) {
                // Turns the last character written, normally a tab separator, into the line break
                // that ends the row.
                sb.replace(sb.length() - 1, sb.length(), "\n");
            }
        }
        return sb.toString();
    }

    public int getPayloadType() {
        return 3;
    }

    /**
     * 获取复制时记录的区段列表
     *
     * @return ArrayList 区段列表
     */
    public ArrayList getList() {
        return cellList;
    }

    public void setList(ArrayList list) {
        this.cellList = list;
    }

    /**
     * Registers this assistant under the reference id for startId. It then records, for each grid
     * slot, the id of its prepared cell, or -1 for an empty slot, so writeData can store plain
     * ints instead of cells.
     */
    private void prepareSave(CellData cellData, int startId) {
        int refId = cellData.getRefId(startId);
        cellData.register(startId, refId, this);
        if (cells != null) {
            savedIndexes = new int[cells.length][];
            for (int i = 0; i < cells.length; i++) {
                savedIndexes[i] = new int[cells[i].length];
                for (int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j] != null) {
                        CellHelper.prepareCell(cells[i][j], cellData, startId);
                        savedIndexes[i][j] = cells[i][j].getId();
                    } else {
                        savedIndexes[i][j] = -1;
                    }
                }
            }
        }
        // cellList itself is not saved. A value of 1 here makes restoreFromSave create a
        // one-element list holding a fresh ClipSegment; any other size, or null, leaves the list
        // unset after a load.
        hasSingleItem = (cellList != null && cellList.size() == 1) ? 1 : 0;
    }

    private void restoreFromSave(CellData cellData, int targetId) {
        if (savedIndexes != null) {
            // Rebuilds the grid in the shape of the saved matrix, leaving -1 slots null.
            // savedIndexes is dropped afterwards, so a second restore leaves the grid as it is.
            cells = new CellNode[savedIndexes.length][];
            for (int i = 0; i < savedIndexes.length; i++) {
                cells[i] = new CellNode[savedIndexes[i].length];
                for (int j = 0; j < savedIndexes[i].length; j++) {
                    if (savedIndexes[i][j] != -1) {
                        cells[i][j] = cellData.load(targetId, savedIndexes[i][j]);
                        CellHelper.restoreCell(cells[i][j], cellData, targetId);
                    }
                }
            }
            savedIndexes = null;
        }
        if (hasSingleItem == 1){
            cellList = new ArrayList<>();
            cellList.add(new ClipSegment());
        }
    }

    @Override
    public long readData(DataStream stream, long blockStart, CellData cellData, int refId, int sheetId) throws IOException {
        // Fields are read in the same order writeData writes them; the cell grid is not rebuilt
        // here, since that waits for restoreFromSave.
        row = stream.readInt();
        col = stream.readInt();
        format = readFormat(stream);
        attrs = readShortArray(stream);
        savedIndexes = readIntMatrix(stream);
        hasSingleItem = stream.readInt();
        return 0;
    }

    @Override
    public long writeData(DataStream stream, CellData cellData, int refId, int sheetId) throws IOException {
        // savedIndexes holds data only after prepareSave has run; otherwise it is written as the
        // absent marker -1.
        stream.writeInt(row);
        stream.writeInt(col);
        writeFormat(stream, format);
        writeShortArray(stream, attrs);
        writeIntMatrix(stream, savedIndexes);
        stream.writeInt(hasSingleItem);
        return 0L;
    }

    private void writeIntMatrix(DataStream stream, int[][] array) throws IOException {
        // Layout is an int count (-1 for null), then for each row its length (-1 for a null row)
        // followed by its values.
        if (array == null) {
            stream.writeInt(-1);
            return;
        }
        int length = array.length;
        stream.writeInt(length);
        for (int i = 0; i < length; i++) {
            int[] sub = array[i];
            if (sub != null) {
                int len = sub.length;
                stream.writeInt(len);
                for (int j = 0; j < len; j++) {
                    stream.writeInt(sub[j]);
                }
            } else {
                stream.writeInt(-1);
            }
        }
    }

    private int[][] readIntMatrix(DataStream stream) throws IOException {
        int length = readLength(stream);
        if (length == -1) {
            return null;
        }
        // Allocation starts at no more than READ_CHUNK entries and grows only as values actually
        // arrive, so a large length read from the stream is not allocated up front. For example, a
        // length of 3000 grows 1024, 2048, 3000.
        int[][] array = new int[Math.min(length, READ_CHUNK)][];
        for (int i = 0; i < length; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(array.length, length));
            }
            int len = readLength(stream);
            if (len != -1) {
                int[] sub = new int[Math.min(len, READ_CHUNK)];
                for (int j = 0; j < len; j++) {
                    if (j == sub.length) {
                        sub = Arrays.copyOf(sub, grownSize(sub.length, len));
                    }
                    sub[j] = stream.readInt();
                }
                array[i] = sub;
            }
        }
        return array;
    }

    private int readLength(DataStream stream) throws IOException {
        int length = stream.readInt();
        // -1 is the null marker; any lower value is rejected as malformed data.
        if (length < -1) {
            throw new IOException("Invalid array length: " + length);
        }
        return length;
    }

    private int grownSize(int current, int target) {
        // Doubles the size, using at least 1, capped at the target; long arithmetic keeps current
        // * 2 from overflowing near Integer.MAX_VALUE.
        return (int) Math.min(Math.max((long) current * 2, 1L), (long) target);
    }

    private void writeFormat(DataStream stream, Format format) throws IOException {
        // Writes 1 and the parser's data for a ReferenceParser, and only -1 for null or any other
        // Format.
        int sign = (format == null || !(format instanceof ReferenceParser)) ? -1 : 1;
        stream.writeInt(sign);
        if (sign == -1) {
            return;
        }
        writeShortArray(stream, ((ReferenceParser) format).getData(null));
    }

    private Format readFormat(DataStream stream) throws IOException {
        int sign = stream.readInt();
        if (sign == -1) {
            return null;
        }
        ReferenceParser ref = new ReferenceParser();
        short[] data = readShortArray(stream);
        // A null data array leaves the new parser with its default data.
        if (data != null) {
            ref.setData(data);
        }
        return ref;
    }

    private void writeShortArray(DataStream stream, short[] data) throws IOException {
        // Layout is an int length (-1 for null) followed by that many shorts; readShortArray
        // reverses it.
        if (data == null) {
            stream.writeInt(-1);
            return;
        }
        int len = data.length;
        stream.writeInt(len);
        for (int i = 0; i < len; i++) {
            stream.writeShort(data[i]);
        }
    }

    private short[] readShortArray(DataStream stream) throws IOException {
        int length = readLength(stream);
        if (length == -1) {
            return null;
        }
        short[] data = new short[Math.min(length, READ_CHUNK)];
        for (int i = 0; i < length; i++) {
            if (i == data.length) {
                data = Arrays.copyOf(data, grownSize(data.length, length));
            }
            data[i] = stream.readShort();
        }
        return data;
    }

    public int getKind() {
        // Returns the same value as getInternalType.
        return 27;
    }

    /**
     * 获得辅助类型
     */
    @Override
    public int getInternalType() {
        return 27;
    }
}
