package emo.sheet.layout;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.value.CellValue;
import app.sheet.formula.values.MatrixCell;
import app.sheet.engine.eval.value.SpanValue;
import app.ss.util.ValueUtil;
import app.common.number.NumberParser;
import app.sheet.formula.value.TypedValue;

import java.nio.ByteBuffer;

public class ValueUtils {
    
    /**
     * Sets or clears the bits of <code>mask</code> in <code>target</code>.
     * 
     * @param target the integer whose bits will get changed
     * @param b <code>true</code> to set the bits, <code>false</code> to clear them
     * @param mask the mask value
     * @return the changed value
     * @see #hasFlag(int, int)
     */
    public static int setFlag(int target, boolean b, int mask) {
        // Example: setFlag(0b1010, true, 0b0101) gives 0b1111, and setFlag(0b1010, false, 0b0010)
        // gives 0b1000.
        return b ? (target | mask) : (target & ~mask);
    }

    /** Gives an array formula the area it spans (a cell range). */
    public static void applyArea(emo.ss1.e.c formula, Object area) {
        if (formula != null) {
            formula.setArea(area);
        }
    }
    
    /**
     * Tests if any bit of <code>mask</code> is set in <code>target</code>.
     * 
     * @param target the target value
     * @param mask the mask value
     * @return <code>true</code> if a relevant bit is set, <code>false</code> otherwise
     * @see #setFlag(int, boolean, int)
     */
    public static boolean hasFlag(int target, int mask) {
        // True if any bit of a multi-bit mask is set, not all of them: hasFlag(0b0100, 0b0110) is
        // true.
        return ((target & mask) != 0);
    }
    
