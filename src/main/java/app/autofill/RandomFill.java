/*
 * Fills a block of cells with random numbers drawn evenly between a lower and an upper bound and
 * rounded to a chosen number of decimals. Each static entry point builds an instance and returns
 * the result of fill(). The fillBlocks override does the work: it applies an alignment style,
 * builds a matching number format, optionally sets that format as the style of whole rows or
 * columns, and then passes each visible row to fillRandomRow, from last to first. fillRandomRow
 * writes one rounded value per visible cell, and it adds column-width and row-height increases to
 * the change list when one exists.
 */
package app.autofill;

import app.style.CellStyle;
import app.cell.ChartValue;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.sheet.layout.CellUtil;
import app.command.BorderCommand;
import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;
import app.media.insert.MediaInserter;
import app.media.insert.MediaItem;

import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.RowHeightKit;
import emo.system.AppContext;

import java.util.Random;
import java.util.Vector;

public class RandomFill extends AbstractFill {
    private double minValue;
    private double maxValue;
    private int decimals;
    /**
     * Width of the value interval (max minus min); it is never negative because the constructors
     * swap reversed bounds.
     */
    private double range;
    private Random random = new Random();
    /**
     * Ten to the power of decimals, for example 100 for two decimals; roundValue multiplies and
     * divides by it.
     */
    private long scale;
    /**
     * Set when decimals is zero or less, or when both bounds are zero; each generated value is
     * then cut to a whole number.
     */
    private boolean integerOnly;
    /**
     * fillLeft and fillUp are set only by fillBlocks when a conflict is found, and they make the
     * number format live on whole columns or rows instead of on each cell.
     */
    private boolean fillLeft;
    private boolean fillUp;

    protected RandomFill(Workbook wb, int[] anchor, Vector ranges, double minValue, double maxValue, int decimals) {
        super(wb, anchor, ranges, false);
        // Decimals below one become zero (whole numbers), and above thirty fall back to two; this
        // keeps the scale within what a long can hold.
        if (decimals <= 0) {
            decimals = 0;
            this.integerOnly = true;
        } else if (decimals > 30) {
            decimals = 2;
        }
        this.decimals = decimals;
        this.scale = (long)Math.pow(10.0, decimals);
        // Bounds given in either order work: for min 10 and max 2 this stores min 2, max 10 and
        // range 8.
        if (minValue > maxValue) {
            this.minValue = maxValue;
            this.range = minValue - maxValue;
            this.maxValue = minValue;
        } else {
            this.minValue = minValue;
            this.range = maxValue - minValue;
            this.maxValue = maxValue;
        }
        // Tests the arguments as passed, but after the swap they hold the same pair, so a 0..0
        // request always yields whole zeros.
        if (minValue == 0.0 && maxValue == 0.0) {
            this.integerOnly = true;
        }
        this.fillFlags = 0;
    }

    /**
     * Same setup as the constructor above, except that it uses the superclass constructor without
     * an anchor and range list.
     */
    protected RandomFill(Workbook wb, double minValue, double maxValue, int decimals) {
        super(wb, false);
        if (decimals <= 0) {
            decimals = 0;
            this.integerOnly = true;
        } else if (decimals > 30) {
            decimals = 2;
        }
        this.decimals = decimals;
        this.scale = (long)Math.pow(10.0, decimals);
        if (minValue > maxValue) {
            this.minValue = maxValue;
            this.range = minValue - maxValue;
            this.maxValue = minValue;
        } else {
            this.minValue = minValue;
            this.range = maxValue - minValue;
            this.maxValue = maxValue;
        }
        if (minValue == 0.0 && maxValue == 0.0) {
            this.integerOnly = true;
        }
        this.fillFlags = 0;
    }

    public static int fillSelection(Workbook wb, int[] anchor, Vector ranges, double minValue, double maxValue, int decimals) {
        return new RandomFill(wb, anchor, ranges, minValue, maxValue, decimals).fill();
    }

    public static int fillRange(Workbook wb, double minValue, double maxValue, int decimals) {
        return new RandomFill(wb, minValue, maxValue, decimals).fill();
    }

    @Override
    protected String getName() {
        return "\u968f\u673a\u6570\u586b\u5145";
    }

    @Override
    protected int getTextLength() {
        // Leaves room for the digits plus one character per decimal place.
        return 16 + this.decimals;
    }

    @Override
    protected String getSignature() {
        // The signature is built from the two bounds only; decimals is not part of it.
        StringBuffer sb = new StringBuffer(8);
        this.writeDouble(sb, this.minValue);
        this.writeDouble(sb, this.maxValue);
        return sb.toString();
    }

    @Override
    protected void paint(AppContext app, int signature) {
        BorderCommand.recordRandom(app, this.minValue, this.maxValue, this.decimals);
    }

