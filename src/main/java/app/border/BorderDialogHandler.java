/*
 * Reads the border state of the selected cells into a BorderSettings for the border dialog, and
 * writes the dialog's result back to the cells. Sampling walks every selected range on every
 * selected sheet one row at a time, keeping a single running value per side in sideStates,
 * sideColors and sideWidths; each resolve method either adopts the first border it meets, confirms
 * that later cells match it, or marks the side with conflictState. Those arrays then become
 * enabled, mixed or absent sides in the settings, with right and left swapped on right-to-left
 * sheets. applyBordersToRanges reads sideStates again, so createSettings must have run on the
 * current selection before settings are applied. It builds one style per outer edge plus styles
 * for inner and diagonal lines, stamps them onto the ranges, records one undoable change list and
 * sends the written ranges and style indexes through ShareMessages.
 */
package app.border;

import app.clip.paste.PasteHandler;
import app.command.BorderCommand;
import app.core.command.CommandHandler;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.dialog.border.BorderDialog;
import app.input.SheetView;
import app.persist.ShareMessages;
import app.sheet.util.SheetIndexUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.style.CellStyle;
import app.style.border.BorderSettings;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;

import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;

/**
 * Connects the border dialog to the sheet model: showDialog hands this object to the dialog, and
 * handleCommand routes a BorderSettings back into applyBorderSettings.
 */
public class BorderDialogHandler implements CommandHandler{

    /**
     * Source of the active view, main frame and workbook; each method fetches the workbook through
     * it at call time instead of keeping one.
     */
    private AppContext mainControl;

    private BorderSettings settings;

    public boolean[] sidesEnabled = {true, true, true, true, true, true, true, true};

    // Indexed by side: 0 top, 1 right, 2 bottom, 3 left, 4 and 5 diagonals, 6 and 7 inner lines.
    // -3 means not sampled yet, -1 no border, conflictState borders that differ.
    private int[] sideStates = {-3, -3, -3, -3, -3, -3, -3, -3};

    /**
     * Colour of the border adopted for each side, indexed like sideStates; null means no colour of
     * its own, and every match test counts two nulls as equal.
     */
    private Color[] sideColors = new Color[8];

    /**
     * Width of the adopted border for each side; widths are compared with != so they must be
     * identical, or the side becomes mixed.
     */
    private float[] sideWidths = new float[8];

    /**
     * Value stored in sideStates when sampled cells disagree. Once a side holds it every resolve
     * method returns at once for that side, and applyBordersToRanges uses it to tell a mixed side
     * from a uniform one.
     */
    private int conflictState = -2;

    /**
     * Written by classifySide with getEndRow of the last selected range, despite its name; a
     * merged block must end on this row to be classified.
     */
    private int lastCol;

    /**
     * Written by classifySide with getEndColumn of the last selected range; a merged block must
     * end on this column to be classified.
     */
    private int lastRow;

    public AppContext getIMainControl() {
        return mainControl;
    }

    public BorderDialogHandler(AppContext control) {
        mainControl = control;
    }

    /**
     * Pushes the active sheet's grid colour into the dialog before building it. The settings
     * passed in are sampled right then, so sideStates describes the selection the dialog was
     * opened on, which applyBordersToRanges relies on later.
     */
    public  void showDialog(Frame owner) {
        BorderDialog.setGridColor(mainControl.getActiveView().getWorkbook()
                .getActiveSheet().getGridColor());

        new BorderDialog(owner, true, 0, createSettings(), this);
    }


    /**
     * Replaces the stored settings on every call. sideStates, sideColors and sideWidths are
     * started again at -3, null and 0 before each sampling.
     */
    public BorderSettings createSettings() {
        settings = new BorderSettings();
        sideStates = new int[]{-3, -3, -3, -3, -3, -3, -3, -3};
        sideColors = new Color[8];
        sideWidths = new float[8];
        // Must run after the resets: each resolve method seeds its side only while it still holds
        // -3, so values left from an earlier selection would otherwise be compared against the new
        // cells.
        fillSettingsFromCells(settings);
        return settings;
    }

