package app.model.sheet;

import static emo.system.Values.*;

import emo.doors.value.CellValue;

/**
 * A formula: its tokens, type, flags, text and the last result computed.
 */
public class Formula extends core.cell.CellFormula implements Cloneable, emo.doors.CopyableObject {

    /** Values of the members that have no field of their own, by member name and key. */
    protected java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** The row and column of the cell that holds the formula. */
    public int row;
    public int column;
    private CellValue[] tokens;
    private short type;
    private Object value;
    private int flags;
    private String text;
    /** The tokens' references as they were when the text was set (see currentText). */
    private String textTokens;
    private byte[] data;

    public Formula() {
    }

    /** A formula of the given text. */
    public Formula(String text) {
        this.text = text;
    }

    public CellValue[] getTokens() {
        return tokens;
    }

    public void setTokens(CellValue[] tokens) {
        this.tokens = tokens;
        if (text != null && textTokens == null) {
            // the tokens of a text set first (a formula read from a file, then compiled)
            textTokens = tokenKey(tokens);
        }
    }

    /** The tokens of an array formula (the same array as getTokens). */
    public CellValue[] getArrayTokens() {
        return tokens;
    }

    /** Whether these are the formula's tokens, element by element. */
    public boolean sameTokens(CellValue[] other) {
        return java.util.Arrays.equals(tokens, other);
    }

    public short getType() {
        return type;
    }

    public void setType(int type) {
        this.type = (short) type;
    }

    /** The last computed result. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getResult() {
        return value;
    }

    public void setResult(Object value) {
        this.value = value;
    }

    public Object getCachedValue() {
        return value;
    }

    public void setCachedValue(Object value) {
        this.value = value;
    }

    public void setFlag(boolean on, int flag) {
        flags = on ? flags | flag : flags & ~flag;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        this.textTokens = tokenKey(tokens);
    }

    /**
     * The formula's text as its tokens now read, for the cell row, column of sheet: the text it was
     * typed or read with while its references are those it was made with, else the text
     * FormulaWriter writes from the tokens (a copy, a fill, a paste link, or an inserted or deleted
     * row or column has moved its references since). Null when it has neither.
     */
    public String currentText(SheetModel sheet, int row, int column) {
        if (type == 1 && sheet != null) {
            // a shared formula reads as its region's formula moved to the cell
            return app.formula.FormulaRefUtil.expandSharedFormula(this, sheet, row, column).currentText(sheet, row, column);
        }
        if (tokens == null || sheet == null || text != null && (textTokens == null || textTokens.equals(tokenKey(tokens)))) {
            return text;
        }
        try {
            String written = app.formula.FormulaWriter.formulaText(this, sheet, row, column);
            return written == null || written.isEmpty() ? text : written;
        } catch (RuntimeException e) {
            // tokens FormulaWriter can't write without their owner (a table reference): the text
            return text;
        }
    }

