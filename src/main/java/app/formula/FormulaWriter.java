/*
 * Turns a formula's postfix token array back into the text a user would type, such as =SUM(A1,B1).
 * The four formula entry points all go to render, which walks the tokens once. Each operand's text
 * is pushed on a shared stack, and each operator or function pops its operands and pushes the
 * joined text; whatever is left is joined behind '='. Cell references are shifted by an offset
 * chosen from the formula's kind and written by areaText in A1 or R1C1 style. The token stack,
 * text buffer and wrapper holder are static and shared, so rendering runs under the class lock
 * held by the synchronized render and tokensToString.
 */
package app.formula;

import app.conditional.ConditionalFormatting;
import app.model.sheet.Formula;
import app.core.model.IExternalLink;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.doors.obj.DocObject;
import app.overlay.PrintRangeManager;
import app.ref.CellRef;
import app.sheet.formula.token.AttributeCell;
import app.sheet.formula.token.CallCell;
import emo.doors.value.CellValue;
import app.sheet.formula.parse.tokens.DoubleCell;
import app.sheet.formula.token.ExcelNumCell;
import app.sheet.formula.token.FunctionCell;
import app.sheet.formula.values.MatrixCell;
import app.sheet.formula.token.NameCell;
import app.sheet.formula.parse.tokens.StringCell;
import app.sheet.formula.token.TableRefCell;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.model.TableDefinition;
import app.ss.util.CellRefParser;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;
import app.ss.util.locale.NumberFormatUtil;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.doors.value.ErrorValue;
import emo.ss1.cell.ValueHolder;
import emo.sheet.layout.ValueUtils;
import emo.system.AppContext;

import java.util.Stack;

/**
 * 将公式令牌序列转换为公式文本的工具类。
 */
public final class FormulaWriter {

    /**
     * Operand stack for render. It holds the text of each finished subexpression as a String and
     * is only touched during render. It is cleared at the start of every render because all
     * callers share it.
     */
    private static Stack tokenStack = new Stack();
    /**
     * Scratch buffer reused for every token's text. render empties it before each token and again
     * before the final join, so its contents only mean something until the next push.
     */
    private static StringBuilder sharedBuffer = new StringBuilder();

    private FormulaWriter() {
    }

    /**
     * 返回公式的文本形式。
     * @param f         要转换的公式
     * @param refModel  公式所在的数据表
     * @param row       公式所在的行号
     * @param col       公式所在的列号
     * @return 字符串形式的公式
     */
    public static String formulaText(Formula f, SheetModel refModel, int row, int col) {
        // No table-name source is passed. A type 2 token for a whole table therefore writes the
        // placeholder *NAME?, and one for a single column leaves the buffer empty, so render
        // returns null.
        return render(f, refModel, row, col, null);
    }

    /**
     * 返回令牌序列的公式文本形式。
     */
    public static String textFromTokens(CellValue[] tokens, SheetModel sheet, int row, int col) {
        // Same as tokensToString with formulaFlag false, so kind 6 is not forced on the holder.
        return tokensToString(tokens, sheet, row, col, false);
    }

    /** 复用的公式对象，用于包装令牌序列 */
    private static ValueHolder sharedEvaluator;

    /**
     * 返回令牌序列的公式文本形式，formulaFlag 为 true 时按类型 6 的公式处理。
     */
    public synchronized static String tokensToString(CellValue[] tokens, SheetModel sheet, int row, int col, boolean formulaFlag) {
        // The holder is created lazily on the first call. Because the method is static
        // synchronized, only one thread at a time can fill this holder and render it.
        if (sharedEvaluator == null) {
            sharedEvaluator = new ValueHolder();
        }
        sharedEvaluator.setTokens(tokens);
        if (formulaFlag) {
            // Kind 6 makes render use the target row and column themselves as shift offsets and
            // keep reference sizes. The kind is set back to 0 afterwards so that a later call with
            // formulaFlag false does not inherit it.
            sharedEvaluator.setKind(6);
        }
        String s = render(sharedEvaluator, sheet, row, col, null);
        if (formulaFlag) {
            sharedEvaluator.setKind(0);
        }
        return s;
    }

