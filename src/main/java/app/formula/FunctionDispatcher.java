/*
 * Routes each formula function call by its numeric code to a category evaluator that is created on
 * first use and cached on the CallContext, and handles codes 800 to 802 in this class. Named
 * add-in functions are found through LinkUtil. Their arguments are converted to ResultValue
 * objects (references to CellRefCopy, matrices to 2D arrays, scalars by type), and the returned
 * ResultValue is turned back into a value or reference token pushed onto the context. The class
 * also provides statistics over the visible cells of overlapping areas, calls that pass
 * byte-encoded arguments by index, and decimal rounding that scales in two steps for very large
 * digit counts.
 */
package app.formula;

import app.addin.api.NameEntry;
import app.addin.api.ResultValue;
import app.link.util.LinkUtil;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.tree.node.NodeRef;
import app.ref.CellRef;
import app.ref.CellRefCopy;
import app.sheet.edit.CellInfo;
import app.sheet.formula.parse.tokens.Area3dToken;
import app.doors.obj.LinkCell;
import app.sheet.formula.FormulaEvaluator;
import emo.doors.value.CellValue;
import app.sheet.formula.values.NumberOperand;
import app.sheet.formula.values.MatrixCell;
import app.sheet.formula.core.value.NumberValue;
import app.model.object.ObjectValue;
import app.ss.util.CellRefParser;
import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.sheet.layout.EditorContextAccess;
import emo.sheet.layout.ValueUtils;
import emo.ss1.iter.CellIterator;
import emo.ss1.cell.ValueHolder;
import emo.system.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 公式函数调用分派器。
 * <p>
 * 按函数代码将调用路由到各函数类，并提供命名函数调用、内部函数（代码 800～802）、
 * 区域统计、舍入等静态辅助方法。
 */
public class FunctionDispatcher {

    /**
     * 函数调用总分派：按函数代码区间路由到各函数类，代码 800～802 为内部函数。
     */
    static void dispatch(final AppContext app, final CallContext ctx, final short id,
            final ArrayList vec) {
        // Each branch relies on the earlier upper bounds having failed, so the else-if order
        // defines the ranges; e.g. id 415 fails < 380, passes < 420 and goes to RowFunctions.
        // Evaluators are stored on ctx, so later calls through the same context reuse one
        // instance.
        if (id < 380) {
            ColumnFunctions colFunc = ctx.columnFunctions;
            if (colFunc == null) {
                colFunc = new ColumnFunctions(ctx);
                ctx.columnFunctions = colFunc;
            }
            DocumentModel dm = app.getDocumentManager().getActiveDocument();
            colFunc.evaluate(dm, id, vec);
        } else if (id < 420) {
            RowFunctions rowFunc = ctx.rowFunctions;
            if (rowFunc == null) {
                rowFunc = new RowFunctions(ctx);
                ctx.rowFunctions = rowFunc;
            }
            DocumentModel dm = app.getDocumentManager().getActiveDocument();
            rowFunc.evaluate(dm, id, vec);
        } else if (id < 500) {
            DocumentModel dm = app.getDocumentManager().getActiveDocument();
            // Unlike the other ranges, this evaluator is read from the context as it stands and is
            // not created here.
            ctx.sheetFunctions.evaluate(dm, id, vec);
        } else if (id < 600) {
            CellFunctions cc = ctx.cellFunctions;
            if (cc == null) {
                cc = new CellFunctions(ctx);
                ctx.cellFunctions = cc;
            }
            cc.evaluate(id, vec);
        } else if (id < 630) {
            TextFunctions tf = ctx.textFunctions;
            if (tf == null) {
                tf = new TextFunctions(ctx);
                ctx.textFunctions = tf;
            }
            DocumentModel dm = app.getDocumentManager().getActiveDocument();
            tf.evaluate(dm, id, vec);
        } else if (id < 660) {
            LogicalFunctions lf = ctx.logicalFunctions;
            if (lf == null) {
                lf = new LogicalFunctions(ctx);
                ctx.logicalFunctions = lf;
            }
            DocumentModel dm = app.getDocumentManager().getActiveDocument();
            lf.evaluate(dm, id, vec);
        } else if (id < 710) {
            LookupFunctions lf = ctx.lookupFunctions;
            if (lf == null) {
                lf = new LookupFunctions(ctx);
                ctx.lookupFunctions = lf;
            }
            // Lookup and formula functions receive the AppContext itself rather than the active
            // document; FormulaFunctions is also built with the context's environment.
            lf.evaluate(app, id, vec);
        } else if (id < 740) {
            FormulaFunctions ff = ctx.formulaFunctions;
            if (ff == null) {
                ff = new FormulaFunctions(ctx, ctx.environment);
                ctx.formulaFunctions = ff;
            }
            ff.evaluate(app, id, vec);
        } else if (id < 790) {
            DateFunctions df = ctx.dateFunctions;
            if (df == null) {
                df = new DateFunctions(ctx);
                ctx.dateFunctions = df;
            }
            df.evaluate(id, vec);
        } else if (id < 800) {
            InfoFunctions inf = ctx.infoFunctions;
            if (inf == null) {
                inf = new InfoFunctions(ctx);
                ctx.infoFunctions = inf;
            }
            inf.evaluate(id, vec);
        } else if (id == 800) {
            makeReference(app, ctx, vec);
        } else if (id == 801) {
            pushFirstArgument(ctx, vec);
        } else if (id == 802) {
            openDocument(app, ctx, vec);
        }
    }


