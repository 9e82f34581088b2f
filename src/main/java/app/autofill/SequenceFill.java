/*
 * Fills cells with a numeric series: it starts from each line's existing number, adds a fixed step
 * per cell, and can stop at a limit. The static entry points choose the filler class from the mode
 * and the date flag. Within this class, the constructors store step and stop, loadStartValue reads
 * a start value, advance produces the next value, and isWithinLimit decides when the series ends.
 * fetchValues collects the values and records in fillCount how many slots they cover; applyFill
 * and fillRanges use that count to trim the target range and then write the values from back to
 * front. Arithmetic is done in long until the step, the start value or an overflow requires
 * double.
 */
package app.autofill;

import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.command.BorderCommand;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;
import emo.doors.value.CellValue;
import emo.sheet.Cell;
import emo.sheet.FormattedCell;
import emo.system.AppContext;

import java.util.Vector;

public class SequenceFill extends AbstractFill {
    /**
     * Chooses double arithmetic over long; resetMode, loadStartValue and advance set it.
     */
    protected boolean useDouble;
    protected boolean initialized;
    protected double doubleValue;
    protected long longValue;
    protected long longStep;
    /**
     * Static, so it is shared by every instance. Only fillRange sets it, and fillSelection leaves
     * whatever value the last fillRange call stored; mode 1 with step 1 selects cached value
     * objects.
     */
    protected static int fillType;
    public double step;
    protected double stop;
    protected boolean isIntegerStep;
    /**
     * hasLimit is true only when a finite stop below Double.MAX_VALUE was given; otherwise stop
     * holds Double.MAX_VALUE.
     */
    protected boolean hasLimit;
    protected boolean descending;
    protected boolean matchExisting;
    /**
     * Number of target slots the current series covers, counting skipped hidden slots.
     */
    protected int fillCount;
    protected FillPreview preview = new FillPreview();

    /**
     * Mode 3 goes to AutoFillTool, then a date request goes to DateFill, then mode 0 stays here,
     * mode 1 goes to GrowthFill, and any other mode goes to GeneralFill.
     */
    public static int fillSelection(Workbook wb, int[] anchor, Vector ranges, boolean asRow, int mode, int presetIndex, double step, double stop, boolean useDate) {
        AbstractFill fh;
        if (mode == 3) {
            fh = new AutoFillTool(wb, anchor, ranges, asRow);
        } else if (useDate) {
            fh = new DateFill(wb, anchor, ranges, asRow, presetIndex, step, stop);
        } else if (mode == 0) {
            fh = new SequenceFill(wb, anchor, ranges, asRow, step, stop);
        } else if (mode == 1) {
            fh = new GrowthFill(wb, anchor, ranges, asRow, step, stop);
        } else {
            fh = new GeneralFill(wb, anchor, ranges, asRow, step, stop, presetIndex);
        }
        return fh.fill();
    }

    public static int fillRange(Workbook wb, boolean asRow, int mode, int presetIndex, double step, double stop, boolean useDate) {
        // Mode 3 goes to AutoFillTool even when useDate is set. useDate is checked before the
        // numeric modes; for dates presetIndex is the date unit (DateFill).
        fillType = mode;
        AbstractFill fh;
        if (mode == 3) {
            fh = new AutoFillTool(wb, asRow);
        } else if (useDate) {
            fh = new DateFill(wb, asRow, presetIndex, step, stop);
        } else if (mode == 0) {
            fh = new SequenceFill(wb, asRow, step, stop);
        } else if (mode == 1) {
            fh = new GrowthFill(wb, asRow, step, stop);
        } else {
            fh = new GeneralFill(wb, asRow, step, stop, presetIndex);
        }
        return fh.fill();
    }

    protected SequenceFill(Workbook wb) {
        super(wb);
    }

