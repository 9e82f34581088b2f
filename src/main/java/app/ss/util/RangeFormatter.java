/*
 * Converts between lists of cell ranges and text. The formatting methods write each range as an
 * absolute A1 span such as "$A$1:$B$2" or as an R1C1 span, and join the items with commas. Parsing
 * runs text through normalizeRangeText, replaceOperators and splitCommas. It then resolves each
 * piece against the active sheet with CellRefParser.parseRefAt and copies its corners into a new
 * CellRange. Stray '=' signs or a leading operator show a message box, and any piece that fails to
 * resolve makes the whole parse return null.
 */
package app.ss.util;

import app.model.sheet.CalcContext;
import app.model.sheet.Workbook;
import app.ref.CellRef;

import emo.doors.CellRange;
import emo.ebeans.ERange;
import emo.system.MessageBox;

import java.util.Vector;

/**
 * 单元格区域格式化与解析。
 * <p>
 * 把区域列表格式化为 A1 或 R1C1 形式的字符串，并把区域文本解析为 CellRange 数组。
 */
public class RangeFormatter {

    /** 同 toRangeStringWith，force 为 false。 */
    public static String toRangeString(Vector ranges, boolean r1c1) {
        return toRangeStringWith(ranges, r1c1, false);
    }

    /** toRangeStringWith：完整版。 */
    public static String toRangeStringWith(Vector ranges, boolean r1c1, boolean force) {
        StringBuffer sb = new StringBuffer();
        int n = ranges.size();
        // Each range is written from its zero-based corners plus one, so rows 0–1 and columns 0–1
        // give "$A$1:$B$2" or "R1C1:R2C2". A one-cell range sets force before the test, so single
        // cells are always written as one address whatever force was passed. A comma follows every
        // item but the last.
        for (int i = 0; i < n; ++i) {
            CellRange r = (CellRange) ranges.elementAt(i);
            int r1 = r.getRow1() + 1;
            int c1 = r.getCol1() + 1;
            int r2 = r.getRow2() + 1;
            int c2 = r.getCol2() + 1;
            if (r1 == r2 && c1 == c2) {
                force = true;
            }
            if (r1 != r2 || c1 != c2) {
                if (!r1c1) {
                    sb.append('$');
                    sb.append(columnLetters(c1));
                    sb.append('$');
                    sb.append(r1);
                    sb.append(':');
                    sb.append('$');
                    sb.append(columnLetters(c2));
                    sb.append('$');
                    sb.append(r2);
                    if (i < n - 1) {
                        sb.append(',');
                    }
                } else {
                    sb.append('R');
                    sb.append(r1);
                    sb.append('C');
                    sb.append(c1);
                    sb.append(':');
                    sb.append('R');
                    sb.append(r2);
                    sb.append('C');
                    sb.append(c2);
                    if (i < n - 1) {
                        sb.append(',');
                    }
                }
            } else if (force) {
                if (!r1c1) {
                    sb.append('$');
                    sb.append(columnLetters(c1));
                    sb.append('$');
                    sb.append(r1);
                } else {
                    sb.append('R');
                    sb.append(r1);
                    sb.append('C');
                    sb.append(c1);
                }
                if (i < n - 1) {
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }

    /*
     * 把从 1 开始的列号转换为列字母，例如 1 -> "A"，27 -> "AA"。
     */
    private static String columnLetters(int i) {
        String s = "";
        // Works in bijective base 26 from the right: 28 becomes i=27, giving 'B', then i=0, giving
        // 'A', so "AB". A value of 0 or less returns the empty string.
        i--;
        for (; i >= 0; i = i / 26 - 1) {
            char c = (char) (i % 26 + 'A');
            s = new StringBuilder(String.valueOf(c)).append(s).toString();
        }
        return s;
    }

    /** 用起始位置与行列跨度格式化区域数组。 */
    public static String formatRanges(CellRange[] ranges, boolean r1c1, boolean force) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ranges.length; ++i) {
            // End row and column come from the start plus the span minus one. Start row 2 and
            // column 0 with spans 3 and 2 give "$A$3:$B$5".
            int r1 = ranges[i].getRow1() + 1;
            int c1 = ranges[i].getCol1() + 1;
            int r2 = r1 + ranges[i].getRowSpan() - 1;
            boolean rf = r2 <= r1;
            int c2 = c1 + ranges[i].getColSpan() - 1;
            // Only when the end falls at or before the start row and start column is the range
            // written as its single start cell.
            boolean cf = rf && c2 <= c1;
            boolean needSpan = !cf && (r1 != r2 || c1 != c2);
            if (needSpan) {
                if (!r1c1) {
                    String startLetters = columnLetters(c1);
                    // In A1 form, a side whose column is 0 or less gives no letters and is left
                    // out along with its row; for the end side the colon is left out too.
                    if (startLetters.length() > 0) {
                        sb.append('$');
                        sb.append(startLetters);
                        sb.append('$');
                        sb.append(r1);
                    }
                    String endLetters = columnLetters(c2);
                    if (endLetters.length() > 0) {
                        sb.append(':');
                        sb.append('$');
                        sb.append(endLetters);
                        sb.append('$');
                        sb.append(r2);
                    }
                    if (i < ranges.length - 1) {
                        sb.append(',');
                    }
                } else {
                    sb.append('R');
                    sb.append(r1);
                    sb.append('C');
                    sb.append(c1);
                    sb.append(':');
                    sb.append('R');
                    sb.append(r2);
                    sb.append('C');
                    sb.append(c2);
                    if (i < ranges.length - 1) {
                        sb.append(',');
                    }
                }
            } else if (cf) {
                if (!r1c1) {
                    sb.append('$');
                    sb.append(columnLetters(c1));
                    sb.append('$');
                    sb.append(r1);
                } else {
                    sb.append('R');
                    sb.append(r1);
                    sb.append('C');
                    sb.append(c1);
                }
                if (i < ranges.length - 1) {
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }

    /** 把 ERange 文本解析为 CellRange 数组。 */
    public static CellRange[] parseRanges(Workbook workBook, ERange range) {
        // The R1C1 choice comes from the workbook's calculation options, not from the sheet view.
        return parseRangeText(workBook, range.getText().trim(),
                workBook.getConfig().getCalc().getOptions().isR1C1Enabled());
    }

    /**
     * 完整的 range 解析入口。支持 +、-、逗号、R1C1、跨表名。
     *
     * @param workBook 用于解析 address 的工作簿
     * @param text     原始文本（内部会把 + - 替换成逗号）
     * @param r1c1     是否启用 R1C1
     */
    public static CellRange[] parseRangeText(Workbook workBook, String text, boolean r1c1) {
        // Empty text returns null before normalizeRangeText reads its first character.
        if (text.length() == 0) {
            return null;
        }
        Vector parts = splitRanges(text);
        CellRange[] ranges = new CellRange[parts.size()];
        int bgRow = 0;
        int bgCol = 0;
        // In R1C1 mode the base cell for relative offsets is read from the calculation context,
        // each value with a fallback property; in A1 mode it stays at 0, 0.
        if (r1c1) {
            CalcContext doc = workBook.getConfig().getCalc().getContext();
            int col = doc.getProperty(15, doc.getProperty(10, null));
            int row = doc.getProperty(14, doc.getProperty(8, null));
            bgRow = row;
            bgCol = col;
        }
        boolean error = false;
        // A failed piece marks the whole result as an error, but the loop goes on; the array is
        // then dropped and null returned.
        for (int i = 0; i < ranges.length; ++i) {
            String name = parts.elementAt(i).toString().trim();
            CellRef ref = CellRefParser.parseRefAt(name, workBook.getActiveSheet(), bgRow, bgCol);
            if (ref == null) {
                error = true;
            } else {
                // The corners are copied out at once because parseRefAt returns the shared
                // CellRef, which the next piece overwrites.
                ranges[i] = new CellRange();
                ranges[i].setStartRow(ref.row1);
                ranges[i].setStartColumn(ref.col1);
                ranges[i].setEndRow(ref.row2);
                ranges[i].setEndColumn(ref.col2);
            }
        }
        return error ? null : ranges;
    }

    /**
     * Each pass turns the first '+' and the first '-' into commas until neither is left, so
     * "A1+B2-C3" becomes "A1,B2,C3".
     */
    private static String replaceOperators(String text) {
        String s = "";
        boolean more = false;
        int pos = 0;
        more = text.indexOf('+') >= 0 || text.indexOf('-') >= 0;
        while (more) {
            int p1 = text.indexOf('+');
            if (p1 >= 0) {
                text = new StringBuilder(String.valueOf(text.substring(pos, p1))).append(",").append(text.substring(p1 + 1)).toString();
            }
            int p2 = text.indexOf('-');
            if (p2 >= 0) {
                text = new StringBuilder(String.valueOf(text.substring(pos, p2))).append(",").append(text.substring(p2 + 1)).toString();
            }
            s = text;
            more = s.indexOf('+') >= 0 || s.indexOf('-') >= 0;
        }
        return text;
    }

    /**
     * Splits on every comma. An empty piece, such as one left by a trailing comma, is empty text
     * that parseRefAt rejects, so parseRangeText returns null.
     */
    private static Vector splitCommas(String str) {
        Vector list = new Vector();
        boolean more = false;
        int pos = 0;
        more = str.indexOf(',') >= 0;
        while (more) {
            list.add(str.substring(pos, str.indexOf(',')));
            str = str.substring(str.indexOf(',') + 1);
            more = str.indexOf(',') >= 0;
        }
        list.add(str);
        return list;
    }

    /* 把区域文本规范化、替换运算符后按逗号拆分 */
    private static Vector splitRanges(String text) {
        Vector list = new Vector();
        // Normalizing runs before operator replacement, so a leading '+' or '-' is reported as
        // invalid instead of being turned into a separator.
        String s = normalizeRangeText(text);
        s = replaceOperators(s);
        list = splitCommas(s);
        return list;
    }

    private static String normalizeRangeText(String text) {
        // A leading '=' is dropped and the rest trimmed. Any further '=' or a leading '+' or '-'
        // shows the message box and gives empty text. That text splits into one empty piece, which
        // makes the parse return null.
        if (text.charAt(0) != '+' && text.charAt(0) != '-') {
            if (text.charAt(0) == '=') {
                text = new String(text.substring(1).trim());
            }
            if (text.indexOf('=') >= 0) {
                reportInvalid();
                return "";
            }
            return text;
        }
        reportInvalid();
        return "";
    }

    private static void reportInvalid() {
        MessageBox.show("w10071");
    }
}
