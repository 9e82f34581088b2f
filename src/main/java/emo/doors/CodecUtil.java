package emo.doors;

import app.cell.comment.CellCommentMediator;
import app.model.sheet.SheetModel;
import java.text.Format;

/**
 * Static helpers of the persistence and share code: two-char codes of ints for share
 * messages, attribute lookups, and copies of cells and styles between sheets. The record-level
 * helpers (objects, links, ids in the cell data tables) work on the document's data tables.
 */
public class CodecUtil {
    /**
     * Copies a cell from one sheet to another: its content and its style. A row of -1 copies
     * the column's style, a column of -1 the row's. Returns the cell copied, or null for a row or
     * column. {@code flags} says what the caller copies; all of it is copied here.
     */
    public static CellData copyCell(SheetModel source, int row, int column, SheetModel target, int targetRow,
            int targetColumn, int flags) {
        if (row < 0) {
            target.setColumnStyleIndex(targetColumn, source.getColumnStyleIndex(column), 0);
            return null;
        }
        if (column < 0) {
            target.setRowStyleIndex(targetRow, source.getRowStyleIndex(row), 0);
            return null;
        }
        CellData cell = source.getCell(row, column);
        target.setCell(targetRow, targetColumn, cell);
        target.setStyleIndex(targetRow, targetColumn, source.getStyleIndex(row, column), 0);
        return cell;
    }

    /**
     * The style index in {@code target} that stands for {@code index} of {@code source}. Both
     * sheets share the workbook's style table here, so the index is kept; a negative index stays
     * as it is.
     */
    public static int convertIndex(SheetModel source, int index, SheetModel target, int targetRow, int targetSheetId) {
        return index;
    }

    /**
     * The attribute codes of a cell of {@code source} as they are written into {@code target}:
     * both sheets share the workbook's attribute codes here, so a copy of the codes is returned.
     */
    public static short[] buildAttributes(short[] attributes, SheetModel source, SheetModel target, int flags) {
        return attributes == null ? null : attributes.clone();
    }

    /** The attribute pairs without key {@code key}. */
    public static short[] removeAttribute(short[] attributes, int key) {
        return app.doc.model.AttrUtils.removeKey(attributes, key);
    }

    /** The attribute pairs with key {@code key} filtered out. */
    public static short[] filterAttributes(short[] attributes, int key) {
        return removeAttribute(attributes, key);
    }

    /** Decodes the int that {@link #encode(int)} wrote as two chars (high half, low half). */
    public static int toInt(char high, char low) {
        return (high << 16) | low;
    }

    /** Encodes an int as two chars, the high 16 bits then the low 16 bits, for share messages. */
    public static String encode(int value) {
        return new String(new char[] {(char) (value >>> 16), (char) value});
    }

    public static int decodeInt(char high, char low) {
        return toInt(high, low);
    }

    public static String encodeInt(int value) {
        return encode(value);
    }

    /** Copies the style of a cell (or, with -1, of a column or row) from one sheet to another. */
    public static void copyAttributes(SheetModel source, int row, int column, SheetModel target, int targetRow,
            int targetColumn, int flags) {
        if (row < 0) {
            target.setColumnStyleIndex(targetColumn, source.getColumnStyleIndex(column), 0);
        } else if (column < 0) {
            target.setRowStyleIndex(targetRow, source.getRowStyleIndex(row), 0);
        } else {
            target.setStyleIndex(targetRow, targetColumn, source.getStyleIndex(row, column), 0);
        }
    }

    /** True for a value that is set: ids, indexes and attribute values use -1 for none. */
    public static boolean isValid(int value) {
        return value >= 0;
    }

    /** True for a text or object that is set: not null and, for a text, not empty. */
    public static boolean isValid(Object value) {
        return value != null && !"".equals(value);
    }

    public static boolean isHyperLink(int n) {
        return false;
    }

    public static int insertObject(SheetContent source, int type, int index, DocumentModel target, int targetType, int targetIndex, int flags) {
        return 0;
    }

    public static int copyData(CellData source, int pointer, CellData target, int targetPointer, int flags) {
        return 0;
    }

    public static String encodeIndex(int value) {
        return encode(value);
    }

    /** The id, in {@code target}'s format table, of the format's styles of kind {@code kind} (added when missing). */
    public static int mapFormat(app.api.model.core.Format format, SheetModel source, SheetModel target, int kind) {
        short[] data = format == null ? null : format.getData(null);
        FormatTable ft = target == null || target.getStyles() == null ? null : target.getStyles().getFormatTable();
        if (data == null || ft == null) {
            return 0;
        }
        int id = ft.getId(data, kind);
        if (id == 0) {
            id = ft.size() + 1;
            ft.add(data);
            ft.putId(data, kind, id);
            ft.putStyles(kind, id, data);
        }
        return id;
    }

    public static int copyLinkData(int key, int pointer, CellData source, CellData target, int flags) {
        return 0;
    }

    public static String toCode(int value) {
        return encode(value);
    }

    public static int allocateId(int sheetId, int type, int index, int targetSheetId, int targetType, int targetIndex, int flags) {
        return 0;
    }

    public static String encodeId(int value) {
        return encode(value);
    }

    /**
     * The value stored under {@code key} in an attribute array of key and value pairs (short[]
     * or int[]), or -1 when the key is absent.
     */
    public static int getInt(Object attributes, int key) {
        if (attributes instanceof short[]) {
            short[] a = (short[]) attributes;
            for (int i = 0; i + 1 < a.length; i += 2) {
                if (a[i] == (short) key) {
                    return a[i + 1];
                }
            }
        } else if (attributes instanceof int[]) {
            int[] a = (int[]) attributes;
            for (int i = 0; i + 1 < a.length; i += 2) {
                if (a[i] == key) {
                    return a[i + 1];
                }
            }
        }
        return -1;
    }

    public static Object getObject(int attributes, int key, CellData cellData) {
        return null;
    }

    public static void setFlags(CellData cellData, int index, int flags) {
    }

    /** The value of attribute {@code key} read from attribute table {@code sourceTable}, as written into table {@code targetTable}. */
    public static int convertAttribute(int key, int value, int sourceTable, int targetTable, int flags) {
        return value;
    }

    public static int copyObject(Object key, int pointer, CellData source, CellData target, int flags) {
        return 0;
    }

    public static void removeObject(DocumentModel binder, int type, int index, int version) {
    }

    public static void deleteEntry(CellData cellData, int type, int pointer, int key) {
    }

    public static void deleteData(CellData cellData, int pointer, int key) {
    }

    public static Object createObject(DocumentModel source, int type, int index, DocumentModel target, int flags) {
        return null;
    }

    public static int encodeCell(int source, int type, int index, CellCommentMediator target, int targetType, int targetIndex, int flags) {
        return 0;
    }

    public static void writeCell(CellCommentMediator context, int type, int index, int value) {
    }

    public static int copyObject(Object source, int type, int index, Object target, int targetType, int targetIndex, int flags) {
        return 0;
    }
}