    public SequenceFill(Workbook wb, boolean asRow, double step, double stop) {
        super(wb, asRow);
        this.step = step;
        this.longStep = (long)step;
        // The step counts as an integer only if it survives the cast to long unchanged and is not
        // clamped: 2.0 qualifies, while 2.5 or 1e19 do not.
        this.isIntegerStep = (this.longStep == step && this.longStep != Long.MAX_VALUE && this.longStep != Long.MIN_VALUE);
        this.initialized = true;
        if (!Double.isNaN(stop) && !Double.isInfinite(stop) && stop < Double.MAX_VALUE) {
            this.hasLimit = true;
            this.stop = stop;
            this.adjustForStep();
        } else {
            this.stop = Double.MAX_VALUE;
        }
        this.fillFlags = 16;
        // The preview count is computed only in this constructor. A zero step has already cleared
        // the preview in adjustForStep, so nothing is shown then.
        int count = this.computeFillCount(wb);
        if (this.preview != null) {
            this.preview.setCount(count);
            this.preview.show(wb, true);
        }
    }

    public SequenceFill(Workbook wb, int[] anchor, Vector ranges, boolean asRow, double step, double stop) {
        super(wb, anchor, ranges, asRow);
        this.step = step;
        this.longStep = (long)step;
        this.isIntegerStep = (this.longStep == step && this.longStep != Long.MAX_VALUE && this.longStep != Long.MIN_VALUE);
        this.initialized = true;
        if (!Double.isNaN(stop) && !Double.isInfinite(stop) && stop < Double.MAX_VALUE) {
            this.hasLimit = true;
            this.stop = stop;
            this.adjustForStep();
        } else {
            this.stop = Double.MAX_VALUE;
        }
        this.fillFlags = 16;
    }

    /**
     * A zero step makes every fill a copy of the start value, so no preview is needed; a negative
     * step reverses the limit test in isWithinLimit.
     */
    protected void adjustForStep() {
        if (this.step == 0.0) {
            this.preview = null;
        } else if (this.step < 0.0) {
            this.descending = true;
        }
    }

    @Override
    protected String getName() {
        return "\u5e8f\u5217\u586b\u5145";
    }

    @Override
    protected void paint(AppContext app, int signature) {
        int xc;
        int yc;
        Vector v = this.sheet.getSelectedRanges();
        CellRange rr = (CellRange)v.get(0);
        String s = "";
        if (this.vertical) {
            s = ValueUtil.formatRangeText(0, 0, rr.getStartColumn(), rr.getStartRow(), rr.getColumnCount(), this.fillCount + 1, false, false);
        } else {
            s = ValueUtil.formatRangeText(0, 0, rr.getStartColumn(), rr.getStartRow(), this.fillCount + 1, rr.getRowCount(), false, false);
        }
        boolean bl = this.vertical;
        // Unpacks the signature: bits 0–1 give xc, bits 2–3 give yc, and bit 6 is a flag. For
        // example, 70 gives xc 2, yc 1 and the flag set.
        xc = signature & 3;
        yc = signature >> 2 & 3;
        boolean imu = (signature & 64) > 0;
        BorderCommand.recordSeries(app, s, bl, xc, yc, this.step, this.stop, imu);
    }

    @Override
    protected int getTextLength() {
        return this.vertical ? 160 : 128;
    }

    @Override
    protected String getSignature() {
        StringBuffer sb = new StringBuffer(8);
        this.writeDouble(sb, this.step);
        this.writeDouble(sb, this.stop);
        return sb.toString();
    }

    protected boolean hasStep() {
        if (this.step != 0.0) {
            return true;
        }
        return false;
    }

    // Number of steps that fit before the stop value, capped at the last row or column.
    protected int maxFillCount(double init, int stopCell) {
        // For example, start 1, stop 10, step 2 and stopCell 5 give 4 steps and a last index of 9,
        // so the result is 4. A start already past the limit gives 0.
        if (this.isWithinLimit(init)) {
            int stepCount = (int)((this.stop - init) / this.step);
            int maxSteps = this.vertical ? 1048575 : 16383;
            int lastIndex;
            if (stepCount > maxSteps || (lastIndex = stepCount + stopCell) > maxSteps) {
                lastIndex = maxSteps;
            }
            return lastIndex - stopCell;
        }
        return 0;
    }