    @Override
    protected boolean fillBlocks(Workbook wb, int[] anchor, int maxLine, int minLine, int maxColumn, int minColumn) {
        int j;
        StyleTable styleTable = null;
        // First style: wrapping off and alignment set to 0, applied across the whole block and
        // recorded for undo when a change list exists.
        CellStyle cellStyle = new CellStyle(this.sheet.getBook());
        cellStyle.wrapTextSet = true;
        cellStyle.wrapText = false;
        cellStyle.alignSet = true;
        cellStyle.align = 0;
        if (this.changeList != null) {
            this.changeList.addEdit(this.sheet.applyStyle(maxColumn, maxLine, minColumn, minLine, cellStyle, 4));
        }
        CellStyle cellStyle2 = new CellStyle(this.sheet.getBook());
        cellStyle2.numberFormatSet = true;
        // Builds a fixed-decimal format: decimals 3 gives "0.000_ ", and decimals 0 gives "0_ ".
        cellStyle2.numberFormat = "0.";
        if (this.decimals != 0) {
            for (j = 0; j < this.decimals; ++j) {
                cellStyle2.numberFormat = cellStyle2.numberFormat.concat("0");
            }
            cellStyle2.numberFormat = cellStyle2.numberFormat.concat("_ ");
        } else {
            cellStyle2.numberFormat = "0_ ";
        }
        cellStyle2.numberFormatType = 1;
        // On a conflict, the range shape chooses the direction; types 2 and 1 also set fillUp or
        // fillLeft, and the conversion bound on that side is pulled in by one.
        if (this.changeList != null && this.conflictFound) {
            int dir = ValueUtil.getRangeType(maxColumn, maxLine, minColumn, minLine);
            if (2 == dir) {
                this.fillUp = true;
                this.changeList.addEdit(new ConversionCommand(this.sheet, maxColumn, maxLine - 1, minColumn, minLine, 1025));
            } else if (1 == dir) {
                this.fillLeft = true;
                this.changeList.addEdit(new ConversionCommand(this.sheet, maxColumn - 1, maxLine, minColumn, minLine, 1025));
            } else if (3 == dir) {
                this.changeList.addEdit(new ConversionCommand(this.sheet, maxColumn - 1, maxLine - 1, minColumn, minLine, 1025));
            } else {
                this.changeList.addEdit(new ConversionCommand(this.sheet, maxColumn, maxLine, minColumn, minLine, 1025));
            }
        }
        // A row or column receives the format only when it has no style yet (style -1), and hidden
        // ones are left alone while skipHidden is on.
        if (this.fillUp) {
            styleTable = this.sheet.getDocument().getStyleTable();
            j = maxColumn;
            while (j <= minColumn) {
                if (!(this.skipHidden && this.sheet.isRowHidden(j) || this.sheet.getRowStyle(j) != -1)) {
                    this.sheet.setRowStyle(j, styleTable.addStyle(cellStyle2), 0);
                }
                ++j;
            }
        } else if (this.fillLeft) {
            styleTable = this.sheet.getDocument().getStyleTable();
            j = maxLine;
            while (j <= minLine) {
                if (!(this.skipHidden && this.sheet.isColumnHidden(j) || this.sheet.getColumnStyle(j) != -1)) {
                    this.sheet.setColumnStyle(j, styleTable.addStyle(cellStyle2), 0);
                }
                ++j;
            }
        }
        boolean g = false;
        j = minColumn;
        // The rows are walked from minColumn down to maxColumn, because these parameters name the
        // row bounds here; hidden rows are skipped when skipHidden is on.
        while (j >= maxColumn) {
            if (this.skipHidden && this.sheet.isRowHidden(j)) {
                --j;
                continue;
            }
            if (this.fillRandomRow(j--, maxLine, minLine, cellStyle2)) {
                g = true;
            }
        }
        if (g) {
            this.sheet.getBook().getFrame().getViewManager().getView(this.sheetIndex).repaint();
        }
        // Always returns false, whether or not any cell was written.
        return false;
    }