    /**
     * What the writer reads of the tokens' references (corners, relative flags, sheet entry) and
     * of the other tokens (type and text), so a reference moved in place is told from the one the
     * text was made with.
     */
    private static String tokenKey(CellValue[] tokens) {
        if (tokens == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        app.ref.CellRef ref = new app.ref.CellRef();
        for (CellValue t : tokens) {
            if (t == null) {
                sb.append("null;");
                continue;
            }
            sb.append(t.getType()).append(':');
            if (t instanceof app.sheet.calc.eval.value.NumberCell || t instanceof app.sheet.formula.parse.tokens.AreaRef) {
                ref.readStream(t, null);
                sb.append(ref.row1).append(',').append(ref.col1).append(',').append(ref.row2).append(',').append(ref.col2)
                        .append(',').append(ref.rowRel).append(ref.colRel).append(ref.row2Rel).append(ref.col2Rel)
                        .append(',').append(ref.refIndex);
            } else {
                sb.append(t);
            }
            sb.append(';');
        }
        return sb.toString();
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getRawBytes() {
        return data;
    }

    public void setRawBytes(byte[] data) {
        this.data = data;
    }

    public byte[] toBytes() {
        return data == null ? new byte[0] : data.clone();
    }

    public void fromBytes(byte[] bytes) {
        this.data = bytes;
    }

    @Override
    public String toString() {
        return text != null ? text : String.valueOf(value);
    }

    public int getKind() {
        return (int) vnum(values, vkey("Kind"));
    }

    public void setTokens(Object tokens) {
        values.put(vkey("Tokens"), tokens);
    }

    public boolean isShared() {
        return vflag(values, vkey("Shared"));
    }

    public int getErrorCode() {
        return (int) vnum(values, vkey("ErrorCode"));
    }

    public void setValues(emo.doors.value.CellValue[] cellValues) {
        values.put(vkey("Values"), cellValues);
    }

    public boolean isVolatile() {
        return vflag(values, vkey("Volatile"));
    }

    public void setVolatile(boolean value) {
        values.put(vkey("Volatile"), value);
    }

    /** The shared state: 0 drops it (a shared formula, type 1, becomes one of its own tokens, type 0), 1 takes it (type 1). */
    public void setStateMode(int stateMode) {
        if (stateMode == 1 || type == 1) {
            setType(stateMode);
        }
    }

    public int getSource() {
        return (int) vnum(values, vkey("Source"));
    }

    public int getExpression() {
        return (int) vnum(values, vkey("Expression"));
    }

    public void setOption(int option) {
        values.put(vkey("Option"), option);
    }

    public void setRawBytes(Object rawBytes) {
        values.put(vkey("RawBytes"), rawBytes);
    }

    public void setKind(int kind) {
        values.put(vkey("Kind"), kind);
    }

    public void setDirty(boolean dirty) {
        values.put(vkey("Dirty"), dirty);
    }

    public void setRefFlagged(boolean refFlagged) {
        values.put(vkey("RefFlagged"), refFlagged);
    }

    public boolean isRefFlagged() {
        return vflag(values, vkey("RefFlagged"));
    }

    public boolean hasOption(int id) {
        return vflag(values, vkey("Option", id));
    }

    public void setOption(boolean value, int id) {
        values.put(vkey("Option", id), value);
    }

    public void setMode(Integer mode) {
        values.put(vkey("Mode"), mode);
    }

    public int getContent() {
        return (int) vnum(values, vkey("Content"));
    }

    public void setContent(int content) {
        values.put(vkey("Content"), content);
    }

    public void setState(Integer state) {
        values.put(vkey("State"), state);
    }

    /** The values set with setValues (e.g. the list items of a validation formula), or null. */
    public emo.doors.value.CellValue[] getValues() {
        Object v = values.get(vkey("Values"));
        return v instanceof emo.doors.value.CellValue[] ? (emo.doors.value.CellValue[]) v : null;
    }

    public void setMode(int mode) {
        values.put(vkey("Mode"), mode);
    }

    public int getSize() {
        return (int) vnum(values, vkey("Size"));
    }

    public void setOwner(int owner) {
        values.put(vkey("Owner"), owner);
    }

    public void setSheetId(int sheetId) {
        values.put(vkey("SheetId"), sheetId);
    }

    public void setSheetInfo(emo.doors.CellData sheetInfo) {
        values.put(vkey("SheetInfo"), sheetInfo);
    }

    public void attach(int index) {
        values.put("attach", new Object[] {index});
    }

    public emo.system.AppContext getContext() {
        Object v = vget(values, vkey("Context"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : null;
    }

    public void register(int functionCode) {
        values.put("register", new Object[] {functionCode});
    }

    public void setCalcStamp(int calcStamp) {
        values.put(vkey("CalcStamp"), calcStamp);
    }

    public void setSource(int source) {
        values.put(vkey("Source"), source);
    }

    /**
     * A copy whose references are its own: the reference tokens (cells and areas), which a shift
     * of rows or columns changes in place, are cloned, so the copy RefShifter.moveRef keeps
     * before a shift (for undo) stays as it was. Other tokens are shared.
     */
    @Override
    public Object clone() {
        try {
            Formula copy = (Formula) super.clone();
            copy.values = new java.util.HashMap<>(values);
            if (tokens != null) {
                copy.tokens = tokens.clone();
                for (int i = 0; i < tokens.length; i++) {
                    if (tokens[i] instanceof app.sheet.formula.token.operand.RefOperand
                            || tokens[i] instanceof app.sheet.formula.parse.tokens.AreaRef) {
                        copy.tokens[i] = (CellValue) tokens[i].clone();
                    }
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