    @Override
    protected int[][] rangesForSelection(SheetModel sm, int fixed, int start, int end, int vicinity) {
        int[][] ret = this.buildRanges(fixed, start, end, vicinity);
        // Only the case where end equals vicinity is trimmed by the limit; other shapes are simply
        // rejected if any cell is blocked.
        if (end != vicinity) {
            if (this.hasBlockedCells(sm, ret)) {
                return null;
            }
            return ret;
        }
        int[][] fmts = new int[0][];
        if (this.hasLimit && this.hasStep()) {
            int len = start - fixed + 1;
            int index = fixed;
            boolean hasValue = false;
            for (int i = 0; i < len; ++i) {
                CellRange cr = this.findDoorAt(sm, this.vertical ? vicinity : index, this.vertical ? index : vicinity);
                CellData cd = sm.getCell(this.vertical ? vicinity : index, this.vertical ? index : vicinity);
                int maxCount = 0;
                Object cdv;
                // A formula start counts by its result. A non-numeric start leaves maxCount at 0,
                // and that line is marked with -1 in slot 3.
                if (cd != null && (cdv = this.unwrapNumber(cd.getValue())) instanceof Number) {
                    double nv = ((Number)cdv).doubleValue();
                    maxCount = this.maxFillCount(nv, vicinity);
                }
                int[] li = ret[i];
                if (maxCount > 0) {
                    li[2] = Math.min(li[2], vicinity + maxCount);
                    hasValue = true;
                    // Outside a merged region, any existing value in the trimmed target stretch
                    // cancels the whole fill.
                    if (cr == null && this.hasValueAt(sm, index, vicinity + 1, li[2])) {
                        return null;
                    }
                } else {
                    li[3] = -1;
                }
                if (cr != null) {
                    if (!this.doorCheckPassed) {
                        return null;
                    }
                    int w = cr.getEndColumn() - cr.getStartColumn() + 1;
                    int h = cr.getEndRow() - cr.getStartRow() + 1;
                    int m = this.vertical ? w : h;
                    if (this.vertical) {
                        // A merged start cell must be one cell thick across the fill direction, or
                        // the fill is refused.
                        if (h != 1) {
                            return null;
                        }
                    } else if (w != 1) {
                        return null;
                    }
                    li[4] = h;
                    // The lines covered by the merged region after the first are marked -1 so they
                    // are not filled on their own; index and i then jump past the region.
                    for (int j = 1; j < m && i + j < len; ++j) {
                        ret[i + j][3] = -1;
                    }
                    if (maxCount > 0) {
                        li[3] = w;
                        if (this.hasBlockedRange(sm, index, vicinity + 1, li[2], w, h)) {
                            return null;
                        }
                    }
                    index += m - 1;
                    i += m - 1;
                }
                ++index;
            }
            // With no numeric start on any line, an empty array is returned and rangeChanged stays
            // unset.
            if (!hasValue) {
                return fmts;
            }
            this.rangeChanged = true;
            return ret;
        }
        return fmts;
    }

    protected Object getErrorValue() {
        return CellValue.getError(12);
    }

    /**
     * Returns null if the start is missing or out of limit, or if last is 0 or less. With a zero
     * step it returns the single start value, a formula being replaced by its number. For start 1,
     * step 2, stop 6 and last 5, the values are 3 and 5, because 7 overshoots by 1, which is not
     * under half the step.
     */
    protected Object[] fetchValues(int fixed, int defValue, int last) {
        this.initialized = true;
        Object[] ret = null;
        if (this.loadStartValue(fixed, defValue)) {
            if (last <= 0) {
                return ret;
            }
            if (this.step == 0.0) {
                if (this.cellValue instanceof Formula) {
                    this.cellValue = !this.useDouble ? (double)this.longValue : this.doubleValue;
                }
                ret = new Object[]{this.cellValue};
                this.fillCount = last;
            } else {
                ret = new Object[last];
                int index = 0;
                while (index < last) {
                    // A hidden slot is skipped with its entry left null and it still counts toward
                    // fillCount, so applyFill can walk values and cells in step.
                    if (this.skipHidden && (this.vertical ? this.sheet.isRowHidden(defValue + index + 1) : this.sheet.isColumnHidden(defValue + index + 1))) {
                        ++index;
                        continue;
                    }
                    if (!this.advance()) break;
                    ret[index] = this.getSeedValue(defValue + index, fixed);
                    ++index;
                }
                if (index > 0) {
                    this.fillCount = index;
                } else {
                    ret = null;
                }
            }
        }
        return ret;
    }