    /**
     * Accumulates over all selected sheets and ranges into the one set of running arrays, so a
     * side turns mixed as soon as any two sampled cells disagree anywhere in the selection. It
     * also picks one of four preset and preview pairs from the shape of the selection, then writes
     * the per-side result into data and returns the same object.
     */
    private BorderSettings fillSettingsFromCells(BorderSettings data) {
        Workbook ibook = mainControl.getActiveView().getWorkbook();
        // Shape code carried from range to range: 1 while every range is a single cell, 2 after a
        // range spans several columns, 3 after one spans several rows, 4 once both have been seen;
        // a range that fits a matching merged block can reset it to 1.
        int type = 1;

        // True only when the workbook has a default style that itself carries borders; cells with
        // no style index of their own then sample that style instead of nothing.
        boolean hasDefalutStyle = (ibook.getDefaultStyle() != null && ibook.getDefaultStyle().hasBorders()) ? true : false;

        StyleTable styleTable = ibook.getStyleTable();
        int[] tabs = ibook.getSelectedSheetIds();
        Vector allrs = ibook.getSelectedRanges();
        int rangeCount = allrs.size();

        // Every selected sheet is read through the same list of ranges.
        for (int i = 0; i < tabs.length; ++i) {
            SheetModel sheet = ibook.getSheetById(tabs[i]);

            for (int ri = 0; ri < rangeCount; ++ri) {
                CellRange range = (CellRange) allrs .get(ri);

                // The names are crossed: sc and ec hold rows while sr and er hold columns, so cntc
                // counts rows and cntr counts columns. The rest of the method, and the calls into
                // the resolve methods, keep that meaning.
                int sc = range.getStartRow();
                int sr = range.getStartColumn();
                int ec = range.getEndRow();
                int er = range.getEndColumn();
                int cntc = ec - sc + 1;
                int cntr = er - sr + 1;
                // Kind of merged block this range coincides with, from classifySide; 3 means none.
                int borderType = classifySide(sc, sr);

                // Once the shape reaches 4 only the merged-block reset below can change it.
                // Example: a range of one row and five columns sets 2, then a range of three rows
                // and one column moves 2 to 4 through the row test.
                if (type != 4) {
                    if (cntc != 1) {
                        if (type == 2) {
                            type = 4;
                        } else {
                            type = 3;
                        }
                    }

                    if (cntr != 1) {
                        if (type == 3) {
                            type = 4;
                        } else {
                            type = 2;
                        }
                    }
                }

                // A range that coincides with a merged block of matching shape counts as one cell:
                // shape 2 with a single-row block (0), shape 3 with a single-column block (1) or
                // shape 4 with a wider block (2) goes back to 1.
                if ((type == 2 && borderType == 0) || (type == 3 && borderType == 1) || (type == 4 && borderType == 2)) {
                    type = 1;
                }

                // 1048576 rows means whole columns are selected, so the scan is cut at the sheet's
                // last used row, also capped by its maximum row index. Example: rows 0 to 1048575
                // with last used row 9 give ec 9 and cntc 10; if the cut lands on or before sc, ec
                // becomes sc + 1 so two rows are still sampled.
                if (cntc == 1048576) {
                    ec = Math.min(Math.min(ec,sheet.getLastRowIndex()),sheet.getMaxRowIndex());
                    if (ec <= sc) {
                        ec = sc + 1;
                        cntc = 2;
                    } else {
                        cntc = ec - sc + 1;
                    }
                }

                // Same cut for whole rows (16384 columns) against the last used column; for
                // example sr 0 with last used column 3 gives er 3 and cntr 4.
                if (cntr == 16384) {
                    er = Math.min(er,sheet.getLastColumnIndex());
                    if (er <= sr) {
                        er = sr + 1;
                        cntr = 2;
                    } else {
                        cntr = er - sr + 1;
                    }
                }

                // index remembers the style index of the previous cell so a run of cells sharing
                // one style costs a single lookup and clone; the cache survives across rows.
                // Starting at -1 lets leading cells with index -1 keep temp null without a lookup.
                int index = -1;
                // A single-row buffer of cntr cells, refilled for each sampled row; the resolve
                // methods only ever see the current row, and the running arrays carry the
                // comparison from one row to the next.
                CellStyle[][] cellStyle = new CellStyle[1][cntr];
                CellStyle temp = null;
                // Height of the last sampled row, read by the skip test below.
                int mark = -3;

                int r;
                for (r = 0; r < cntc; ++r) {
                    int rr = sc + r;
                    int pHeight = sheet.getRowHeight(rr);

                    // In a run of rows with the same negative height, only the first is sampled,
                    // apart from the range's last row.
                    if (pHeight < 0 && mark == pHeight && r != cntc - 1) {
                        continue;
                    }

                    // Set only for rows that are sampled; a skipped row's height equals it anyway.
                    mark = pHeight;

                    for (int c = 0; c < cntr; ++c) {
                        int tc = sr + c;
                        int cs = sheet.getCellStyleIndex(rr, tc);
                        if (cs != index) {
                            index = cs;
                            CellStyle style = styleTable.getStyle(cs);
                            if (style != null && style.hasBorders()) {
                                // A style with borders is stored as a clone; one without borders
                                // is stored as null, which every resolve method reads as having no
                                // border on any side.
                                temp = (CellStyle) style.clone();
                            } else {
                                temp = null;
                            }
                        }

                        // An index of -1 marks a cell without a style of its own: it samples the
                        // workbook default style itself, not a copy, when that style has borders,
                        // and otherwise the cached temp.
                        cellStyle[0][c] = ((cs==(short)-1)&&hasDefalutStyle)?ibook.getDefaultStyle():temp;

                    }

                    // The top edge is judged once, from the first sampled row against the row just
                    // above the range.
                    if (r == 0) {
                        resolveTopEdge(sheet, sc, sr, cellStyle[0]);
                    }

                    // Right and left edges are checked on every sampled row, each against the cell
                    // just outside the range in that row.
                    resolveRightEdge(sheet, rr, sr, er, cellStyle);

                    // The bottom edge needs the last row, which both the skip test and the jump
                    // below keep sampled.
                    if (r == cntc - 1) {
                        resolveBottomEdge(sheet, sr, ec, cellStyle[0]);
                    }

                    resolveLeftEdge(sheet, rr, sr, cellStyle);
                    // Diagonals and inner lines are checked cell by cell on each sampled row;
                    // resolveInnerVertical also needs r and cntc to know whether the row has
                    // neighbours above and below inside the range.
                    resolveDiagonalDown(cellStyle);
                    resolveDiagonalUp(cellStyle);
                    resolveInnerHorizontal(cellStyle);
                    resolveInnerVertical(cellStyle, r, cntc);
                    // Once every side except top and bottom is mixed, the middle rows can change
                    // nothing, so the loop jumps to the last row for the bottom edge. Example:
                    // cntc 100 and all mixed at r 5: r becomes 98, and the increment lands on 99.
                    if (sideStates[1] == conflictState && sideStates[3] == conflictState && sideStates[4] == conflictState && sideStates[5] == conflictState
                            && sideStates[6] == conflictState && sideStates[7] == conflictState) {

                        if (r < cntc - 2) {
                            r = cntc - 2;
                        }
                    }
                }

                // For a range that coincides with a merged block, the inner line the block covers
                // is reported as absent whatever sampling found, mixed included: a single-row
                // block clears index 6, a single-column block index 7, a wider block both.
                switch (borderType) {
                    case 0:
                        sideStates[6] = -1;
                        break;
                    case 1:
                        sideStates[7] = -1;
                        break;
                    case 2:
                        sideStates[7] = -1;
                        sideStates[6] = -1;
                        break;
                    default:
                        break;
                }
            }
        }

        // Range type 2 is written for every sampled selection; applyBordersToRanges converts right
        // and bottom types only for range types 1 and 3.
        data.setRangeType(2);

        // Exactly one preset and preview pair is switched on, chosen by the accumulated shape.
        if (type == 1) {
            data.setSinglePreset(true);
            data.setSinglePreview(true);
        } else if (type == 2) {
            data.setWidePreset(true);
            data.setWidePreview(true);
        } else if (type == 3) {
            data.setTallPreset(true);
            data.setTallPreview(true);
        } else if (type == 4) {
            data.setBlockPreset(true);
            data.setBlockPreview(true);
        }

        // The active sheet only decides the right-to-left swap below, even when several sheets
        // were sampled.
        SheetModel sheet = ibook.getActiveSheet();
        CellStyle defaultStyle = ibook.getDefaultStyle();

        // Each side goes through the same fill step: a side never sampled (-3) becomes -1, and a
        // sampled border with no colour of its own takes the matching colour of the workbook
        // default style when that style has that side, else stays null. Mixed and absent sides are
        // left as they are.
        if (sideStates[0] == -3)
            sideStates[0] = -1;
        else if (sideStates[0] > -1
                && sideColors[0] == null)
            if (defaultStyle != null && defaultStyle.hasTop && defaultStyle.topColor != null){
                sideColors[0] = defaultStyle.topColor;
            }else {
                sideColors[0] = null;
            }

        if (sideStates[1] == -3)
            sideStates[1] = -1;
        else if (sideStates[1] > -1
                && sideColors[1] == null)
            if (defaultStyle != null && defaultStyle.hasRight && defaultStyle.rightColor != null ) {
                sideColors[1] = defaultStyle.rightColor;
            }else{
                sideColors[1] = null;
            }

        if (sideStates[2] == -3)
            sideStates[2] = -1;
        else if (sideStates[2] > -1
                && sideColors[2] == null)
            if (defaultStyle != null && defaultStyle.hasBottom && defaultStyle.bottomColor != null) {
                sideColors[2] = defaultStyle.bottomColor;
            }else{
                sideColors[2] = null;
            }

        if (sideStates[3] == -3)
            sideStates[3] = -1;
        else if (sideStates[3] > -1
                && sideColors[3] == null)
            if (defaultStyle != null && defaultStyle.hasLeft && defaultStyle.leftColor != null) {
                sideColors[3] = defaultStyle.leftColor;
            }else{
                sideColors[3] = null;
            }

        if (sideStates[4] == -3)
            sideStates[4] = -1;
        else if (sideStates[4] > -1
                && sideColors[4] == null)
            if (defaultStyle != null && defaultStyle.hasDiagonalDown && defaultStyle.diagonalDownColor != null) {
                sideColors[4] = defaultStyle.diagonalDownColor;
            }else{
                sideColors[4] = null;
            }

        if (sideStates[5] == -3)
            sideStates[5] = -1;
        else if (sideStates[5] > -1
                && sideColors[5] == null)
            if (defaultStyle != null && defaultStyle.hasDiagonalUp && defaultStyle.diagonalUpColor != null) {
                sideColors[5] = defaultStyle.diagonalUpColor;
            }else{
                sideColors[5] = null;
            }

        // Index 6 is sampled from right and left borders, so it borrows the default style's right
        // colour, falling back to its left colour.
        if (sideStates[6] == -3)
            sideStates[6] = -1;
        else if (sideStates[6] > -1
                && sideColors[6] == null)
            if (defaultStyle != null && defaultStyle.hasRight && defaultStyle.rightColor != null) {
                sideColors[6] = defaultStyle.rightColor;
            } else if (defaultStyle != null && defaultStyle.hasLeft && defaultStyle.leftColor != null) {
                sideColors[6] = defaultStyle.leftColor;
            } else {
                sideColors[6] = null;
            }

        // Same fallback as index 6, reading the default style's right colour and then its left
        // colour.
        if (sideStates[7] == -3)
            sideStates[7] = -1;
        else if (sideStates[7] > -1
                && sideColors[7] == null)
            if (defaultStyle != null && defaultStyle.hasRight && defaultStyle.rightColor != null) {
                sideColors[7] = defaultStyle.rightColor;
            } else if (defaultStyle != null && defaultStyle.hasLeft && defaultStyle.leftColor != null) {
                sideColors[7] = defaultStyle.leftColor;
            } else {
                sideColors[7] = null;
            }

        // A mixed side only sets its mixed flag, and a side at -1 sets nothing at all for that
        // side in data.
        if (sideStates[0] == conflictState)
            data.setTopMixed(true);
        else if(sideStates[0] >= 0){
            data.setTopEnabled(true);
            data.setTopType(sideStates[0]);
            data.setTopColor(sideColors[0]);
            data.setTopWidth(sideWidths[0]);
        }
        if (sideStates[1] == conflictState)
            data.setRightMixed(true);
        else if(sideStates[1] >= 0){
            // On a right-to-left sheet sampled index 1 is reported as the settings' left side, and
            // index 3 below as the right side; the mixed flags are not swapped.
            if (sheet.isRightToLeft()){
                data.setLeftEnabled(true);
                data.setLeftType(sideStates[1]);
                data.setLeftColor(sideColors[1]);
                data.setLeftWidth(sideWidths[1]);
            }else{
                data.setRightEnabled(true);
                data.setRightType(sideStates[1]);
                data.setRightColor(sideColors[1]);
                data.setRightWidth(sideWidths[1]);
            }
        }
        if (sideStates[2] == conflictState)
            data.setBottomMixed(true);
        else if(sideStates[2] >= 0){
            data.setBottomEnabled(true);
            data.setBottomType(sideStates[2]);
            data.setBottomColor(sideColors[2]);
            data.setBottomWidth(sideWidths[2]);
        }
        if (sideStates[3] == conflictState)
            data.setLeftMixed(true);
        else if(sideStates[3] >= 0){
            if (sheet.isRightToLeft()){
                    data.setRightEnabled(true);
                    data.setRightType(sideStates[3]);
                    data.setRightColor(sideColors[3]);
                    data.setRightWidth(sideWidths[3]);
            }else{
                    data.setLeftEnabled(true);
                    data.setLeftType(sideStates[3]);
                    data.setLeftColor(sideColors[3]);
                    data.setLeftWidth(sideWidths[3]);
            }
        }
        if (sideStates[5] == conflictState)
            data.setDiagonalUpMixed(true);
        else if(sideStates[5] >= 0){
            data.setDiagonalUpEnabled(true);
            data.setDiagonalUpType(sideStates[5]);
            data.setDiagonalUpColor(sideColors[5]);
            data.setDiagonalUpWidth(sideWidths[5]);
        }
        if (sideStates[4] == conflictState)
            data.setDiagonalDownMixed(true);
        else if(sideStates[4] >= 0){
            data.setDiagonalDownEnabled(true);
            data.setDiagonalDownType(sideStates[4]);
            data.setDiagonalDownColor(sideColors[4]);
            data.setDiagonalDownWidth(sideWidths[4]);
        }
        if (sideStates[6] == conflictState)
            data.setInnerHorizontalMixed(true);
        else if(sideStates[6] >= 0){
            data.setInnerHorizontalEnabled(true);
            data.setInnerHorizontalType(sideStates[6]);
            data.setInnerHorizontalColor(sideColors[6]);
            data.setInnerHorizontalWidth(sideWidths[6]);
        }
        if (sideStates[7] == conflictState)
            data.setInnerVerticalMixed(true);
        else if(sideStates[7] >= 0){
            data.setInnerVerticalEnabled(true);
            data.setInnerVerticalType(sideStates[7]);
            data.setInnerVerticalColor(sideColors[7]);
            data.setInnerVerticalWidth(sideWidths[7]);
        }

        // Records the state just written as the initial border state of the same settings object.
        data.setInitialBorderState(data.getBorderState());

        return data;
    }