    /**
     * 构造命名函数的参数数组。
     * 处理本地/外部区域引用、矩阵、标量等不同类型的参数，
     * 转为 {@link ResultValue} 数组供 {@link LinkUtil#invokeFunction} 使用。
     */
    private static ResultValue[] buildArguments(final FormulaEnvironment env, final DocumentModel dm, final ArrayList args) {
        // A null or empty argument list yields null rather than an empty array, so invokeFunction
        // receives null for a call without arguments.
        if (args == null) {
            return null;
        }
        final int dl = args.size();
        if (dl == 0) {
            return null;
        }
        // The current sheet's name is kept to fill in reference arguments that carry no sheet
        // name.
        final SheetModel lwb = env.getSheet(dm);
        final String asi = lwb.getName();
        final ResultValue[] ds = new ResultValue[dl];
        for (int j_0 = 0; j_0 < dl; j_0++) {
            final ResultValue rd = new ResultValue();
            // Every element must be a CellValue, or the cast fails.
            final CellValue cv = (CellValue) args.get(j_0);
            final short vt = cv.getType();
            switch (vt) {
            case 3:
            case 4:
            case 17:
            case 18:
                // Reference types 3, 4, 17 and 18 are parsed against the current sheet and copied
                // field by field; directory and file name are joined into one filePath, e.g.
                // "dir/" and "book" give "dir/book", which invokeNamed later splits again.
                final CellRef cr = CellRefParser.parse(cv, lwb);
                CellRefCopy ncr = null;
                {
                    ncr = new CellRefCopy();
                    ncr.startRow = cr.startRow;
                    ncr.startRowAbsolute = cr.startRowAbsolute;
                    ncr.startColumn = cr.startColumn;
                    ncr.startColumnAbsolute = cr.startColumnAbsolute;
                    ncr.endRow = cr.endRow;
                    ncr.endRowAbsolute = cr.endRowAbsolute;
                    ncr.endColumn = cr.endColumn;
                    ncr.endColumnAbsolute = cr.endColumnAbsolute;
                    ncr.sheetName = cr.sheetName;
                    ncr.endSheetName = cr.endSheetName;
                    ncr.filePath = cr.directory + cr.fileName;
                }
                // After this step a reference argument never has an empty sheet name, so the
                // callee sees the current sheet explicitly.
                if ("".equals(ncr.sheetName)) {
                    ncr.sheetName = asi;
                }
                rd.setType(3);
                rd.setReference(ncr);
                break;
            case 16:
                final MatrixCell mi = (MatrixCell) cv;
                // Rows come from x and columns from the low 16 bits of y; e.g. y = 0x10003 gives 3
                // columns.
                final int ml = mi.x;
                final int cl = mi.y & 65535;
                final ResultValue[][] cs = new ResultValue[ml][cl];
                for (int k = 0; k < ml; k++) {
                    for (int l = 0; l < cl; l++) {
                        final ResultValue ri = new ResultValue();
                        // Elements that are not Number, String or Boolean leave their ResultValue
                        // as newly constructed.
                        fillCellValue(mi.getValue(k, l), ri);
                        cs[k][l] = ri;
                    }
                }
                rd.setType(6);
                rd.setMatrix(cs);
                break;
            default:
                // Types not handled by fillTypedValue leave rd as newly constructed, but it is
                // still stored in the array.
                fillTypedValue(cv, vt, rd);
                break;
            }
            ds[j_0] = rd;
        }
        return ds;
    }