    /**
     * 返回公式的文本形式，表引用的名称从 block 中取得。
     * @param f Formula
     * @param block CellStyleFactory
     * @return String
     */
    public static String textWithContext(Formula f, CellStyleFactory block) {
        // Row and column 0 are passed, so in R1C1 style relative references are written as offsets
        // from the first row and column. block supplies the table names and the quoting for type 2
        // tokens.
        return render(f, block.getSheet(), 0, 0, block);
    }

    /**
     * 返回公式的文本形式。
     * @param f         要转换的公式
     * @param refModel  公式所在的数据表
     * @param row       公式所在的行号
     * @param col       公式所在的列号
     * @param block     表引用名称的来源，可为 null
     * @return 字符串形式的公式，无法转换时为 null
     */
    private static synchronized String render(Formula f, SheetModel refModel, int row, int col, CellStyleFactory block) {
        // A null formula renders as an empty string, unlike the null returned when a token cannot
        // be written.
        if (f == null) return "";
        int kind = f.getKind();
        // Kind 3 keeps its full text in the first token, so the tokens are not walked.
        if (kind == 3)
            return (String) ((StringCell) f.getTokens()[0]).value;
        CellValue[] arr;
        int rowOff;
        int colOff;
        if (kind == 1) {
            // Kind 1 renders the tokens of a linked formula, and the offsets move its references
            // from the link's anchor cell to the requested one. For example, a link anchored at
            // row 2, column 3 and rendered for row 5, column 4 shifts by 3 rows and 1 column.
            IExternalLink externalLink = refModel.getExternalLink(FormulaRefUtil.getExternalIndex(f));
            if (externalLink == null) return "";
            arr = ((ValueHolder) externalLink.getFormula()).getTokens();
            rowOff = row - externalLink.getRow();
            colOff = col - externalLink.getColumn();
        }
        else if (kind == 4) {
            arr = f.getTokens();
            // Kind 4 measures the shift from the coordinates recorded by ConditionalFormatting and
            // uses no shift when none are recorded.
            int[] cellOffset = ConditionalFormatting.getLastCoords();
            if (cellOffset != null) {
                rowOff = row - cellOffset[0];
                colOff = col - cellOffset[1];
            }
            else {
                rowOff = 0;
                colOff = 0;
            }
        }
        else if (kind == 6) {
            arr = f.getTokens();
            // Kind 6 treats the target position itself as the offset, so references move by row
            // and col.
            rowOff = row;
            colOff = col;
        }
        else {
            arr = f.getTokens();
            rowOff = 0;
            colOff = 0;
        }
        int s = 0;
        Workbook aBook = refModel.getWorkbook();
        // The stack is shared between calls, so anything left by an earlier call that returned
        // early must be dropped here.
        tokenStack.clear();
        int length = arr.length;
        while (s < length) {
            sharedBuffer.delete(0, sharedBuffer.length());
            CellValue token = arr[s];
            ++s;
            // Attribute tokens carry nothing to print and are skipped without pushing anything.
            if (token instanceof AttributeCell) {
                continue;
            }
            short type = token.getType();
            if (ValueUtils.isChartKind(type)) {
                sharedBuffer.append(ErrorValue.getErrorText(type));
            }
            else if (type == 801) { // 补上括号
                // Parenthesis tokens (801 and 215) wrap the top operand in brackets. An empty
                // operand adds nothing, which makes the method return null below.
                String arg = (String) tokenStack.pop();
                if (arg != null && arg.length() > 0) {
                    sharedBuffer.append('(');
                    sharedBuffer.append(arg);
                    sharedBuffer.append(')');
                }
            }
            else if (type == 110) {
                FunctionCell var = (FunctionCell) token;
                // Functions named in the token (type 110) and built-in functions identified by
                // type both go through appendFunction, which pops argCount operands.
                appendFunction(var.name, var.argCount, sharedBuffer, tokenStack);
            }
            else if (ValidationPopup.isFunctionType(type)) {
                String name = ValueUtil.getFunctionName(type);
                int len = ((CallCell) token).argCount;
                appendFunction(name, len, sharedBuffer, tokenStack);
            }
            else if (type >= 200 && type <= 204 || type >= 205 && type <= 210 || type == 212 || type == 211
                    || type == 214 || type == 255) {
                String meter;
                switch (type) {
                    case 200:
                        meter = "+";
                        break;
                    case 201:
                        meter = "-";
                        break;
                    case 202:
                        meter = "*";
                        break;
                    case 203:
                        meter = "/";
                        break;
                    case 204:
                        meter = "^";
                        break;
                    case 205:
                        meter = "<";
                        break;
                    case 206:
                        meter = "<=";
                        break;
                    case 207:
                        meter = "=";
                        break;
                    case 208:
                        meter = ">=";
                        break;
                    case 209:
                        meter = ">";
                        break;
                    case 210:
                        meter = "<>";
                        break;
                    case 211:
                        meter = " ";
                        break;
                    case 212:
                        meter = "&";
                        break;
                    case 214:
                        meter = ":";
                        break;
                    case 255:
                        meter = String.valueOf(ListSeparator.getListSeparator());
                        break;
                    default:
                        continue;
                }
                // The right operand is popped first, and the result is left, symbol, right with no
                // spaces or brackets, so A1 and B1 under type 202 give A1*B1. Grouping only
                // appears where the tokens carry a parenthesis token. Type 255 uses the locale's
                // list separator as the operator.
                appendBinary(sharedBuffer, tokenStack, meter);
            }
            else if (type == 0) {
                // Numeric constants use the 21-digit limit of formatWideNumber and switch to
                // scientific notation beyond it.
                sharedBuffer.append(formatWideNumber(((DoubleCell) token).value));
            }
            else if (type == 1) {
                sharedBuffer.append(formatWideNumber(((ExcelNumCell) token).value));
            }
            else if (type == 2) { // 表引用：高32位为表索引，低32位为列索引
                // For example, a reference of (3 << 32) | 5 names column 5 of table 3. A low half
                // of all ones reads as -1 and means the whole table, which is written by name
                // alone.
                long reference = ((TableRefCell) token).reference;
                int tableIndex = (int) (reference >> 32);
                String tableName = "*NAME?";
                // Without block no table is found. Only a whole-table reference then writes
                // *NAME?, and a column reference leaves the buffer empty.
                TableDefinition table = block != null ? block.getTableRegistry().getTable(tableIndex) : null;
                if (table != null) {
                    tableName = table.getName();
                }
                String quotedName = block != null ? block.quoteName(tableName) : tableName;
                int columnIndex = (int) reference;
                if (columnIndex == -1) {
                    sharedBuffer.append(quotedName);
                }
                else if (table != null) {
                    sharedBuffer.append(quotedName);
                    sharedBuffer.append('[');
                    String columnName = block.quoteName((String) block.getTableRegistry().getColumnName(tableIndex, columnIndex, true));
                    sharedBuffer.append(columnName);
                    sharedBuffer.append(']');
                }
            }
            else if (type == 3 || type == 4 || type == 17 || type == 18 || type == 21 || type == 22) {
                // Only kinds 4 and 6 ask FormulaRefUtil.shiftRefKeepSize to keep the reference
                // size while shifting by rowOff and colOff.
                boolean keepSizeRef = (kind == 4 || kind == 6);
                sharedBuffer.append(tokenText(token, refModel, row, col, rowOff, colOff, keepSizeRef));
            }
            else if (type == 5) {
                sharedBuffer.append("FALSE");
            }
            else if (type == 6) {
                sharedBuffer.append("TRUE");
            }
            else if (type == 15) {
                // Type 15 references are written unshifted, because no offsets are passed to
                // areaText.
                sharedBuffer.append(areaText(CellRefParser.fromStream(token, refModel), refModel, row, col));
            }
            else if (type == 16) {
                appendArray(sharedBuffer, (MatrixCell) token);
            }
            else if (type == 19 || type == 20) {
                sharedBuffer.append("*REF!");
            }
            else if (type == 107) {
                // Only the low 16 bits of the index select the workbook name.
                int anl = ((NameCell) token).index & 0xffff;
                sharedBuffer.append(aBook.getNameText(anl));
            }
            else if (type == 109) {
                sharedBuffer.append(quoteDouble((String) ((StringCell) token).value));
            }
            else if (type == 118) {
                // An empty operand is pushed and the empty-buffer check is skipped. A missing
                // function argument therefore still counts toward appendFunction's argument count
                // and leaves an empty slot, as in IF(A1,,B1).
                tokenStack.push("");
                continue;
            }
            else if (type == 213) { // 单目运算符，补上百分号
                // Percent, unary plus and unary minus rewrite the top operand in place, so A1
                // becomes A1% or -A1.
                sharedBuffer.append((String) tokenStack.pop());
                sharedBuffer.append('%');
            }
            else if (type == 215) { // 补上括号
                String argument = (String) tokenStack.pop();
                if (argument != null && argument.length() > 0) {
                    sharedBuffer.append('(');
                    sharedBuffer.append(argument);
                    sharedBuffer.append(')');
                }
            }
            else if (type == 216 || type == 217) { // 单目运算符
                sharedBuffer.append(type == 216 ? '+' : '-');
                sharedBuffer.append((String) tokenStack.pop());
            }
            else if (type == 219 || type == 220) {
                // 公式文本总是输出单个空格或回车
                int rc = 1;
                for (int n = 0; n < rc; n++) {
                    // Type 220 writes a space and 219 a carriage return. appendFunction later
                    // skips the pushed whitespace-only string as an argument.
                    sharedBuffer.append(type == 220 ? ' ' : '\r');
                }
            }

            // Any token that produced no text aborts the whole rendering with null. This includes
            // unknown types, empty parentheses and operators that find fewer than two operands.
            if (sharedBuffer.length() == 0) return null;

            tokenStack.push(sharedBuffer.toString());
        }

        // 按入栈顺序拼接成完整的公式
        sharedBuffer.delete(0, sharedBuffer.length());
        // Each remove(0) takes the bottom entry, so the strings left on the stack are joined in
        // the order they were pushed. Normally only one finished expression is left.
        sharedBuffer.append('=');
        for (int i = tokenStack.size() - 1; i >= 0; i--) {
            sharedBuffer.append((String) tokenStack.remove(0));
        }
        String result = sharedBuffer.toString();
        // Kind 2 formulas are wrapped in braces, giving text such as {=A1:B2*2}.
        return (kind == 2) ? ("{" + result + "}") : result;
    }