    /**
     * Reports what kind of merged block of the active sheet holds the cell (col, row) when that
     * block ends exactly where the last selected range ends: 0 for a block in one row, 1 for a
     * block in one column over several rows, 2 for a block over several rows and columns, 3 when
     * no block fits or the sheet has no merge list. The caller passes the range's start row as col
     * and start column as row, and only the active sheet's merges are read, whichever sheet is
     * being sampled.
     */
    private int classifySide(int col, int row) {
        Workbook ibook = mainControl.getActiveView().getWorkbook();
        Vector hiddenRange = ibook.getActiveSheet().getMergedRanges();

        if (hiddenRange == null) return 3;

        Vector allrs = ibook.getSelectedRanges();
        int[] tabs = ibook.getSelectedSheetIds();
        int rangeCount = allrs.size();

        // The loops only record the end of each range, so afterwards lastCol and lastRow hold the
        // end row and end column of the last range in the list, whichever range the caller is
        // classifying.
        for (int i = 0; i < tabs.length; ++i) {
            for (int ri = 0; ri < rangeCount; ++ri) {
                CellRange range = (CellRange) allrs.get(ri);
                lastCol = range.getEndRow();
                lastRow = range.getEndColumn();
            }
        }

        rangeCount = hiddenRange.size();

        for (int ri = 0; ri < rangeCount; ++ri) {
            CellRange range = (CellRange) hiddenRange .get(ri);
            int ec = range.getEndRow();
            // Example: a merge over row 2, columns 1 to 4, selected exactly: the start (2, 1) lies
            // inside it, its end (2, 4) equals the saved end, and its start row equals its end
            // row, so 0 is returned.
            if (range.getStartRow() <= col && ec >= col && range.getStartColumn() <= row && range.getEndColumn() >= row
                && ec == lastCol && range.getEndColumn() == lastRow) {
                if (range.getStartRow() == range.getEndRow() && range.getEndColumn() == lastRow) {
                    return 0;
                }
                if (range.getStartColumn() != range.getEndColumn() && range.getEndColumn() == lastRow) {
                    return 2;
                }
                return 1;
            }
        }
        return 3;
    }

    /**
     * Folds the top border of the first row into sideStates[0]. c is the range's first row and r
     * its first column; for each column the cell's top and the bottom of the cell above it, at row
     * c - 1, are two halves of one line. When both are present, the neighbour's bottom must equal
     * the running value and then the heavier of the two by DoorLayoutUtil.isBorderWeightGreater is
     * kept; when only one is present it must equal the running value; when neither is, the running
     * value must not be a border. Any mismatch sets conflictState and returns.
     */
    private void resolveTopEdge(SheetModel sheet, int c, int r, CellStyle[] style) {
        if (sideStates[0] == conflictState) return;

        // sp becomes 1 after the first column seeds the side, so the loop below doesn't compare
        // that column with itself.
        int sp = 0;

        if (sideStates[0] == -3) {
            // On row 0 there is no row above, so only the cell's own top counts.
            if (style[0] != null && style[0].hasTop && style[0].topType != -1) {
                if (c > 0) {
                     CellStyle s = sheet.getCellStyle(c - 1, r);
                     if (s != null && s.hasBottom && s.bottomType > -1) {

                         // A border without a colour is weighed as if drawn in the sheet's grid
                         // colour, or the default grid colour when the sheet has none.
                         Color gColor = sheet.getGridColor();
                         if(gColor == null){
                             gColor = ValueUtil.getDefaultGridColor();
                         }

                         if (DoorLayoutUtil.isBorderWeightGreater(s.bottomType, s.bottomWidth, s.bottomColor!= null ? s.bottomColor : gColor,
                                 style[0].topType, style[0].topWidth, style[0].topColor != null ? style[0].topColor : gColor)) {
                            sideStates[0] = s.bottomType;
                            sideColors[0] = s.bottomColor;
                            sideWidths[0] = s.bottomWidth;
                        } else {
                            sideStates[0] = style[0].topType;
                            sideColors[0] = style[0].topColor;
                            sideWidths[0] = style[0].topWidth;
                        }
                    } else {
                        sideStates[0] = style[0].topType;
                        sideColors[0] = style[0].topColor;
                        sideWidths[0] = style[0].topWidth;
                    }
                } else {
                    sideStates[0] = style[0].topType;
                    sideColors[0] = style[0].topColor;
                    sideWidths[0] = style[0].topWidth;
                }
            } else if (c > 0) {
                CellStyle s = sheet.getCellStyle(c - 1, r);
                if (s != null && s.hasBottom && s.bottomType != -1) {
                    sideStates[0] = s.bottomType;
                    sideColors[0] = s.bottomColor;
                    sideWidths[0] = s.bottomWidth;
                } else {
                    // Neither half has a border, so the side is seeded as -1; any border found
                    // later makes it mixed.
                    sideStates[0] = -1;
                }
            } else {
                sideStates[0] = -1;
            }

            sp = 1;
        }

        int len = style.length;
        int j;
        // Remaining columns are compared against the seeded value, each against the cell above it
        // at column r + j.
        for (j = sp; j < len; ++j) {
            if (style[j] != null && style[j].hasTop && style[j].topType != -1) {
                if (c > 0) {
                    CellStyle s = sheet.getCellStyle(c - 1, r + j);
                    if (s != null && s.hasBottom && s.bottomType > -1) {

                        Color gColor = sheet.getGridColor();
                        if(gColor == null){
                            gColor = ValueUtil.getDefaultGridColor();
                        }

                        // The colour test counts two nulls as equal and otherwise uses equals; the
                        // same test appears in every resolve method.
                        if (s.bottomType != sideStates[0] || s.bottomWidth != sideWidths[0] || (s.bottomColor == null && sideColors[0] != null) || (s.bottomColor != null && !s.bottomColor.equals(sideColors[0]))) {
                            sideStates[0] = conflictState;
                            return;
                        }

                        if (DoorLayoutUtil.isBorderWeightGreater(s.bottomType, s.bottomWidth, s.bottomColor != null ? s.bottomColor : gColor,
                                style[j].topType, style[j].topWidth, style[j].topColor != null ? style[j].topColor : gColor)) {
                            sideStates[0] = s.bottomType;
                            sideColors[0] = s.bottomColor;
                            sideWidths[0] = s.bottomWidth;
                        } else {
                            sideStates[0] = style[j].topType;
                            sideColors[0] = style[j].topColor;
                            sideWidths[0] = style[j].topWidth;
                        }
                    } else if (style[j].topType != sideStates[0] || style[j].topWidth != sideWidths[0] || (style[j].topColor == null && sideColors[0] != null) || (style[j].topColor != null && !style[j].topColor.equals(sideColors[0]))) {
                        sideStates[0] = conflictState;
                        return;
                    }
                } else if (style[j].topType != sideStates[0] || style[j].topWidth != sideWidths[0] || (style[j].topColor == null && sideColors[0] != null) || (style[j].topColor != null && !style[j].topColor.equals(sideColors[0]))) {
                    sideStates[0] = conflictState;
                    return;
                }
            } else if (c > 0) {
                CellStyle s = sheet.getCellStyle(c - 1, r + j);
                if (s != null && s.hasBottom && s.bottomType != -1) {
                    if (s.bottomType != sideStates[0] || s.bottomWidth != sideWidths[0] || (s.bottomColor == null && sideColors[0] != null) || (s.bottomColor != null && !s.bottomColor.equals(sideColors[0]))) {
                        sideStates[0] = conflictState;
                        return;
                    }
                } else if (sideStates[0] > -1) {
                    sideStates[0] = conflictState;
                    return;
                }
            } else {
                if (sideStates[0] > -1) {
                    sideStates[0] = conflictState;
                    return;
                }
            }
        }
    }