    /** 将任意对象值（数值、文本、布尔）填入 ResultValue。 */
    private static void fillCellValue(final Object value, final ResultValue rv) {
        // Whole numbers get type 0 and fractional ones type 1, e.g. 3.0 gives 0 and 2.5 gives 1;
        // NaN, infinities and values beyond the long range fail the cast comparison and get type
        // 1.
        if (value instanceof Number) {
            final Number nv = (Number) value;
            final double dv = nv.doubleValue();
            if (dv == (long) dv) {
                rv.setType(0);
            } else {
                rv.setType(1);
            }
            rv.setNumber(dv);
        } else {
            if (value instanceof String) {
                rv.setType(2);
                rv.setString((String) value);
            } else {
                // null and any other object type leave rv unchanged.
                if (value instanceof Boolean) {
                    rv.setType(5);
                    rv.setBoolean((Boolean) value);
                }
            }
        }
    }

    /** 按值类型将 CellValue 填入 ResultValue。 */
    private static void fillTypedValue(final CellValue cv, final short vt, final ResultValue rv) {
        switch (vt) {
        case 0:
            rv.setType(0);
            rv.setNumber(((NumberValue) cv).value);
            break;
        case 1:
            rv.setType(1);
            rv.setNumber(((NumberOperand) cv).value);
            break;
        // Types 5 and 6 both become booleans; only 6 maps to true.
        case 5:
        case 6:
            rv.setType(5);
            rv.setBoolean(vt == 6);
            break;
        case 109:
            rv.setType(2);
            // Type 109 carries its text in the value field of an ObjectValue.
            rv.setString((String) ((ObjectValue) cv).value);
            break;
        }
    }

    /**
     * 命名函数调用：在已登记的函数中按名称（不区分大小写）查找并调用，结果压入上下文。
     */
    static void invokeNamed(final CallContext ctx, final String fstr, final ArrayList vec) {
        // The function registry is taken from the document of the context's current sheet.
        DocumentModel dm = ctx.getSheet().getDocument();
        final NameEntry[] factories = LinkUtil.getFunctionEntries(dm);
        // With no registry at all the call fails with the same error 11 as an unknown name.
        if (factories == null) {
            ctx.setError((short) 11);
            return;
        }
        boolean found = false;
        // Only whether some entry matches matters, so the scan direction does not change the
        // result; the name passed on to invokeFunction is fstr as written in the formula, not the
        // registered spelling.
        for (int i = factories.length - 1; i >= 0; i--) {
            final NameEntry fl = factories[i];
            if (fl.getName().equalsIgnoreCase(fstr)) {
                found = true;
                break;
            }
        }
        if (found) {
            final ResultValue[] pv = buildArguments(ctx.environment, dm, vec);
            final Object result = LinkUtil.invokeFunction(dm, fstr, pv);
            // A null result from the add-in is reported as error 10, distinct from error 11 for
            // lookup and type failures.
            if (result == null) {
                ctx.setError((short) 10);
            } else {
                final ResultValue lv = (ResultValue) result;
                final int vt = lv.getType();
                switch (vt) {
                // Types 0 and 1 are both pushed as plain numbers, so the whole/fractional
                // distinction made in fillCellValue is not kept on return.
                case 0:
                case 1:
                    ctx.pushNumber(lv.getNumber());
                    break;
                case 2:
                    ctx.pushString(lv.getString());
                    break;
                case 3:
                    CellRef cr = null;
                    {
                        // Reverses the conversion in buildArguments: filePath is split at its last
                        // separator, the directory keeping the separator, e.g. "dir/book" gives
                        // "dir/" and "book"; with no separator both fields keep their CellRef
                        // defaults.
                        final CellRefCopy ncr = lv.getReference();
                        cr = new CellRef();
                        cr.startRow = ncr.startRow;
                        cr.startRowAbsolute = ncr.startRowAbsolute;
                        cr.startColumn = ncr.startColumn;
                        cr.startColumnAbsolute = ncr.startColumnAbsolute;
                        cr.endRow = ncr.endRow;
                        cr.endRowAbsolute = ncr.endRowAbsolute;
                        cr.endColumn = ncr.endColumn;
                        cr.endColumnAbsolute = ncr.endColumnAbsolute;
                        cr.sheetName = ncr.sheetName;
                        cr.endSheetName = ncr.endSheetName;
                        final int idx = ncr.filePath.lastIndexOf(File.separatorChar);
                        if (idx != -1) {
                            cr.directory = ncr.filePath.substring(0, idx + 1);
                            cr.fileName = ncr.filePath.substring(idx + 1);
                        }
                    }
                    // The reference goes on as the token a formula holds for it, on the sheets it
                    // names (an empty sheet name, as in the arguments, the current sheet), so the
                    // cell gets what the reference refers to.
                    final Area3dToken at = new Area3dToken(cr.startRow, cr.startColumn, cr.endRow, cr.endColumn,
                            !cr.startRowAbsolute, !cr.startColumnAbsolute, !cr.endRowAbsolute, !cr.endColumnAbsolute);
                    // Only a reference that names a sheet is registered with the workbook; an
                    // empty sheet name gets index -1.
                    at.setRefIndex("".equals(cr.sheetName) ? -1 : ctx.getSheet().getWorkbook().addRefIndex(cr.fileName,
                            cr.directory, cr.sheetName, cr.endSheetName));
                    ctx.push(at);
                    break;
                case 4:
                    // A type 4 result pushes the fixed number 117.0; nothing is read from lv.
                    ctx.pushNumber(117.0);
                    break;
                case 5:
                    ctx.pushBoolean(lv.getBoolean());
                    break;
                default:
                    // Types 6 and above, including matrices, are not converted back and end in
                    // error 11.
                    ctx.setError((short) 11);
                    break;
                }
            }
        } else {
            ctx.setError((short) 11);
        }
    }

