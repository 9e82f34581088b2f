package app.clip.paste;

import app.model.assist.AssistantInterface;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.paste.RegionData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import app.model.sheet.Formula;
import app.sheet.formula.FormulaEvaluator;
import java.awt.Point;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Small steps of a paste: the text of a source range, the point pasted objects move by, the
 * binding of copied text nodes to pasted objects and the undo steps of the parts.
 */
public class ClipPasteHelper {

    private ClipPasteHelper() {
    }

    /** The pattern of the range text rangeToText makes: the sheet's index, then R1C1 corners. */
    private static final Pattern RANGE_TEXT = Pattern.compile("(\\d+)!R(\\d+)C(\\d+):R(\\d+)C(\\d+)");

    /** A cell reference in formula text: optional $, column letters, optional $, row number. */
    private static final Pattern CELL_REF = Pattern.compile(
            "(?<![A-Za-z0-9_.!])(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,7})(?![A-Za-z0-9_(])");

    /**
     * The text of a rectangle of a sheet, as the paste reads it back: the sheet's index and the
     * R1C1 corners ("0!R1C2:R3C2"); null when the book or sheet is not open.
     */
    public static String rangeToText(AppContext context, String bookName, int sheetIndex, int row, int col, int rows,
            int cols) {
        SheetModel sheet = findSheet(context, bookName, sheetIndex);
        if (sheet == null || rows <= 0 || cols <= 0) {
            return null;
        }
        return sheetIndex + "!R" + (row + 1) + "C" + (col + 1) + ":R" + (row + rows) + "C" + (col + cols);
    }

    private static SheetModel findSheet(AppContext context, String name, int sheetIndex) {
        Workbook book = findBook(context, name);
        return book == null ? null : book.getSheet(sheetIndex);
    }

    private static Workbook findBook(AppContext context, String name) {
        if (context == null || context.getFilterContext() == null) {
            return null;
        }
        DocumentModel doc = name == null ? null : context.getFilterContext().findDocument(name);
        return doc == null ? null : doc.getWorkbook();
    }