    /**
     * Folds the right border of the current row into sideStates[1]. c is the row being sampled, r
     * the range's first column and er its last, and the neighbour is the cell just right of the
     * range in that row, read only while er is below 16383. Seed, weigh and match rules are those
     * of resolveTopEdge.
     */
    private void resolveRightEdge(SheetModel sheet, int c, int r,
            int er, CellStyle[][] style) {
        if (sideStates[1] == conflictState) return;

        // col is the last column's slot in the buffer; for example columns 2 to 5 give col 3.
        int col = er - r;
        int sp = 0;

        if (sideStates[1] == -3) {
            if (style[0][col] != null && style[0][col].hasRight && style[0][col].rightType != -1) {
                if (er < 16383) {
                    CellStyle s = sheet.getCellStyle(c, er + 1);
                    if (s != null && s.hasLeft && s.leftType > -1) {
                        Color gColor = sheet.getGridColor();
                        if(gColor == null){
                            gColor = ValueUtil.getDefaultGridColor();
                        }

                        if (DoorLayoutUtil.isBorderWeightGreater(s.leftType, s.leftWidth, s.leftColor != null ? s.leftColor : gColor,
                                style[0][col].rightType, style[0][col].rightWidth, style[0][col].rightColor != null ? style[0][col].rightColor : gColor)) {
                            sideStates[1] = s.leftType;
                            sideColors[1] = s.leftColor;
                            sideWidths[1] = s.leftWidth;
                        } else {
                            sideStates[1] = style[0][col].rightType;
                            sideColors[1] = style[0][col].rightColor;
                            sideWidths[1] = style[0][col].rightWidth;
                        }
                    } else {
                        sideStates[1] = style[0][col].rightType;
                        sideColors[1] = style[0][col].rightColor;
                        sideWidths[1] = style[0][col].rightWidth;
                    }
                }else {
                    sideStates[1] = style[0][col].rightType;
                    sideColors[1] = style[0][col].rightColor;
                    sideWidths[1] = style[0][col].rightWidth;
                }
            } else if (er < 16383) {
                CellStyle s = sheet.getCellStyle(c, er + 1);
                if (s != null && s.hasLeft && s.leftType != -1) {
                    sideStates[1] = s.leftType;
                    sideColors[1] = s.leftColor;
                    sideWidths[1] = s.leftWidth;
                } else {
                    sideStates[1] = -1;
                }
            } else {
                sideStates[1] = -1;
            }

            sp = 1;
        }

        // The buffer has one row, so len is 1: on the seeding call sp is 1 and the loop doesn't
        // run, and on later rows it runs once with j 0, so c + j is just the current row.
        int len = style.length;

        for (int j = sp; j < len; ++j) {

            if (style[j][col] != null && style[j][col].hasRight && style[j][col].rightType != -1) {
                if (er < 16383) {
                    CellStyle s = sheet.getCellStyle(c + j, er + 1);
                    if (s != null && s.hasLeft && s.leftType > -1) {
                        Color gColor = sheet.getGridColor();
                        if(gColor == null){
                            gColor = ValueUtil.getDefaultGridColor();
                        }

                        if (s.leftType != sideStates[1] || s.leftWidth != sideWidths[1] || (s.leftColor == null && sideColors[1] != null) || (s.leftColor != null && !s.leftColor.equals(sideColors[1]))) {
                            sideStates[1] = conflictState;
                            return;
                        }

                        if (DoorLayoutUtil.isBorderWeightGreater(s.leftType, s.leftWidth, s.leftColor != null ? s.leftColor : gColor,
                                style[j][col].rightType, style[j][col].rightWidth, style[j][col].rightColor != null ? style[j][col].rightColor : gColor)) {
                            sideStates[1] = s.leftType;
                            sideColors[1] = s.leftColor;
                            sideWidths[1] = s.leftWidth;
                        } else {
                            sideStates[1] = style[j][col].rightType;
                            sideColors[1] = style[j][col].rightColor;
                            sideWidths[1] = style[j][col].rightWidth;
                        }
                    } else if (style[j][col].rightType != sideStates[1] || style[j][col].rightWidth != sideWidths[1] || (style[j][col].rightColor == null && sideColors[1] != null) || (style[j][col].rightColor != null && !style[j][col].rightColor.equals(sideColors[1]))) {
                            sideStates[1] = conflictState;
                            return;
                    }
                } else if (style[j][col].rightType != sideStates[1] || style[j][col].rightWidth != sideWidths[1] || style[j][col].rightColor == null && sideColors[1] != null || (style[j][col].rightColor != null && !style[j][col].rightColor.equals(sideColors[1]))) {
                    sideStates[1] = conflictState;
                    return;
                }
            } else if (er < 16383) {
                CellStyle s = sheet.getCellStyle(c + j, er + 1);
                if (s != null && s.hasLeft && s.leftType != -1) {
                    if (s.leftType != sideStates[1] || s.leftWidth != sideWidths[1] || (s.leftColor == null && sideColors[1] != null) || (s.leftColor != null && !s.leftColor.equals(sideColors[1]))) {
                        sideStates[1] = conflictState;
                        return;
                    }
                } else if (sideStates[1] > -1) {
                    sideStates[1] = conflictState;
                    return;
                }
            } else {
                if (sideStates[1] > -1) {
                    sideStates[1] = conflictState;
                    return;
                }
            }
        }

    }

    /**
     * Mirror of resolveTopEdge for the last row: c is the range's first column and er its last
     * row, and each column's neighbour is the cell in row er + 1, read only while er is below
     * 1048575.
     */
    private void resolveBottomEdge(SheetModel sheet, int c, int er, CellStyle[] style){
        if (sideStates[2] == conflictState) return;

        int sp = 0;

        if (sideStates[2] == -3) {
            if (style[0] != null && style[0].hasBottom && style[0].bottomType != -1) {
                if (er < 1048575) {
                    CellStyle s = sheet.getCellStyle(er + 1, c);
                    if (s != null && s.hasTop && s.topType > -1) {
                        Color gColor = sheet.getGridColor();
                        if(gColor == null){
                            gColor = ValueUtil.getDefaultGridColor();
                        }

                        if (DoorLayoutUtil.isBorderWeightGreater(s.topType, s.topWidth, s.topColor != null ? s.topColor: gColor,
                                style[0].bottomType, style[0].bottomWidth, style[0].bottomColor != null ? style[0].bottomColor : gColor)) {
                            sideStates[2] = s.topType;
                            sideColors[2] = s.topColor;
                            sideWidths[2] = s.topWidth;
                        } else {
                            sideStates[2] = style[0].bottomType;
                            sideColors[2] = style[0].bottomColor;
                            sideWidths[2] = style[0].bottomWidth;
                        }
                    } else {
                        sideStates[2] = style[0].bottomType;
                        sideColors[2] = style[0].bottomColor;
                        sideWidths[2] = style[0].bottomWidth;
                    }
                } else {
                    sideStates[2] = style[0].bottomType;
                    sideColors[2] = style[0].bottomColor;
                    sideWidths[2] = style[0].bottomWidth;
                }
            } else if (er < 1048575) {
                CellStyle s = sheet.getCellStyle(er + 1, c);
                if (s != null && s.hasTop && s.topType != -1) {
                    sideStates[2] = s.topType;
                    sideColors[2] = s.topColor;
                    sideWidths[2] = s.topWidth;
                } else {
                    sideStates[2] = -1;
                }
            } else {
                sideStates[2] = -1;
            }

            sp = 1;
        }

        int len = style.length;
        int j;
        for (j = sp; j < len; ++j) {
            if (style[j] != null && style[j].hasBottom && style[j].bottomType != -1) {
                if (er < 1048575) {
                    CellStyle s = sheet.getCellStyle(er + 1, c + j);
                    if (s != null && s.hasTop && s.topType > -1) {
                        Color gColor = sheet.getGridColor();
                        if(gColor == null){
                            gColor = ValueUtil.getDefaultGridColor();
                        }

                        if (s.topType != sideStates[2] || s.topWidth != sideWidths[2] || (s.topColor == null && sideColors[2] != null) || (s.topColor != null && !s.topColor.equals(sideColors[2]))) {
                            sideStates[2] = conflictState;
                            return;
                        }

                        if (DoorLayoutUtil.isBorderWeightGreater(s.topType, s.topWidth, s.topColor != null ? s.topColor : gColor,
                                style[j].bottomType, style[j].bottomWidth, style[j].bottomColor != null ? style[j].bottomColor : gColor)) {
                            sideStates[2] = s.topType;
                            sideColors[2] = s.topColor;
                            sideWidths[2] = s.topWidth;
                        } else {
                            sideStates[2] = style[j].bottomType;
                            sideColors[2] = style[j].bottomColor;
                            sideWidths[2] = style[j].bottomWidth;
                        }
                    } else if (style[j].bottomType != sideStates[2] || style[j].bottomWidth != sideWidths[2] || (style[j].bottomColor == null && sideColors[2] != null) || (style[j].bottomColor != null && !style[j].bottomColor.equals(sideColors[2]))) {
                        sideStates[2] = conflictState;
                        return;
                    }
                } else if (style[j].bottomType != sideStates[2] || style[j].bottomWidth != sideWidths[2] || (style[j].bottomColor == null && sideColors[2] != null) || (style[j].bottomColor != null && !style[j].bottomColor.equals(sideColors[2]))) {
                    sideStates[2] = conflictState;
                    return;
                }
            } else if (er < 1048575) {
                CellStyle s = sheet.getCellStyle(er + 1, c + j);
                if (s != null && s.hasTop && s.topType != -1) {
                    if (s.topType != sideStates[2] || s.topWidth != sideWidths[2] || (s.topColor == null && sideColors[2] != null) || (s.topColor != null && !s.topColor.equals(sideColors[2]))) {
                        sideStates[2] = conflictState;
                        return;
                    }
                } else if (sideStates[2] > -1) {
                    sideStates[2] = conflictState;
                    return;
                }
            } else {
                if (sideStates[2] > -1) {
                    sideStates[2] = conflictState;
                    return;
                }
            }
        }

    }