    /**
     * Returns -1 unless there is exactly one selected range whose source is one column wide for a
     * horizontal fill, or one row tall for a vertical fill. Otherwise it keeps the largest number
     * of steps any line reaches before leaving the limit; fillCount is not reset first.
     */
    protected int computeFillCount(Workbook wb) {
        if (this.step == 0.0) {
            this.fillCount = 0;
            return this.fillCount;
        }
        Vector<?> v = wb.getActiveSheet().getSelectedRanges();
        if (v == null || v.size() != 1) {
            return -1;
        }
        CellRange rr = (CellRange)v.get(0);
        if (!this.vertical && rr.getSourceStartColumn() != rr.getSourceEndColumn() || this.vertical && rr.getSourceStartRow() != rr.getSourceEndRow()) {
            return -1;
        }
        // Without a limit the count is 0 (no preview).
        if (!this.hasLimit) {
            this.fillCount = 0;
            return this.fillCount;
        }
        int count = 0;
        int  start = 0;
        int limit = this.vertical ? rr.getColumnCount() : rr.getRowCount();
        int fixed = rr.getStartColumn();
        int index = rr.getStartRow();
        if (!this.vertical) {
            int tmp = fixed;
            fixed = index;
            index = tmp;
        }
        for (int j = 0; j < limit; ++j, ++fixed) {
            if (!this.loadStartValue(fixed, index)) continue;
            int i = 0;
            while (true) {
                if (this.skipHidden && (this.vertical ? this.sheet.isRowHidden(index + i + 1) : this.sheet.isColumnHidden(index + i + 1))) {
                    ++i;
                    continue;
                }
                if (!this.advance()) {
                    if (i > this.fillCount) {
                        this.fillCount = i;
                    }
                    break;
                }
                ++i;
            }
        }
        return this.fillCount;
    }

    /**
     * When matchExisting is set, an equal value object from a later line at the same position is
     * reused. Infinite doubles become the error value, and fillType 1 with step 1 uses cached
     * boxes.
     */
    private Object getSeedValue(int defValue, int fixed) {
        if (this.matchExisting) {
            for (int j = fixed + 1; j < this.rangeCount; ++j) {
                Object obj = this.vertical ? this.sheet.getValue(defValue + 1, j) : this.sheet.getValue(j, defValue + 1);
                if (this.useDouble) {
                    if (obj instanceof Double && ((Double)obj).doubleValue() == this.doubleValue) {
                        return obj;
                    }
                    continue;
                }
                if (!(obj instanceof Long) || (Long)obj != this.longValue) continue;
                return obj;
            }
        }
        if (fillType == 1 && this.step == 1.0) {
            if (this.useDouble) {
                return Double.isInfinite(this.doubleValue) ? this.getErrorValue() : IntKeys.cachedDouble(this.doubleValue);
            }
            return IntKeys.cachedLong(this.longValue);
        }
        if (this.useDouble) {
            return Double.isInfinite(this.doubleValue) ? this.getErrorValue() : new Double(this.doubleValue);
        }
        return new Long(this.longValue);
    }

    /**
     * Fetches the series for one line, moves the range end to the last used slot, and writes the
     * values back to front. defValue is the span of one step in cells.
     */
    @Override
    protected void applyFill(int[] range, boolean bl, int anchor) {
        int defValue = this.computeSpan(range);
        int fixed = range[1];
        int index = range[0];
        int end = range[2];
        int count = (end - fixed) / defValue;
        Object[] values = this.fetchValues(index, fixed, count);
        if (values == null) {
            return;
        }
        // Example: fixed 2, span 2 and fillCount 3 give a new end of 2 + 4*2 - 1 = 9; writing
        // starts at slot 8.
        end = range[2] = fixed + (this.fillCount + 1) * defValue - 1;
        if (this.hasSpan) {
            this.fillExtent(index, fixed + defValue, end);
        }
        if (this.step == 0.0) {
            int i = end - defValue + 1;
            while (i > fixed) {
                if (!this.skipHidden || !(this.vertical ? this.sheet.isRowHidden(i) : this.sheet.isColumnHidden(i))) {
                    this.setCellWithStyle(index, i, values[0]);
                }
                i -= defValue;
            }
        } else {
            int i = end - defValue + 1;
            int val = this.fillCount;
            while (i > fixed) {
                // A hidden slot still decrements val, because fetchValues left a null entry at the
                // same position.
                if (this.skipHidden) {
                    if (this.vertical ? this.sheet.isRowHidden(i) : this.sheet.isColumnHidden(i)) {
                        --val;
                        i -= defValue;
                        continue;
                    }
                }
                --val;
                this.setCellValue(index, i, values[val]);
                i -= defValue;
            }
        }
    }