    /**
     * Fills row j from column k back to column i and returns true if at least one cell received a
     * value. First the row segment is cleared, and any media object still held by a visible cell
     * is removed.
     */
    private boolean fillRandomRow(int j, int i, int k, CellStyle cellStyle) {
        boolean g = false;
        boolean mWrap = false;
        boolean raw = false;
        // A row-height mode of at least 1, or a registered row-height listener, forces the row
        // height to be recomputed after the row is filled.
        if (this.sheet.getRowHeightMode() >= 1) {
            raw = true;
        } else if (this.sheet.getDocument().getRowHeightListener() != null) {
            raw = true;
        }
        this.sheet.clearRange(j, i, 1, k - i + 1);
        int m = i;
        while (m <= k) {
            if (!(this.skipHidden && this.sheet.isColumnHidden(m))) {
                Object old = this.sheet.getValue(j, m);
                if (old != null && old instanceof MediaItem) {
                    MediaInserter.removeMedia(old);
                }
            }
            ++m;
        }
        m = k;
        while (m >= i) {
            int hrow;
            if (this.skipHidden && this.sheet.isColumnHidden(m)) {
                --m;
                continue;
            }
            // nextDouble lies in [0,1), so the raw value is at least min and below max, but
            // rounding can reach max. For example, min 1, max 10, decimals 0 and a draw of 0.95
            // gives 9.55, which rounds to 10.
            double value = this.roundValue(this.random.nextDouble() * this.range + this.minValue);
            // In integer-only mode the value is truncated through a long, but it is still stored
            // as a Double.
            Double valueObj = this.integerOnly ? (double)IntKeys.cachedLong((long)value).longValue() : value;
            this.cell = this.loadCellAt(m, j);
            if (this.cell == null) {
                // When whole rows or columns carry the format, the value is written without a
                // per-cell style or a width check.
                if (this.fillLeft || this.fillUp) {
                    this.setCellValue(m, j, valueObj);
                } else {
                    CellStyle old = this.sheet.getCellStyle(j, m);
                    // Only cells with no number format, or with format type 0 or 1, get the new
                    // format; other formats on the cell are kept.
                    if (old == null || !old.numberFormatSet || old.numberFormatSet && (old.numberFormatType == 0 || old.numberFormatType == 1)) {
                        this.sheet.setCellStyle(j, m, cellStyle, 1024);
                    }
                    this.setCellValue(m, j, valueObj);
                    hrow = CellUtil.findTextRowDefault(this.sheet, j, m, false);
                    // Widens the column only if the text needs more room than it has, the width is
                    // not fixed, and a change list exists; the widening is added to that list.
                    if (hrow > this.sheet.getColumnWidth(m) && !this.sheet.isColumnWidthFixed(m) && this.changeList != null) {
                        this.changeList.addEdit(this.sheet.setColumnWidth(m, hrow, false, 260));
                    }
                }
            } else {
                this.doorCheckPassed = false;
                CellStyle newStyle = null;
                CellStyle old = this.sheet.getCellStyle(j, m);
                newStyle = old == null ? new CellStyle(this.sheet) : (CellStyle)old.clone();
                // A cell inside a region that fails the door check is skipped, and it does not
                // count toward the return value.
                if (this.findDoorAt(this.sheet, j, m) != null && !this.doorCheckPassed) {
                    --m;
                    continue;
                }
                // Remembers whether any existing cell in the row wraps text, so the row height is
                // rechecked afterwards.
                if (!mWrap) {
                    mWrap = newStyle.isWrapText();
                }
                if (this.cell.getValue() instanceof ChartValue) {
                    ((ChartValue)this.cell.getValue()).update(this.sheet.getContext(), 24, this.sheet.getContext().getId());
                }
                if (!this.fillLeft && !this.fillUp) {
                    if (!newStyle.numberFormatSet || newStyle.numberFormatSet && (newStyle.numberFormatType == 0 || newStyle.numberFormatType == 1)) {
                        this.sheet.setCellStyle(j, m, cellStyle, 1024);
                    }
                    this.setCellValue(m, j, valueObj);
                    hrow = CellUtil.findTextRowDefault(this.sheet, j, m, false);
                    if (hrow > this.sheet.getColumnWidth(m) && !this.sheet.isColumnWidthFixed(m) && this.changeList != null) {
                        this.changeList.addEdit(this.sheet.setColumnWidth(m, hrow, false, 260));
                    }
                } else {
                    this.setCellValue(m, j, valueObj);
                }
            }
            if (!g) {
                g = true;
            }
            --m;
        }
        // The row only grows: a computed height that is smaller or equal, or a fixed row height,
        // leaves it unchanged.
        if (raw || mWrap) {
            int hrow = RowHeightKit.getAutoRowHeight(this.sheet, j);
            if (hrow > this.sheet.getRowHeight(j) && !this.sheet.isRowHeightFixed(j) && this.changeList != null) {
                this.changeList.addEdit(this.sheet.setRowHeight(j, hrow, false, 260));
            }
        }
        return g;
    }

    /**
     * This override and applyFill do nothing, because all the writing happens in fillBlocks.
     */
    @Override
    protected void fillRanges(int[][] lis, int start, int end) {
    }

    @Override
    protected void applyFill(int[] ref, boolean fromPaste, int flag) {
    }

    /**
     * Rounds half away from zero at the current scale by working on the magnitude. With decimals
     * 0, -2.5 becomes 2.5, then floor(2.5 + 0.5) = 3, and the result is -3. Magnitudes above 1e20
     * skip the scaling step.
     */
    private double roundValue(double value) {
        boolean mirror = value < 0.0;
        if (mirror) {
            value = -value;
        }
        if (value > 1.0E20) {
            return value;
        }
        double power = Math.floor((double)this.scale * value + 0.5);
        // A result that rounds to zero drops the sign, so it never gives -0.0.
        if ((value = power / (double)this.scale) == 0.0) {
            mirror = false;
        }
        return mirror ? -value : value;
    }
}