    /**
     * Mirror of resolveRightEdge for the first column: c is the row being sampled and r the
     * range's first column, the neighbour sits at column r - 1 when r is above 0, and only buffer
     * slot 0 is read.
     */
    private void resolveLeftEdge(SheetModel sheet, int c, int r, CellStyle[][] style) {
        if (sideStates[3] == conflictState) return;

        int sp = 0;

        if (sideStates[3] == -3) {
            if (style[0][0] != null && style[0][0].hasLeft && style[0][0].leftType != -1) {
                if (r > 0) {
                    CellStyle s = sheet.getCellStyle(c, r - 1);
                    if (s != null && s.hasRight && s.rightType > -1) {
                        Color gColor = sheet.getGridColor();
                        if(gColor == null){
                            gColor = ValueUtil.getDefaultGridColor();
                        }

                        if (DoorLayoutUtil.isBorderWeightGreater(s.rightType, s.rightWidth, s.rightColor != null ? s.rightColor: gColor,
                                style[0][0].leftType, style[0][0].leftWidth, style[0][0].leftColor != null ? style[0][0].leftColor : gColor)) {
                            sideStates[3] = s.rightType;
                            sideColors[3] = s.rightColor;
                            sideWidths[3] = s.rightWidth;
                        } else {
                            sideStates[3] = style[0][0].leftType;
                            sideColors[3] = style[0][0].leftColor;
                            sideWidths[3] = style[0][0].leftWidth;
                        }
                    } else {
                        sideStates[3] = style[0][0].leftType;
                        sideColors[3] = style[0][0].leftColor;
                        sideWidths[3] = style[0][0].leftWidth;
                    }
                } else {
                    sideStates[3] = style[0][0].leftType;
                    sideColors[3] = style[0][0].leftColor;
                    sideWidths[3] = style[0][0].leftWidth;
                }
            } else if (r > 0) {
                CellStyle s = sheet.getCellStyle(c, r - 1);
                if (s != null && s.hasRight && s.rightType != -1) {
                    sideStates[3] = s.rightType;
                    sideColors[3] = s.rightColor;
                    sideWidths[3] = s.rightWidth;
                } else {
                    sideStates[3] = -1;
                }
            } else {
                sideStates[3] = -1;
            }

            sp = 1;
        }

        int len = style.length;
        int j;
        for (j = sp; j < len; ++j) {
            if (style[j][0] != null && style[j][0].hasLeft && style[j][0].leftType != -1) {
                if (r > 0) {
                    CellStyle s = sheet.getCellStyle(c + j, r - 1);
                    if (s != null && s.hasRight && s.rightType > -1) {
                        Color gColor = sheet.getGridColor();
                        if(gColor == null){
                            gColor = ValueUtil.getDefaultGridColor();
                        }

                        if (s.rightType != sideStates[3] || s.rightWidth != sideWidths[3] || (s.rightColor == null && sideColors[3] != null) || (s.rightColor != null && !s.rightColor.equals(sideColors[3]))) {
                            sideStates[3] = conflictState;
                            return;
                        }

                        if (DoorLayoutUtil.isBorderWeightGreater(s.rightType, s.rightWidth, s.rightColor != null ? s.rightColor : gColor,
                                style[j][0].leftType, style[j][0].leftWidth, style[j][0].leftColor != null ? style[j][0].leftColor : gColor)) {
                            sideStates[3] = s.rightType;
                            sideColors[3] = s.rightColor;
                            sideWidths[3] = s.rightWidth;
                        } else {
                            sideStates[3] = style[j][0].leftType;
                            sideColors[3] = style[j][0].leftColor;
                            sideWidths[3] = style[j][0].leftWidth;
                        }
                    } else if (style[j][0].leftType != sideStates[3] || style[j][0].leftWidth != sideWidths[3] || (style[j][0].leftColor == null && sideColors[3] != null) || (style[j][0].leftColor != null && !style[j][0].leftColor.equals(sideColors[3]))) {
                        sideStates[3] = conflictState;
                        return;
                    }
                } else if (style[j][0].leftType != sideStates[3] || style[j][0].leftWidth != sideWidths[3] || (style[j][0].leftColor == null && sideColors[3] != null) || (style[j][0].leftColor != null && !style[j][0].leftColor.equals(sideColors[3]))) {
                    sideStates[3] = conflictState;
                    return;
                }
            } else if (r > 0) {
                CellStyle s = sheet.getCellStyle(c + j, r - 1);
                if (s != null && s.hasRight && s.rightType != -1) {
                    if (s.rightType != sideStates[3] || s.rightWidth != sideWidths[3] || (s.rightColor == null && sideColors[3] != null) || (s.rightColor != null && !s.rightColor.equals(sideColors[3]))) {
                        sideStates[3] = conflictState;
                        return;
                    }
                } else if (sideStates[3] > -1) {
                    sideStates[3] = conflictState;
                    return;
                }
            } else {
                if (sideStates[3] > -1) {
                    sideStates[3] = conflictState;
                    return;
                }
            }
        }
    }