    /**
     * Tests if <code>kind</code> lies between 7 and 14.
     * 
     * @param kind the kind of data in a cell
     * @see #isTextKind(short)
     */
    public static boolean isChartKind(short kind) {
        switch (kind) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * An instance of <code>TypedValue</code> with kind 7.
     */
    public static TypedValue typeSeven = TypedValue.of(7);
    
    /**
     * An instance of <code>TypedValue</code> with kind 13.
     */
    public static TypedValue typeThirteen = TypedValue.of(13);
    
    /**
     * Tests whether <code>kind</code> is one of 3, 4, 17 and 18.
     * 
     * @param kind
     * @see #isChartKind(short)
     */
    public static boolean isTextKind(short kind) {
        switch (kind) {
            case 3:
            case 4:
            case 17:
            case 18:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Formats <code>d</code> in General way.
     * 
     * @param d the double value
     * @return the formatted result
     */
    public static String formatGeneral(double d) {
        return ValueUtil.formatNumber(d, 20);
    }
    
    /**
     * Formats <code>d</code> in Sci. Notation way.
     * 
     * @param d the double value
     * @return the formatted result
     */
    public static String formatScientific(double d) {
        return ValueUtil.formatNumber(d, 21);
    }
    
    /**
     * Reads a number value from a <code>SheetModel</code>.
     * 
     * @param model
     * @param row
     * @param column
     * @return the value or {@link Double#NaN} if the cell does not contain a
     *         number
     */
    public static double getNumber(SheetModel model, int row, int column) {
        // A formula cell is read through its stored result. Null, text and other non-number values
        // give NaN.
        Object obj = model.getCellValue(row, column);
        if (obj instanceof Formula) {
            obj = ((Formula) obj).getValue();
        }
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        
        return Double.NaN;
    }
    
    /**
     * Stores a value in the <code>cell</code> and then returns it. An instance
     * of {@link emo.ss1.cell.BooleanValue BooleanValue} or
     * {@link emo.ss1.cell.CloneableFormat CloneableFormat} is cloned first.
     * 
     * @param cell the <code>Formula</code> instance
     * @param value
     * @return the value that has been stored in the <code>Formula</code>.
     */
    public static Object copyAndStoreValue(Formula cell, Object value) {
        // Only these two types are cloned. For them the stored and returned object is the copy;
        // for all other values it is the argument itself.
        if (value instanceof emo.ss1.cell.BooleanValue)
            value = ((emo.ss1.cell.BooleanValue) value).clone();
        else
            if (value instanceof emo.ss1.cell.CloneableFormat)
                value = ((emo.ss1.cell.CloneableFormat) value).clone();
            
        cell.setValue(value);
        
        return value;
    }
    
    /**
     * Ensures that a buffer can accomodate a range of bytes.
     * 
     * @param buffer old buffer
     * @param limit limit before patch
     * @param patch the size of the bytes to grow
     * @return a <code>ByteBuffer</code> that has room for <code>patch</code> bytes after <code>limit</code>
     */
    public static ByteBuffer ensureBufferCapacity(ByteBuffer buffer, int limit, int patch) {
        // A missing buffer is allocated with at least 13 bytes. Limit is not used here, so the new
        // buffer starts at position 0.
        if (buffer == null) {
            if (patch < 13) {
                patch = 13;
            }
            buffer = ByteBuffer.allocateDirect(patch);
        } else if ((patch > buffer.capacity() - limit)) {
            int oldCapacity = buffer.capacity();
            // The buffer grows by 30% of the old capacity, truncated, or to exactly limit + patch
            // if that is larger. Capacity 100 gives 130; with limit 120 and patch 20 it gives 140.
            int growBy = (int) (oldCapacity * GROW_RATIO) + oldCapacity;
            if (growBy < patch + limit) {
                growBy = patch + limit;
            }
            ByteBuffer newBuffer = ByteBuffer.allocateDirect(growBy);
            // Relative gets from position 0 copy bytes 0 to limit - 1, which moves the old
            // buffer's position. The new buffer is left at position limit so writes continue after
            // the copied bytes.
            buffer.position(0);
            for (int i = 0; i < limit; i++) {
                newBuffer.put(buffer.get());
            }
            newBuffer.position(limit);
            buffer = newBuffer;
        }
        // When there is already room, the same buffer is returned with its position untouched.
        return buffer;
    }
    
    /** Grow ratio of buffer */
    private static final double GROW_RATIO = 0.3D;
    
    /**
     * Returns the number of columns spanned by a <code>CellValue</code>.
     * 
     * @param value
     * @return the column count, 1 for values that span nothing
     */
    public static int getSpanColumns(CellValue value) {
        switch (value.getKind()) {
            case 4:
            case 18:
                SpanValue sv = (SpanValue) value;
                // Both ends are inclusive: columns 2 to 4 give 3.
                return sv.endColumn - sv.startColumn + 1;
            case 16:
                MatrixCell mv = (MatrixCell) value;
                return mv.columnCount;
            default:
                return 1;
        }
    }
    
    /**
     * Returns the number of rows spanned by a <code>CellValue</code>.
     * 
     * @param value
     * @return the row count, 1 for values that span nothing
     */
    public static int getSpanRows(CellValue value) {
        switch (value.getKind()) {
            case 4:
            case 18:
                SpanValue sv = (SpanValue) value;
                return sv.endRow - sv.startRow + 1;
            case 16:
                MatrixCell mv = (MatrixCell) value;
                // Only the low 16 bits of rowCount are used, read unsigned, so a 16-bit pattern
                // 0xFFFF counts as 65535 rows.
                return mv.rowCount & 0xFFFF;
            default:
                return 1;
        }
    }
    
    /**
     * Tests if the object is a {@link emo.doors.value.TypedValue TypedValue}
     * with kind 14.
     * 
     * @param obj
     */
    public static boolean isFormulaObject(Object obj) {
        return (obj instanceof emo.doors.value.TypedValue)
                && ((emo.doors.value.TypedValue) obj).getKind() == 14;
    }
    
    /**
     * Map from a kind of a cell value to an array index.
     * 
     * @param kind
     * @return the index, 0 for unknown kinds
     */
    public static int mapKindToIndex(int kind) {
        // Kinds 7 to 13 map to distinct indexes 1 to 7. Every other kind, including 14, shares
        // index 0.
        switch (kind) {
            case 7:
                return 3;
            case 8:
                return 2;
            case 9:
                return 7;
            case 10:
                return 1;
            case 11:
                return 5;
            case 12:
                return 6;
            case 13:
                return 4;
            default:
                return 0;
        }
    }
    
    /**
     * Checks whether the object refers to a number, boolean, or string value.
     * 
     * @param obj the object
     * @return 0 if <code>obj</code> is null, 1 if it is a number value,
     *         2 if it is a boolean value, 3 if it is a string value,
     *         and -1 otherwise
     */
    public static int typeOf(Object obj) {
        // Null is tested first so it gets its own code 0 instead of falling through to -1.
        if(obj == null)
            return 0;
        
        if (obj instanceof Number) {
            return 1;
        } else if (obj instanceof Boolean) {
            return 2;
        } else if (obj instanceof String) {
            return 3;
        }
        
        return -1;
    }
    
    /**
     * Tests if two simple values (null, numbers, booleans or strings) are equal.
     * 
     * @param v1
     * @param v2
     */
    public static boolean valuesEqual(Object v1, Object v2) {
        // Values with different codes are never equal, so the number 1 and the string "1" differ.
        int type = ValueUtils.typeOf(v1);
        if (type != ValueUtils.typeOf(v2)) {
            return false;
        }
        switch (type) {
            case 0:
                return true;
            case 1:
                // Numbers compare by double value, so Integer 1 equals Double 1.0, while NaN never
                // equals itself.
                return ((Number) v1).doubleValue() == ((Number) v2)
                        .doubleValue();
            case 3:
                return ((String) v1).equals(v2);
            case 2:
                // (!a) ^ b is true exactly when both booleans match.
                return !((Boolean) v1).booleanValue() ^ ((Boolean) v2)
                        .booleanValue();
            // Two values with code -1 are never equal, even when they are the same object.
            default:
                return false;
        }
    }
    
    /**
     * Gets the double value of <code>value</code>.
     * 
     * @param value
     * @return 0.0 if the held value is null, 1.0 or 0.0 for booleans, the
     *         outcome of {@link NumberParser#parse(String)} for strings, or
     *         <code>Double.NaN</code> for other non-number values.
     */
    private static double toDoubleValue(emo.ss1.cell.ValueHolder value) {
        
        // Text goes through NumberParser, and whatever it returns for unparseable text is passed
        // back unchanged.
        Object obj = value.getValue();
        
        if (obj == null) {
            // conversion Empty cell -> 0
            return 0.0;
        }
        
        if (obj instanceof Number) {
            // conversion Number -> Double
            return ((Number) obj).doubleValue();
        }
        
        if (obj instanceof String) {
            // conversion String -> Double
            return NumberParser.parse((String) obj);
        }
        
        if (obj instanceof Boolean) {
            // conversion Boolean -> Double
            return ((Boolean) obj).booleanValue() ? 1.0 : 0.0;
        }
        
        return Double.NaN;
    }
}