    /**
     * Walks ranges from index fixed back to index; for each range, the parameter named vicinity is
     * the step span and adapt is the count of values left. The first range skips its source slot.
     * With values, it writes them from the end of each range; without them, it only calls
     * fillExtent over the range.
     */
    protected void applyRanges(int defValue, int[][] ranges, int index, int fixed, int vicinity, Object[] anchor, int adapt) {
        int i = fixed;
        while (i >= index) {
            int li = ranges[i][1];
            int di = ranges[i--][2] - vicinity + 1;
            if (i < index) {
                li += vicinity;
            }
            if (anchor != null) {
                for (int j = di; j >= li; j -= vicinity) {
                    this.setCellValue(defValue, j, anchor[--adapt]);
                }
                continue;
            }
            if (li > di) continue;
            this.fillExtent(defValue, li, di + vicinity - 1);
        }
    }

    @Override
    protected void fillRanges(int[][] ranges, int start, int end) {
        int[] li = ranges[start];
        int defValue = this.computeSpan(li);
        int index = li[0];
        // Asks for the total slot count minus the source slot.
        int adapt = AbstractFill.sumWidths(ranges, start, end) / defValue - 1;
        Object[] anchor = this.fetchValues(index, li[1], adapt);
        if (anchor == null) {
            return;
        }
        int nc = this.fillCount;
        adapt = nc;
        int i = start;
        while (i <= end) {
            int li2 = ranges[i][1];
            int addition = (ranges[i][2] - li2 + 1) / defValue;
            // The first range's slot count includes the source, so adapt ends up one below the
            // values still unwritten; hence adapt+1 slots are kept. Example: nc 5, ranges of 3 and
            // 4 slots and span 1: adapt drops to 2, and the second range is cut to 3 slots.
            if (addition > adapt) {
                int nvalue = li2 + (adapt + 1) * defValue;
                ranges[i][2] = nvalue - 1;
                end = i;
                break;
            }
            adapt -= addition;
            ++i;
        }
        // With spans and a conflict, the extents are prepared by a pass without values before the
        // undo record and the real write.
        if (this.hasSpan && this.conflictFound) {
            this.applyRanges(index, ranges, start, end, defValue, null, 0);
        }
        if (this.changeList != null) {
            this.changeList.addEdit(new StepSpanAction(this, ranges, start, end, defValue));
        }
        this.applyRanges(index, ranges, start, end, defValue, anchor, nc);
    }

    /**
     * Moves to the next value and reports whether it is still inside the limit. An infinite double
     * is accepted only when there is no limit.
     */
    protected boolean advance() {
        if (this.useDouble) {
            this.doubleValue += this.step;
            if (Double.isInfinite(this.doubleValue)) {
                return !this.hasLimit;
            }
            return this.isWithinLimit(this.doubleValue);
        }
        // Falls back to double arithmetic once the long sum would overflow.
        double nv = (double)this.longValue + this.step;
        long res = this.longValue + this.longStep;
        // The long sum is kept only if it has the same sign as the double sum and the double stays
        // within long range. Example: Long.MAX_VALUE - 1 plus 5 wraps negative while the double
        // stays positive, so the mode switches to double.
        if (((long)nv ^ res) >= 0L && !(nv > 9.223372036854776E18) && !(nv < -9.223372036854776E18)) {
            this.longValue = res;
            return this.isWithinLimit(this.longValue);
        }
        this.useDouble = true;
        this.doubleValue = nv;
        return this.isWithinLimit(this.doubleValue);
    }

    protected void resetMode() {
        this.useDouble = !this.isIntegerStep;
    }