    /**
     * Writes the name and '(' followed by argN popped operands. Each argument is inserted at the
     * same index just after '(' with a separator after it, so later pops land in front and the
     * original order comes back. Popping B1 and then A1 gives SUM(A1,B1, before the trailing
     * separator is cut. With argN 0 nothing is inserted and the result is PI().
     */
    private static void appendFunction(String name, int argN, StringBuilder sb, Stack ts) {
        sb.append(name);
        sb.append('(');
        int index = sb.length(); // 参数都插入到此位置，出栈顺序与参数顺序相反
        for (int i = 0; i < argN; i++) {
            if (!ts.isEmpty()) {
                String argument = (String) ts.pop();
                // A whitespace-only item is inserted without a separator and does not use up an
                // argument slot. It ends up after the separator before the next argument, so A1, "
                // ", B1 give SUM(A1, B1).
                if (argument.length() > 0 && argument.trim().length() == 0) {
                    i--; // 仅含空白的项不计为参数
                }
                else {
                    sb.insert(index, ListSeparator.getListSeparator()); // 参数之间插入列表分隔符
                }
                sb.insert(index, argument);
            }
        }
        // deleteCharAt removes a single character, which relies on the list separator being one
        // character long.
        if (index != sb.length()) { // 去掉末尾多余的分隔符
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(')');
    }

    /**
     * The right operand is on top because postfix order pushes it last.
     */
    private static void appendBinary(StringBuilder sb, Stack ts, String optr) {
        if (ts.isEmpty()) return;
        String right = (String) ts.pop();
        if (ts.isEmpty()) return;
        String left = (String) ts.pop();
        sb.append(left);
        sb.append(optr);
        sb.append(right);
    }

    /**
     * Writes an array constant row by row. Every value is followed by the column separator, and a
     * non-empty row's last column separator is replaced by the row separator. The final row
     * separator is then replaced by '}'. With ',' and ';' as separators, a 2x2 array of 1, 2, 3, 4
     * gives {1,2;3,4}. Only the low 16 bits of columns count.
     */
    private static void appendArray(StringBuilder sb, MatrixCell el) {
        int rc = el.rows;
        int cc = el.columns & 0xffff;
        sb.append('{');
        for (int n = 0; n < rc; n++) {
            int rowLength = sb.length(); // 一行中参数的起始索引
            for (int i = 0; i < cc; i++) {
                // An element of any other type writes nothing but still gets a column separator,
                // leaving an empty slot.
                Object value = el.get(n, i);
                if (value instanceof Number) {
                    sb.append(formatWideNumber(((Number) value).doubleValue()));
                }
                else if (value == Boolean.TRUE) {
                    sb.append("TRUE");
                }
                else if (value == Boolean.FALSE) {
                    sb.append("FALSE");
                }
                else if (value instanceof String) {
                    sb.append(quoteDouble((String) value));
                }
                else if (value instanceof ErrorValue) {
                    sb.append(((ErrorValue) value).toString());
                }
                sb.append(ListSeparator.getArrayColumnSeparator());
            }
            if (rowLength != sb.length()) { // 去掉末尾的列分隔符，加上行分隔符
                sb.deleteCharAt(sb.length() - 1);
                sb.append(ListSeparator.getArrayRowSeparator());
            }
        }
        sb.deleteCharAt(sb.length() - 1); // 去掉末尾的行分隔符
        sb.append('}');
    }

    /**
     * 返回单元格地址在当前活动数据表中的引用文本。
     */
    public static String rangeText(AppContext app, CellAddress r, int row, int col) {
        CellRef ref = CellRefParser.fromSheetCell(app, r);
        // the address's corners under the names areaText reads, and the sheet of its id named
        // (as EngineSettings.formatReference)
        String sheetName = r.getSheetName(app.getDocument());
        ref.startText = sheetName == null ? ref.startText : sheetName;
        ref.kind();
        ref.sheetName = ref.startText;
        // The reference is rendered against the active sheet of the active view. That sheet
        // decides the A1 or R1C1 choice and, for named references, whose sheet name is filled in.
        SheetModel sheet = app.getMainControl().getWorkspace().getActiveView().getActiveSheet();
        return areaText(ref, sheet, row, col);
    }

    /**
     * Converts a reference token to a CellRef, shifts it by rowOff and colOff, and then writes it.
     * row and col are only used for R1C1 relative offsets.
     */
    private static String tokenText(CellValue token, SheetModel refModel, int row, int col, int rowOff, int colOff, boolean keepSizeRef) {
        CellRef ref = CellRefParser.fromStream(token, refModel);
        FormulaRefUtil.shiftRefKeepSize(ref, rowOff, colOff, keepSizeRef);
        return areaText(ref, refModel, row, col);
    }

    /**
     * 返回引用的文本形式，按工作簿设置使用 A1 或 R1C1 样式。
     * @param ref 要转换的引用
     **/
    public static String areaText(CellRef ref, SheetModel refModel, int row, int col) {
        if (ref == null) return "";
        // a reference made by hand (type 0) brings its corners under the names read below
        if (ref.getType() == 0) ref.update();
        short flag = ref.getType();
        StringBuilder sb = new StringBuilder();
        // A named reference is written as quoted book and sheet qualifiers, then '!' and the
        // defined name. The book name is put in square brackets after its path only when a sheet
        // name is present. A visible name with no sheet takes the current sheet's name.
        if (flag == 15) { // 名称引用
            Workbook aBook = refModel.getWorkbook();
            SheetModel refSheet = aBook.getSheetByName(ref.sheetName);
            PrintRangeManager rangeManager = PrintRangeManager.forContext(aBook);
            DocObject r = rangeManager != null ? rangeManager.findName(refSheet, ref.definedName) : null;
            boolean visible = r != null && r.isVisible();
            String sheetName = ref.sheetName;
            if (sheetName.length() == 0 && visible) {
                sheetName = refModel.getName();
            }
            sb.append('\'');
            if (ref.bookPath.length() > 0 || ref.bookName.length() > 0) {
                sb.append(ref.bookPath);
                if (sheetName.length() > 0) sb.append('[');
                sb.append(ref.bookName);
                if (sheetName.length() > 0) sb.append(']');
                DocumentModel doc = refModel.getDocument().getAppContext().getMainControl().findDocument(ref.bookPath + ref.bookName);
                if (doc != null && doc.getView() != null) {
                    doc.getView();
                }
            }
            if (sheetName.length() > 0) {
                sb.append(quote(sheetName, '\'', false));
            }
            if (ref.lastSheetName.length() > 0) {
                sb.append(':');
                sb.append(quote(ref.lastSheetName, '\'', false));
            }
            sb.append('\'');
            sb.append('!');
            sb.append(ref.definedName);
            return sb.toString();
        }

        // Types 21 and 22 always write *REF! where the sheet would go, and so do 17 and 18 when
        // they have no sheet name. The book part appears only when bookName is non-empty.
        if (flag == 17 || flag == 18 || flag == 21 || flag == 22) { // 外部或跨表引用
            sb.append('\'');
            if (ref.bookName.length() > 0) {
                sb.append(ref.bookPath);
                sb.append('[');
                sb.append(ref.bookName);
                sb.append(']');
            }
            if (ref.sheetName.length() > 0 && (flag == 17 || flag == 18)) {
                sb.append(quote(ref.sheetName, '\'', false));
                if (ref.lastSheetName.length() > 0) {
                    sb.append(':');
                    sb.append(quote(ref.lastSheetName, '\'', false));
                }
            }
            else {
                sb.append("*REF!");
            }
            sb.append('\'');
            sb.append('!');
        }
        // The limits are the zero-based grid of 1,048,576 rows by 16,384 columns. The last corner
        // is checked only for area types 4 and 18. A corner out of range turns the cell part into
        // *REF!, placed after any sheet prefix already written.
        if (ref.firstRow < 0 || ref.firstRow > 1048575 ||
                ref.firstCol < 0 || ref.firstCol > 16383 ||
                ((flag == 4 || flag == 18) &&
                        (ref.lastRow < 0 || ref.lastRow > 1048575 || ref.lastCol < 0 || ref.lastCol > 16383))) {
            sb.append("*REF!");
            return sb.toString();
        }
        // The sheet's forced-A1 setting wins over the workbook's R1C1 style.
        boolean a1 = refModel.isA1Forced() || !refModel.getWorkbook().isR1C1Style();
        return a1 ? areaA1(ref, sb) : areaR1C1(ref, row, col, sb);
    }

    /**
     * Whole rows are tested before whole columns, so a reference covering the entire grid prints
     * as rows. A single whole row with matching absoluteness collapses to one part, such as R3
     * rather than R3:R3.
     */
    private static String areaR1C1(CellRef ref, int row, int col, StringBuilder sb) {
        if (ref.firstCol == 0 && ref.lastCol == 16383) { // 整行
            appendRef(sb, true, row, ref.firstRow, ref.firstRowAbsolute);
            if (ref.firstRow != ref.lastRow || ref.firstRowAbsolute != ref.lastRowAbsolute) {
                sb.append(':');
                appendRef(sb, true, row, ref.lastRow, ref.lastRowAbsolute);
            }
        } else if (ref.firstRow == 0 && ref.lastRow == 1048575) { // 整列
            appendRef(sb, false, col, ref.firstCol, ref.firstColAbsolute);
            if (ref.firstCol != ref.lastCol || ref.firstColAbsolute != ref.lastColAbsolute) {
                sb.append(':');
                appendRef(sb, false, col, ref.lastCol, ref.lastColAbsolute);
            }
        } else {
            appendRef(sb, true, row, ref.firstRow, ref.firstRowAbsolute);
            appendRef(sb, false, col, ref.firstCol, ref.firstColAbsolute);
            int flag = ref.getType();
            if (flag == 4 || flag == 18) {
                sb.append(':');
                appendRef(sb, true, row, ref.lastRow, ref.lastRowAbsolute);
                appendRef(sb, false, col, ref.lastCol, ref.lastColAbsolute);
            }
        }
        return sb.toString();
    }

    /**
     * The last parameter is true for an absolute coordinate, which writes the one-based number.
     * Otherwise the bracketed offset from the formula's own row or column is written, and it is
     * left out when zero. For target row 4, a relative row 2 gives R[-2] and an absolute row 2
     * gives R3.
     */
    private static void appendRef(StringBuilder sb, boolean row, int crow, int rowNum, boolean rel) {
        sb.append(row ? 'R' : 'C');
        if (rel) { // 绝对引用写出序号，相对引用写出偏移
            sb.append(rowNum + 1);
        }
        else if (rowNum != crow) {
            sb.append('[');
            sb.append(rowNum - crow);
            sb.append(']');
        }
    }

    /**
     * Writes $ before each absolute part, with letter columns and one-based rows: an absolute
     * column 0 with a relative row 0 gives $A1. Area types 4 and 18 add the second corner, such as
     * :B2. Whole rows and whole columns always keep both ends, as in 3:3 or A:A.
     */
    private static String areaA1(CellRef ref, StringBuilder sb) {
        if (ref.firstCol == 0 && ref.lastCol == 16383) { // 整行
            if (ref.firstRowAbsolute) {
                sb.append('$');
            }
            sb.append(ref.firstRow + 1);
            sb.append(':');
            if (ref.lastRowAbsolute) {
                sb.append('$');
            }
            sb.append(ref.lastRow + 1);
        }
        else if (ref.firstRow == 0 && ref.lastRow == 1048575) { // 整列
            if (ref.firstColAbsolute) {
                sb.append('$');
            }
            sb.append(columnName(ref.firstCol));
            sb.append(':');
            if (ref.lastColAbsolute) {
                sb.append('$');
            }
            sb.append(columnName(ref.lastCol));
        }
        else {
            if (ref.firstColAbsolute) {
                sb.append('$');
            }
            sb.append(columnName(ref.firstCol));
            if (ref.firstRowAbsolute) {
                sb.append('$');
            }
            sb.append(ref.firstRow + 1);
            int flag = ref.getType();
            if (flag == 4 || flag == 18) {
                sb.append(':');
                if (ref.lastColAbsolute) {
                    sb.append('$');
                }
                sb.append(columnName(ref.lastCol));
                if (ref.lastRowAbsolute) {
                    sb.append('$');
                }
                sb.append(ref.lastRow + 1);
            }
        }
        return sb.toString();
    }

    /**
     * 用单引号括起文本，文本内的引号被转义成两个。
     */
    public static String quoteSingle(String text) {
        return quote(text, '\'', true);
    }

    /**
     * 用双引号括起文本，文本内的引号被转义成两个。
     */
    public static String quoteDouble(String text) {
        return quote(text, '"', true);
    }

    /**
     * Copies the text and appends an extra leftDot after each occurrence of leftDot or rightDot,
     * wrapping the result in leftDot when addDot is true. With '"' as leftDot and no rightDot in
     * the text, a"b becomes "a""b". Sheet names are passed with addDot false because areaText
     * writes the surrounding quotes itself.
     */
    private static String quote(String text, char leftDot, boolean addDot) {
        char rightDot = ListSeparator.getAlternateQuote(leftDot);
        StringBuilder sb = new StringBuilder();
        int start = 0, end = text.length(), startIndex, rIndex;

        startIndex = start;
        if (addDot) sb.append(leftDot); // 开头加上引号
        while (startIndex < end) {
            rIndex = startIndex;
            int k = text.indexOf(leftDot, startIndex);
            int j = text.indexOf(rightDot, startIndex);
            // Picks the earlier of the two matches, where -1 means not found. k 5 and j -1 choose
            // 5, and k -1 and j 3 choose 3.
            startIndex = (k < j && k != -1) || j == -1 ? k : j; // 找到下一个引号
            if (startIndex != -1) {
                startIndex += 1;
                sb.append(text.substring(rIndex, startIndex));
                sb.append(leftDot);
            } else {
                // Goes back to the position after the last copied quote so the remainder is
                // appended below.
                startIndex = rIndex;
                break;
            }
        }
        if (startIndex != -1 && startIndex < end) {
            sb.append(text.substring(startIndex, end)); // 追加剩余部分
        }
        if (addDot) sb.append(leftDot); // 结尾加上引号
        return sb.toString();
    }

    public static String columnName(int col) {
        return ValueUtil.getColumnName(col);
    }

    /**
     * 返回数值的文本形式，位数超出范围时使用科学计数法。
     * @param value double
     * @return String
     */
    public static String numberText(double value) {
        return formatNumber(value, 20);
    }

    /**
     * Splits the digit info into a high-half exponent and a low-half digit value. Plain decimal
     * text is used only when the digit value lies strictly between -(pcs-1) and pcs and, for
     * values between -1 and 1, the exponent minus the digit value is at most pcs-1. Otherwise
     * scientific text is built and a minus sign is put in front of negatives. pcs is 20 for
     * numberText, 21 for tokens and array constants, and 15 for valueText.
     */
    private static String formatNumber(double value, int pcs) {
        int bt = NumberFormatUtil.getDigitInfo(value);
        int iscn = (bt >> 16); // 高16位：指数
        short fl = (short) bt;  // 低16位：位数信息
        String text;
        // 位数在范围内时用十进制形式，否则用科学计数法
        if (fl < pcs && fl > -(pcs - 1) && (!(-1.0 < value) || !(value < 1.0) || iscn - fl <= pcs - 1)) {
            text = NumberFormatUtil.toDecimalString(value);
        }
        else {
            StringBuffer buffer = new StringBuffer(pcs + 2);
            NumberFormatUtil.appendScientific(buffer, value, 2, iscn - 1, 0, 0, false);
            if (value < 0.0) {
                buffer.insert(0, '-');
            }
            text = buffer.toString();
        }
        return text;
    }

    private static String formatWideNumber(double value) {
        return formatNumber(value, 21);
    }

    /**
     * Null gives an empty string and booleans give TRUE or FALSE. Any other value that is not a
     * number uses its own toString.
     */
    public static String valueText(Object a) {
        if (a == null) return "";
        if (a instanceof Number) {
            return formatNumber(((Number) a).doubleValue(), 15);
        }
        else if (a instanceof Boolean) {
            return ((Boolean) a) ? "TRUE" : "FALSE";
        }
        return a.toString();
    }

}
