package app.conditional;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.ebeans.EComboItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * The format commands of the toolbar and Format menu applied to the selected cells of a view:
 * font (bold, italic, underline, size, colour), alignment, wrapping, indent and fill. Each
 * command changes the style of every selected cell (whole rows/columns in the used area, and
 * their row or column style) and gives the change that puts the old styles back.
 */
public class CellFormatActions {

    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;
    public static final int ALIGN_JUSTIFY = 5;
    public static final int VALIGN_TOP = 0;
    public static final int VALIGN_CENTER = 1;
    public static final int VALIGN_BOTTOM = 2;
    public static final int VALIGN_JUSTIFY = 3;
    public static final int VALIGN_DISTRIBUTED = 4;
    private static final float[] FONT_SIZES = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

    private final SheetView view;

    public CellFormatActions(SheetView view) {
        this.view = view;
    }

    /** The style changes of one command, undoable. */
    static final class StyleChange extends Change {
        private final SheetModel sheet;
        private final List<Object[]> cells = new ArrayList<>();

        StyleChange(SheetModel sheet) {
            this.sheet = sheet;
        }

        void set(int row, int col, CellStyle style) {
            // the default style 0 is no style of a cell's own (it shows its row's or column's): a plain style is kept as set
            if (style.equals(sheet.getWorkbook().getStyleTable().getStyle(0))) {
                style = style.copy();
                style.fontStyleSet = true;
            }
            // the cell's own style, -1 none: Undo gives a cell that showed its row's or column's style none again
            emo.doors.CellData own = sheet.getCellData(row, col);
            cells.add(new Object[] {row, col, own == null || own.getStyleIndex() == 0 ? -1 : own.getStyleIndex(), style});
            sheet.setCellStyle(row, col, style, true);
        }

        /** Gives a whole row (or column) the style (its index), so the cells typed into it later take it. */
        void setLine(boolean row, int index, int style) {
            int old = row ? sheet.getRowStyle(index) : sheet.getColumnStyle(index);
            lines.add(new int[] {row ? 1 : 0, index, old, style});
            putLine(lines.get(lines.size() - 1), 3);
        }

        /** The line's style at index (2 the old one, -1 none; 3 the new one). */
        private void putLine(int[] line, int which) {
            if (line[0] == 1 && line[which] < 0) {
                sheet.clearRowStyles(line[1], line[1]);
            } else if (line[0] == 1) {
                sheet.setRowStyleIndex(line[1], line[which], 0);
            } else {
                sheet.setColumnStyleIndex(line[1], line[which], 0);
            }
        }