    // ---------------------------------------------------------------
    // 内部函数（代码 800 及以上）
    // ---------------------------------------------------------------

    /**
     * 内部函数（代码 801）：参数个数为 2 时报错，否则压入第一个参数。
     */
    private static void pushFirstArgument(final CallContext ctx, final ArrayList args) {
        // Exactly two arguments give error 13; otherwise the first argument is removed from the
        // caller's list and pushed, and an empty list makes remove(0) throw.
        if (args.size() == 2) {
            ctx.setError((short) 13);
        } else {
            ctx.push((CellValue) args.remove(0));
        }
    }

    /**
     * 内部函数（代码 800）：将引用参数转换为链接单元格对象；
     * 引用完全落在某个合并区域内时扩展为整个合并区域。
     */
    static void makeReference(final AppContext app, final CallContext ctx, final ArrayList vec) {
        SheetModel sh = ctx.getSheet();
        // A restricted sheet stops the function before any argument is read.
        if (sh.isRestricted()) {
            ctx.setError((short) 11);
            return;
        }
        final CellValue cv = (CellValue) vec.get(0);
        final short ct = cv.getType();
        // The reference is parsed against the current sheet, whose name fills in an unnamed
        // reference for types 3 and 4.
        final CellRef ncr = CellRefParser.parse(cv, sh);
        int arow;
        int acol;
        int rowCount;
        int colCount;
        switch (ct) {
        // Types 3 and 4 keep sh as the current sheet.
        case 3:
        case 4:
            break;
        case 17:
        case 18:
            // For types 17 and 18 the target sheet is looked up by file name and then by sheet
            // name; a missing document, workbook or sheet each gives error 13.
            final DocumentModel doc = app.getDocumentManager().findDocument(ncr.fileName);
            if (doc != null) {
                Workbook wb = null;
                {
                    wb = doc.getWorkbook();
                    if (wb == null) {
                        ctx.setError((short) 13);
                        return;
                    }
                    sh = wb.getSheet(ncr.sheetName);
                    if (sh == null) {
                        ctx.setError((short) 13);
                        return;
                    }
                }
            } else {
                ctx.setError((short) 13);
                return;
            }
            break;
        default:
            // A non-reference argument of a chart kind is reported with its own type code as the
            // error; any other type gives error 7.
            if (ValueUtils.isChartKind(ct)) {
                ctx.setError(ct);
            } else {
                ctx.setError((short) 7);
            }
            return;
        }
        arow = ncr.startRow;
        acol = ncr.startColumn;
        rowCount = ncr.endRow;
        colCount = ncr.endColumn;
        // An end row of -1 marks a single cell, so the end coordinates are set to the start.
        if (rowCount == -1) {
            rowCount = arow;
            colCount = acol;
        }
        // An area lying wholly inside a merged range grows to that range, e.g. a single cell at
        // row 3, column 2 inside a merge of rows 2–4 and columns 1–3 becomes rows 2–4, columns
        // 1–3; the loop does not stop, so later ranges are tested against the grown bounds.
        final Vector sfs = sh.getMergedRanges();
        if (sfs != null && sfs.size() > 0) {
            final int sl = sfs.size();
            for (int i = 0; i < sl; i++) {
                final CellRange si = (CellRange) sfs.get(i);
                final int srow = si.getStartRow();
                final int erow = si.getEndRow();
                final int scol = si.getStartColumn();
                final int ecol = si.getEndColumn();
                if (arow >= srow && arow <= erow && rowCount >= srow && rowCount <= erow
                        && acol >= scol && acol <= ecol && colCount >= scol && colCount <= ecol) {
                    arow = srow;
                    rowCount = erow;
                    acol = scol;
                    colCount = ecol;
                }
            }
        }
        final CellAddress ba = new CellAddress();
        ba.setSheetId(sh.getSheetId());
        // An empty directory means the sheet's own book, so its file path is used; otherwise the
        // directory and file name are joined.
        ba.setFilePath("".equals(ncr.directory) ? sh.getBook().getFilePath() : ncr.directory.concat(ncr.fileName));
        ba.setStartRow(arow);
        ba.setStartColumn(acol);
        ba.setEndRow(rowCount);
        ba.setEndColumn(colCount);
        final LinkCell cvl = new LinkCell(app, ba);
        // If the formula's own cell already holds a LinkCell, its display and font settings are
        // copied onto the new one so they carry over.
        final Object obj = ctx.getSheet().getCellValue(ctx.getRow(), ctx.getColumn());
        if (obj instanceof ValueHolder) {
            final ValueHolder vh = (ValueHolder) obj;
            if (vh.getValue() instanceof LinkCell) {
                copyProperties((LinkCell) vh.getValue(), cvl);
            }
        }
        // The link is pushed as an ObjectValue of type 117.
        ctx.push(new ObjectValue((short) 117, cvl));
    }

