/*
 * Keeps an icon-set conditional-format rule on top of the FormatCondition base and round-trips it
 * through a flat attribute array. After the base class's BASE_SLOTS, the constructor reads, and
 * toAttributes writes, four style ints and then one slot holding up to five per-icon rows of
 * {icon, kind, operator, value, anchor}. Every read or write of an icon's threshold value goes
 * through getValue and setValue. These send index 1 to the base rule's formula 2 and every other
 * index to the values array. clone copies the per-icon arrays so that a copy can be edited apart
 * from the original.
 */
package app.doors.obj;

import app.model.sheet.Formula;
import app.model.sheet.Workbook;
import emo.doors.CellData;

/**
 * An icon-set rule: the icon style (set, reverse order, show icon only) and, for each icon
 * 0..4, the icon id, the threshold kind and operator and the threshold value (a value or a
 * {@link Formula}). Threshold 1 is kept in the base rule's formula 2.
 */
public class Chart extends FormatCondition {

    private static final int MAX_ICONS = 5;

    private int iconSet;
    private int reverse;
    private int showValue = 1;
    private int iconOnly;
    private int[] icons = new int[MAX_ICONS];
    private int[] kinds = new int[MAX_ICONS];
    private int[] operators = new int[MAX_ICONS];
    private Object[] values = new Object[MAX_ICONS];
    private int[] anchors = new int[MAX_ICONS];

    public Chart(Workbook book) {
        super(book);
    }

    public Chart(CellData data, int id, Object[] attrs) {
        super(data, id, attrs);
        // The rule's own slots start at BASE_SLOTS, in the same order toAttributes writes them:
        // icon set, reverse, show value, icon only, then the rows array.
        int i = BASE_SLOTS;
        iconSet = intAt(attrs, i, 0);
        reverse = intAt(attrs, i + 1, 0);
        showValue = intAt(attrs, i + 2, 1);
        iconOnly = intAt(attrs, i + 3, 0);
        Object stored = at(attrs, i + 4);
        // Rows past MAX_ICONS are ignored, and icons with no row keep zeros. Each row must be an
        // Object[] with numbers at 0, 1, 2 and 4, or the casts throw.
        if (stored instanceof Object[]) {
            Object[] rows = (Object[]) stored;
            for (int k = 0; k < rows.length && k < MAX_ICONS; k++) {
                Object[] r = (Object[]) rows[k];
                icons[k] = ((Number) r[0]).intValue();
                kinds[k] = ((Number) r[1]).intValue();
                operators[k] = ((Number) r[2]).intValue();
                values[k] = r[3];
                anchors[k] = ((Number) r[4]).intValue();
            }
        }
    }

    @Override
    protected int getStoredKind() {
        return 3;
    }

    @Override
    public Object[] toAttributes() {
        Object[] base = super.toAttributes();
        // The array has five slots past the base ones: the four style ints and the rows array. For
        // example, with BASE_SLOTS of 6 it has 11 entries and the rows sit at index 10.
        Object[] all = new Object[BASE_SLOTS + 5];
        System.arraycopy(base, 0, all, 0, BASE_SLOTS);
        all[BASE_SLOTS] = iconSet;
        all[BASE_SLOTS + 1] = reverse;
        all[BASE_SLOTS + 2] = showValue;
        all[BASE_SLOTS + 3] = iconOnly;
        Object[] rows = new Object[MAX_ICONS];
        for (int k = 0; k < MAX_ICONS; k++) {
            // Row 1 gets its value from getValue, so it carries formula 2 of the base rule rather
            // than values[1].
            rows[k] = new Object[] {icons[k], kinds[k], operators[k], getValue(k), anchors[k]};
        }
        all[BASE_SLOTS + 4] = rows;
        return all;
    }

    public void setIconStyle(int iconSet, int reverse, int showValue, int iconOnly) {
        this.iconSet = iconSet;
        this.reverse = reverse;
        this.showValue = showValue;
        this.iconOnly = iconOnly;
    }

    public int getIconSet() {
        return iconSet;
    }

    public boolean isReverse() {
        return reverse != 0;
    }

    public boolean isShowValue() {
        return showValue != 0;
    }

    /** Sets icon {@code index}: its icon id, threshold kind and operator, and threshold value. */
    public void setIcon(int index, int icon, int kind, int operator, Object value) {
        // The index must be 0..4; any other index throws ArrayIndexOutOfBoundsException here.
        icons[index] = icon;
        kinds[index] = kind;
        operators[index] = operator;
        setValue(index, value);
    }

    public int getIcon(int index) {
        return icons[index];
    }

    public int getKind(int index) {
        return kinds[index];
    }

    public int getOperator(int index) {
        return operators[index];
    }

    public Object getValue(int index) {
        return index == 1 ? getFormula2() : values[index];
    }

    public void setValue(int index, Object value) {
        if (index == 1) {
            setFormula2(value);
        } else {
            values[index] = value;
        }
    }

    public Object getFormula(int index) {
        return getValue(index);
    }

    public void setFormula(int index, Formula formula) {
        setValue(index, formula);
    }

    public Object getFormulaAt(int index) {
        return getValue(index);
    }

    public void setFormulaAt(int index, Object formula) {
        setValue(index, formula);
    }

    public int getValueAnchor(int index) {
        return anchors[index];
    }

    public void setValueAnchor(int index, int anchor) {
        anchors[index] = anchor;
    }

    @Override
    public Object clone() {
        // super.clone leaves the copy sharing the same arrays, so each one is cloned. The value
        // objects inside values, such as formulas, stay shared between the copy and the original.
        Chart copy = (Chart) super.clone();
        copy.icons = icons.clone();
        copy.kinds = kinds.clone();
        copy.operators = operators.clone();
        copy.values = values.clone();
        copy.anchors = anchors.clone();
        return copy;
    }
}