        private final List<int[]> lines = new ArrayList<>();

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            for (int i = cells.size() - 1; i >= 0; i--) {
                Object[] c = cells.get(i);
                sheet.setStyleIndex((Integer) c[0], (Integer) c[1], (Integer) c[0], (Integer) c[1], (Integer) c[2]);
            }
            for (int i = lines.size() - 1; i >= 0; i--) {
                putLine(lines.get(i), 2);
            }
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            for (Object[] c : cells) {
                sheet.setCellStyle((Integer) c[0], (Integer) c[1], (CellStyle) c[3], true);
            }
            for (int[] line : lines) {
                putLine(line, 3);
            }
            return true;
        }
    }

    /** Applies the edit to a copy of each cell's style in the ranges of the sheet. */
    static Change applyTo(SheetModel sheet, Vector ranges, Consumer<CellStyle> edit) {
        StyleChange change = new StyleChange(sheet);
        if (sheet == null || ranges == null) {
            return change;
        }
        // rows not sized by hand fit their text again (SheetModel.adjustRowHeights), undone with the styles
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        list.add(change);
        for (Object o : ranges) {
            CellRange r = (CellRange) o;
            // The cells of whole rows or columns are limited to the used area; a plain range is taken whole.
            int endRow = r.getEndRow() - r.getStartRow() < 65536 ? r.getEndRow()
                    : Math.max(r.getStartRow(), Math.min(r.getEndRow(), sheet.getLastRow()));
            int endCol = r.getEndColumn() - r.getStartColumn() < 1024 ? r.getEndColumn()
                    : Math.max(r.getStartColumn(), Math.min(r.getEndColumn(), sheet.getLastColumn()));
            for (int row = r.getStartRow(); row <= endRow; row++) {
                for (int col = r.getStartColumn(); col <= endCol; col++) {
                    edit(change, row, col, edit);
                }
            }
            // whole columns (or rows) keep the change as their style, for the cells beyond the used area
            boolean columns = r.getEndRow() - r.getStartRow() >= 65536, rows = r.getEndColumn() - r.getStartColumn() >= 1024;
            // past the used area, a whole row's cells under a column with its own style (a whole column's beside
            // such a row) show that style, which the line's style can't hold: they take the change on it
            for (int i = columns ? endRow + 1 : endCol + 1; columns != rows && i <= (columns ? r.getEndRow() : r.getEndColumn()); i++) {
                for (int j = columns ? r.getStartColumn() : r.getStartRow(); (columns ? sheet.getRowStyle(i) : sheet.getColumnStyle(i)) >= 0
                        && j <= (columns ? endCol : endRow); j++) {
                    edit(change, columns ? i : j, columns ? j : i, edit);
                }
            }
            // the whole sheet: the rows with their own style take the change too, as the columns do
            for (boolean lines : columns && rows ? new boolean[] {true, false} : new boolean[] {columns}) {
                if (!columns && !rows) {
                    break;
                }
                app.model.sheet.StyleTable table = sheet.getWorkbook().getStyleTable();
                int last = -2;
                int made = 0;
                for (int i = lines ? r.getStartColumn() : r.getStartRow(); i <= (lines ? r.getEndColumn() : r.getEndRow()); i++) {
                    int old = lines ? sheet.getColumnStyle(i) : sheet.getRowStyle(i);
                    if (!lines && columns && old < 0) {
                        continue;
                    }
                    if (old != last) {
                        CellStyle style = old >= 0 && table.getStyle(old) != null ? table.getStyle(old).copy() : new CellStyle(sheet);
                        edit.accept(style);
                        style.font = style.font == null ? null : style.font.deriveFont(style.fontSize);
                        made = table.addStyle(style);
                        last = old;
                    }
                    change.setLine(!lines, i, made);
                }
            }
            list.add(sheet.adjustRowHeights(r.getStartRow(), endRow));
        }
        list.end();
        return list;
    }

    /** Applies the edit to a copy of the style the cell shows. */
    private static void edit(StyleChange change, int row, int col, Consumer<CellStyle> edit) {
        CellStyle old = change.sheet.getCellStyle(row, col);
        CellStyle style = old != null ? old.copy() : new CellStyle(change.sheet);
        edit.accept(style);
        // the font at the size, as RowHeightKit.getStyleHeight keys its measure on it
        style.font = style.font == null ? null : style.font.deriveFont(style.fontSize);
        change.set(row, col, style);
    }

    /**
     * Gives the cells of the ranges of each sheet the attributes that {@code changes} marks as set
     * (CellStyle.overlay), as one change.
     */
    public static Change overlayStyle(SheetModel[] sheets, Vector ranges, CellStyle changes) {
        return applyTo(sheets, ranges, s -> s.overlay(changes));
    }

    /** Applies the edit to the cells of the ranges of each sheet, as one change. */
    static Change applyTo(SheetModel[] sheets, Vector ranges, Consumer<CellStyle> edit) {
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        for (SheetModel sheet : sheets) {
            list.add(applyTo(sheet, ranges, edit));
        }
        list.end();
        return list;
    }

    /**
     * The sheets a format command on the sheet's selection goes to: the sheets selected with it
     * (Ctrl+click on the tabs), as the workbook's own format commands take them.
     */
    public static SheetModel[] selectedSheets(SheetModel sheet) {
        SheetModel[] sheets = sheet == null ? null : sheet.getWorkbook().getSelectedSheets();
        return sheets == null || sheets.length == 0 ? new SheetModel[] {sheet} : sheets;
    }

    private Change apply(Consumer<CellStyle> edit) {
        SheetModel sheet = view == null ? null : view.getSheet();
        if (sheet != null && sheet.isProtected()) {
            // a protected sheet's cells keep their format, as CellAlignment and Format Cells leave them
            return applyTo(sheet, null, edit);
        }
        Change change = applyTo(selectedSheets(sheet), sheet == null ? null : sheet.getSelectedRanges(), edit);
        if (view != null) {
            // one undo step, as FillTask fires its format commands
            app.ss.util.EmbedSSUtil.fireUndoableEdit(change, view.getWorkbook(), "format");
            view.repaint();
        }
        return change;
    }

    private CellStyle activeStyle() {
        SheetModel sheet = view == null ? null : view.getSheet();
        CellStyle s = sheet == null ? null : sheet.getCellStyle(sheet.getActiveRow(), sheet.getActiveColumn());
        return s != null ? s : new CellStyle();
    }

    // font

    /** Gives the selected cells the named cell style: its attributes and its name. */
    public Change setCellStyleName(String name) {
        int index = (int) view.getWorkbook().getNamedStyle(name);
        CellStyle named = index < 0 ? null : view.getWorkbook().getStyleTable().getStyle(index);
        return apply(s -> {
            if (named != null) {
                s.copyFrom(named);
                s.styleId = index;
            }
            s.styleName = name;
            s.styleNameSet = true;
        });
    }

    public Change setBold(boolean bold) {
        return apply(s -> {
            s.bold = bold;
            s.fontStyleSet = true;
        });
    }

    public Change setItalic(boolean italic) {
        return apply(s -> {
            s.italic = italic;
            s.fontStyleSet = true;
        });
    }

    public Change setUnderline(boolean underline) {
        return setUnderlineType(underline ? 1 : 0);
    }

    public Change setUnderlineType(int type) {
        return apply(s -> {
            s.underline = type;
            s.underlineType = type;
            s.underlineSet = true;
        });
    }

    public Change setUnderlineColor(Color color) {
        return apply(s -> {
            s.underlineColor = color;
            s.underlineSet = true;
        });
    }

    public Change setUnderlineTypeAndColor(int type, Color color) {
        return apply(s -> {
            s.underline = type;
            s.underlineType = type;
            s.underlineColor = color;
            s.underlineSet = true;
        });
    }

    public Change setFontSize(float size, EComboItem item) {
        return apply(s -> {
            s.fontSize = size;
            s.fontSizeSet = true;
        });
    }

    /**
     * Gives the selected cells the style at index of the book's style table (the style that
     * Format > Style... picked), as one undo step, as FillTask.setFontSizeIndex applies it.
     */
    public Change setFontSizeIndex(int index) {
        CellStyle chosen = view.getWorkbook().getStyleTable().getStyle(index);
        return apply(s -> {
            s.copyFrom(chosen);
            s.styleId = index;
        });
    }

    private Change stepFont(int steps) {
        float current = activeStyle().fontSize > 0 ? activeStyle().fontSize : 11f;
        if (steps > 0 && current >= FONT_SIZES[FONT_SIZES.length - 1]) {
            return setFontSize(current, null);
        }
        int i = 0;
        while (i < FONT_SIZES.length - 1 && FONT_SIZES[i] < current) {
            i++;
        }
        if (steps > 0 && FONT_SIZES[i] > current) {
            i--;
        }
        int j = Math.max(0, Math.min(FONT_SIZES.length - 1, i + steps));
        return setFontSize(FONT_SIZES[j], null);
    }

    public Change growFont() {
        return stepFont(1);
    }

    public Change shrinkFont() {
        return stepFont(-1);
    }

    public Change enlargeFont() {
        return stepFont(1);
    }

    public Change reduceFont() {
        return stepFont(-1);
    }

    public Change resetFontSize() {
        return apply(s -> {
            s.fontSize = 11f;
            s.fontSizeSet = false;
        });
    }

    public Change setColor(Color color) {
        return apply(s -> {
            s.fontColor = color;
            s.fontColorSet = true;
            s.hasFontColor = color != null;
        });
    }

    public Change setFontColor(int rgb) {
        return setColor(new Color(rgb, true));
    }

    /** Sets the fill colour index of the cells. */
    public Change setFill(Workbook book, int fillIndex, int pattern) {
        Color color = book == null ? null
                : app.util.FillAttributes.getColor(book.getAttributeTable(), 268435479, fillIndex, null, 0, 1);
        return apply(s -> {
            s.fillIndex = fillIndex;
            s.filled = fillIndex >= 0;
            s.fillColor = color == null ? 0 : color.getRGB();
            s.backgroundColor = color;
            s.fillSet = true;
        });
    }

    // alignment

    public Change setAlignment(int align, boolean apply) {
        return apply(s -> {
            s.horizontalAlign = align;
            s.hAlign = align;
            s.horizontalAlignSet = true;
            s.alignmentSet = true;
        });
    }

    public Change alignLeft() {
        return setAlignment(ALIGN_LEFT, true);
    }

    public Change alignCenter() {
        return setAlignment(ALIGN_CENTER, true);
    }

    public Change alignRight() {
        return setAlignment(ALIGN_RIGHT, true);
    }

    public Change alignJustify() {
        return setAlignment(ALIGN_JUSTIFY, true);
    }

    private Change setVerticalAlign(int align, boolean set) {
        return apply(s -> {
            s.verticalAlign = align;
            s.verticalAlignSet = set;
        });
    }

    public Change verticalAlignTop() {
        return setVerticalAlign(VALIGN_TOP, true);
    }

    public Change verticalAlignCenter() {
        return setVerticalAlign(VALIGN_CENTER, true);
    }

    public Change verticalAlignBottom() {
        return setVerticalAlign(VALIGN_BOTTOM, true);
    }

    public Change verticalAlignJustify() {
        return setVerticalAlign(VALIGN_JUSTIFY, true);
    }

    public Change verticalAlignDistributed() {
        return setVerticalAlign(VALIGN_DISTRIBUTED, true);
    }

    public Change resetVerticalAlign() {
        return setVerticalAlign(VALIGN_BOTTOM, false);
    }

    public Change setWrapText(boolean wrap) {
        return apply(s -> s.wrapText = wrap);
    }

    public Change setIndent(int indent) {
        return apply(s -> {
            s.indent = Math.max(0, indent);
            s.indentSet = true;
        });
    }

    public Change increaseIndent() {
        return setIndent(activeStyle().indent + 1);
    }

    /** Sets the horizontal alignment of the selected cells of the sheet (and the sheets selected with it). */
    public static Change applyAlignment(SheetModel sheet, int align) {
        return applyTo(selectedSheets(sheet), sheet.getSelectedRanges(), s -> {
            s.horizontalAlign = align;
            s.hAlign = align;
            s.horizontalAlignSet = align != 0;
            s.alignmentSet = true;
        });
    }

    /**
     * Gives the cells of the rectangle {row, col, rows, cols} the styles the source gives for each
     * cell; with {@code filledOnly} cells whose source has no style are left alone.
     */
    public static Change copyStyles(SheetModel sheet, int[] rect,
            java.util.function.BiFunction<Integer, Integer, CellStyle> source, boolean filledOnly) {
        StyleChange change = new StyleChange(sheet);
        // each source style copied into the style table once, however often it is repeated
        app.model.sheet.StyleTable table = sheet.getWorkbook().getStyleTable();
        java.util.Map<CellStyle, CellStyle> copies = new java.util.IdentityHashMap<>();
        for (int r = rect[0]; r < rect[0] + rect[2]; r++) {
            for (int c = rect[1]; c < rect[1] + rect[3]; c++) {
                CellStyle style = source.apply(r, c);
                if (style == null && filledOnly) {
                    continue;
                }
                change.set(r, c, copies.computeIfAbsent(style,
                        st -> table.getStyle(table.addStyle(st == null ? new CellStyle(sheet) : st.copy()))));
            }
        }
        return change;
    }

    // workbook-level commands

    /**
     * Clears the contents (values) of the selected cells of the active sheet; their formats stay.
     * The workbook's clear contents does it, as the Delete key: one undo step, and clearing part of
     * an array formula's range is refused (w10203) while the whole array clears.
     */
    public static void clearSelectionFormat(Workbook book) {
        ((emo.sheet.SheetTable) book).clearCellContents();
    }

    /** Puts the default style on the selected cells of the active sheet and those selected with it (clear formats). */
    public static Change clearSelectionFormatDefault(Workbook book) {
        SheetModel sheet = book.getActiveSheet();
        if (sheet.isProtected()) {
            return applyTo(sheet, null, null);
        }
        Change change = applyTo(selectedSheets(sheet), sheet.getSelectedRanges(), s -> s.copyFrom(new CellStyle(sheet)));
        app.ss.util.EmbedSSUtil.fireUndoableEdit(change, book, "format");
        return change;
    }

    /** Gives the selected cells of the active sheet the named style. */
    public static Change applyCellStyle(Workbook book, String styleName) {
        SheetModel sheet = book.getActiveSheet();
        return applyTo(sheet, sheet.getSelectedRanges(), s -> {
            s.styleName = styleName;
            s.styleNameSet = true;
        });
    }

    /** Removes the format bits {@code flags} from the ranges of the sheets (resets the style). */
    public static Change removeFormat(Workbook book, SheetModel[] sheets, Vector<CellRange> ranges, int flags) {
        emo.doors.undo.ChangeList changes = new emo.doors.undo.ChangeList();
        for (SheetModel sheet : sheets) {
            changes.add(applyTo(sheet, ranges, s -> s.copyFrom(new CellStyle(sheet))));
        }
        changes.end();
        return changes;
    }

    /** Applies the active cell's style to the ranges of the sheets. */
    public static Change applyFormat(Workbook book, SheetModel[] sheets, Vector<CellRange> ranges, int flags) {
        SheetModel active = book.getActiveSheet();
        CellStyle source = active == null ? null : active.getCellStyle(active.getActiveRow(), active.getActiveColumn());
        emo.doors.undo.ChangeList changes = new emo.doors.undo.ChangeList();
        for (SheetModel sheet : sheets) {
            changes.add(applyTo(sheet, ranges, s -> {
                if (source != null) {
                    s.copyFrom(source);
                }
            }));
        }
        changes.end();
        return changes;
    }

    /** Highlights (fills) the cells of a range, as done for linked areas. */
    public static Change buildHighlightCellCommand(SheetModel sheet, int row1, int col1, int row2, int col2,
            boolean highlight, int fillIndex) {
        Vector ranges = new Vector();
        ranges.add(new CellRange(row1, col1, row2, col2));
        return applyTo(sheet, ranges, s -> {
            s.filled = highlight;
            s.fillIndex = highlight ? fillIndex : 0;
        });
    }

    /** Marks the cells of a range with the mark style {@code mark} (a fill index). */
    public static Change applyMarkFormat(SheetModel sheet, int row1, int col1, int row2, int col2, boolean mark,
            int fillIndex) {
        return buildHighlightCellCommand(sheet, row1, col1, row2, col2, mark, fillIndex);
    }
}