    /**
     * Pastes the cells of the range text (made by rangeToText on the source book) onto the active
     * sheet of the target book, moved by rowOffset, colOffset: values as they are, formulas with
     * their relative references moved by the same offset. When the newest clip is a cut of that
     * range, the cells move there as a dragged block does (CellPasteHelper.createPasteAction), and
     * the formulas that read them follow. The change undoes and redoes the whole paste; an
     * unreadable text gives an empty change.
     */
    public static Change createTextChange(AppContext context, String sourceBook, String sourceSheet, int rowOffset,
            int colOffset, String text, String targetBook, String targetSheet) {
        Matcher m = text == null ? null : RANGE_TEXT.matcher(text);
        Workbook from = findBook(context, sourceBook);
        Workbook to = findBook(context, targetBook);
        if (m == null || !m.matches() || from == null || to == null || to.getActiveSheet() == null) {
            Change change = new Change();
            change.setName("text");
            return change;
        }
        SheetModel source = from.getSheet(Integer.parseInt(m.group(1)));
        int r0 = Integer.parseInt(m.group(2)) - 1;
        int c0 = Integer.parseInt(m.group(3)) - 1;
        int r1 = Integer.parseInt(m.group(4)) - 1;
        int c1 = Integer.parseInt(m.group(5)) - 1;
        SheetModel target = to.getActiveSheet();
        ClipItem clip = context.getClipboard().getClip();
        if (clip != null && clip.isCut() && clip.getAssistant() instanceof RegionData
                && ((RegionData) clip.getAssistant()).getModel() == source) {
            return CellPasteHelper.createPasteAction(clip, PasteHandler.createRangeAssistant(context, targetBook,
                    target.getIndex(), r0 + rowOffset, c0 + colOffset, r1 - r0 + 1, c1 - c0 + 1), (byte) -1);
        }
        // read every source cell first: the target may overlap the source
        Object[][] values = new Object[r1 - r0 + 1][c1 - c0 + 1];
        // a paste brings the cells' formats with their values (a style of another book goes as a style)
        int[][] styles = new int[r1 - r0 + 1][c1 - c0 + 1];
        app.style.CellStyle[][] looks = new app.style.CellStyle[r1 - r0 + 1][c1 - c0 + 1];
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                values[r - r0][c - c0] = source == null ? null : source.getCellValue(r, c);
                styles[r - r0][c - c0] = source == null ? 0 : source.getStyleIndex(r, c);
                looks[r - r0][c - c0] = source == null || from == to ? null : source.getCellStyle(r, c);
            }
        }
        PasteCommand.CellsChange change = new PasteCommand.CellsChange(target);
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                int row = r + rowOffset;
                int col = c + colOffset;
                if (row >= 0 && col >= 0) {
                    change.set(row, col, moveValue(values[r - r0][c - c0], rowOffset, colOffset, source, target, row, col));
                    if (source != null) {
                        change.setStyle(row, col, styles[r - r0][c - c0], looks[r - r0][c - c0]);
                    }
                }
            }
        }
        if (r1 + rowOffset >= 0 && c1 + colOffset >= 0) {
            app.sheet.recalc.RecalcEngine.recalcRange(to, target, r0 + rowOffset, c0 + colOffset, r1 + rowOffset,
                    c1 + colOffset);
        }
        change.setName("text");
        return change;
    }

    /**
     * The value to put at row, col of the target: a formula copied gets its relative references
     * moved by the offset; other values go as they are. The formula's text is the one its tokens
     * now give on the source sheet (Formula.currentText), so a formula whose references moved
     * since it was typed moves from where they are.
     */
    private static Object moveValue(Object value, int rowOffset, int colOffset, SheetModel source, SheetModel target,
            int row, int col) {
        if (!(value instanceof Formula) || ((Formula) value).getText() == null) {
            return value;
        }
        String text = source == null ? ((Formula) value).getText()
                : ((Formula) value).currentText(source, row - rowOffset, col - colOffset);
        String moved = shiftReferences(text, rowOffset, colOffset);
        try {
            Object f = FormulaEvaluator.evaluateObjectDefault(moved, target);
            return f instanceof Formula ? f : value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * The formula text with its relative cell references moved by rowOffset, colOffset (text in
     * quotes is left alone). A reference moved off the sheet becomes #REF!. For example
     * "=A1*$B$2+C3" moved by 1, 1 gives "=B2*$B$2+D4".
     */
    public static String shiftReferences(String text, int rowOffset, int colOffset) {
        StringBuilder out = new StringBuilder();
        String[] parts = text.split("\"", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.append('"');
            }
            if (i % 2 == 1) {
                out.append(parts[i]);
                continue;
            }
            Matcher m = CELL_REF.matcher(parts[i]);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int col = 0;
                for (char ch : m.group(2).toUpperCase().toCharArray()) {
                    col = col * 26 + (ch - 'A' + 1);
                }
                col--;
                int row = Integer.parseInt(m.group(4)) - 1;
                if (m.group(1).isEmpty()) {
                    col += colOffset;
                }
                if (m.group(3).isEmpty()) {
                    row += rowOffset;
                }
                String ref;
                if (row < 0 || col < 0 || row >= 1048576 || col >= 16384) {
                    ref = "#REF!";
                } else {
                    StringBuilder name = new StringBuilder();
                    for (int c = col + 1; c > 0; c = (c - 1) / 26) {
                        name.insert(0, (char) ('A' + (c - 1) % 26));
                    }
                    ref = m.group(1) + name + m.group(3) + (row + 1);
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(ref));
            }
            m.appendTail(sb);
            out.append(sb);
        }
        return out.toString();
    }

    /** The undo step of one pasted part of a sheet. */
    public static Change createSheetChange(Object sheet, AssistantInterface assistant) {
        Change change = new Change();
        change.setName("sheet");
        return change;
    }

    /** The offset in pixels from the source cell to the target cell, for moving pasted objects. */
    public static Point getPastePoint(SheetModel source, SheetModel target, int sourceRow, int sourceCol, int targetRow,
            int targetCol) {
        SheetModel s = target != null ? target : source;
        if (s == null) {
            return new Point(0, 0);
        }
        int dx = 0, dy = 0;
        for (int c = Math.min(sourceCol, targetCol); c < Math.max(sourceCol, targetCol); c++) {
            dx += s.getColumnWidth(c);
        }
        for (int r = Math.min(sourceRow, targetRow); r < Math.max(sourceRow, targetRow); r++) {
            dy += s.getRowHeight(r);
        }
        return new Point(targetCol >= sourceCol ? dx : -dx, targetRow >= sourceRow ? dy : -dy);
    }

    /** The text node bound to each object's data by a paste. */
    private static final Map<Object, Object> boundNodes = new WeakHashMap<>();

    /** The node that a paste bound to the data, or null. */
    public static Object getBoundNode(Object data) {
        synchronized (boundNodes) {
            return data == null ? null : boundNodes.get(data);
        }
    }

    private static Change bind(Object data, Object node, String name) {
        if (data != null) {
            synchronized (boundNodes) {
                if (node == null) {
                    boundNodes.remove(data);
                } else {
                    boundNodes.put(data, node);
                }
            }
        }
        Change change = new Change();
        change.setName(name);
        return change;
    }

    /** Binds the copied text node to the pasted object's data; the change is its undo step. */
    public static Change bindTextNode(Object data, Object node, ISolidObject object, boolean child, Object view) {
        return bind(data, node, "text");
    }

    /** Binds a text field (its assistant) to the pasted object's data. */
    public static Change bindField(Object data, AssistantInterface field, ISolidObject object, boolean child, Object view) {
        return bind(data, field, "field");
    }

    /** Puts the copied text node into the text content of a pasted object. */
    public static Change pasteText(Object content, Object node, ISolidObject object, boolean child, Object control) {
        return bind(content, node, "pasteText");
    }

    /** Pastes the objects of the clip onto the sheet through its mediator; the change holds the steps. */
    public static Change pasteObjects(SheetModel sheet, Object mediator, ClipItem item) {
        ChangeList changes = new ChangeList();
        if (mediator instanceof emo.interfaces.graphics.IShapeMediator && item != null) {
            for (int i = 0;; i++) {
                Object o = item.getRootObject(0, 0, 0, i);
                if (o == null) {
                    break;
                }
                if (o instanceof ISolidObject) {
                    changes.add(((emo.interfaces.graphics.IShapeMediator) mediator).addObject((ISolidObject) o));
                }
            }
        }
        return changes;
    }
}