    // ---------------------------------------------------------------
    // 辅助方法
    // ---------------------------------------------------------------

    /**
     * 统计各区域内可见单元格，重叠部分只计一次。
     * 结果依次为：平均值、非空个数、数值个数、最大值、最小值、总和；
     * 仅当非空单元格多于一个时才填写，否则保持 NaN。
     */
    public static double[]
            computeStatistics(final double[] v, final SheetModel sheet, final Vector areas) {
        // All six slots are reset to NaN first, so every slot not written below is NaN; the
        // caller's array is filled and returned.
        v[0] = Double.NaN;
        v[1] = Double.NaN;
        v[2] = Double.NaN;
        v[3] = Double.NaN;
        v[4] = Double.NaN;
        v[5] = Double.NaN;
        // A sheet with no rows or a null area list leaves all slots NaN.
        final int mr = sheet.getRowCount();
        if (mr >= 1 && areas != null) {
            final int mc = sheet.getColumnCount();
            final int al = areas.size();
            long count_d = 0L;
            long count_a = 0L;
            double sum = 0.0;
            // max starts at the most negative finite double and min at the largest, so the first
            // number replaces both.
            double max = -1.7976931348623157E308;
            double min = Double.MAX_VALUE;
            boolean norm = true;
            for (int i = 0; i < al; i++) {
                final CellRange area = (CellRange) areas.get(i);
                final int srow = area.getStartRow();
                final int scol = area.getStartColumn();
                // Areas that start past the sheet's row or column count are skipped; the ends of
                // the others are clamped to those counts.
                if (srow < mr && scol < mc) {
                    int erow = area.getEndRow();
                    int ecol = area.getEndColumn();
                    if (erow > mr) {
                        erow = mr;
                    }
                    if (ecol > mc) {
                        ecol = mc;
                    }
                    final CellIterator tit = sheet.cellIterator(srow, scol, erow, ecol, true);
                    while (tit.hasNext()) {
                        final int row = tit.getRow();
                        final int col = tit.getColumn();
                        // Hidden rows and hidden columns are left out of every count and sum.
                        if (!sheet.isRowHidden(row)) {
                            if (!sheet.isColumnHidden(col)) {
                                // A cell already inside an earlier area is counted only there,
                                // e.g. with areas A1:B2 and B2:C3, B2 is counted once.
                                if (!isCovered(areas, i, row, col)) {
                                    Object sv = tit.next();
                                    sv = ((CellData) sv).getValue();
                                    // Values wrapped in a ValueHolder are unwrapped; null values
                                    // are not counted at all.
                                    sv = unwrapValue(sv);
                                    if (sv != null) {
                                        ++count_d;
                                        // Every number adds to the numeric count, and to sum, max
                                        // and min while norm holds.
                                        if (sv instanceof Number) {
                                            ++count_a;
                                            if (norm) {
                                                final double dv = ((Number) sv).doubleValue();
                                                sum += dv;
                                                if (max < dv) {
                                                    max = dv;
                                                }
                                                if (min > dv) {
                                                    min = dv;
                                                }
                                            }
                                        } else {
                                            // The first value of this non-number type turns norm
                                            // off and sets sum, max and min to NaN; counting
                                            // continues, but no later number is added.
                                            if (sv instanceof emo.doors.cell.CellValue && norm) {
                                                norm = false;
                                                sum = (max = (min = Double.NaN));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Nothing is written unless more than one cell is non-empty; e.g. cells 2, 4 and 9
            // give count 3, numeric count 3, sum 15, average 5, max 9, min 2.
            if (count_d > 1L) {
                v[1] = count_d;
                if (count_a == 0L) {
                    // With no numbers only the non-empty count is filled.
                    return v;
                }
                // An infinite sum leaves sum and average NaN, while the numeric count, max and min
                // are still written.
                if (!Double.isInfinite(sum)) {
                    v[5] = sum;
                    v[0] = sum / count_a;
                }
                v[2] = count_a;
                v[3] = max;
                v[4] = min;
            }
        }
        return v;
    }

    /**
     * 拷贝链接单元格属性。
     */
    static void copyProperties(final LinkCell src, final LinkCell dest) {
        // Copies the display text, screen tip and nine font and alignment settings; the address of
        // dest is not touched.
        dest.setDisplayText(src.getDisplayText());
        dest.setScreenTip(src.getScreenTip());
        dest.setFontName(src.getFontName());
        dest.setFontSize(src.getFontSize());
        dest.setFontColor(src.getFontColor());
        dest.setBold(src.getBold());
        dest.setItalic(src.getItalic());
        dest.setUnderline(src.getUnderline());
        dest.setStrikeout(src.getStrikeout());
        dest.setHorizontalAlignment(src.getHorizontalAlignment());
        dest.setVerticalAlignment(src.getVerticalAlignment());
    }

    /** 单元格是否已被列表中排在前面的某个区域包含。 */
    private static boolean isCovered(final Vector areas, final int index, final int row, final int col) {
        // Only areas before index are checked, so the first area containing a cell owns it; for
        // index 0 the result is always false.
        for (int i = index - 1; i >= 0; i--) {
            final CellRange range = (CellRange) areas.get(i);
            if (range.contains(row, col)) {
                return true;
            }
        }
        return false;
    }

    /** 解包 ValueHolder 中的值。 */
    private static Object unwrapValue(final Object value) {
        // Any value that is not a ValueHolder is returned as given, including null.
        return value instanceof ValueHolder ? ((ValueHolder) value).getValue() : value;
    }

    /** 取一个区间内各列的隐藏标记。 */
    private static boolean[] hiddenFlags(final int start, final int end, final SheetModel sheet) {
        // flags[j] holds the state of column start + j, e.g. start 3 and end 5 give three flags
        // for columns 3, 4 and 5; end below start - 1 gives a negative array size.
        final boolean[] flags = new boolean[end - start + 1];
        int i = start;
        int j = 0;
        while (i <= end) {
            flags[j] = sheet.isColumnHidden(i);
            ++i;
            ++j;
        }
        return flags;
    }

    // ---------------------------------------------------------------
    // 静态辅助方法
    // ---------------------------------------------------------------

    /** The token that a formula's token list (in postfix order) resolves to: its last, the root of the expression. */
    public static Object resolve(final emo.doors.value.CellValue[] tokens) {
        // An empty or null token list has no root, so null is returned.
        return tokens == null || tokens.length == 0 ? null : tokens[tokens.length - 1];
    }

    /** 解包 ValueHolder，并将节点引用转换为对应的值。 */
    public static Object normalizeValue(final Object rv) {
        // Unwrapping comes first, so a ValueHolder holding a NodeRef goes through both steps; any
        // other value is returned as is.
        Object txt = rv;
        if (txt instanceof ValueHolder) {
            txt = ((ValueHolder) txt).getValue();
        }
        if (txt instanceof NodeRef) {
            txt = ValueUtil.toValue((NodeRef) txt);
        }
        return txt;
    }

    /**
     * 按索引调用函数：参数先编码为字节数组，返回的字节结果再解码为数值；
     * 整数值的 Double 结果转换为整数形式。
     */
    public static Object callByIndex(final AppContext app, final Object[] values,
            final int rn) {
        // Each argument is encoded against the active document before the call; rn 0 and 5 go to
        // the sheet functions, 1 to 4 and 6 to 10 to the cell functions, and any other rn returns
        // null.
        Object nv = null;
        final int vl = values.length;
        final byte[][] ba = new byte[vl][];
        final DocumentModel dm = app.getDocumentManager().getActiveDocument();
        final CallContext ctx = EditorContextAccess.getController(app);
        final SheetFunctions sf = ctx.sheetFunctions;
        final CellFunctions tf = ctx.getCellFunctions();
        for (int i = 0; i < vl; i++) {
            ba[i] = FormulaRefUtil.encodeValue(dm, values[i]);
        }
        switch (rn) {
        case 0:
            nv = sf.encodedCallZero(app, ba);
            break;
        case 1:
            nv = tf.encodedCallOne(dm, ba);
            break;
        case 2:
            nv = tf.encodedCallTwo(app, ba);
            break;
        case 3:
            nv = tf.encodedCallThree(app, ba);
            break;
        case 4:
            nv = tf.encodedCallFour(app, ba);
            break;
        case 5:
            nv = sf.encodedCallFive(app, ba);
            break;
        case 6:
            nv = tf.encodedCallSix(app, ba);
            break;
        case 7:
            nv = tf.encodedCallSeven(app, ba);
            break;
        case 8:
            nv = tf.encodedCallEight(app, ba);
            break;
        case 9:
            nv = tf.encodedCallNine(app, ba);
            break;
        case 10:
            nv = tf.encodedCallTen(app, ba);
            break;
        default:
            break;
        }
        // A byte result starts with a type tag read at offset 0; tag 0 is read as a long and tag 1
        // as a double, both from offset 2, and any other tag returns the byte array unchanged.
        if (nv instanceof byte[]) {
            final byte[] r = (byte[]) nv;
            final int rt = FormulaRefUtil.byteWriter.readInt(0, r);
            switch (rt) {
            case 0:
                nv = IntKeys.ofLong(FormulaRefUtil.byteWriter.readLong(0x2, r));
                break;
            case 1:
                nv = IntKeys.ofDouble(FormulaRefUtil.byteWriter.readDouble(0x2, r));
                break;
            default:
                break;
            }
        }
        // A whole-valued Double becomes a long key, e.g. 4.0 becomes IntKeys.ofLong(4) while 4.5
        // stays a Double; NaN fails the comparison and stays.
        if (nv instanceof Double) {
            final Double D = (Double)nv;
            if (D.longValue() == D.doubleValue()) {
                nv = IntKeys.ofLong(D.longValue());
            }
        }
        return nv;
    }

    /**
     * 按位数舍入的统一计算：mode 为 1 向上、0 四舍五入、-1 向下。
     * 位数超出 ±308 时分两步缩放，避免 10 的幂溢出。
     */
    private static double roundDecimal(final double value, final double digits, final int mode) {
        double ed = 0.0;
        // Zero rounds to zero in every mode, which also keeps the sign logic below away from it.
        if (value == 0.0) {
            return 0.0;
        }
        // The sign is saved so the rounding works on the magnitude and is restored at the end.
        final boolean pv = value > 0.0;
        double rv = value;
        // Digits are truncated toward zero, e.g. 2.7 gives 2 and -2.7 gives -2.
        ed = digits > 0.0 ? Math.floor(digits) : Math.ceil(digits);
        double lv = 0.0;

        // From 308 digits on, 10 to that power would overflow or underflow, so a factor of 1E308
        // or 1E-308 is applied first and lv records which one to undo; e.g. 310 digits give rv ×
        // 1E308 and pow 100.
        if (ed >= 308.0) {
            ed -= 308.0;
            rv *= 1.0E308;
            lv = 1;
        } else if (ed <= -308.0) {
            ed += 308.0;
            rv *= 1.0E-308;
            lv = -1;
        }
        final double pow = Math.pow(10.0, ed);
        rv *= pow;
        // If the scaled value overflows, the input is returned without rounding.
        if (Double.isInfinite(rv)) {
            return value;
        }
        // A value that scales to zero rounds to 0 for nearest and down; rounding up instead gives
        // one unit at the last digit, or an infinity when pow itself underflowed to zero.
        if (rv == 0.0) {
            if (mode != 1) {
                return 0.0;
            }
            if (pow == 0.0) {
                return pv ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
            }
            rv = pv ? 1.0 : -1.0;
        }
        // Adding 0.5 before the floor rounds the magnitude half away from zero, e.g. 2.345 to 2
        // digits gives 234.5 + 0.5, floored to 235, so 2.35.
        rv = Math.abs(rv);
        if (mode == 0) {
            rv += 0.5;
        }
        // A value DoubleCompare treats as equal to its nearest integer is snapped to it, so binary
        // error such as 234.99999999 is not floored down to 234.
        final double rnd = Math.rint(rv);
        if (app.util.math.DoubleCompare.compare(rv, rnd) == 0.0) {
            rv = rnd;
        }
        // Because the magnitude is used, ceil rounds away from zero and floor toward zero for both
        // signs.
        switch (mode) {
        case 1:
            rv = Math.ceil(rv);
            break;
        case 0:
            rv = Math.floor(rv);
            break;
        case -1:
            rv = Math.floor(rv);
            break;
        }
        // Undoes the scaling, including the extra 1E308 or 1E-308 factor; e.g. rounding 1.234 down
        // to 1 digit gives 12.34, floored to 12, divided by 10 to 1.2.
        switch ((int) lv) {
        case 1:
            rv *= 1.0E-308 / pow;
            break;
        case -1:
            rv *= 1.0E308 / pow;
            break;
        case 0:
        default:
            rv /= pow;
            break;
        }
        return pv ? rv : -rv;
    }

    /** 向上舍入，委托 roundDecimal。 */
    public static double roundUp(final double v, final double s) {
        return roundDecimal(v, s, 1);
    }

    /** 四舍五入，委托 roundDecimal；位数非常接近整数时取该整数。 */
    public static double roundNearest(final double v, final double s) {
        final double rint = Math.rint(s);
        double ns = s;
        // Digits within the tolerance of an integer are snapped, e.g. 1.9999999 becomes 2;
        // otherwise roundDecimal would truncate it to 1.
        if (Math.abs(rint - s) <= 2.385349949785E-7) {
            ns = rint;
        }
        return roundDecimal(v, ns, 0);
    }

    /** 向下舍入，委托 roundDecimal。 */
    public static double roundDown(final double v, final double s) {
        return roundDecimal(v, s, -1);
    }

    /**
     * 内部函数（代码 802）：将参数文本作为公式，在另一个调用上下文中
     * 按当前单元格位置计算，并压入计算结果。
     */
    private static void openDocument(final AppContext app, final CallContext ctx, final ArrayList vec) {
        // The pooled context evaluates the formula text; if it is already busy the call fails with
        // error 7 instead of reusing it.
        final CallContext cc = ctx.contextPool.acquire();
        if (cc.isBusy()) {
            ctx.setError((short) 7);
            return;
        }
        final CellValue cv = (CellValue) vec.get(0);
        // A null text from the environment, a formula text that fails to parse, and a busy context
        // all give error 7.
        final String as = ctx.environment.toText(cv);
        if (as == null) {
            ctx.setError((short) 7);
            return;
        }
        final SheetModel sheet = ctx.getSheet();
        final int row = ctx.getRow();
        final int col = ctx.getColumn();
        // The text is parsed as a formula placed at the calling cell, so relative references
        // resolve from that cell.
        final Formula vp = FormulaEvaluator.evaluateRefs(as, sheet, row, col);
        if (vp == null) {
            ctx.setError((short) 7);
            return;
        }
        final CellInfo ee = ctx.getCellInfo();
        // The formula gets flag 2 when the context has cell information and 0 otherwise, and that
        // information is passed to the evaluation.
        vp.setFlags(ee != null ? 2 : 0);
        cc.evaluate(sheet, row, col, null, vp, ee, false);
        // The other context's result is pushed onto the calling context as this function's value.
        ctx.push(cc.getResult());
    }
}