    protected Object unwrapNumber(Object obj) {
        if (obj instanceof Formula) {
            return this.unwrapNumber(((Formula)obj).getResult());
        }
        return obj;
    }

    /**
     * Returns false for an empty or non-numeric start, or for one already past the stop. A Double
     * start forces double mode; a Long start is copied into doubleValue when the step already
     * needs doubles.
     */
    protected boolean loadStartValue(int fixed, int defValue) {
        this.resetMode();
        if (this.loadCellAt(this.vertical ? fixed : defValue, this.vertical ? defValue : fixed) != null) {
            Object o = this.unwrapNumber(this.cellValue);
            if (o instanceof Double) {
                this.useDouble = true;
                this.doubleValue = (Double)o;
                return this.isWithinLimit(this.doubleValue);
            }
            if (o instanceof Long) {
                this.longValue = (Long)o;
                if (this.useDouble) {
                    this.doubleValue = this.longValue;
                }
                return this.isWithinLimit(this.longValue);
            }
        }
        return false;
    }

    protected boolean isWithinLimit(double value) {
        if (this.hasLimit) {
            if (this.descending) {
                // Values may overshoot the stop by less than half a step: with step 2 and stop
                // 6.9, 7 is accepted, while with stop 6 it is not.
                if (value >= this.stop || value < this.stop && Math.abs(this.stop - value) < Math.abs(this.step) / 2.0) {
                    return true;
                }
                return false;
            }
            if (value <= this.stop || value > this.stop && Math.abs(value - this.stop) < this.step / 2.0) {
                return true;
            }
            return false;
        }
        return true;
    }

    protected void setCellWithStyle(int defValue, int index, Object obj) {
        // Horizontal fills swap the two indices, so the sheet call below gets its coordinates in
        // the same order for either direction.
        if (!this.vertical) {
            int tmp = defValue;
            defValue = index;
            index = tmp;
        }
        if (obj != null) {
            // With revision tracking on, the old value is read before the write so that recordEdit
            // receives both values.
            if (this.trackRevisions) {
                Object orig = this.sheet.getValue(index, defValue);
                this.cell = this.cell.withValue(obj);
                this.sheet.putCell(index, defValue, this.cell);
                this.recordEdit(this.workbook, index, defValue, orig, obj);
            } else {
                this.cell = this.cell.withValue(obj);
                this.sheet.putCell(index, defValue, this.cell);
            }
        } else {
            this.storeCell(defValue, index, null);
        }
    }

    protected void setCellValue(int defValue, int index, Object obj) {
        if (!this.vertical) {
            int tmp = defValue;
            defValue = index;
            index = tmp;
        }
        if (obj != null) {
            if (this.trackRevisions) {
                Object orig = this.sheet.getValue(index, defValue);
                this.recordEdit(this.workbook, index, defValue, orig, obj);
            }
            this.putCellWithFormat(this.sheet, index, defValue, obj, this.cellType);
        } else {
            this.storeCell(defValue, index, null);
        }
    }

    private void putCellWithFormat(SheetModel sm, int x, int y, Object obj, int format) {
        // When matchExisting is set, a later cell holding this very value object with the same
        // format is shared instead of creating a new cell.
        if (this.matchExisting) {
            int index = (this.vertical ? y : x) + 1;
            while (index < this.rangeCount) {
                CellData cd = this.vertical ? sm.getCell(x, index) : sm.getCell(index, y);
                if (cd != null && cd.getValue() == obj && cd.getFormat() == format) {
                    sm.setCell(x, y, cd, 1024);
                    return;
                }
                ++index;
            }
        }
        CellData caData = sm.getCellForUpdate(x, y);
        CellData data = null;
        if (caData != null) {
            // An existing cell keeps its other data; a format of -1 is stored as -2.
            data = caData.withValue(obj).withFormat(format == -1 ? -2 : format);
        } else {
            // A new cell comes from the pool when fillType is 1 and the step is 1; otherwise it
            // carries the format if one is given.
            data = fillType == 1 && this.step == 1.0 ? ObjectCellPool.getCachedTypedCell(obj, format) : (format != -1 ? new FormattedCell(obj, format) : new Cell(obj));
        }
        sm.setCell(x, y, data, 1024);
    }
}