    /**
     * A diagonal belongs to one cell and has no neighbour, so the first cell seeds sideStates[4]
     * and every buffered cell, the first included, must match it. A cell without the diagonal
     * conflicts only once one has been adopted, and a diagonal met after a -1 seed fails the type
     * test.
     */
    private void resolveDiagonalDown(CellStyle[][] style) {
        if (sideStates[4] == conflictState) return;

        if (sideStates[4] == -3) {
            if (style[0][0] != null && style[0][0].hasDiagonalDown
                    && style[0][0].diagonalDownType != -1) {
                sideStates[4] = style[0][0].diagonalDownType;
                sideColors[4] = style[0][0].diagonalDownColor;
                sideWidths[4] = style[0][0].diagonalDownWidth;
            } else {
                sideStates[4] = -1;
            }
        }

        int col = style.length;

        for (int i = 0; i < col; ++i) {
            for (int j = 0; j < style[i].length; ++j) {
                if (style[i][j] != null && style[i][j].hasDiagonalDown
                        && style[i][j].diagonalDownType != -1) {
                    if (style[i][j].diagonalDownType != sideStates[4]
                            || style[i][j].diagonalDownWidth != sideWidths[4]
                            || (style[i][j].diagonalDownColor == null && sideColors[4] != null)
                            || (style[i][j].diagonalDownColor != null && !style[i][j].diagonalDownColor.equals(sideColors[4]))) {
                        sideStates[4] = conflictState;
                        return;
                    }
                } else {
                    if (sideStates[4] > -1) {
                        sideStates[4] = conflictState;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same rule as resolveDiagonalDown for the other diagonal, kept in sideStates[5].
     */
    private void resolveDiagonalUp(CellStyle[][] style) {
        if (sideStates[5] == conflictState) return;

        if (sideStates[5] == -3) {
            if (style[0][0] != null && style[0][0].hasDiagonalUp
                    && style[0][0].diagonalUpType != -1) {
                sideStates[5] = style[0][0].diagonalUpType;
                sideColors[5] = style[0][0].diagonalUpColor;
                sideWidths[5] = style[0][0].diagonalUpWidth;
            } else {
                sideStates[5] = -1;
            }
        }

        int col = style.length;

        for (int i = 0; i < col; ++i) {
            for (int j = 0; j < style[i].length; ++j) {
                if (style[i][j] != null && style[i][j].hasDiagonalUp
                        && style[i][j].diagonalUpType != -1) {
                    if (style[i][j].diagonalUpType != sideStates[5]
                            || style[i][j].diagonalUpWidth != sideWidths[5]
                            || (style[i][j].diagonalUpColor == null && sideColors[5] != null)
                            || (style[i][j].diagonalUpColor != null && !style[i][j].diagonalUpColor.equals(sideColors[5]))) {
                        sideStates[5] = conflictState;
                        return;
                    }
                } else {
                    if (sideStates[5] > -1) {
                        sideStates[5] = conflictState;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Checks the lines between adjacent columns of one row for sideStates[6]: every cell but the
     * last needs a right border equal to the running value, and every cell but the first a left
     * border equal to it. Example with three columns: the right of cell 0, both sides of cell 1,
     * the left of cell 2. A one-column row returns before seeding, so the side stays unsampled.
     */
    private void resolveInnerHorizontal(CellStyle[][] style) {
        if (style[0].length == 1) return;
        if (sideStates[6] == conflictState) return;

        if (sideStates[6] == -3) {
            // The seed is the first cell's right border, the first inner line of the row.
            if (style[0][0] != null && style[0][0].hasRight && style[0][0].rightType != -1) {
                sideStates[6] = style[0][0].rightType;
                sideColors[6] = style[0][0].rightColor;
                sideWidths[6] = style[0][0].rightWidth;
            } else {
                sideStates[6] = -1;
            }
        }

        int col = style.length;
        for (int i = 0; i < col; ++i) {
            for (int j = 0; j < style[i].length; ++j) {
                if (j + 1 < style[i].length) {
                    if (style[i][j] != null && style[i][j].hasRight && style[i][j].rightType != -1) {
                        if (style[i][j].rightType != sideStates[6] || style[i][j].rightWidth != sideWidths[6] || (style[i][j].rightColor == null && sideColors[6] != null) || (style[i][j].rightColor != null && !style[i][j].rightColor.equals(sideColors[6]))) {
                            sideStates[6] = conflictState;
                            return;
                        }
                    } else {
                        if (sideStates[6] > -1) {
                            sideStates[6] = conflictState;
                            return;
                        }
                    }
                }

                if (j > 0) {
                    if (style[i][j] != null && style[i][j].hasLeft && style[i][j].leftType != -1) {
                        if (style[i][j].leftType != sideStates[6] || style[i][j].leftWidth != sideWidths[6] || (style[i][j].leftColor == null && sideColors[6] != null) || (style[i][j].leftColor != null && !style[i][j].leftColor.equals(sideColors[6]))) {
                            sideStates[6] = conflictState;
                            return;
                        }
                    } else {
                        if (sideStates[6] > -1) {
                            sideStates[6] = conflictState;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the lines between rows for sideStates[7] using only the current row: r is its offset
     * in the range and col, despite the name, the range's row count. Each cell needs a bottom
     * border matching the running value unless the row is the last, and a top border matching it
     * unless the row is the first. A one-row range returns before seeding.
     */
    private void resolveInnerVertical(CellStyle[][] style, int r, int col) {
        if (col == 1) return;
        if (sideStates[7] == conflictState) return;

        if (sideStates[7] == -3) {
            if (style[0][0] != null && style[0][0].hasBottom && style[0][0].bottomType != -1) {
                sideStates[7] = style[0][0].bottomType;
                sideColors[7] = style[0][0].bottomColor;
                sideWidths[7] = style[0][0].bottomWidth;
            } else {
                sideStates[7] = -1;
            }
        }
        int len = style.length;
        for (int i = 0; i < len; ++i) {
            for (int j = 0; j < style[i].length; ++j) {
                if (r + 1 < col) {
                    if (style[i][j] != null && style[i][j].hasBottom && style[i][j].bottomType != -1) {
                        if (style[i][j].bottomType != sideStates[7] || style[i][j].bottomWidth != sideWidths[7] || (style[i][j].bottomColor == null && sideColors[7] != null) || (style[i][j].bottomColor != null && !style[i][j].bottomColor.equals(sideColors[7]))) {
                            sideStates[7] = conflictState;
                            return;
                        }
                    } else {
                        if (sideStates[7] > -1) {
                            sideStates[7] = conflictState;
                            return;
                        }
                    }
                }

                if (r > 0) {
                    if (style[i][j] != null && style[i][j].hasTop && style[i][j].topType != -1) {
                        if (style[i][j].topType != sideStates[7] || style[i][j].topWidth != sideWidths[7] || (style[i][j].topColor == null && sideColors[7] != null) || (style[i][j].topColor != null && !style[i][j].topColor.equals(sideColors[7]))) {
                            sideStates[7] = conflictState;
                            return;
                        }
                    } else {
                        if (sideStates[7] > -1) {
                            sideStates[7] = conflictState;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Variant of resolveInnerVertical for a buffer holding several rows: the row position comes
     * from the buffer index i rather than a passed offset, and a one-row buffer returns before
     * seeding.
     */
    private void resolveInnerVerticalAll(CellStyle[][] style){
        if(style.length == 1){
            return;
        }
        if (sideStates[7] == conflictState) return;

        if (sideStates[7] == -3) {
            if (style[0][0] != null && style[0][0].hasBottom && style[0][0].bottomType != -1) {
                sideStates[7] = style[0][0].bottomType;
                sideColors[7] = style[0][0].bottomColor;
                sideWidths[7] = style[0][0].bottomWidth;
            } else {
                sideStates[7] = -1;
            }
        }
        int len = style.length;
        for (int i = 0; i < len; ++i) {
            for (int j = 0; j < style[i].length; ++j) {

                    if (i+1 < style.length){
                       if (style[i][j] != null && style[i][j].hasBottom && style[i][j].bottomType != -1){
                            if ( style[i][j].bottomType != sideStates[7] || style[i][j].bottomWidth != sideWidths[7] || (style[i][j].bottomColor == null && sideColors[7] != null) || (style[i][j].bottomColor != null && !style[i][j].bottomColor.equals(sideColors[7]))) {
                                sideStates[7] = conflictState;
                                return;
                            }
                        } else {
                            if (sideStates[7] > -1) {
                                sideStates[7] = conflictState;
                                return;
                            }
                        }
                    }

                    if (i > 0) {
                        if (style[i][j] != null && style[i][j].hasTop && style[i][j].topType != -1) {
                            if (style[i][j].topType != sideStates[7] || style[i][j].topWidth != sideWidths[7] || (style[i][j].topColor == null && sideColors[7] != null) || (style[i][j].topColor != null && !style[i][j].topColor.equals(sideColors[7]))) {
                                sideStates[7] = conflictState;
                                return;
                            }
                        } else {
                            if (sideStates[7] > -1) {
                                sideStates[7] = conflictState;
                                return;
                            }
                        }
                    }
                }
        }
    }

    /**
     * Uses the workbook of the main frame's sheet pane and its current selection, while sampling
     * reads the active view's workbook.
     */
    public void applyBorderSettings(BorderSettings data) {
        Workbook imodel = mainControl.getMainFrame().getSheetPane()
                .getWorkbook();

        Vector allrs = imodel.getSelectedRanges();

        applyBordersToRanges(data, allrs);
    }

    /**
     * Turns dialog settings into cell styles over the given ranges on every selected sheet. A side
     * is written when its type, colour or width changed, or when it is enabled and was not mixed
     * at sampling, so the outcome depends on sideStates from the latest createSettings. Outer
     * edges get their own style on the edge row or column; inner lines are stamped on the whole
     * range and then taken back on its outer rows or columns; diagonals go on every cell.
     */
    public void applyBordersToRanges(BorderSettings data, Vector allrs) {

        Workbook ibook = mainControl.getMainFrame().getSheetPane()
                .getWorkbook();
        SheetModel imodel = ibook.getActiveSheet();

        // Range types 1 and 3 pass the dialog's right and bottom types through
        // SheetIndexUtil.toColumnBorderType; its top and left types are never converted.
        int t = data.getRangeType();
        boolean b = false;
        if (t == 1 || t == 3)
            b = true;

        CellStyle topEdgeStyle = null;
        CellStyle bottomEdgeStyle = null;
        CellStyle leftEdgeStyle = null;
        CellStyle rightEdgeStyle = null;

        boolean hasInnerHorizontal = false;
        boolean hasInnerVertical = false;
        boolean hasBackslash = false;
        boolean hasSlash = false;

        // Stays true unless some edge style gets a type other than -1, that is while every
        // requested edge is being removed.
        boolean isNullSetting = true;

        // An enabled side that was mixed at sampling is written only if one of its values changed.
        if (data.isTopTypeChanged() || data.isTopColorChanged() || data.isTopWidthChanged()
                || (data.isTopEnabled() && sideStates[0] != conflictState)) {
            topEdgeStyle = new CellStyle(mainControl);
            topEdgeStyle.hasTop = true;
            topEdgeStyle.topType = data.getTopType();
            topEdgeStyle.topColor = data.getTopColor();
            topEdgeStyle.topWidth = data.getTopWidth();
            if (isNullSetting && topEdgeStyle.topType != -1)
                isNullSetting = false;
        }

        if (data.isRightTypeChanged() || data.isRightColorChanged() || data.isRightWidthChanged()
                || (data.isRightEnabled() && sideStates[1] != conflictState)) {
            // On a right-to-left sheet the dialog's right side is stored as the cell's left
            // border, and the dialog's left side below as the cell's right border, so each
            // physical edge is filled from one dialog side.
            if (imodel.isRightToLeft()) {
                leftEdgeStyle = new CellStyle(mainControl);
                leftEdgeStyle.hasLeft = true;
                if (b)
                    leftEdgeStyle.leftType = SheetIndexUtil
                            .toColumnBorderType(data.getRightType());
                else
                    leftEdgeStyle.leftType = data.getRightType();
                leftEdgeStyle.leftColor = data.getRightColor();
                leftEdgeStyle.leftWidth = data.getRightWidth();
                if (isNullSetting && leftEdgeStyle.leftType != -1)
                    isNullSetting = false;

            } else {
                rightEdgeStyle = new CellStyle(mainControl);
                rightEdgeStyle.hasRight = true;
                if (b)
                    rightEdgeStyle.rightType = SheetIndexUtil
                            .toColumnBorderType(data.getRightType());
                else
                    rightEdgeStyle.rightType = data.getRightType();
                rightEdgeStyle.rightColor = data.getRightColor();
                rightEdgeStyle.rightWidth = data.getRightWidth();
                if (isNullSetting && rightEdgeStyle.rightType != -1)
                    isNullSetting = false;
            }
        }

        if (data.isBottomTypeChanged() || data.isBottomColorChanged() || data.isBottomWidthChanged()
                || (data.isBottomEnabled() && sideStates[2] != conflictState)) {
            bottomEdgeStyle = new CellStyle(mainControl);
            bottomEdgeStyle.hasBottom = true;
            if (b)
                bottomEdgeStyle.bottomType = SheetIndexUtil.toColumnBorderType(data.getBottomType());
            else
                bottomEdgeStyle.bottomType = data.getBottomType();
            bottomEdgeStyle.bottomColor = data.getBottomColor();
            bottomEdgeStyle.bottomWidth = data.getBottomWidth();
            if (isNullSetting && bottomEdgeStyle.bottomType != -1)
                isNullSetting = false;
        }

        if (data.isLeftTypeChanged() || data.isLeftColorChanged() || data.isLeftWidthChanged()
                || (data.isLeftEnabled() && sideStates[3] != conflictState)) {
            if (imodel.isRightToLeft()) {
                rightEdgeStyle = new CellStyle(mainControl);
                rightEdgeStyle.hasRight = true;
                rightEdgeStyle.rightType = data.getLeftType();
                rightEdgeStyle.rightColor = data.getLeftColor();
                rightEdgeStyle.rightWidth = data.getLeftWidth();
                if (isNullSetting && rightEdgeStyle.rightType != -1)
                    isNullSetting = false;
            } else {
                leftEdgeStyle = new CellStyle(mainControl);
                leftEdgeStyle.hasLeft = true;
                leftEdgeStyle.leftType = data.getLeftType();
                leftEdgeStyle.leftColor = data.getLeftColor();
                leftEdgeStyle.leftWidth = data.getLeftWidth();
                if (isNullSetting && leftEdgeStyle.leftType != -1)
                    isNullSetting = false;
            }
        }

        // Diagonals and inner lines only set flags here; their styles are built per range below.
        if (data.isDiagonalDownTypeChanged() || data.isDiagonalDownColorChanged() || data.isDiagonalDownWidthChanged()
                || (data.isDiagonalDownEnabled() && sideStates[4] != conflictState))
            hasBackslash = true;

        if (data.isDiagonalUpTypeChanged() || data.isDiagonalUpColorChanged() || data.isDiagonalUpWidthChanged()
                || (data.isDiagonalUpEnabled() && sideStates[5] != conflictState))
            hasSlash = true;

        if (data.isInnerVerticalTypeChanged() || data.isInnerVerticalColorChanged() || data.isInnerVerticalWidthChanged()
                || (data.isInnerVerticalEnabled() && sideStates[7] != conflictState))
            hasInnerVertical = true;

        if (data.isInnerHorizontalTypeChanged() || data.isInnerHorizontalColorChanged() || data.isInnerHorizontalWidthChanged()
                || (data.isInnerHorizontalEnabled() && sideStates[6] != conflictState))
            hasInnerHorizontal = true;

        // Nothing requested: return before touching the lock or creating an undo entry.
        if (topEdgeStyle == null && rightEdgeStyle == null
                && bottomEdgeStyle == null && leftEdgeStyle == null
                && !hasInnerHorizontal && !hasBackslash && !hasInnerVertical
                && !hasSlash)
            return;

        // The workbook's lock flag is lifted for the writes and restored in the finally block,
        // even if a write throws.
        boolean lock = ibook.isLocked();

        ibook.setLocked(false);

        try {
            // Base flag for every setRangeStyle call; each edge strip ORs in its own extra bit, so
            // calls for different edges carry different flags.
            int type = 1284;

            SheetModel[] mg = ibook.getSelectedSheets();

            // Groups as (top is a full line) or (bottom is a full line); when true, row styles
            // over the range are cleared after the cell writes.
            boolean isEntireCol = topEdgeStyle != null
                    && topEdgeStyle.isFullLine() || bottomEdgeStyle != null
                    && bottomEdgeStyle.isFullLine();

            // vctRange and vctStyle grow in step, one style index per range written, and are sent
            // through ShareMessages after all ranges.
            Vector vctRange = new Vector();
            Vector vctStyle = new Vector();
            StyleTable styleTable = ibook.getStyleTable();
            ChangeList change = new ChangeList();

            int rangeCount = allrs.size();

            for (int rangeIndex = 0; rangeIndex < rangeCount; ++rangeIndex) {
                CellRange range = (CellRange) allrs.get(rangeIndex);

                // Same crossed names as in fillSettingsFromCells: sc and ec are rows, sr and er
                // columns; row and col hold the counts.
                int sc = range.getStartRow();
                int sr = range.getStartColumn();
                int ec = range.getEndRow();
                int er = range.getEndColumn();
                int row = range.getRowCount();
                int col = range.getColumnCount();

                // Removing every border at once takes a shortcut: all four edges present with type
                // -1, all four inner and diagonal flags set and their types -1. Each selected
                // sheet then gets applyShortStyleRange over the whole range, and nothing is added
                // to vctRange or vctStyle for it.
                if (isNullSetting && topEdgeStyle != null
                        && rightEdgeStyle != null && bottomEdgeStyle != null
                        && leftEdgeStyle != null && hasInnerVertical
                        && hasBackslash && hasInnerHorizontal && hasSlash
                        && data.getDiagonalDownType() == -1 && data.getDiagonalUpType() == -1
                        && data.getInnerHorizontalType() == -1 && data.getInnerVerticalType() == -1) {

                    for (int i = 0; i < mg.length; ++i) {
                        change.add(CellStyler.applyShortStyleRange(mg[i],(short)8, sc, sr, ec, er, type));
                        if (isEntireCol) {
                            // When isEntireCol is true, each row whose row style differs from the
                            // sheet default has it cleared.
                            int j = sc;
                            while (j <= ec) {
                                if (mg[i].getRowStyleIndex(j) != mg[i]
                                        .getDefaultStyleIndex()) {
                                    change.add(mg[i].clearRowStyles(j, j));
                                }
                                ++j;
                            }
                        }
                    }
                } else {
                    // Both diagonals share one style, applied to every cell of the range.
                    CellStyle components = null;

                    if (hasBackslash) {
                        components = new CellStyle(mainControl);
                        components.hasDiagonalDown = true;
                        components.diagonalDownType = data.getDiagonalDownType();
                        components.diagonalDownColor = data.getDiagonalDownColor();
                        components.diagonalDownWidth = data.getDiagonalDownWidth();
                    }

                    if (hasSlash) {
                        if (components == null) {
                            components = new CellStyle(mainControl);
                        }
                        components.hasDiagonalUp = true;
                        components.diagonalUpType = data.getDiagonalUpType();
                        components.diagonalUpColor = data.getDiagonalUpColor();
                        components.diagonalUpWidth = data.getDiagonalUpWidth();
                    }

                    if (components != null) {
                        change.add(ibook.setRangeStyle(mg, sc, sr, ec, er,
                                components, type));
                        // Each write is paired with its CellRange and the style index returned by
                        // styleTable.addStyle.
                        vctRange.add(new CellRange(sc, sr, ec, er));
                        vctStyle.add(Integer.valueOf(styleTable
                                .addStyle(components)));
                    }

                    // mg and sid both come from the selected sheets; sid drives the saving and
                    // restoring of own style indexes below.
                    int[] sid = ibook.getSelectedSheetIds();

                    int[][] rightSide = null;
                    int[][] leftSide = null;
                    int j;

                    // Between-column lines: the whole range gets left and right borders, which
                    // would also reach the outer sides of the first and last columns, so their own
                    // style indexes are saved first. rightSide holds column sr and leftSide column
                    // er, per sheet and row.
                    if (col != 1 && hasInnerHorizontal) {

                        rightSide = new int[sid.length][row];
                        leftSide = new int[sid.length][row];
                        for (int i = 0; i < sid.length; ++i) {
                            imodel = ibook
                                    .getSheetById(sid[i]);
                            for (j = 0; j < row; ++j) {
                                rightSide[i][j] = imodel
                                        .getOwnStyleIndex(sc + j, sr);
                                leftSide[i][j] = imodel
                                        .getOwnStyleIndex(sc + j, er);
                            }
                        }

                        components = new CellStyle(mainControl);
                        components.hasLeft = true;
                        components.leftType = data.getInnerHorizontalType();
                        components.leftColor = data.getInnerHorizontalColor();
                        components.leftWidth = data.getInnerHorizontalWidth();

                        components.hasRight = true;
                        components.rightType = data.getInnerHorizontalType();
                        components.rightColor = data.getInnerHorizontalColor();
                        components.rightWidth = data.getInnerHorizontalWidth();
                    }

                    // components is the inner-line style if one was just built, otherwise the
                    // diagonal style from above, or null.
                    if (components != null) {
                        change.add(ibook.setRangeStyle(mg, sc, sr, ec, er,
                                components, type));
                        vctRange.add(new CellRange(sc, sr, ec, er));
                        vctStyle.add(Integer.valueOf(styleTable
                                .addStyle(components)));
                    }

                    CellStyle horizontal = null;
                    CellStyle vertical = null;

                    if (col != 1 && hasInnerHorizontal) {

                        // put back the cells' own styles on the outer columns
                        for (int i = 0; i < sid.length; ++i) {
                            imodel = ibook
                                    .getSheetById(sid[i]);
                            for (j = 0; j < rightSide[i].length; ++j) {

                                // A slot is restored when the cell exists or had a style of its
                                // own; an absent cell whose saved index is -1 keeps what the range
                                // write gave it.
                                if (imodel.getCell(sc + j, sr) != null
                                        || rightSide[i][j] != -1)
                                    imodel.setOwnStyleIndex(sc + j, sr,
                                            rightSide[i][j], 0);
                                if (imodel.getCell(sc + j, er) != null
                                        || leftSide[i][j] != -1)
                                    imodel.setOwnStyleIndex(sc + j, er,
                                            leftSide[i][j], 0);
                            }
                        }

                        // The last column gets the outer right edge, if any, plus the inner line
                        // on its left; the first column below gets the outer left edge plus the
                        // inner line on its right.
                        if (rightEdgeStyle != null)
                            horizontal = (CellStyle) rightEdgeStyle.clone();
                        else
                            horizontal = new CellStyle(mainControl);
                        horizontal.hasLeft = true;
                        horizontal.leftType = data.getInnerHorizontalType();
                        horizontal.leftColor = data.getInnerHorizontalColor();
                        horizontal.leftWidth = data.getInnerHorizontalWidth();

                        if (leftEdgeStyle != null)
                            vertical = (CellStyle) leftEdgeStyle.clone();
                        else
                            vertical = new CellStyle(mainControl);
                        vertical.hasRight = true;
                        vertical.rightType = data.getInnerHorizontalType();
                        vertical.rightColor = data.getInnerHorizontalColor();
                        vertical.rightWidth = data.getInnerHorizontalWidth();
                    }

                    // Skipped when ValueUtil.getRangeType returns 3 for the range; without inner
                    // lines the plain right edge style is written on the last column.
                    if ((horizontal != null || rightEdgeStyle != null)
                            && ValueUtil.getRangeType(sc, sr, ec, er) != 3) {
                        change.add(ibook
                                .setRangeStyle(mg, sc, er, ec, er,
                                        horizontal != null ? horizontal
                                                : rightEdgeStyle,
                                        type | 0x20000));
                        vctRange.add(new CellRange(sc, er, ec, er));
                        vctStyle.add(Integer.valueOf(styleTable
                                .addStyle(horizontal != null ? horizontal
                                        : rightEdgeStyle)));
                    }

                    if ((vertical != null || leftEdgeStyle != null)
                            && ValueUtil.getRangeType(sc, sr, ec, er) != 3) {
                        change.add(ibook.setRangeStyle(mg, sc, sr, ec, sr,
                                vertical != null ? vertical
                                        : leftEdgeStyle, type
                                        | 0x10000));
                        vctRange.add(new CellRange(sc, sr, ec, sr));
                        vctStyle.add(Integer.valueOf(styleTable
                                .addStyle(vertical != null ? vertical
                                        : leftEdgeStyle)));
                    }

                    CellStyle top = null;
                    CellStyle bottom = null;

                    // Between-row lines follow the same save, stamp and restore pattern on the
                    // first row sc and last row ec; alternative holds row sc and alterOtherSide
                    // row ec, per sheet and column.
                    if (row != 1 && hasInnerVertical) {
                        int[][] other = null;
                        int[][] otherSide = null;
                        int[][] alternative = new int[sid.length][col];
                        int[][] alterOtherSide = new int[sid.length][col];

                        for (int i = 0; i < sid.length; ++i) {
                            imodel = ibook
                                    .getSheetById(sid[i]);
                            for (j = 0; j < col; ++j) {
                                alternative[i][j] = imodel
                                        .getOwnStyleIndex(sc, sr + j);
                                alterOtherSide[i][j] = imodel
                                        .getOwnStyleIndex(ec, sr + j);
                            }
                        }

                        components = new CellStyle(mainControl);
                        components.hasTop = true;
                        components.topType = data.getInnerVerticalType();
                        components.topColor = data.getInnerVerticalColor();
                        components.topWidth = data.getInnerVerticalWidth();
                        components.hasBottom = true;
                        components.bottomType = data.getInnerVerticalType();
                        components.bottomColor = data.getInnerVerticalColor();
                        components.bottomWidth = data.getInnerVerticalWidth();

                        change.add(ibook.setRangeStyle(mg, sc, sr, ec, er,
                                components, type));
                        vctRange.add(new CellRange(sc, sr, ec, er));
                        vctStyle.add(Integer.valueOf(styleTable
                                .addStyle(components)));

                        for (int i = 0; i < sid.length; ++i) {
                            imodel = ibook
                                    .getSheetById(sid[i]);
                            for (j = 0; j < alternative[i].length; ++j) {

                                if (imodel.getCell(sc, sr + j) != null
                                        || alternative[i][j] != -1)
                                    imodel.setOwnStyleIndex(sc, sr + j,
                                            alternative[i][j], 0);
                                if (imodel.getCell(ec, sr + j) != null
                                        || alterOtherSide[i][j] != -1)
                                    imodel.setOwnStyleIndex(ec, sr + j,
                                            alterOtherSide[i][j], 0);
                            }
                        }

                        // The top row gets the outer top edge plus the inner line on its bottom;
                        // the bottom row gets the outer bottom edge plus the inner line on its
                        // top.
                        if (topEdgeStyle != null)
                            top = (CellStyle) topEdgeStyle.clone();
                        else
                            top = new CellStyle(mainControl);
                        top.hasBottom = true;
                        top.bottomType = data.getInnerVerticalType();
                        top.bottomColor = data.getInnerVerticalColor();
                        top.bottomWidth = data.getInnerVerticalWidth();

                        if (bottomEdgeStyle != null)
                            bottom = (CellStyle) bottomEdgeStyle.clone();
                        else
                            bottom = new CellStyle(mainControl);
                        bottom.hasTop = true;
                        bottom.topType = data.getInnerVerticalType();
                        bottom.topColor = data.getInnerVerticalColor();
                        bottom.topWidth = data.getInnerVerticalWidth();
                    }

                    if ((top != null || topEdgeStyle != null)
                            && ValueUtil.getRangeType(sc, sr, ec, er) != 3) {
                        change.add(ibook
                                .setRangeStyle(mg, sc, sr, sc, er,
                                        top != null ? top
                                                : topEdgeStyle,
                                        type | 0x8000));
                        vctRange.add(new CellRange(sc, sr, sc, er));
                        vctStyle.add(Integer
                                .valueOf(styleTable
                                        .addStyle(top != null ? top
                                                : topEdgeStyle)));
                    }

                    // The bottom row has no getRangeType test; it is skipped only when lines
                    // between rows were requested over all 1048576 rows.
                    if ((bottom != null || bottomEdgeStyle != null)
                            && (!hasInnerVertical || row != 1048576)) {
                        change.add(ibook.setRangeStyle(mg, ec, sr, ec,
                                er, bottom != null ? bottom
                                        : bottomEdgeStyle,
                                type | 0x40000));
                        vctRange.add(new CellRange(ec, sr, ec, er));
                        vctStyle.add(Integer.valueOf(styleTable
                                .addStyle(bottom != null ? bottom
                                        : bottomEdgeStyle)));
                    }

                    // Row styles are cleared after all cell writes for this range when a full-line
                    // top or bottom was set.
                    for (int i = 0; i < mg.length; ++i) {
                        if (isEntireCol) {
                            change.add(mg[i].clearRowStyles(sc, ec));
                        }
                    }
                }
            }
            // Every range on every sheet ends up in one undoable edit.
            change.finish();
            EmbedSSUtil.fireUndoableEdit(change, ibook, "设置边框");

            ibook.getActiveSheet().setModifyFlag(4194304L);

            BorderCommand.afterApply(mainControl, data, data);

            // The style indexes are sent once as ints, then looked up again and sent as CellStyle
            // objects; both messages carry the sheet indexes, the written ranges and "1" or "0"
            // for a full-line edge.
            int[] allStyleIndex = DoorLayoutUtil.toIntArray(vctStyle);

            ShareMessages.sendIntRangeWith(ibook,String.valueOf('\f')
                    ,ibook.getSheetIndexes(mg),vctRange,
                            isEntireCol ? "1" : "0",allStyleIndex);
            CellStyle[] allStyle = new CellStyle[allStyleIndex.length];
            for(int i = 0;i < allStyleIndex.length;i++){
                allStyle[i] = styleTable.getStyle(allStyleIndex[i]);
            }
            ShareMessages.sendIntRangeWith(ibook,String.valueOf('\f')
                    ,ibook.getSheetIndexes(mg),vctRange,
                    isEntireCol ? "1" : "0",allStyle);

            PasteHandler.cancelPaste(ibook.getDocument().getMainControl());

        } finally {
            ibook.setLocked(lock);
        }

    }

    /**
     * Only a BorderSettings with flag 0 is applied; every call returns null.
     */
    public Object handleCommand(Object param, int sheetid, int flag) {
        if (param instanceof BorderSettings && flag == 0) {
            applyBorderSettings((BorderSettings) param);
        }
        return null;
    }

}
