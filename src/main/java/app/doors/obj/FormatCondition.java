package app.doors.obj;

import app.model.sheet.Formula;
import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.doors.ObjectMap;

import java.util.Arrays;
import java.util.Objects;

/**
 * One conditional-format rule: what it tests (rule type, category and sub type, the operator and
 * its two operands, each a value or a {@link Formula}), the style it applies, its priority and
 * whether later rules stop when it matches. Colour scales ({@link Field2}), data bars
 * ({@link DataBarRule}) and icon sets ({@link Chart}) extend it.
 * <p>
 * Stored form ({@link #toAttributes()}): 0 rule type, 1 category, 2 sub type, 3 formula 1,
 * 4 formula 2, 5 style index, 6 priority, 7 stop-if-true, 8 kind (0 plain, 1 colour scale,
 * 2 data bar, 3 icon set), 9 legacy flag, 10 anchors; subclasses append their own slots.
 */
public class FormatCondition implements Cloneable {

    protected static final int BASE_SLOTS = 11;

    private Workbook book;
    private int id = -1;
    private int ruleType;
    private int category;
    private int subType;
    private Object formula1;
    private Object formula2;
    private int styleIndex = -1;
    private int priority;
    private boolean stopIfTrue;
    private boolean legacy;
    /** Bit 0: formula 1 is anchored at the rule's top-left cell, bit 1: formula 2 is. */
    private int anchors;

    public FormatCondition() {
    }

    public FormatCondition(Workbook book) {
        this.book = book;
    }

    /** Reads a rule stored under the given id. */
    public FormatCondition(CellData data, int id, Object[] attrs) {
        this.id = id;
        this.ruleType = intAt(attrs, 0, 0);
        this.category = intAt(attrs, 1, 0);
        this.subType = intAt(attrs, 2, 0);
        this.formula1 = at(attrs, 3);
        this.formula2 = at(attrs, 4);
        this.styleIndex = intAt(attrs, 5, -1);
        this.priority = intAt(attrs, 6, 0);
        this.stopIfTrue = Boolean.TRUE.equals(at(attrs, 7));
        this.legacy = Boolean.TRUE.equals(at(attrs, 9));
        this.anchors = intAt(attrs, 10, 0);
    }

    /** A cell-value rule: value must be between (or equal to) the given operands. */
    public FormatCondition(Workbook book, int row, int col, Object value, Object altValue, int styleIndex,
            int alignment, boolean wrap, int indent, String label) {
        this.book = book;
        this.formula1 = value;
        this.formula2 = altValue;
        this.styleIndex = styleIndex;
        this.subType = altValue == null ? 2 : 0;
    }

    protected static Object at(Object[] attrs, int i) {
        return attrs != null && i < attrs.length ? attrs[i] : null;
    }

    protected static int intAt(Object[] attrs, int i, int def) {
        Object v = at(attrs, i);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    /** Kind stored in slot 8: 0 plain rule, 1 colour scale, 2 data bar, 3 icon set. */
    protected int getStoredKind() {
        return 0;
    }

    /** The rule in its stored form (see the class comment). */
    public Object[] toAttributes() {
        return new Object[] {ruleType, category, subType, formula1, formula2, styleIndex, priority, stopIfTrue,
                getStoredKind(), legacy, anchors};
    }

    public Workbook getBook() {
        return book;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** A key that is equal for rules that test the same thing with the same style. */
    public String getKey() {
        return getStoredKind() + ":" + ruleType + ":" + category + ":" + subType + ":" + formula1 + ":"
                + formula2 + ":" + styleIndex;
    }

    /** Rules are equal when they test the same thing with the same style (their keys): a copy equals its rule. */
    @Override
    public boolean equals(Object o) {
        return o instanceof FormatCondition && o.getClass() == getClass() && ((FormatCondition) o).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public int getType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    /** 0 for a cell-value comparison, other values for expression rules. */
    public int getRuleKind() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getOperator() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public Object getFormula1() {
        return formula1;
    }

    public void setFormula1(Object formula1) {
        this.formula1 = formula1;
    }

    public Object getFormula2() {
        return formula2;
    }

    public void setFormula2(Object formula2) {
        this.formula2 = formula2;
    }

    public Object getOperand1() {
        return formula1;
    }

    public void setOperand1(Object operand) {
        this.formula1 = operand;
    }

    public Object getOperand2() {
        return formula2;
    }

    public void setOperand2(Object operand) {
        this.formula2 = operand;
    }

    public Object getFirstValue() {
        return formula1;
    }

    public Object getSecondValue() {
        return formula2;
    }

    public Object getValue1() {
        return formula1;
    }

    public Object getValue2() {
        return formula2;
    }

    public int getFormula1Anchor() {
        return anchors & 1;
    }

    public void setFormula1Anchor(int anchor) {
        anchors = (anchors & ~1) | (anchor & 1);
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isStopIfTrue() {
        return stopIfTrue;
    }

    public void setStopIfTrue(boolean stopIfTrue) {
        this.stopIfTrue = stopIfTrue;
    }

    public boolean isLegacy() {
        return legacy;
    }

    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    /** Maps objects the rule refers to from one object map to another (nothing to map here). */
    public void remapObjects(ObjectMap from, ObjectMap to) {
    }

    /**
     * True when the other rule tests the same thing with the same style. The offsets say how far
     * the other rule's anchor lies from this one's; formulas are compared by their text.
     */
    public boolean isEquivalent(FormatCondition other, int rowOffset, int colOffset, int rowOffset2,
            int colOffset2, boolean ignorePriority) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        if (!ignorePriority && other.priority != priority) {
            return false;
        }
        Object[] a = toAttributes();
        Object[] b = other.toAttributes();
        a[6] = b[6] = null;
        a[9] = b[9] = null;
        return Arrays.deepEquals(textOf(a), textOf(b));
    }

    private static Object[] textOf(Object[] attrs) {
        Object[] t = new Object[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            t[i] = attrs[i] instanceof Object[] ? textOf((Object[]) attrs[i]) : Objects.toString(attrs[i], null);
        }
        return t;
    }

    /** A copy with formulas of its own, which a shift of rows or columns (RefShifter) leaves as they were. */
    @Override
    public Object clone() {
        try {
            FormatCondition copy = (FormatCondition) super.clone();
            copy.formula1 = formula1 instanceof Formula ? ((Formula) formula1).clone() : formula1;
            copy.formula2 = formula2 instanceof Formula ? ((Formula) formula2).clone() : formula2;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the rule's sheet id (the rule is stored with the sheet when the region is saved). */
    public void save(int sheetId) {
        this.savedSheetId = sheetId;
    }

    private int savedSheetId = -1;

    public int getSavedSheetId() {
        return savedSheetId;
    }
}
