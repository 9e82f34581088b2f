/*
 * Reads chart series data out of spreadsheet cells: series titles, category values, series values
 * and bubble sizes, as text, numbers, string arrays or string grids, plus the cell style behind a
 * data point. Most public readers resolve the series' CellInfo through RangeLookup, then test a
 * bit of the flag word in attribute 16240: a clear bit answers from data cached on the CellInfo,
 * otherwise the RangeRef stored in the chart's reference array is resolved through the document
 * manager to a workbook sheet and read cell by cell. Hidden rows and columns are skipped only when
 * bit 0 of the chart's -197 attribute is set. Broken links fall back to the cache or to a default
 * 1..n series, and reads that reach another book can write their result back into the cache
 * through WizardUtil. Other methods mark chart markers for refresh, drop chart objects no shape
 * points to, flag unused markers, and keep a static per-context list of cells changed during a
 * calculation until commit.
 */
package app.layout;

import app.chart.helper.StringHelper;
import app.host.range.table.ChartRanges;
import app.style.CellStyle;
import app.model.ref.CellInfo;
import app.graph.model.ChartMarker;
import app.model.ref.RangeRef;
import app.res.base.strings.ErrorTable;
import app.sheet.core.EmbeddedItem;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.input.SheetView;
import app.model.sheet.Workbook;
import app.calc.cell.FormulaCell;
import app.text.model.TextRun;
import app.text.context.ValueContext;
import app.ss.util.GraphicUtil;
import app.ss.util.ObjectFactory;
import app.ss.util.ValueUtil;
import app.util.cell.CellWrapper;
import app.util.format.NumberFormatter;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartRefresher;
import emo.chart.dialog.wizard.WizardUtil;
import emo.commonkit.font.FormatContext;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.FrameContext;
import emo.doors.value.CellValue;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.DocumentEvent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * 图表单元格值读取工具类
 * 提供从单元格或区域提取文本、数值、字符串的统一接口，以及图表刷新与清理。
 */
public class CellValues {

    // ==================================================================
    // §1 文本读取 (Text Reading)
    // ==================================================================

    /** Cells a calculation changed, by context, waiting for commit to refresh the charts. */
    private static final java.util.HashMap<AppContext, java.util.ArrayList<Object[]>> changedCells = new java.util.HashMap<>();

    /** Whether a calculation in context should record its changed cells for the charts. */
    public static boolean isTracking(AppContext context) {
        // Gives true for every non-null context with nothing else consulted; a null context gives
        // false.
        return context != null;
    }

    /**
     * Appends one [sheet, row, column] entry to the changed-cell list of the sheet's context,
     * creating the list on first use. Recording the same cell twice gives two entries, since
     * nothing de-duplicates them, and the entries stay until commit is called for that context.
     */
    public static void recordCell(SheetModel sheet, int row, int column) {
        // A sheet without a workbook is filed under the null key, which HashMap accepts, so only a
        // commit with a null context drains that list.
        AppContext context = sheet.getWorkbook() == null ? null : sheet.getWorkbook().getAppContext();
        changedCells.computeIfAbsent(context, k -> new java.util.ArrayList<>()).add(new Object[]{sheet, row, column});
    }

    /** Ends a calculation: with commit the charts are refreshed; the recorded cells are dropped. */
    public static void commit(AppContext context, boolean commit) {
        // The list is removed before the commit test, so a rollback (commit false) discards the
        // recorded cells as well, and a second commit for the same context finds nothing and does
        // not refresh.
        java.util.ArrayList<Object[]> cells = changedCells.remove(context);
        if (commit && cells != null && !cells.isEmpty()) {
            // One refresh covers the whole context however many cells were recorded; an absent or
            // empty list skips it.
            ChartRefresher.refresh(context);
        }
    }

    /**
     * 获取图表系列的显示文本。
     * 内部委托：getFormattedText(data, chartIndex, seriesIndex, 0)。
     */
    public static String getText(CellData data, int chartIndex, int seriesIndex) {
        // Format type 0 takes the default branches of getFormattedText: cached or linked text,
        // otherwise the plain numbered label.
        return getFormattedText(data, chartIndex, seriesIndex, 0);
    }

    /**
     * 获取图表系列指定格式的文本。
     */
    public static String getFormattedText(CellData data, int chartIndex, int seriesIndex, int formatType) {
        // A series with no CellInfo yields an empty string rather than null; only format type 9
        // with an empty linked text returns null further down.
        CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndex);
        if (ci == null) return "";

        // Bit 0 of this flag word picks the title source: clear means the title cached on the
        // CellInfo, set means the linked cell range. A value of Integer.MAX_VALUE fails the first
        // test, so it is handled like a set bit and goes to the linked path.
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);

        // 未链接标题: 直接用缓存标题
        if (cacheFlags != Integer.MAX_VALUE && (cacheFlags & 1) == 0) {
            // Attribute 32758 holds the cached title string; a non-empty one wins over every
            // default label.
            String sCache = (String) CodecUtil.getObject(ci.getAttributes(), 32758, data);
            if (sCache != null && sCache.length() != 0) {
                return sCache;
            }

            // 无缓存标题 → 默认 "系列N"
            if (formatType == 9) return "";
            // Default labels use a 1-based index: for seriesIndex 2, format 4 gives "S3", format 1
            // gives "3", and any other type except 9 gives the trimmed label literal directly
            // followed by "3" with no space; format 9 has already been answered with an empty
            // string.
            if (formatType == 4) return new StringBuilder("S").append(seriesIndex + 1).toString();
            return formatType != 1 ? "系列 ".trim().concat(String.valueOf(seriesIndex + 1)) : String.valueOf(seriesIndex + 1);
        }

        // The chart's reference array is found by attribute 16210 on object type 196608, and
        // attribute 16236 of the CellInfo is the slot holding the title RangeRef; if either is
        // missing no linked title can be read and the method ends with an empty string.
        int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
        int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16236);
        if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
            Object[] titleArr = data.getObjects(objIdx);
            // The slot is range-checked before the cast, so a stale slot index falls through to
            // the final empty string instead of throwing.
            if (titleArr != null && cellIdx >= 0 && cellIdx < titleArr.length
                    && titleArr[cellIdx] != null) {
                RangeRef rr = (RangeRef) titleArr[cellIdx];

                // 引用错误时回退到缓存标题
                if (isUnlinked(data, rr) || isMissingReference(data, rr)) {
                    // This fallback returns the cached title exactly as fetched, which may be
                    // null, unlike the unopened-book branch below that replaces a missing cache
                    // with a default label.
                    return (String) CodecUtil.getObject(ci.getAttributes(), 32758, data);
                }

                // The referenced workbook is looked up by name among open documents; only when it
                // is not found and flag bit 0x10000 is set on the reference are the cached title
                // and the default labels used.
                DocumentModel relBook = data.getDocument().getApplication().getDocumentManager().findDocument(rr.getBookName());
                if (relBook == null && (rr.getFlags() & 0x10000) == 65536) {
                    String sCache = (String) CodecUtil.getObject(ci.getAttributes(), 32758, data);
                    if (sCache != null && sCache.length() != 0) {
                        return sCache;
                    }
                    if (formatType == 9) return "";
                    return formatType != 1 ? "系列 ".trim().concat(String.valueOf(seriesIndex + 1)) : String.valueOf(seriesIndex + 1);
                }

                String txt;
                // Format 4 reads raw cell values, so a Double 3 shows as "3.0"; other formats read
                // each cell's formatted display text. Both join cells with single spaces.
                if (formatType == 4) {
                    txt = getRangeValueText(data, (RangeRef) titleArr[cellIdx]);
                } else {
                    txt = getRangeText(data, (RangeRef) titleArr[cellIdx]);
                }

                // Empty linked text: format 9 gives null, format 1 the bare 1-based index, format
                // 2 entry 9 of ErrorTable.TEXTS, and any other format continues with an empty
                // string, which may still be cached below.
                if (txt == null || txt.length() == 0) {
                    if (formatType == 9) return null;
                    if (formatType == 1) return String.valueOf(seriesIndex + 1);
                    if (formatType == 2) return ErrorTable.TEXTS[9];
                    txt = "";
                }

                // 引用其它文档时更新缓存
                if (data.getDocument().isCacheEnabled()
                        && !rr.getBookName().equals(data.getDocument().getName())) {
                    // Only a reference into a book whose name differs from this document's name
                    // refreshes the cached title, and only while the document's cache is enabled.
                    WizardUtil.cacheTitle(data, ci, txt);
                }
                return txt;
            }
        }

        // Reached when the chart has no reference array, the slot attribute is absent, the slot
        // index is out of range or the slot is empty.
        return "";
    }

    // ==================================================================
    // §2 数值读取 (Numeric Reading)
    // ==================================================================

    /**
     * 获取图表系列的分类数值数组。
     *
     * @param count 最大读取数量 (-1=全部)
     * @return 数值数组, null=无法读取
     */
    public static double[] getNumbers(CellData data, int chartIndex, int seriesIndex, int count) {
        // Reads category values as numbers. A missing CellInfo gives null, which callers must
        // handle; only the final fallback builds a default 1..count series.
        CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndex);
        if (ci == null) return null;

        // Compact mode caps results at 4000 entries instead of 32000 in the helpers below.
        boolean compactMode = RangeLookup.isCompactChart(data, chartIndex);
        // Bit 0 of the chart's -197 attribute decides whether hidden rows and columns are skipped
        // while reading cells.
        boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);

        // Bit 1 of the flag word governs categories: clear means the cached strings in attribute
        // 32759 parsed as numbers, set or Integer.MAX_VALUE means the linked range is read.
        if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 1 & 1) == 0) {
            return getDoubleValuesInternal(0, data, ci, count, false, compactMode);
        }

        int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
        // Attribute 16237 is the category reference slot, the same slot getStrings,
        // getCategoryNumbers and hasTextValues read.
        int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16237);

        if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
            Object[] titleArr = data.getObjects(objIdx);
            if (titleArr != null && cellIdx >= 0 && cellIdx < titleArr.length
                    && titleArr[cellIdx] != null) {
                RangeRef rr = (RangeRef) titleArr[cellIdx];

                if (isUnlinked(data, rr) || isMissingReference(data, rr)) {
                    return getDoubleValuesInternal(0, data, ci, count, false, compactMode);
                }

                String bookName = rr.getBookName();
                DocumentModel relBook = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
                // A book that is not open and whose reference has flag bit 0x10000 also falls back
                // to the cache rather than returning null.
                if (relBook == null && (rr.getFlags() & 0x10000) == 65536) {
                    return getDoubleValuesInternal(0, data, ci, count, false, compactMode);
                }

                // Attribute type 0 makes the range reader give up on any sub-range spanning
                // several rows and several columns, or on the first visible text cell, and return
                // a default 1..count series instead of cell numbers.
                double[] vals = getDoubleValuesRange(
                        data, 0, (RangeRef) titleArr[cellIdx],
                        count, isCategorical, false, compactMode);
                // Null comes back from the range reader only when the reference lacks its row or
                // column arrays.
                if (vals == null) return null;
                // The category cache stores strings, so each number goes through String.valueOf: 5
                // becomes "5.0" and an empty cell's NaN becomes "NaN".
                String[] displayText = new String[vals.length];
                for (int i = 0; i < vals.length; i++) {
                    displayText[i] = String.valueOf(vals[i]);
                }
                if (data.getDocument().isCacheEnabled()
                        && !data.getDocument().getName().equals(bookName)) {
                    WizardUtil.cacheCategories(data, ci, displayText);
                }
                return vals;
            }
        }

        // No usable reference slot: a 1-based default series, e.g. count 3 gives {1.0, 2.0, 3.0};
        // count 0 or less gives null.
        return createSeries(count, false);
    }

    /**
     * 获取序列值数组。
     *
     * @param count 最大读取数量
     * @return 值数组, null=无法读取
     */
    public static double[] getSeriesNumbers(CellData data, int chartIndex, int seriesIndex, int count) {
        // Reads series values. The cache bit is bit 2 and the reference slot is attribute 16238;
        // unlike getNumbers, the final fallback is null instead of a default series.
        CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndex);
        if (ci == null) return null;

        boolean compactMode = RangeLookup.isCompactChart(data, chartIndex);
        boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);

        // Cached values come from attribute 32760. With no cached array, count -1 yields null and
        // any other count yields that many entries of 1.0, or NaN in compact mode.
        if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 2 & 1) == 0) {
            return getDoubleValuesInternal(1, data, ci, count, true, compactMode);
        }

        // Here the reference array is found through findObjectIndex with type 589824, whereas the
        // other readers in this class use findAttributeIndex with 196608 and 16210.
        int objIdx = GraphicUtil.findObjectIndex(data, chartIndex, 589824);
        int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16238);
        if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
            Object[] titleArr = data.getObjects(objIdx);
            if (titleArr != null && cellIdx >= 0 && cellIdx < titleArr.length
                    && titleArr[cellIdx] != null) {
                RangeRef rr = (RangeRef) titleArr[cellIdx];
                String bookName = rr.getBookName();

                DocumentModel relBook = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
                // The checks run in a different order than in getNumbers: an unopened book with
                // flag bit 0x10000 first, then a broken link, then a missing sheet.
                if (relBook == null && (rr.getFlags() & 0x10000) == 65536) {
                    return getDoubleValuesInternal(1, data, ci, count, true, compactMode);
                }

                if (isUnlinked(data, rr)) {
                    return getDoubleValuesInternal(1, data, ci, count, true, compactMode);
                }

                // A reference to a sheet index the book no longer has yields the single value 1.0
                // instead of the cache.
                if (isMissingReference(data, rr)) {
                    return new double[] {1.0};
                }

                // zeroBased true only matters to the default series, which attribute type 1 never
                // produces. A sub-range spanning several rows is read down its first column only.
                double[] vals = getDoubleValuesRange(data, 1, rr, count, isCategorical, true, compactMode);

                if (data.getDocument().isCacheEnabled()
                        && !data.getDocument().getName().equals(bookName)) {
                    // The result, possibly null, is written to the cached values attribute 32760
                    // when the reference points into another book and caching is enabled.
                    WizardUtil.cacheValues(data, ci, 32760, vals);
                }

                return vals;
            }
        }

        return null;
    }

    /**
     * 获取气泡尺寸数组，无数据时为零数组。
     */
    public static double[] getNumbersOrZeros(
            CellData data, int chartIndex, int seriesIndex, int count) {
        // Reads bubble sizes: cache bit 3, reference slot 16239, cached values in attribute 32761.
        // Without a CellInfo or a reference the answer is count zeros, e.g. count 4 gives {0, 0,
        // 0, 0}, and count 0 or less gives null.
        CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndex);

        // null → 填 0.0 数组
        if (ci == null) {
            if (count > 0) {
                double[] zeros = new double[count];
                for (int i = 0; i < count; ) {
                    zeros[i++] = 0.0;
                }
                return zeros;
            }
            return null;
        }

        boolean compactMode = RangeLookup.isCompactChart(data, chartIndex);
        boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);

        // A clear bit 3 takes the cached sizes; a missing cache with count -1 yields null,
        // otherwise count entries of 1.0, or NaN in compact mode, not zeros.
        if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 3 & 1) == 0) {
            return getDoubleValuesInternal(2, data, ci, count, true, compactMode);
        }

        int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
        int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16239);
        if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
            Object[] titleArr = data.getObjects(objIdx);
            if (titleArr != null && cellIdx >= 0 && cellIdx < titleArr.length
                    && titleArr[cellIdx] != null) {
                RangeRef rr = (RangeRef) titleArr[cellIdx];

                // A broken link or missing sheet falls back to the cache here, unlike
                // getSeriesNumbers, which answers a missing sheet with {1.0}.
                if (isUnlinked(data, rr) || isMissingReference(data, rr)) {
                    return getDoubleValuesInternal(2, data, ci, count, true, compactMode);
                }

                String bookName = rr.getBookName();
                DocumentModel relBook = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
                if (relBook == null && (rr.getFlags() & 0x10000) == 65536) {
                    return getDoubleValuesInternal(2, data, ci, count, true, compactMode);
                }

                // For an unusable sheet or any of the 0x60000 flag bits, attribute type 2 gives
                // max(count, 1) entries: 0.0 first, NaN for the rest.
                double[] vals = getDoubleValuesRange(data, 2, (RangeRef) titleArr[cellIdx],
                        count, isCategorical, true, compactMode);

                if (data.getDocument().isCacheEnabled()
                        && !data.getDocument().getName().equals(bookName)) {
                    WizardUtil.cacheValues(data, ci, 32761, vals);
                }

                return vals;
            }
        }

        // 返回 0.0 数组
        if (count > 0) {
            // No usable reference slot: zeros of the requested length, as for a missing CellInfo
            // above.
            double[] zeros = new double[count];
            for (int i = 0; i < count; ) {
                zeros[i++] = 0.0;
            }
            return zeros;
        }
        return null;
    }

    // ==================================================================
    // §3 字符串读取 (String Reading)
    // ==================================================================

    /**
     * 按序列获取字符串数组（用于分类轴）。
     *
     * @param count      最大读取数量 (-1=全部)
     * @param refOutList 输出参数: 每个元素是一个 int[] 单元格填充标志
     * @return 字符串数组, null=无法读取
     */
    public static String[] getStrings(CellData data, int chartIndex, int seriesIndex, int count, ArrayList refOutList) {
        // Category strings for one series: cached strings when bit 1 is clear, otherwise the
        // linked cells read as raw unformatted text.
        CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndex);
        if (ci == null) return null;

        boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);

        // A clear bit 1 returns the cached string array from attribute 32759 without applying
        // count, so its length is whatever was cached; a broken link does the same below.
        if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 1 & 1) == 0) {
            return (String[]) CodecUtil.getObject(ci.getAttributes(), 32759, data);
        }

        int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
        int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16237);

        if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
            Object[] titleArr = data.getObjects(objIdx);
            if (titleArr != null && cellIdx >= 0 && cellIdx < titleArr.length
                    && titleArr[cellIdx] != null) {
                RangeRef rr = (RangeRef) titleArr[cellIdx];

                if (isUnlinked(data, rr) || isMissingReference(data, rr)) {
                    return (String[]) CodecUtil.getObject(ci.getAttributes(), 32759, data);
                }

                // useValueFormat false reads raw text, so a Double 3 becomes "3.0" and a Long 3
                // becomes "3"; refOutList, when non-null, receives one int[] of fill flags per
                // call.
                return getStringsRange(data, (RangeRef) titleArr[cellIdx],
                        count, isCategorical, false, refOutList);
            }
        }

        // 默认序列转字符串
        double[] vals = createSeries(count, false);
        // Default labels come from the 1-based series through String.valueOf, so count 2 gives
        // {"1.0", "2.0"}; count 0 or less gives null.
        if (vals == null) return null;
        int length = vals.length;
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            result[i] = String.valueOf(vals[i]);
        }
        return result;
    }

    /**
     * 获取分类字符串网格。
     */
    public static String[][] getRowStringGrid(
            CellData data, int chartIndex, int seriesIndex) {
        // isRowMode false: cells are read as raw value text, the grid is written back to the
        // category cache, and with no reference the result is one row of labels "1".."n". The
        // seriesIndex argument is passed on as the grid width (seriesCount); the series read is
        // the first visible one found by the group scan.
        return getStringGridInternal(false, data, chartIndex, seriesIndex);
    }

    /**
     * 获取分类字符串数组。
     *
     * @param count      最大长度
     * @param refOutList 输出参数: 填充标志
     */
    public static String[] getRowStrings(CellData data, int chartIndex, int seriesIndex, int count, ArrayList refOutList) {
        // isRowMode false: categories, taken from cached strings (attribute 32759) or from the
        // linked cells as display text through getStringsArray.
        return getStringsInternal(false, data, chartIndex, seriesIndex, count, refOutList);
    }

    /**
     * 获取值字符串数组。
     *
     * @param count      最大长度
     * @param refOutList 输出参数: 填充标志
     */
    public static String[] getColumnStrings(
            CellData data, int chartIndex, int seriesIndex, int count, ArrayList refOutList) {
        // isRowMode true: series values, taken from cached doubles (attribute 32760) or from the
        // linked cells, each formatted as a number with its cell's own style.
        return getStringsInternal(true, data, chartIndex, seriesIndex, count, refOutList);
    }

    /**
     * 获取格式化后的分类字符串网格。
     */
    public static String[][] getColumnStringGrid(
            CellData data, int chartIndex, int seriesIndex) {
        // isRowMode true: formatted text with trailing spaces trimmed, no cache write-back, the
        // width argument passed as -1 on the linked path, and null instead of numbered labels when
        // no reference exists.
        return getStringGridInternal(true, data, chartIndex, seriesIndex);
    }

    /**
     * 通用字符串网格内部方法。
     *
     * @param isRowMode true=格式化文本并去尾部空格, false=原始文本
     * @param seriesCount 参考序列数量
     */
    private static String[][] getStringGridInternal(boolean isRowMode, CellData data, int chartIndex, int seriesCount) {
        // Used only to stop early when the chart has no category series; the series actually read
        // is chosen by the group scan below.
        int[] categoryIndices = RangeLookup.getCategorySeries(data, chartIndex);
        if (categoryIndices == null || categoryIndices.length == 0) return null;

        // 查找可见序列
        CellInfo ci = null;
        // Takes the first group whose first series has series attribute -180 equal to 1; groups
        // with no series are skipped, and if none qualifies the method returns null.
        int numGroups = GraphicUtil.getGroupCount(data, chartIndex);
        for (int i = 0; i < numGroups; i++) {
            int[] sn = RangeLookup.getGroupSeries(data, chartIndex, i, false);
            if (sn != null && sn.length != 0
                    && GraphicUtil.getSeriesAttribute(data, chartIndex, 655360, sn[0], -180) == 1) {
                ci = RangeLookup.getSeriesInfo(data, chartIndex, sn[0]);
                break;
            }
        }
        if (ci == null) return null;

        String[][] result = null;
        boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;
        // Cache bit 1 again: clear means the grid is built from cached strings as a single row.
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);

        // 缓存 → 1×N 网格
        if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 1 & 1) == 0) {
            return getStringGridSingle(isRowMode, data, ci, seriesCount);
        }

        int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
        int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16237);
        // The result of hasFlag(…, 8) on the same -197 attribute is passed on as swapArrays and
        // also picks which dimension the single-line test below measures.
        boolean isCustomRange = GraphicUtil.hasFlag(GraphicUtil.getAttribute(data, chartIndex, 196608, -197), 8);

        if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
            Object[] titleArr = data.getObjects(objIdx);
            if (titleArr != null && cellIdx >= 0 && cellIdx < titleArr.length
                    && titleArr[cellIdx] != null) {
                RangeRef rr = (RangeRef) titleArr[cellIdx];

                if (isUnlinked(data, rr) || isMissingReference(data, rr)) {
                    return getStringGridSingle(isRowMode, data, ci, seriesCount);
                }

                // 单行/单列范围: 首格位于合并区域时取合并区域的文本
                RangeRef rrCheck = (RangeRef) titleArr[cellIdx];
                // dimSize is the extent minus one along the chosen direction, columns when
                // isCustomRange is set and rows otherwise; zero means the first sub-range is one
                // line thick, e.g. B2:B9 with isCustomRange gives 0.
                int dimSize = isCustomRange
                        ? (rrCheck.getEndColumns()[0] - rrCheck.getStartColumns()[0])
                        : (rrCheck.getEndRows()[0] - rrCheck.getStartRows()[0]);
                if (dimSize == 0) {
                    int cellRow = rrCheck.getStartRows()[0];
                    int cellCol = rrCheck.getStartColumns()[0];
                    String bookName = rr.getBookName();

                    // The merged-cell test needs a real sheet, so a missing book name, book or
                    // workbook ends with null here rather than falling back to the cache.
                    if (bookName == null || bookName.length() == 0) return null;
                    DocumentModel book = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
                    if (book == null) return null;
                    Workbook wb = book.getWorkbook();
                    if (wb == null) return null;

                    SheetModel sheet;
                    // Any of the 0x60000 flag bits, a negative sheet index or a missing sheet
                    // gives the placeholder grid {{"1"}}.
                    if ((rr.getFlags() & 0x60000) != 0 || rr.getSheetIndex() < 0
                            || (sheet = wb.getSheet(rr.getSheetIndex())) == null) {
                        return new String[][] {{"1"}};
                    }

                    // Only when that first cell lies inside a merged area does the method return
                    // just the merge's top-left text as a 1×1 grid; an unmerged single line goes
                    // on to the general range read.
                    if (isInMergeArea(sheet, cellRow, cellCol)) {
                        CellRange cr = sheet.getMergedRange(cellRow, cellCol);
                        String text;
                        // Row mode formats and trims trailing spaces; raw mode uses value text,
                        // e.g. "TRUE" for a boolean.
                        if (isRowMode) {
                            text = trimTrailingSpaces(getCellFormattedText(sheet, cr.getStartRow(), cr.getStartColumn()));
                        } else {
                            text = getCellValueText(sheet, cr.getStartRow(), cr.getStartColumn());
                        }
                        return new String[][] {{text}};
                    }
                }

                // 通用范围读取
                result = getStringGridRange(
                        data,
                        isRowMode,
                        (RangeRef) titleArr[cellIdx],
                        (isRowMode ? -1 : seriesCount),
                        isCategorical,
                        isCustomRange);

                // Raw mode passes seriesCount as the limit, which the range reader treats as a
                // minimum row width and pads with nulls; row mode passes -1 for exact widths.
                if (result != null) {
                    int gridWidth = result.length;
                    // Raw-mode grids are flattened row by row into one array for the category
                    // cache: a 2×3 grid gives 6 strings ordered [0][0..2] then [1][0..2], with
                    // null cells kept as null.
                    if (!isRowMode && result != null && gridWidth > 0 && result[0] != null && result[0].length > 0) {
                        int idx = 0;
                        String[] cacheArr = new String[gridWidth * result[0].length];
                        for (int row = 0; row < gridWidth; row++) {
                            int len = result[row].length;
                            for (int j = 0; j < len; j++) {
                                cacheArr[idx++] = result[row][j];
                            }
                        }
                        // With caching enabled, a reference in this same document caches null
                        // instead of the strings, and one in another book caches the flattened
                        // grid.
                        if (data.getDocument().isCacheEnabled()) {
                            String bookName = rr.getBookName();
                            // 同文档引用→清空缓存
                            WizardUtil.cacheCategories(
                                    data,
                                    ci,
                                    data.getDocument().getName().equals(bookName) ? null : cacheArr);
                        }
                    }

                    // 裁剪全空行
                    if (result.length > 1 && result[0] != null) {
                        // Rows whose every cell is null or empty are dropped, a null row counting
                        // as empty; this removes the rows left unfilled when hidden lines were
                        // skipped. Example: {"a","b"}, {"",null}, {"c",""} becomes {"a","b"},
                        // {"c",""}, and a grid with no non-empty row yields null. A one-row grid
                        // is returned untrimmed.
                        int height = result.length;
                        int width = result[0].length;
                        int keptRows = height;
                        // maskArr marks dropped rows with 1 so the copy loop below keeps the
                        // remaining rows in their original order.
                        byte[] maskArr = new byte[height];
                        for (int row = 0; row < height; row++) {
                            if (result[row] != null) {
                                int emptyCount = 0;
                                for (int col = 0; col < width; col++) {
                                    String cell = result[row][col];
                                    if (cell == null || cell.length() == 0) emptyCount++;
                                }
                                if (emptyCount == width) {
                                    keptRows--;
                                    maskArr[row] = 1;
                                }
                            } else {
                                maskArr[row] = 1;
                            }
                        }
                        if (keptRows < 1) return null;
                        // Every trimmed row takes the first row's width, which holds because the
                        // range reader allocates rectangular grids.
                        String[][] trimmed = new String[keptRows][width];
                        int destRow = 0;
                        for (int row = 0; row < height; row++) {
                            if (maskArr[row] == 0) {
                                for (int col = 0; col < width; col++) trimmed[destRow][col] = result[row][col];
                                destRow++;
                            }
                        }
                        return trimmed;
                    }
                    return result;
                }
            }
        }

        // 默认 1×N 序列
        if (seriesCount > 0 && !isRowMode) {
            // No usable reference in raw mode: one row of labels "1".."seriesCount"; row mode or a
            // width of 0 or less returns null.
            result = new String[1][seriesCount];
            for (int i = 0; i < seriesCount; i++) {
                result[0][i] = String.valueOf(i + 1);
            }
            return result;
        }
        return result;
    }

    /**
     * 判断单个序列是否为真值序列。
     */
    public static boolean isTrueValue(CellData data, int chartIndex, int seriesIndex) {
        // False when the series has no CellInfo; otherwise isTrueValueAt decides.
        CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndex);
        if (ci == null) return false;
        return isTrueValueAt(data, chartIndex, ci);
    }

    /**
     * 判断 CellInfo 的值引用是否为真值序列（仅分类方向有效）。
     */
    public static boolean isTrueValueAt(CellData data, int chartIndex, CellInfo ci) {
        // Only charts with bit 0 of attribute -197 set can have a true-value series; others return
        // false at once.
        if ((GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) != 1) {
            return false;
        }
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);
        // Requires bit 2 of the flag word to be set and the word not to be Integer.MAX_VALUE; a
        // series answered from its cache is never a logical range here.
        if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 2 & 1) != 0) {
            int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
            int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16238);
            if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
                Object[] titleArr = data.getObjects(objIdx);
                if (titleArr != null && cellIdx >= 0 && cellIdx < titleArr.length
                        && titleArr[cellIdx] != null) {
                    // The answer comes from ObjectFactory.isLogicalRange on the values reference
                    // in slot 16238; a missing array, slot or entry gives false.
                    return ObjectFactory.isLogicalRange(data, (RangeRef) titleArr[cellIdx]);
                }
            }
        }
        return false;
    }

    // ========== 数值单元格数量 ==========

    /**
     * 获取图表的最大数值个数。
     *
     * @param firstOnly true=只看第一个序列, false=全部序列
     */
    public static int getValueCount(CellData data, int chartIndex, boolean firstOnly) {
        // Returns the largest point count over the value series: at least 1 when any value series
        // exists, 0 when there is none.
        int[] valueIndices = RangeLookup.getValueSeries(data, chartIndex);
        if (valueIndices == null || valueIndices.length == 0) return 0;

        boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;

        // firstOnly limits the scan to the first value series.
        int endIdx = firstOnly ? 1 : valueIndices.length;
        // Starting at 1 makes a chart whose series have null caches or no references report one
        // point.
        int maxCount = 1;

        for (int i = 0; i < endIdx; i++) {
            CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, valueIndices[i]);
            if (ci == null) continue;

            int count = 0;
            int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);

            // A cached series (bit 2 clear) counts its values in attribute 32760; a null cache
            // counts 0 and leaves the running maximum unchanged.
            if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 2 & 1) == 0) {
                double[] cached = (double[]) CodecUtil.getObject(ci.getAttributes(), 32760, data);
                if (cached != null) count = cached.length;
            } else {
                int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
                int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16238);
                if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
                    Object[] refArr = data.getObjects(objIdx);
                    if (refArr != null && cellIdx >= 0 && cellIdx < refArr.length && refArr[cellIdx] != null) {
                        RangeRef rr = (RangeRef) refArr[cellIdx];
                        // An unopened book with flag bit 0x10000 counts its cached values; a
                        // broken link without a cache, or a reference to a missing sheet, returns
                        // 1 at once and ends the scan, even if other series would be longer.
                        if (data.getDocument().getApplication().getDocumentManager().findDocument(rr.getBookName()) == null
                                && (rr.getFlags() & 0x10000) == 65536) {
                            double[] cached = (double[]) CodecUtil.getObject(ci.getAttributes(), 32760, data);
                            if (cached != null) count = cached.length;
                        } else if (isUnlinked(data, rr)) {
                            double[] cached = (double[]) CodecUtil.getObject(ci.getAttributes(), 32760, data);
                            if (cached == null) return 1;
                            count = cached.length;
                        } else {
                            if (isMissingReference(data, rr)) return 1;
                            // Live references count cells with countValues, which skips hidden
                            // cells when the chart reads categorically.
                            count = countValues(data, rr, isCategorical);
                        }
                    }
                }
            }

            if (count > maxCount) maxCount = count;

            // The cap is tested after each series, so counts 100 then 40000 on a non-compact chart
            // return 32000 at the second series.
            int limit = RangeLookup.isCompactChart(data, chartIndex) ? 4000 : 32000;
            if (maxCount >= limit) return limit;
        }
        return maxCount;
    }

    // ==================================================================
    // §4 辅助方法 (Helpers)
    // ==================================================================

    /** 从 0 开始的默认序列 */
    public static double[] getZeroBasedSeries(int count) {
        // count 3 gives {0.0, 1.0, 2.0}; count 0 or less gives null, as in createSeries.
        return createSeries(count, true);
    }

    /** 默认序列: zeroBased=true 时为 0..n-1, 否则为 1..n */
    public static double[] createSeries(int count, boolean zeroBased) {
        // Non-positive counts give null rather than an empty array, so callers passing count -1 or
        // 0 get null back.
        if (count <= 0) return null;
        double[] result = new double[count];
        if (zeroBased) {
            for (int i = 0; i < count; i++) result[i] = (double) i;
            return result;
        }
        // 1-based: count 3 gives {1.0, 2.0, 3.0}.
        for (int i = 0; i < count; i++) result[i] = (double) (i + 1);
        return result;
    }

    /**
     * 获取序列的字符串数组。
     *
     * @param isRowMode true=值序列(数值格式化), false=分类序列
     */
    private static String[] getStringsInternal(
            boolean isRowMode, CellData data, int chartIndex, int seriesIndex, int count, ArrayList refOutList) {
        // A missing CellInfo, a cache path with nothing stored, or a missing reference array all
        // end in null.
        CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndex);
        if (ci == null) return null;

        boolean hasCache = false;
        boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;

        // isRowMode picks the flag bit: bit 2 for values, bit 1 for categories. Integer.MAX_VALUE
        // leaves hasCache false and sends the call to the reference path.
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);
        if (cacheFlags != Integer.MAX_VALUE) {
            hasCache = isRowMode ? (cacheFlags >> 2 & 1) == 0 : (cacheFlags >> 1 & 1) == 0;
        }

        // 缓存路径
        if (hasCache) {
            if (isRowMode) {
                double[] cached = (double[]) CodecUtil.getObject(ci.getAttributes(), 32760, data);
                if (cached != null) {
                    // Cached numbers are rendered with the default format context and value
                    // context through NumberFormatter format 0, so no cell styles are involved.
                    FormatContext culture = NumberFormatter.getDefaultContext();
                    ValueContext objCtx = ValueUtil.getValueContext();
                    // The output length is count, or the cache length when count is negative; a
                    // shorter cache is padded with "". Example: two cached numbers with count 3
                    // give two formatted numbers then ""; count 1 keeps only the first.
                    int retLen = (count < 0) ? cached.length : count;
                    int copyLen = Math.min(cached.length, retLen);
                    String[] result = new String[retLen];
                    for (int i = 0; i < copyLen; i++) {
                        result[i] = NumberFormatter.format(
                                        0,
                                        cached[i],
                                        null,
                                        culture,
                                        objCtx,
                                        5000,
                                        false)
                                .getText();
                    }
                    for (int i = copyLen; i < retLen; i++) result[i] = "";
                    return result;
                }
            } else {
                // Cached category strings are copied entry by entry, including any surrounding
                // quotes and null entries, with the same length rule as for values.
                String[] cached = (String[]) CodecUtil.getObject(ci.getAttributes(), 32759, data);
                if (cached != null) {
                    int retLen = (count < 0) ? cached.length : count;
                    int copyLen = Math.min(cached.length, retLen);
                    String[] result = new String[retLen];
                    for (int i = 0; i < copyLen; i++) result[i] = cached[i];
                    for (int i = copyLen; i < retLen; i++) result[i] = "";
                    return result;
                }
            }
        } else {
            // 引用路径
            int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
            // Values use reference slot 16238 and categories slot 16237, matching the flag bit
            // chosen above.
            int cellIdx = isRowMode
                    ? CodecUtil.getInt(ci.getAttributes(), 16238)
                    : CodecUtil.getInt(ci.getAttributes(), 16237);

            if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
                Object[] refArr = data.getObjects(objIdx);
                // A bad array, index or slot returns null here rather than falling back to the
                // cache.
                if (refArr == null || cellIdx < 0 || cellIdx >= refArr.length || refArr[cellIdx] == null) return null;
                DocumentModel book = data.getDocument().getApplication().getDocumentManager()
                        .findDocument(((RangeRef) refArr[cellIdx]).getBookName());
                // An open book that lacks the referenced sheet index answers {"1"} whatever count
                // is.
                if (book != null && book.getSheet(((RangeRef) refArr[cellIdx]).getSheetIndex()) == null) {
                    return new String[] {"1"};
                }
                // 文档不存在时回退到缓存
                if (book == null && (((RangeRef) refArr[cellIdx]).getFlags() & 0x10000) == 65536) {
                    // Only an unopened book with flag bit 0x10000 falls back to the cache; when
                    // that cache is null, control reaches the range readers below, which return
                    // null because the book cannot be found.
                    if (isRowMode) {
                        double[] cached = (double[]) CodecUtil.getObject(ci.getAttributes(), 32760, data);
                        if (cached != null) {
                            FormatContext culture = NumberFormatter.getDefaultContext();
                            ValueContext objCtx = ValueUtil.getValueContext();
                            int retLen = (count < 0) ? cached.length : count;
                            int copyLen = Math.min(cached.length, retLen);
                            String[] result = new String[retLen];
                            for (int i = 0; i < copyLen; i++) {
                                result[i] = NumberFormatter.format(
                                                0, cached[i], null, culture, objCtx, 5000, false)
                                        .getText();
                            }
                            for (int i = copyLen; i < retLen; i++) result[i] = "";
                            return result;
                        }
                    } else {
                        String[] cached = (String[]) CodecUtil.getObject(ci.getAttributes(), 32759, data);
                        if (cached != null) {
                            int retLen = (count < 0) ? cached.length : count;
                            int copyLen = Math.min(cached.length, retLen);
                            String[] result = new String[retLen];
                            for (int i = 0; i < copyLen; i++) result[i] = cached[i];
                            for (int i = copyLen; i < retLen; i++) result[i] = "";
                            return result;
                        }
                    }
                }
                if (refArr != null && refArr[cellIdx] != null) {
                    if (isRowMode) {
                        // Values: each cell formatted with its number format, booleans as 1 or 0
                        // and other non-numbers as 0.
                        return getStringsWithList(
                                data,
                                (RangeRef) refArr[cellIdx],
                                count,
                                isCategorical,
                                refOutList);
                    }
                    // Categories: display text, with numbered labels instead when a sub-range is
                    // two-dimensional.
                    return getStringsArray(
                            data,
                            (RangeRef) refArr[cellIdx],
                            count,
                            isCategorical,
                            refOutList);
                }
            }
        }

        return null;
    }

    /**
     * 获取字符串网格区域。
     *
     * @param isRowCategory true=格式化文本并去尾部空格, false=原始文本
     * @param limit         限制 (-1=无限)
     * @param isCategorical true=跳过隐藏行列
     * @param swapArrays    行列方向反转标志
     */
    private static String[][] getStringGridRange(
            CellData data,
            boolean isRowCategory,
            RangeRef ref,
            int limit,
            boolean isCategorical,
            boolean swapArrays) {
        // A missing book name, book or workbook gives null, which callers take as no grid.
        String bookName = ref.getBookName();
        if (bookName == null || bookName.length() == 0) return null;
        DocumentModel book = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
        if (book == null) return null;
        Workbook wb = book.getWorkbook();
        if (wb == null) return null;

        // 整表模式、无效或缺失的 sheet → {{"1"}}
        SheetModel sheet;
        if ((ref.getFlags() & 0x60000) != 0 || ref.getSheetIndex() < 0
                || (sheet = wb.getSheet(ref.getSheetIndex())) == null) {
            return new String[][] {{"1"}};
        }

        // Each array holds one entry per sub-range of the reference; the single-range branches use
        // index 0 only.
        int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
        int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
        if (fRow == null || fCol == null || lRow == null || lCol == null) return null;

        // smartFilter=行隐藏; propertyFilter=列隐藏
        boolean smartFilter = sheet.hasHidden(true, -1);
        // Both tests are made once per call, so per-cell isRowHidden and isColumnHidden calls
        // happen only when the sheet has hidden rows or columns at all and isCategorical is set.
        boolean propertyFilter = sheet.hasHidden(false, -1);
        if (fRow.length == 1) {
            // With swapArrays, grid rows follow sheet rows taken from the bottom row up; without
            // it they follow sheet columns from the rightmost leftwards. Cells inside a grid row
            // run in sheet order.
            if (swapArrays) {
                if (fCol[0] == lCol[0]) {
                    // A single column with swapArrays becomes one grid row reading down the
                    // column, e.g. B2:B5 gives 4 cells.
                    int nCount = lRow[0] - fRow[0] + 1;
                    // If that whole column is hidden under categorical reading nothing remains to
                    // show and null is returned.
                    boolean isHidden = isCategorical ? propertyFilter ? sheet.isColumnHidden(fCol[0]) : false : false;
                    if (isCategorical && isHidden) return null;
                    // The width is the larger of the cell count and the limit, or exactly the cell
                    // count for a negative limit; 4 cells with limit 6 give width 6, and unreached
                    // slots stay null, as do slots freed by skipped hidden cells.
                    int quota = (limit < 0) ? nCount : ((limit < nCount) ? nCount : limit);
                    String[][] grid = new String[1][quota];
                    int idx = 0;
                    for (int i = fRow[0]; i <= lRow[0] && idx < quota; i++) {
                        if (isCategorical && smartFilter && sheet.isRowHidden(i)) continue;
                        if (isRowCategory) {
                            String formatted = getCellFormattedText(sheet, i, fCol[0]);
                            grid[0][idx] = trimTrailingSpaces(formatted);
                            // A cell holding only spaces would trim to empty; it is stored as one
                            // space instead, so it differs from a truly empty cell.
                            if (grid[0][idx].length() == 0 && formatted.length() > 0) grid[0][idx] = " ";
                            ++idx;
                        } else {
                            grid[0][idx++] = getCellValueText(sheet, i, fCol[0]);
                        }
                    }
                    return grid;
                }
                // Several columns with swapArrays: one grid row per sheet row, filled from the
                // last row up, so A1:C2 gives row 0 = A2..C2 and row 1 = A1..C1.
                int nRows1 = lRow[0] - fRow[0] + 1;
                int nCols1 = lCol[0] - fCol[0] + 1;
                int nBufCols1 = (limit < 0) ? nCols1 : ((limit < nCols1) ? nCols1 : limit);
                String[][] grid = new String[nRows1][nBufCols1];
                int curRow1 = 0;
                for (int i = lRow[0]; i >= fRow[0]; i--) {
                    // A hidden row is skipped without advancing curRow1, so unfilled all-null rows
                    // gather at the end of the grid for the caller's trimming step.
                    boolean isRowHidden = isCategorical ? smartFilter ? sheet.isRowHidden(i) : false : false;
                    if (isCategorical && isRowHidden) continue;
                    int idxW = 0;
                    for (int j = fCol[0]; j <= lCol[0] && idxW < nBufCols1; j++) {
                        if (isCategorical && propertyFilter && sheet.isColumnHidden(j)) continue;
                        if (isRowCategory) {
                            String formatted = getCellFormattedText(sheet, i, j);
                            grid[curRow1][idxW] = trimTrailingSpaces(formatted);
                            if (grid[curRow1][idxW].length() == 0 && formatted.length() > 0)
                                grid[curRow1][idxW] = " ";
                            ++idxW;
                        } else {
                            grid[curRow1][idxW++] = getCellValueText(sheet, i, j);
                        }
                    }
                    ++curRow1;
                }
                return grid;
            }
            // 单行范围
            if (fRow[0] == lRow[0]) {
                // A single row without swapArrays is one grid row across its columns; a hidden row
                // under categorical reading gives null.
                int nCount = lCol[0] - fCol[0] + 1;
                boolean isHidden = isCategorical ? smartFilter ? sheet.isRowHidden(fRow[0]) : false : false;
                if (isCategorical && isHidden) return null;
                int quota = (limit < 0) ? nCount : ((limit < nCount) ? nCount : limit);
                String[][] grid = new String[1][quota];
                int idx = 0;
                for (int j = fCol[0]; j <= lCol[0] && idx < quota; j++) {
                    if (isCategorical && propertyFilter && sheet.isColumnHidden(j)) continue;
                    if (isRowCategory) {
                        String formatted = getCellFormattedText(sheet, fRow[0], j);
                        grid[0][idx] = trimTrailingSpaces(formatted);
                        if (grid[0][idx].length() == 0 && formatted.length() > 0) grid[0][idx] = " ";
                        ++idx;
                    } else {
                        grid[0][idx++] = getCellValueText(sheet, fRow[0], j);
                    }
                }
                return grid;
            }
            // A rectangle without swapArrays: one grid row per sheet column, rightmost first, each
            // read top to bottom, so A1:B3 gives row 0 = B1..B3 and row 1 = A1..A3.
            int nCols = lCol[0] - fCol[0] + 1;
            int nRows = lRow[0] - fRow[0] + 1;
            int nBufCols = (limit < 0) ? nRows : ((limit < nRows) ? nRows : limit);
            String[][] grid = new String[nCols][nBufCols];
            int curRow = 0;
            for (int j = lCol[0]; j >= fCol[0]; j--) {
                boolean isColHidden = isCategorical ? propertyFilter ? sheet.isColumnHidden(j) : false : false;
                if (isCategorical && isColHidden) continue;
                int idxW = 0;
                for (int i = fRow[0]; i <= lRow[0] && idxW < nBufCols; i++) {
                    if (isCategorical && smartFilter && sheet.isRowHidden(i)) continue;
                    if (isRowCategory) {
                        String formatted = getCellFormattedText(sheet, i, j);
                        grid[curRow][idxW] = trimTrailingSpaces(formatted);
                        if (grid[curRow][idxW].length() == 0 && formatted.length() > 0)
                            grid[curRow][idxW] = " ";
                        ++idxW;
                    } else {
                        grid[curRow][idxW++] = getCellValueText(sheet, i, j);
                    }
                }
                ++curRow;
            }
            return grid;
        }

        // 多范围
        int nRanges = fRow.length;
        // Several sub-ranges are placed side by side: each fills grid rows from 0 upward starting
        // at column offset idx, and idx grows only while the sub-range's first visited line (its
        // bottom row with swapArrays, its rightmost column without) is written.
        if (swapArrays) {
            int nBufCols = 0;
            int nBufRows = 0;
            for (int k = 0; k < nRanges; k++) {
                // Grid height is the tallest sub-range and the width sums the sub-range widths, so
                // A1:B3 and D1:D2 give 3 rows by 3 columns.
                nBufCols = Math.max(nBufCols, lRow[k] - fRow[k] + 1);
                nBufRows += lCol[k] - fCol[k] + 1;
            }
            int quota = (limit < 0) ? nBufRows : ((limit < nBufRows) ? nBufRows : limit);
            String[][] grid = new String[nBufCols][quota];
            int idx = 0;
            for (int k = 0; k < nRanges; k++) {
                int curRow = 0;
                int nRowsR = lRow[k] - fRow[k] + 1;
                // Rows run from the bottom of each sub-range upward, matching the single-range
                // order.
                for (int j = nRowsR - 1; j >= 0; j--) {
                    boolean rowHidden = isCategorical ? smartFilter ? sheet.isRowHidden(fRow[k] + j) : false : false;
                    if (isCategorical && rowHidden) continue;
                    int curCol = idx;
                    for (int i = fCol[k]; i <= lCol[k] && curCol < quota; i++) {
                        if (isCategorical && propertyFilter && sheet.isColumnHidden(i)) continue;
                        if (isRowCategory) {
                            String formatted = getCellFormattedText(sheet, fRow[k] + j, i);
                            grid[curRow][curCol] = trimTrailingSpaces(formatted);
                            if (grid[curRow][curCol].length() == 0 && formatted.length() > 0)
                                grid[curRow][curCol] = " ";
                            ++curCol;
                        } else {
                            grid[curRow][curCol++] = getCellValueText(sheet, fRow[k] + j, i);
                        }
                        // Counting only on the bottom row makes the next sub-range start right
                        // after this one's columns written in that row.
                        if (j == nRowsR - 1) ++idx;
                    }
                    ++curRow;
                }
            }
            return grid;
        }
        // Without swapArrays the roles flip: height is the widest sub-range in columns and width
        // sums the row counts. A1:B2 with A5:B7 gives 2 rows by 5 columns, the first sub-range
        // filling columns 0-1 and the second 2-4.
        int nBufCols = 0;
        int nBufRows = 0;
        for (int k = 0; k < nRanges; k++) {
            nBufCols = Math.max(nBufCols, lCol[k] - fCol[k] + 1);
            nBufRows += lRow[k] - fRow[k] + 1;
        }
        int quota = (limit < 0) ? nBufRows : ((limit < nBufRows) ? nBufRows : limit);
        String[][] grid = new String[nBufCols][quota];
        int idx = 0;
        for (int k = 0; k < nRanges; k++) {
            int curRow = 0;
            int nColsR = lCol[k] - fCol[k] + 1;
            for (int j = nColsR - 1; j >= 0; j--) {
                boolean colHidden = isCategorical ? propertyFilter ? sheet.isColumnHidden(fCol[k] + j) : false : false;
                if (isCategorical && colHidden) continue;
                int curCol = idx;
                for (int i = fRow[k]; i <= lRow[k] && curCol < quota; i++) {
                    if (isCategorical && smartFilter && sheet.isRowHidden(i)) continue;
                    if (isRowCategory) {
                        String formatted = getCellFormattedText(sheet, i, fCol[k] + j);
                        grid[curRow][curCol] = trimTrailingSpaces(formatted);
                        if (grid[curRow][curCol].length() == 0 && formatted.length() > 0)
                            grid[curRow][curCol] = " ";
                        ++curCol;
                    } else {
                        grid[curRow][curCol++] = getCellValueText(sheet, i, fCol[k] + j);
                    }
                    // Only the rightmost column, the first one visited, moves the offset.
                    if (j == nColsR - 1) ++idx;
                }
                ++curRow;
            }
        }
        return grid;
    }

    /** 验证文档/工作簿链接是否失效。 */
    public static boolean isUnlinked(CellData data, RangeRef ref) {
        // True when the reference has no book name, the book is not open or the book has no
        // workbook; false only when all three exist.
        String bookName = ref.getBookName();
        DocumentModel book;
        if (bookName != null && bookName.length() != 0
                && (book = data.getDocument().getApplication().getDocumentManager().findDocument(bookName)) != null
                && book.getWorkbook() != null) {
            return false;
        }
        return true;
    }

    /** 检查引用 sheet 是否不存在。 */
    public static boolean isMissingReference(CellData data, RangeRef ref) {
        // Each call in this class is evaluated only after isUnlinked has returned false, because
        // the surrounding || and && chains stop early, so the lookup finds a book.
        if (data.getDocument().getApplication().getDocumentManager().findDocument(ref.getBookName())
                .getSheet(ref.getSheetIndex()) == null) {
            return true;
        }
        return false;
    }

    /**
     * 从缓存读取 double[] 值。
     *
     * @param attrType    0=缓存字符串(转数值), 1=缓存序列值, 2=缓存气泡尺寸
     * @param count       限制 (-1=全部)
     * @param zeroBased   默认序列是否从 0 开始
     * @param compactMode true=上限 4000, 否则 32000
     */
    private static double[] getDoubleValuesInternal(
            int attrType, CellData data, CellInfo ci, int count, boolean zeroBased, boolean compactMode) {
        if (attrType == 0) {
            String[] cached = (String[]) CodecUtil.getObject(ci.getAttributes(), 32759, data);
            // Cached category strings are used as numbers only when the first entry parses;
            // otherwise the default series of count entries is returned, e.g. {"Q1","Q2"} with
            // count 2 gives {1.0, 2.0}.
            if (cached != null && cached.length > 0 && isNumeric(cached[0])) {
                int limit = compactMode ? 4000 : 32000;
                // count is not applied to cached data; the length is the cache length capped at
                // 4000 or 32000.
                int quota = (cached.length > limit) ? limit : cached.length;
                int len = Math.min(cached.length, quota);
                double[] result = new double[quota];
                for (int i = 0; i < len; i++) {
                    try {
                        // Entries after the first that fail to parse become 0.0, so
                        // {"1","n/a","3"} gives {1.0, 0.0, 3.0}.
                        result[i] = Double.parseDouble(cached[i]);
                    } catch (NumberFormatException e) {
                        result[i] = 0.0;
                    }
                }
                for (int i = len; i < quota; i++) result[i] = Double.NaN;
                return result;
            }
            return createSeries(count, zeroBased);
        }

        double[] cached = attrType == 1
                ? (double[]) CodecUtil.getObject(ci.getAttributes(), 32760, data)
                : (double[]) CodecUtil.getObject(ci.getAttributes(), 32761, data);
        if (cached == null) {
            // No cached numbers: count -1 gives null, other counts give that many placeholders,
            // 1.0 each or NaN in compact mode; count 0 gives an empty array.
            if (count == -1) return null;
            double[] result = new double[count];
            for (int i = 0; i < count; i++) result[i] = compactMode ? Double.NaN : 1.0;
            return result;
        }

        int limit = compactMode ? 4000 : 32000;
        int quota = (cached.length > limit) ? limit : cached.length;
        int len = Math.min(cached.length, quota);
        double[] result = new double[quota];
        // The cached numbers are copied into a newly allocated array cut to the cap, so changes to
        // the result do not reach the cached array.
        System.arraycopy(cached, 0, result, 0, len);
        for (int i = len; i < quota; i++) result[i] = Double.NaN;
        return result;
    }

    /**
     * 由缓存字符串构建 1×N 网格。
     *
     * @param isRowMode   true=去尾部空格
     * @param seriesCount 参考序列数量
     */
    private static String[][] getStringGridSingle(boolean isRowMode, CellData data, CellInfo ci, int seriesCount) {
        String[][] result = null;
        // Builds one grid row from the cached category strings in attribute 32759.
        String[] cached = (String[]) CodecUtil.getObject(ci.getAttributes(), 32759, data);
        if (cached != null && cached.length > 0) {
            // Width is seriesCount, or the cache length when seriesCount is negative; extra slots
            // become "" and surplus entries are dropped, so 3 cached strings with seriesCount 5
            // give 3 strings then 2 empty ones.
            int quota = (seriesCount < 0) ? cached.length : seriesCount;
            int len = Math.min(cached.length, quota);
            // Wrapping double quotes are removed first, so a quoted East becomes East, and null
            // entries become empty strings.
            String[] block = stripQuotes(cached);
            String[][] grid = new String[1][quota];
            if (isRowMode) {
                for (int i = 0; i < len; i++) {
                    grid[0][i] = trimTrailingSpaces(block[i]);
                    // Row mode trims trailing spaces but keeps an all-space entry as a single
                    // space.
                    if (grid[0][i].length() == 0 && block[i].length() > 0) grid[0][i] = " ";
                }
            } else {
                for (int i = 0; i < len; i++) grid[0][i] = block[i];
            }
            for (int i = len; i < quota; i++) grid[0][i] = "";
            return grid;
        }
        // No cached strings: labels "1".."seriesCount", or null when seriesCount is 0 or less
        // because result is still null.
        if (seriesCount > 0) {
            result = new String[1][seriesCount];
            for (int i = 0; i < seriesCount; i++) {
                result[0][i] = String.valueOf(i + 1);
            }
            return result;
        }
        return result;
    }

    /**
     * 从引用区域读取 double[]。
     *
     * @param attrType      0=分类数值(遇文本或二维区域退回默认序列), 1=序列值, 2=气泡尺寸
     * @param count         限制
     * @param isCategorical true=跳过隐藏行列
     * @param zeroBased     默认序列是否从 0 开始
     * @param compactMode   true=上限 4000, 否则 32000
     */
    private static double[] getDoubleValuesRange(
            CellData data,
            int attrType,
            RangeRef ref,
            int count,
            boolean isCategorical,
            boolean zeroBased,
            boolean compactMode) {
        boolean isDataValue = (attrType == 0);
        // Each caller in this class gets here only after isUnlinked has returned false, so the
        // book and its workbook exist for this chained lookup.
        SheetModel sheet = data.getDocument().getApplication().getDocumentManager()
                .findDocument(ref.getBookName()).getWorkbook().getSheet(ref.getSheetIndex());

        if ((ref.getFlags() & 0x60000) == 0 && ref.getSheetIndex() >= 0 && sheet != null) {
            int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
            int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
            if (fRow != null && fCol != null && lRow != null && lCol != null) {
                int nCount = 0;
                int nRanges = fRow.length;
                for (int k = 0; k < nRanges; k++) {
                    // With attribute type 0, any sub-range covering several rows and several
                    // columns abandons cell reading for the default series, e.g. A1:B3 with count
                    // 3 gives {1.0, 2.0, 3.0}.
                    if (isDataValue && lRow[k] > fRow[k] && lCol[k] > fCol[k]) {
                        return createSeries(count, zeroBased);
                    }
                    // nCount is the total area of all sub-ranges, hidden cells included.
                    nCount += (lRow[k] - fRow[k] + 1) * (lCol[k] - fCol[k] + 1);
                }
                boolean canRead = true;
                int curIdx = 0;
                int limit = compactMode ? 4000 : 32000;
                // The output length is the cap when the area exceeds it, otherwise count when
                // given and smaller, else the area: 10 cells with count -1 give 10, with count 4
                // give 4, and 50000 cells on a non-compact chart give 32000 whatever count is.
                int quota = (nCount > limit) ? limit : (count < 0) ? nCount : (nCount > count) ? count : nCount;
                double[] result = new double[quota];
                boolean rowFilter = sheet.hasHidden(true, -1);
                boolean colFilter = sheet.hasHidden(false, -1);
                for (int k = 0; k < nRanges; k++) {
                    // A sub-range on one row is read across its columns; any other sub-range is
                    // read down the rows of its first column only.
                    boolean isRowRange = fRow[k] == lRow[k];
                    int fixed;
                    int start;
                    int end;
                    boolean isHidden;
                    if (isRowRange) {
                        fixed = fRow[k];
                        start = fCol[k];
                        end = lCol[k];
                        // Under categorical reading a hidden fixed line skips the whole sub-range,
                        // and inside it each hidden cross line is skipped without using an output
                        // slot.
                        isHidden = isCategorical ? rowFilter ? sheet.isRowHidden(fixed) : false : false;
                    } else {
                        fixed = fCol[k];
                        start = fRow[k];
                        end = lRow[k];
                        isHidden = isCategorical ? colFilter ? sheet.isColumnHidden(fixed) : false : false;
                    }
                    for (int i = start; i <= end; i++) {
                        if (curIdx >= quota) {
                            // Setting k to nRanges also ends the outer loop once the output is
                            // full.
                            k = nRanges;
                            break;
                        }
                        if (isRowRange) {
                            if (!isCategorical || !isHidden && (!colFilter || !sheet.isColumnHidden(i))) {
                                // The first visible text cell met while reading type 0 stops the
                                // loop, and the check after it returns the default series instead
                                // of partial numbers.
                                if (isDataValue && canRead && isTextCell(sheet, fixed, i)) {
                                    canRead = false;
                                    break;
                                }
                                // Empty cells give NaN, booleans 1 or 0, text 0.0, and error
                                // values +Infinity or 0.0, as getCellNumber decides.
                                result[curIdx++] = getCellNumber(sheet, fixed, i);
                            }
                        } else if (!isCategorical || !isHidden && (!rowFilter || !sheet.isRowHidden(i))) {
                            if (isDataValue && canRead && isTextCell(sheet, i, fixed)) {
                                canRead = false;
                                break;
                            }
                            result[curIdx++] = getCellNumber(sheet, i, fixed);
                        }
                    }
                    if (isDataValue && !canRead) {
                        return createSeries(count, zeroBased);
                    }
                }
                // NaN 填充剩余位
                for (int i = curIdx; i < quota; i++) {
                    // Slots left because hidden cells were skipped are NaN; e.g. 5 slots with one
                    // hidden cell leave the last slot NaN.
                    result[i] = Double.NaN;
                }
                return result;
            }
            // Null means the reference lacks one of its row or column arrays.
            return null;
        }

        // For any of the 0x60000 flag bits, a negative sheet index or a missing sheet, type 0
        // returns the default series.
        if (isDataValue) {
            return createSeries(count, zeroBased);
        }
        // 单元素数组: [attrType==1 ? 1.0 : 0.0]，其余为 NaN
        int len = (count > 0) ? count : 1;
        // Types 1 and 2 return max(count, 1) entries: 1.0 for type 1 or 0.0 for type 2 first, then
        // NaN, so type 1 with count 3 gives {1.0, NaN, NaN}.
        double[] single = new double[len];
        single[0] = (attrType == 1) ? 1 : 0;
        for (int i = 1; i < len; i++) single[i] = Double.NaN;
        return single;
    }

    /**
     * 按单元格格式输出数值文本的字符串数组读取。
     */
    private static String[] getStringsWithList(
            CellData data, RangeRef ref, int count, boolean isCategorical, ArrayList refOutList) {
        // useValueFormat true formats each cell as a number with its own style, and refOutList
        // receives the fill flags.
        return getStringsRange(data, ref, count, isCategorical, true, refOutList);
    }

    /**
     * 字符串区域读取。
     *
     * @param isCategorical  true=跳过隐藏行列
     * @param useValueFormat true=按单元格格式输出数值, false=原始文本
     * @param refOutList     输出单元格填充标志
     */
    private static String[] getStringsRange(
            CellData data,
            RangeRef ref,
            int count,
            boolean isCategorical,
            boolean useValueFormat,
            ArrayList refOutList) {
        // A missing book name, book or workbook gives null.
        String bookName = ref.getBookName();
        if (bookName == null || bookName.length() == 0) return null;
        DocumentModel book = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
        if (book == null) return null;
        Workbook wb = book.getWorkbook();
        if (wb == null) return null;

        SheetModel sheet;
        // Any of the 0x60000 flag bits or an unusable sheet gives a placeholder of "1" followed by
        // empty strings, max(count, 1) long, with no flags added to refOutList.
        if ((ref.getFlags() & 0x60000) != 0 || ref.getSheetIndex() < 0
                || (sheet = wb.getSheet(ref.getSheetIndex())) == null) {
            int nLen = (count > 0) ? count : 1;
            String[] result = new String[nLen];
            result[0] = "1";
            for (int i = 1; i < nLen; i++) result[i] = "";
            return result;
        }

        int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
        int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
        if (fRow == null || fCol == null || lRow == null || lCol == null) return null;

        // nCount is the full area of every sub-range; it sizes the output only when count is
        // negative.
        int nCount = 0;
        int nRanges = fRow.length;
        for (int k = 0; k < nRanges; k++) {
            nCount += (lRow[k] - fRow[k] + 1) * (lCol[k] - fCol[k] + 1);
        }

        int nCountRead = 0;
        // count 0 gives empty arrays; a count beyond the cells read leaves the tail as "" with
        // flag 0.
        int nCapacity = (count < 0) ? nCount : count;
        String[] strVect = new String[nCapacity];
        int[] cache = new int[nCapacity];
        boolean smartFilter = sheet.hasHidden(true, -1);
        boolean propertyFilter = sheet.hasHidden(false, -1);

        for (int k = 0; k < nRanges; k++) {
            // Same traversal as getDoubleValuesRange: a one-row sub-range is read across, any
            // other down its first column.
            boolean isRanged = fRow[k] == lRow[k];
            int fixedRow;
            int startCol;
            int endCol;
            boolean checkHidden;
            if (isRanged) {
                fixedRow = fRow[k];
                startCol = fCol[k];
                endCol = lCol[k];
                checkHidden = isCategorical ? smartFilter ? sheet.isRowHidden(fixedRow) : false : false;
            } else {
                fixedRow = fCol[k];
                startCol = fRow[k];
                endCol = lRow[k];
                checkHidden = isCategorical ? propertyFilter ? sheet.isColumnHidden(fixedRow) : false : false;
            }

            for (int i = startCol; i <= endCol; i++) {
                if (nCountRead >= nCapacity) {
                    k = nRanges;
                    break;
                }
                if (isRanged) {
                    if (!isCategorical || !checkHidden && (!propertyFilter || !sheet.isColumnHidden(i))) {
                        // curIdx keeps the slot just filled so the fill flags land on the same
                        // index as the string.
                        int curIdx = nCountRead;
                        if (useValueFormat) {
                            strVect[nCountRead++] = getCellValueForFormat(sheet, fixedRow, i);
                        } else {
                            strVect[nCountRead++] = getCellRawText(sheet, fixedRow, i);
                        }
                        // The flag is 1 when the cell style has a non-zero fill pattern, plus 2
                        // when StringHelper finds its fill colour dithered, so a dithered fill
                        // gives 3.
                        CellStyle cellStyle = sheet.getCellStyle(fixedRow, i);
                        if (cellStyle != null && cellStyle.getFillPattern() != 0) {
                            cache[curIdx] |= 1; // bit0: 有填充
                            if (StringHelper.isDitheredColor(cellStyle.getFillColor())) {
                                cache[curIdx] |= 2; // bit1: 抖动色
                            }
                        }
                    }
                } else if (!isCategorical || !checkHidden && (!smartFilter || !sheet.isRowHidden(i))) {
                    int curIdx = nCountRead;
                    if (useValueFormat) {
                        strVect[nCountRead++] = getCellValueForFormat(sheet, i, fixedRow);
                    } else {
                        strVect[nCountRead++] = getCellRawText(sheet, i, fixedRow);
                    }
                    CellStyle cellStyle = sheet.getCellStyle(i, fixedRow);
                    if (cellStyle != null && cellStyle.getFillPattern() != 0) {
                        cache[curIdx] |= 1; // bit0: 有填充
                        if (StringHelper.isDitheredColor(cellStyle.getFillColor())) {
                            cache[curIdx] |= 2; // bit1: 抖动色
                        }
                    }
                }
            }
        }

        for (int i = nCountRead; i < nCapacity; i++) {
            strVect[i] = "";
        }
        // The flags array is appended, so a list reused across calls holds one array per call in
        // call order.
        if (refOutList != null) {
            refOutList.add(cache);
        }
        return strVect;
    }

    /**
     * 统计区域中可读取单元格数。
     *
     * @param isCategorical true=不计隐藏行列
     */
    private static int countValues(CellData data, RangeRef ref, boolean isCategorical) {
        // Any unusable part of the reference gives 0 rather than an error.
        String bookName = ref.getBookName();
        if (bookName == null || bookName.length() == 0) return 0;
        DocumentModel book = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
        if (book == null) return 0;
        Workbook wb = book.getWorkbook();
        if (wb == null) return 0;

        if ((ref.getFlags() & 0x60000) != 0 || ref.getSheetIndex() < 0) return 0;
        SheetModel sheet = wb.getSheet(ref.getSheetIndex());
        if (sheet == null) return 0;

        int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
        int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
        if (fRow == null || fCol == null || lRow == null || lCol == null) return 0;

        int nCount = 0;
        int nRanges = fRow.length;

        // Categorical counting follows the readers' order, across a one-row sub-range or down the
        // first column of any other, skipping hidden lines; A1:A5 with row 3 hidden counts 4.
        if (isCategorical) {
            boolean smartFilter = sheet.hasHidden(true, -1);
            boolean propertyFilter = sheet.hasHidden(false, -1);
            for (int k = 0; k < nRanges; k++) {
                boolean isRowRange = fRow[k] == lRow[k];
                int start;
                int end;
                boolean isHidden;
                if (isRowRange) {
                    int fixedRow = fRow[k];
                    start = fCol[k];
                    end = lCol[k];
                    isHidden = smartFilter ? sheet.isRowHidden(fixedRow) : false;
                } else {
                    int fixedCol = fCol[k];
                    start = fRow[k];
                    end = lRow[k];
                    isHidden = propertyFilter ? sheet.isColumnHidden(fixedCol) : false;
                }
                if (!isHidden) {
                    for (int i = start; i <= end; i++) {
                        if (isRowRange) {
                            if (!propertyFilter || !sheet.isColumnHidden(i)) {
                                nCount++;
                            }
                        } else if (!smartFilter || !sheet.isRowHidden(i)) {
                            nCount++;
                        }
                    }
                }
            }
            return nCount;
        }
        // Otherwise the full area of every sub-range is summed, so B1:C3 counts 6.
        for (int k = 0; k < nRanges; k++) {
            nCount += (lRow[k] - fRow[k] + 1) * (lCol[k] - fCol[k] + 1);
        }
        return nCount;
    }

    /**
     * 获取区域文本（显示格式），单元格之间以空格分隔。
     */
    public static String getRangeText(CellData data, RangeRef ref) {
        // A missing book name, book or workbook gives "" while an unusable sheet gives the literal
        // "#REF!", so the two cases produce different text.
        String bookName = ref.getBookName();
        if (bookName == null || bookName.length() == 0) return "";
        DocumentModel book = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
        if (book == null) return "";
        Workbook wb = book.getWorkbook();
        if (wb == null) return "";

        SheetModel sheet;
        if ((ref.getFlags() & 0x60000) != 0 || ref.getSheetIndex() < 0
                || (sheet = wb.getSheet(ref.getSheetIndex())) == null) {
            return "#REF!";
        }

        // The shared StringHelper.BUFFER is cleared and reused for each call, and the result
        // leaves it as a String through toString.
        StringBuffer result = StringHelper.BUFFER;
        result.setLength(0);

        int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
        int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
        // Sub-ranges are appended one after another with no separator between them, so A1:A2 then
        // C1:C2 holding a, b, c, d give "a bc d".
        int nRanges = fRow.length;

        for (int k = 0; k < nRanges; k++) {
            int r1 = fRow[k], c1 = fCol[k];
            int r2 = lRow[k], c2 = lCol[k];

            // Only the first cell's merge status matters: if it is in a merged area and the
            // sub-range has more than one cell along its direction, that first cell takes the
            // merge's top-left display text.
            boolean bMerged = isInMergeArea(sheet, r1, c1);

            // A one-column sub-range is read down its rows; a wider one is read along its first
            // row only.
            if (c1 == c2) {
                // 单列范围: 按行追加
                boolean bDepth = bMerged && (r1 != r2);
                for (int row = r1; row <= r2; row++) {
                    String cellText;
                    if (bDepth && row == r1 && isInMergeArea(sheet, row, c1)) {
                        cellText = getMergedText(sheet, row, c1);
                    } else {
                        cellText = getCellDisplayText(sheet, row, c1);
                    }
                    // Empty cells add nothing, and a space follows each non-empty cell except on
                    // the last row, so "a", "b", "" gives "a b " with a trailing space.
                    if (cellText.length() > 0) {
                        result.append(cellText);
                        if (row < r2) result.append(" ");
                    }
                }
            } else {
                // 行范围: 每个单元格追加
                boolean bDepth = bMerged && (c1 != c2);
                for (int col = c1; col <= c2; col++) {
                    String cellText;
                    if (bDepth && col == c1 && isInMergeArea(sheet, r1, col)) {
                        cellText = getMergedText(sheet, r1, col);
                    } else {
                        cellText = getCellDisplayText(sheet, r1, col);
                    }
                    // Along a row an empty cell adds nothing either, and a space follows each
                    // non-empty cell except in the last column.
                    result.append(cellText);
                    if (cellText.length() > 0 && col < c2) {
                        result.append(" ");
                    }
                }
            }
        }

        return result.toString();
    }

    /**
     * 判断单元格是否位于合并区域内。
     */
    public static boolean isInMergeArea(SheetModel sheet, int row, int col) {
        // Linear scan of the sheet's merged ranges with inclusive bounds; a null list means no
        // merges. A merge over rows 1-2 and columns 1-2 contains row 2, column 2, but not row 3,
        // column 2.
        Vector mergeVec = sheet.getMergedRanges();
        int mergeCount = 0;
        if (mergeVec != null) mergeCount = mergeVec.size();
        for (int i = 0; i < mergeCount; i++) {
            CellRange cell = (CellRange) mergeVec.elementAt(i);
            if (row >= cell.getStartRow()
                    && row <= cell.getEndRow()
                    && col >= cell.getStartColumn()
                    && col <= cell.getEndColumn()) {
                return true;
            }
        }
        return false;
    }

    /** 返回所在合并区域左上单元格的文本。 */
    private static String getMergedText(SheetModel sheet, int row, int col) {
        // Same scan as isInMergeArea, returning the display text of the first matching merge's
        // top-left cell, or "" when the cell is in no merge; it formats even when called from
        // getRangeValueText.
        Vector mergeVec = sheet.getMergedRanges();
        int mergeCount = 0;
        if (mergeVec != null) mergeCount = mergeVec.size();
        for (int i = 0; i < mergeCount; i++) {
            CellRange cell = (CellRange) mergeVec.elementAt(i);
            if (row >= cell.getStartRow()
                    && row <= cell.getEndRow()
                    && col >= cell.getStartColumn()
                    && col <= cell.getEndColumn()) {
                return getCellDisplayText(sheet, cell.getStartRow(), cell.getStartColumn());
            }
        }
        return "";
    }

    /**
     * 获取单元格显示文本 (应用格式)。
     */
    private static String getCellDisplayText(SheetModel sheet, int row, int col) {
        // Cells without a display value per ValueUtil give ""; others are formatted with the
        // sheet's number formats and the cell style fetched with argument 1048576.
        Object cellObj = sheet.getValue(row, col);
        if (ValueUtil.hasDisplayValue(cellObj)) {
            return ValueUtil.format(
                    sheet.getNumberFormats(),
                    cellObj,
                    sheet.getCellStyle(row, col, 1048576));
        }
        return "";
    }

    /**
     * 获取单元格原始文本 (无格式)。
     */
    private static String getCellRawText(SheetModel sheet, int row, int col) {
        // A formula is replaced by its result, text objects give their text, numbers use toString
        // (Long 3 gives "3", Double 3 gives "3.0"), and anything else, booleans and error values
        // included, gives "".
        Object cellObj = sheet.getValue(row, col);
        if (cellObj == null) return "";

        if (cellObj instanceof Formula) {
            cellObj = ((Formula) cellObj).getResult();
        }
        if (cellObj instanceof TextRun) {
            return ((TextRun) cellObj).getText();
        }
        if (cellObj instanceof FormulaCell) {
            return ((FormulaCell) cellObj).getText();
        }
        if (cellObj instanceof Long) {
            return ((Long) cellObj).toString();
        }
        if (cellObj instanceof Integer) {
            return ((Integer) cellObj).toString();
        }
        if (cellObj instanceof Double) {
            return ((Double) cellObj).toString();
        }
        if (cellObj instanceof Float) {
            return ((Float) cellObj).toString();
        }
        if (cellObj instanceof String) {
            return (String) cellObj;
        }
        return "";
    }

    /**
     * 获取单元格格式化文本，错误值类型 9 返回其文本，其它错误返回 "0"。
     */
    private static String getCellFormattedText(SheetModel sheet, int row, int col) {
        // Error values skip formatting: a CellValue of type 9 gives its own text and any other
        // CellValue gives "0"; other values with a display value are formatted as in
        // getCellDisplayText.
        Object cellObj = sheet.getValue(row, col);
        if (ValueUtil.hasDisplayValue(cellObj)) {
            // The Formula is unwrapped only after hasDisplayValue has accepted the original
            // object.
            if (cellObj instanceof Formula) {
                cellObj = ((Formula) cellObj).getResult();
            }
            if (cellObj instanceof CellValue) {
                CellValue cv = (CellValue) cellObj;
                if (cv.getType() == 9) {
                    return cv.getText();
                }
                return "0";
            }
            return ValueUtil.format(
                    sheet.getNumberFormats(),
                    cellObj,
                    sheet.getCellStyle(row, col, 1048576));
        }
        return "";
    }

    /**
     * 获取单元格原始值文本 (无格式化)，含错误值与布尔值。
     */
    private static String getCellValueText(SheetModel sheet, int row, int col) {
        // Like getCellRawText, but error and boolean values also produce text: the type 9
        // CellValue's own text, "0" for other CellValue types, and "TRUE" or "FALSE".
        Object cellObj = sheet.getValue(row, col);
        if (cellObj == null) return "";

        if (cellObj instanceof Formula) {
            cellObj = ((Formula) cellObj).getResult();
        }
        if (cellObj instanceof TextRun) {
            return ((TextRun) cellObj).getText();
        }
        if (cellObj instanceof FormulaCell) {
            return ((FormulaCell) cellObj).getText();
        }
        if (cellObj instanceof Long) {
            return ((Long) cellObj).toString();
        }
        if (cellObj instanceof Integer) {
            return ((Integer) cellObj).toString();
        }
        if (cellObj instanceof Double) {
            return ((Double) cellObj).toString();
        }
        if (cellObj instanceof Float) {
            return ((Float) cellObj).toString();
        }
        if (cellObj instanceof String) {
            return (String) cellObj;
        }
        if (cellObj instanceof CellValue) {
            CellValue cv = (CellValue) cellObj;
            if (cv.getType() == 9) {
                return cv.getText();
            }
            return "0";
        }
        if (cellObj instanceof Boolean) {
            return ((Boolean) cellObj).booleanValue() ? "TRUE" : "FALSE";
        }
        return "";
    }

    /**
     * 读取单元格数值，空单元格为 NaN。
     */
    private static double getCellNumber(SheetModel sheet, int row, int col) {
        // An empty cell gives NaN, while text and unknown objects give 0.0.
        Object cellObj = sheet.getValue(row, col);
        if (cellObj == null) return Double.NaN;

        // Plain numbers are tested first; the same tests repeat after unwrapping a CellWrapper and
        // then a Formula result.
        if (cellObj instanceof Long) {
            return (double) ((Long) cellObj).longValue();
        }
        if (cellObj instanceof Integer) {
            return (double) ((Integer) cellObj).intValue();
        }
        if (cellObj instanceof Double) {
            return (Double) cellObj;
        }
        if (cellObj instanceof Float) {
            return (double) ((Float) cellObj).floatValue();
        }

        if (cellObj instanceof CellWrapper) {
            cellObj = ((CellWrapper) cellObj).getValue();
        }
        if (cellObj instanceof Formula) {
            cellObj = ((Formula) cellObj).getResult();
        }
        // A CellValue of type 9 maps to positive infinity and any other CellValue to 0.0.
        if (cellObj instanceof CellValue) {
            if (((CellValue) cellObj).getType() == 9) {
                return Double.POSITIVE_INFINITY;
            }
            return 0.0;
        }
        if (cellObj instanceof Long) {
            return (double) ((Long) cellObj).longValue();
        }
        if (cellObj instanceof Integer) {
            return (double) ((Integer) cellObj).intValue();
        }
        if (cellObj instanceof Double) {
            return (Double) cellObj;
        }
        if (cellObj instanceof Float) {
            return (double) ((Float) cellObj).floatValue();
        }
        if (cellObj instanceof Boolean) {
            return ((Boolean) cellObj).booleanValue() ? 1.0 : 0.0;
        }

        return 0.0;
    }

    /**
     * 检查字符串是否为数值。
     */
    public static boolean isNumeric(String str) {
        // Double.parseDouble also accepts surrounding whitespace, exponents such as "1e3", a
        // trailing "d" or "f" suffix, and "NaN" or "Infinity"; null and "" give false.
        if (str == null || str.length() == 0) return false;
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 检查单元格是否为文本类型。
     */
    private static boolean isTextCell(SheetModel sheet, int row, int col) {
        // After a Formula is unwrapped, TextRun, CellRange and String count as text; numbers,
        // booleans, other objects, an unwrapped CellWrapper and empty cells do not.
        Object cellObj = sheet.getValue(row, col);
        if (cellObj instanceof Formula) {
            cellObj = ((Formula) cellObj).getResult();
        }
        if (cellObj instanceof TextRun
                || cellObj instanceof CellRange
                || cellObj instanceof String) {
            return true;
        }
        return false;
    }

    /**
     * 去除被双引号包裹的字符串两侧的引号，null 元素变为空字符串。
     */
    private static String[] stripQuotes(String[] source) {
        // Null or empty input is returned as it came; otherwise a new array is built.
        if (source == null || source.length == 0) return source;
        int len = source.length;
        String[] result = new String[len];
        for (int i = 0; i < len; i++) {
            if (source[i] != null) {
                int strLen = source[i].length();
                // Quotes are removed only when both ends are a double quote and the string has at
                // least two characters, so a lone quote character stays unchanged and two quotes
                // alone become "".
                if (strLen > 1
                        && source[i].charAt(0) == '"'
                        && source[i].charAt(strLen - 1) == '"') {
                    result[i] = source[i].substring(1, strLen - 1);
                } else {
                    result[i] = source[i];
                }
            } else {
                result[i] = "";
            }
        }
        return result;
    }

    /**
     * 去除字符串尾部的空格字符。
     */
    private static String trimTrailingSpaces(String str) {
        // Removes only the space character, not tabs or other whitespace: "ab  " gives "ab", "   "
        // gives "", and null gives "".
        if (str == null) return "";
        int last = str.length() - 1;
        while (last >= 0) {
            if (str.charAt(last) != ' ') {
                return str.substring(0, last + 1);
            }
            last--;
        }
        return "";
    }

    /**
     * 返回绝对值小于 1 的 double 值的小数位数（至首个非零位或指数）。
     */
    public static int getDecimalPlaces(double value) {
        // Values whose absolute value is 1 or more return 0.
        if (Math.abs(value) >= 1.0) return 0;

        String str = String.valueOf(value).toUpperCase();
        int eIdx = str.indexOf('E');
        // Without an exponent the answer is the position of the first non-zero digit after the
        // point: 0.05 gives 2, -0.125 gives 1, and 0.0 finds none and gives 0.
        if (eIdx < 0) {
            int dotIdx = str.indexOf('.');
            int nLen = 0;
            for (int i = dotIdx + 1; i < str.length(); i++) {
                if (str.charAt(i) != '0') {
                    nLen = i - dotIdx;
                    break;
                }
            }
            return nLen;
        }

        int nLen = 0;
        try {
            // With an exponent the answer is its magnitude and the mantissa's digits are ignored,
            // so 1.0E-4 and 1.5E-4 both give 4.
            nLen = Math.abs(Integer.parseInt(str.substring(eIdx + 1)));
        } catch (NumberFormatException e) {
            // 忽略
        }
        return nLen;
    }

    /**
     * 以单元格样式格式化数值，非数值按 0 处理，布尔值按 1/0 处理。
     */
    private static String getCellValueForFormat(SheetModel sheet, int row, int col) {
        // Forces a number before formatting: CellWrapper and Formula are unwrapped, a boolean
        // becomes 1L or 0L, and anything other than Double, Long or Integer becomes 0L, text and
        // Float included; an empty cell gives "".
        Object cellObj = sheet.getValue(row, col);
        if (cellObj == null) return "";

        if (cellObj instanceof CellWrapper) {
            cellObj = ((CellWrapper) cellObj).getValue();
        }
        if (cellObj instanceof Formula) {
            cellObj = ((Formula) cellObj).getResult();
        }

        if (cellObj instanceof Boolean) {
            cellObj = (long) (((Boolean) cellObj).booleanValue() ? 1 : 0);
        } else if (!(cellObj instanceof Double)
                && !(cellObj instanceof Long)
                && !(cellObj instanceof Integer)) {
            cellObj = 0L;
        }

        // Formats with the two-argument getCellStyle, whereas the display readers pass 1048576.
        return ValueUtil.format(
                sheet.getNumberFormats(),
                cellObj,
                sheet.getCellStyle(row, col));
    }

    // ==================================================================
    // 数组比较
    // ==================================================================

    /**
     * 比较两个 String[] 是否相等。
     */
    public static boolean equalsStrings(String[] a, String[] b) {
        // Compares element by element with equals; two null elements match, so {null} equals
        // {null} but not {""}.
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] == null) {
                if (b[i] != null) return false;
            } else if (!a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较两个 String[][] 是否相等。
     */
    public static boolean equalsStringGrids(String[][] a, String[][] b) {
        // Row by row through equalsStrings, so rows of different lengths make the grids unequal.
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (!equalsStrings(a[i], b[i])) return false;
        }
        return true;
    }

    /**
     * 比较两个 double[] 是否完全相等。
     */
    public static boolean equalsDoubles(double[] a, double[] b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            // Comparing bit patterns makes NaN equal NaN, which == would not, and tells 0.0 from
            // -0.0.
            if (Double.doubleToLongBits(a[i]) != Double.doubleToLongBits(b[i])) {
                return false;
            }
        }
        return true;
    }

    /** 比较两个 double[][] 是否完全相等。 */
    public static boolean equalsDoubleGrids(double[][] a, double[][] b) {
        // Same rules row by row through equalsDoubles; a null row equals only a null row.
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (!equalsDoubles(a[i], b[i])) return false;
        }
        return true;
    }

    // ==================================================================
    // §5 单元格样式 (Cell Style)
    // ==================================================================

    public static CellStyle getCellStyle(CellData data, int chartIndex, boolean isValues, boolean linked) {
        // pointIndex -1 selects the top-left cell of the first linked series' categories or
        // values.
        return getCellStyle(data, chartIndex, isValues, linked, -1, false);
    }

    public static CellStyle getCellStyle(CellData data, int chartIndex, boolean isValues, boolean linked,
            int pointIndex, boolean isSeriesIndex) {
        return getCellStyle(data, chartIndex, isValues, linked, pointIndex, isSeriesIndex, false);
    }

    public static CellStyle getCellStyle(CellData data, int chartIndex, boolean isValues, boolean linked,
            int pointIndex, boolean isSeriesIndex, boolean isBubble) {
        // isTitle false keeps the choice among bubble sizes, values and categories.
        return getCellStyle(data, chartIndex, isValues, linked, pointIndex, isSeriesIndex, isBubble, false);
    }

    /**
     * 获取序列引用区域中单元格的样式。
     *
     * @param pointIndex    -1=首个序列首格; 否则高 16 位为序列, 低 16 位为数据点偏移
     * @param isSeriesIndex true=pointIndex 直接是序列索引
     */
    public static CellStyle getCellStyle(CellData data, int chartIndex, boolean isValues, boolean linked,
            int pointIndex, boolean isSeriesIndex, boolean isBubble, boolean isTitle) {
        // The chart must have object type 720896, and linked series for the linked switch;
        // otherwise the method returns null.
        int objIdx = GraphicUtil.findObjectIndex(data, chartIndex, 720896);
        if (objIdx != -1 && objIdx != -1) {
            int[] seriesIndices = RangeLookup.getLinkedSeries(data, chartIndex, linked);
            if (seriesIndices != null && seriesIndices.length != 0) {
                CellInfo ci;
                // A negative pointIndex uses the first linked series; otherwise the series comes
                // from pointIndex itself when isSeriesIndex is set, or from its high 16 bits, so
                // 0x00020005 looks up series 2 through RangeLookup.getSeries with point offset 5.
                if (pointIndex < 0) {
                    ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndices[0]);
                } else {
                    ci = RangeLookup.getSeriesInfo(data, chartIndex, RangeLookup.getSeries(data, chartIndex,
                            isSeriesIndex ? pointIndex : pointIndex >> 16 & 0xffff).getIndex());
                }
                if (ci == null) {
                    return null;
                }
                // hasFlag is given 0 for the title, 3 for bubble sizes, 2 for values and 1 for
                // categories; when the series' link flags fail that test there is no cell to read
                // and the result is null.
                if (GraphicUtil.hasFlag(WizardUtil.getLinkFlags(ci), isTitle ? 0 : isBubble ? 3 : isValues ? 2 : 1)) {
                    RangeRef rr;
                    // Each part reads its own reference attribute: 16236 title, 16239 bubble
                    // sizes, 16238 values, 16237 categories, the same slots the readers above use.
                    if (isTitle) {
                        rr = WizardUtil.getRangeRef(ci, 16236, data, chartIndex);
                    } else if (isBubble) {
                        rr = WizardUtil.getRangeRef(ci, 16239, data, chartIndex);
                    } else if (isValues) {
                        rr = WizardUtil.getRangeRef(ci, 16238, data, chartIndex);
                    } else {
                        rr = WizardUtil.getRangeRef(ci, 16237, data, chartIndex);
                    }
                    // The sheet index must be strictly positive and none of the 0x60000 flag bits
                    // set; otherwise no style is returned.
                    if (rr != null && (rr.getFlags() & 0x60000) == 0 && rr.getBookName() != null && rr.getSheetIndex() > 0) {
                        DocumentModel book = data.getDocument().getApplication().getDocumentManager().findDocument(rr.getBookName());
                        if (book == null) {
                            return null;
                        }
                        Workbook wb = book.getWorkbook();
                        if (wb == null) {
                            return null;
                        }
                        SheetModel sheet = wb.getSheet(rr.getSheetIndex());
                        if (sheet == null) {
                            return null;
                        }
                        int[] startRows = rr.getStartRows();
                        if (startRows != null && startRows.length > 0) {
                            // A positive offset walks the sub-ranges; pointIndex 0 or a series
                            // index takes the top-left cell.
                            if (!isSeriesIndex && pointIndex > 0) {
                                // Only the low 16 bits give the point offset within the series.
                                int offset = pointIndex & 0xffff;
                                int row = rr.getStartRows()[0];
                                int column = rr.getStartColumns()[0];
                                // For a one-row reference the offset is consumed sub-range by
                                // sub-range: widths 3 and 4 with offset 5 land on the third cell
                                // of the second sub-range. A null style in the sub-range holding
                                // the offset moves on to the next one with the offset unchanged.
                                if (row == rr.getEndRows()[0]) {
                                    for (int k = 0; k < startRows.length; k++) {
                                        int startCol = rr.getStartColumns()[k];
                                        int size = rr.getEndColumns()[k] - startCol + 1;
                                        if (size > offset) {
                                            CellStyle style = sheet.getCellStyle(row, startCol + offset);
                                            if (style != null) {
                                                return style;
                                            }
                                        } else {
                                            offset -= size;
                                        }
                                    }
                                    return null;
                                }
                                // A one-column reference walks row counts the same way; a
                                // reference that is neither one row nor one column gives null.
                                if (column == rr.getEndColumns()[0]) {
                                    for (int k = 0; k < startRows.length; k++) {
                                        int startRow = rr.getStartRows()[k];
                                        int size = rr.getEndRows()[k] - startRow + 1;
                                        if (size > offset) {
                                            CellStyle style = sheet.getCellStyle(startRow + offset, column);
                                            if (style != null) {
                                                return style;
                                            }
                                        } else {
                                            offset -= size;
                                        }
                                    }
                                    return null;
                                }
                                return null;
                            }
                            int row = rr.getStartRows()[0];
                            int column = rr.getStartColumns()[0];
                            // Top-left cell of the first sub-range; a null style falls through to
                            // the null at the end.
                            CellStyle style = wb.getSheet(rr.getSheetIndex()).getCellStyle(row, column);
                            if (style != null) {
                                return style;
                            }
                        }
                    }
                }
                return null;
            }
            return null;
        }
        return null;
    }

    // ==================================================================
    // §6 图表刷新与清理 (Refresh & Cleanup)
    // ==================================================================

    /** 判断任一打开文档中是否存在图表标记对象。 */
    public static boolean hasChartMarkers(AppContext app) {
        // Scans each open document's sheets, from object index 251 up, for a ChartMarker in slot
        // 0; the first one found ends the scan with true.
        Vector documents = app.getDocumentManager().getDocuments();
        if (documents != null && documents.size() != 0) {
            int size = documents.size();
            for (int i = 0; i < size; i++) {
                Workbook wb = ((DocumentModel) documents.elementAt(i)).getWorkbook();
                if (wb != null) {
                    // getSheetIds returns null for a workbook without sheet ids above 0, which
                    // skips it.
                    int[] ids = getSheetIds(wb);
                    if (ids != null) {
                        for (int id : ids) {
                            CellData sheetData = wb.getSheetData(id);
                            int count = sheetData.getObjectCount();
                            for (int j = 251; j < count; j++) {
                                if (sheetData.getObject(j, 0) instanceof ChartMarker) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    public static void refreshCharts(AppContext app) {
        // force defaults to true.
        refreshCharts(app, true);
    }

    /** 将所有图表标记为需要刷新，并通知图表表单中的图表控件。 */
    public static void refreshCharts(AppContext app, boolean force) {
        // Documents without a workbook are skipped; with no documents at all nothing is marked and
        // ChartRefresher is not called.
        Vector documents = app.getDocumentManager().getDocuments();
        if (documents != null && documents.size() != 0) {
            int size = documents.size();
            int level = app.getOptions().getLevel();
            for (int i = 0; i < size; i++) {
                DocumentModel doc = (DocumentModel) documents.elementAt(i);
                Workbook wb = doc.getWorkbook();
                if (wb != null) {
                    int[] ids = getSheetIds(wb);
                    if (ids != null) {
                        int length = ids.length;
                        for (int k = 0; k < length; k++) {
                            CellData sheetData = wb.getSheetData(ids[k]);
                            int count = sheetData.getObjectCount();
                            for (int j = 251; j < count; j++) {
                                // Each marker is flagged dirty and needing refresh here; the
                                // redraw request is the single ChartRefresher.refresh call after
                                // all documents.
                                Object o = sheetData.getObject(j, 0);
                                if (o instanceof ChartMarker) {
                                    ((ChartMarker) o).setDirty(true);
                                    ((ChartMarker) o).setNeedsRefresh(true);
                                }
                            }
                            // At option level 2 or higher, chart sheets also update their
                            // on-screen control: frames showing this document are searched for a
                            // view whose property 24 equals the sheet id.
                            if (level >= 2) {
                                SheetModel sheet = wb.getSheet(ids[k]);
                                if (sheet != null && sheet.isChartSheet()) {
                                    DocumentEvent[] frames = doc.getApplication().getFrameManager().getFrames(doc, 0);
                                    if (frames != null) {
                                        for (DocumentEvent frame : frames) {
                                            SheetView view = (SheetView) frame.getProperty(3, null);
                                            if (((Integer) view.getProperty(24, null)).intValue() == ids[k]) {
                                                // Only the view's last child component is checked,
                                                // and it is marked dirty and for repaint only when
                                                // it is a ChartControl.
                                                int componentCount = ((JComponent) view).getComponentCount();
                                                if (componentCount > 0) {
                                                    Component component = ((JComponent) view)
                                                            .getComponent(componentCount - 1);
                                                    if (component instanceof ChartControl) {
                                                        ChartControl control = (ChartControl) component;
                                                        control.setDirty(true);
                                                        control.setNeedsRepaint(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ChartRefresher.refresh(app);
        }
    }

    public static void clearCell(SheetModel sheet, int row, int col) {
        clearRange(sheet, row, col, row, col);
    }

    public static void clearRange(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {}

    public static void updateRange(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {}

    public static void refreshAll(AppContext app, boolean force) {
        refreshCharts(app);
        afterRefresh();
    }

    /** 收集工作簿中 id 大于 0 的 sheet id。 */
    public static int[] getSheetIds(Workbook wb) {
        // A null workbook gives null.
        if (wb == null) {
            return null;
        }
        ArrayList list = new ArrayList<>();
        Vector sheets = wb.getSheets();
        if (sheets != null && sheets.size() > 0) {
            int size = sheets.size();
            for (int i = 0; i < size; i++) {
                int id = ((SheetModel) sheets.elementAt(i)).getId();
                // Ids of 0 or below are left out; ids from the regular and extra sheet lists are
                // joined without removing duplicates.
                if (id > 0) {
                    list.add(Integer.valueOf(id));
                }
            }
        }
        Vector extraSheets = wb.getExtraSheets();
        if (extraSheets != null && extraSheets.size() > 0) {
            int size = extraSheets.size();
            for (int i = 0; i < size; i++) {
                int id = ((SheetModel) extraSheets.elementAt(i)).getId();
                if (id > 0) {
                    list.add(Integer.valueOf(id));
                }
            }
        }
        int size = list.size();
        // An empty collection gives null rather than an empty array, so callers test for null.
        if (size > 0) {
            int[] ids = new int[size];
            for (int i = 0; i < size; i++) {
                ids[i] = (Integer) list.get(i);
            }
            return ids;
        }
        return null;
    }

    /** 清理文档中不再被引用的图表。 */
    public static void cleanupCharts(DocumentModel doc) {
        // Only FrameContext documents are handled; others are left untouched.
        if (!(doc instanceof FrameContext)) {
            return;
        }
        // Workbook sheets are cleaned first, then the frame's own sheet data.
        cleanupWorkbookCharts(((FrameContext) doc).getWorkbook());
        cleanupFrameCharts((FrameContext) doc);
    }

    private static void cleanupWorkbookCharts(Workbook wb) {
        if (wb == null) {
            return;
        }
        int[] ids = getSheetIds(wb);
        if (ids == null) {
            return;
        }
        int length = ids.length;
        for (int k = 0; k < length; k++) {
            CellData sheetData = wb.getSheetData(ids[k]);
            // Sheets without a ChartMarker are skipped, so their chart objects are not pruned
            // here.
            if (sheetData != null && containsChartMarker(sheetData)) {
                // Orphan chart objects are removed before indices are collected, so the collected
                // indices come only from charts still attached to a shape.
                removeOrphanCharts(sheetData);
                ArrayList list = getChartIndices(sheetData);
                SheetModel sheet = wb.getSheet(ids[k]);
                // Chart indices in use come from the shapes, plus the embedded items of a normal
                // sheet, or the ChartObject at object 202, slot 1 of a chart sheet.
                if (!sheet.isChartSheet()) {
                    Iterator iterator = sheet.getEmbeddedItems();
                    while (iterator.hasNext()) {
                        Object o = ((EmbeddedItem) iterator.next()).getContent();
                        if (o instanceof ChartObject) {
                            list.add(Integer.valueOf(((ChartObject) o).getChartIndex()));
                        }
                    }
                } else {
                    Object o = sheetData.getObject(202, 1);
                    if (o instanceof ChartObject) {
                        list.add(Integer.valueOf(((ChartObject) o).getChartIndex()));
                    }
                }
                // used stays null when nothing is in use, and containsIndex then answers false for
                // every marker.
                int[] used = null;
                int size = list.size();
                if (size > 0) {
                    used = new int[size];
                    for (int i = 0; i < size; i++) {
                        used[i] = (Integer) list.get(i);
                    }
                }
                int count = sheetData.getObjectCount();
                for (int j = 251; j < count; j++) {
                    // A marker at object index j that is not a used chart index is passed to
                    // CodecUtil.setFlags with the data's flags combined with 0x2000000; markers
                    // are flagged, not removed.
                    if (sheetData.getObject(j, 0) instanceof ChartMarker && !containsIndex(used, j)) {
                        CodecUtil.setFlags(sheetData, j, sheetData.getFlags() | 0x2000000);
                    }
                }
            }
        }
    }

    private static boolean containsChartMarker(CellData data) {
        // Same scan from object index 251 as hasChartMarkers, for one sheet's data.
        int count = data.getObjectCount();
        for (int i = 251; i < count; i++) {
            if (data.getObject(i, 0) instanceof ChartMarker) {
                return true;
            }
        }
        return false;
    }

    private static void cleanupFrameCharts(FrameContext frame) {
        int[] ids = frame.getSheetIds();
        if (ids == null) {
            return;
        }
        // Two half-open id windows come from rows 1 and 2 of ChartRanges.RANGES, each shifted by
        // 100000; if row 1 held 10 and 20, ids 100010 to 100019 would be cleaned.
        int start1 = ChartRanges.RANGES[1][0] + 100000;
        int end1 = ChartRanges.RANGES[1][1] + 100000;
        int start2 = ChartRanges.RANGES[2][0] + 100000;
        int end2 = ChartRanges.RANGES[2][1] + 100000;
        int extraId = 365537;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= start1 && ids[i] < end1 || ids[i] >= start2 && ids[i] < end2) {
                cleanupSheetCharts(frame.getSheetData(ids[i]));
            }
        }
        // Once the frame reports an id array, the sheet data with id 365537 is cleaned as well;
        // cleanupSheetCharts ignores null data.
        cleanupSheetCharts(frame.getSheetData(extraId));
    }

    private static void cleanupSheetCharts(CellData data) {
        if (data == null) {
            return;
        }
        // Same steps as the workbook cleanup without the embedded-item and chart-sheet sources:
        // prune orphans, collect chart indices from shapes, flag unused markers.
        removeOrphanCharts(data);
        ArrayList list = getChartIndices(data);
        int size = list.size();
        int[] used = null;
        if (size > 0) {
            used = new int[size];
            for (int i = 0; i < size; i++) {
                used[i] = (Integer) list.get(i);
            }
        }
        int count = data.getObjectCount();
        for (int i = 251; i < count; i++) {
            if (data.getObject(i, 0) instanceof ChartMarker && !containsIndex(used, i)) {
                CodecUtil.setFlags(data, i, data.getFlags() | 0x2000000);
            }
        }
    }

    /** 移除没有图形对象引用的图表对象。 */
    private static void removeOrphanCharts(CellData data) {
        // Shapes sit in object group 49 and chart objects in group 48; a ChartObject stays only if
        // its position in group 48 equals some solid shape's data pointer.
        ArrayList list = new ArrayList<>();
        Object[] shapes = data.getObjects(49);
        if (shapes != null) {
            int length = shapes.length;
            for (int i = 0; i < length; i++) {
                if (shapes[i] instanceof ISolidObject) {
                    list.add(Integer.valueOf(((ISolidObject) shapes[i]).getDataPointer()));
                }
            }
        }
        int size = list.size();
        int[] used = null;
        if (size > 0) {
            used = new int[size];
            for (int i = 0; i < size; i++) {
                used[i] = (Integer) list.get(i);
            }
        }
        Object[] charts = data.getObjects(48);
        if (charts != null) {
            int length = charts.length;
            for (int i = 0; i < length; i++) {
                if (charts[i] instanceof ChartObject && !containsIndex(used, i)) {
                    data.setObject(48, i, null);
                }
            }
        }
    }

    private static ArrayList getChartIndices(CellData data) {
        // Collects the chart index of the group-48 object that each chart-type or null-type shape
        // points to, found with findObject by data pointer; the list is empty, not null, when
        // nothing matches.
        ArrayList list = new ArrayList<>();
        Object[] shapes = data.getObjects(49);
        if (shapes != null) {
            int length = shapes.length;
            for (int i = 0; i < length; i++) {
                if (shapes[i] instanceof ISolidObject) {
                    ISolidObject object = (ISolidObject) shapes[i];
                    // Other shape types are ignored even if their pointer reaches a ChartObject.
                    if (object.isChartType() || object.isNullType()) {
                        Object o = data.findObject(48, object.getDataPointer());
                        if (o instanceof ChartObject) {
                            list.add(Integer.valueOf(((ChartObject) o).getChartIndex()));
                        }
                    }
                }
            }
            return list;
        }
        return list;
    }

    private static boolean containsIndex(int[] values, int value) {
        // Linear search; a null array contains nothing.
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // ==================================================================
    // §7 分类数值与文本检测 (Category Numbers & Text Detection)
    // ==================================================================

    /**
     * 读取首个可见分类序列的数值，无法全部解析为数值时返回 {NaN}。
     */
    public static double[] getCategoryNumbers(CellData data, int chartIndex, int count) {
        // Answers {NaN} when the chart has no category series, no visible one, or categories that
        // are not all numbers, so callers test for a single NaN; null comes back only when the
        // chosen series has no usable reference slot.
        int[] categories = RangeLookup.getCategorySeries(data, chartIndex);
        if (categories != null && categories.length != 0) {
            CellInfo ci = null;
            int length = categories.length;
            for (int i = 0; i < length; i++) {
                // Picks the first category series whose series attribute -180 is 1; setting i to
                // length stops the loop.
                if (GraphicUtil.getSeriesAttribute(data, chartIndex, 655360, categories[i], -180) == 1) {
                    ci = RangeLookup.getSeriesInfo(data, chartIndex, categories[i]);
                    i = length;
                }
            }
            if (ci == null) {
                return new double[] {Double.NaN};
            }
            boolean compactMode = RangeLookup.isCompactChart(data, chartIndex);
            boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;
            int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);
            // A clear bit 1 uses the cached strings; a missing cache or a non-numeric first entry
            // gives {NaN}.
            if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 1 & 1) == 0) {
                String[] cached = (String[]) CodecUtil.getObject(ci.getAttributes(), 32759, data);
                if (cached != null && cached.length > 0 && isNumeric(cached[0])) {
                    // Reads min(cache length, count) entries, all for count -1. Any entry that fails
                    // to parse makes the whole result {NaN}, unlike getDoubleValuesInternal, which
                    // stores 0.0 for it.
                    int len = (count < 0) ? cached.length : Math.min(cached.length, count);
                    double[] result = new double[len];
                    int i = 0;
                    while (i < len) {
                        try {
                            result[i] = Double.parseDouble(cached[i]);
                            i++;
                        } catch (NumberFormatException e) {
                            return new double[] {Double.NaN};
                        }
                    }
                    return result;
                }
                return new double[] {Double.NaN};
            }
            int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
            int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16237);
            if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
                Object[] refArr = data.getObjects(objIdx);
                if (refArr != null && cellIdx >= 0 && cellIdx < refArr.length && refArr[cellIdx] != null) {
                    RangeRef rr = (RangeRef) refArr[cellIdx];
                    // A broken link or missing sheet gives {NaN}, not the cache as in getNumbers.
                    if (!isUnlinked(data, rr) && !isMissingReference(data, rr)) {
                        String bookName = rr.getBookName();
                        if (data.getDocument().getApplication().getDocumentManager().findDocument(bookName) == null
                                && (rr.getFlags() & 0x10000) == 65536) {
                            return new double[] {Double.NaN};
                        }
                        // isNumericRange rejects any two-dimensional sub-range and any visible
                        // text cell within the read quota, so the read below returns cell numbers
                        // rather than the default series.
                        if (!isNumericRange(data, (RangeRef) refArr[cellIdx], count, isCategorical, compactMode)) {
                            return new double[] {Double.NaN};
                        }
                        double[] values = getDoubleValuesRange(data, 0, (RangeRef) refArr[cellIdx], count,
                                isCategorical, false, compactMode);
                        String currentName = data.getDocument().getName();
                        String[] texts = new String[values.length];
                        for (int i = 0; i < values.length; i++) {
                            texts[i] = String.valueOf(values[i]);
                        }
                        // The values are cached as String.valueOf text, so 7 becomes "7.0", with
                        // no isCacheEnabled test; a reference into this same document caches null.
                        WizardUtil.cacheCategories(data, ci, currentName.equals(bookName) ? null : texts);
                        return values;
                    }
                    return new double[] {Double.NaN};
                }
            }
            return null;
        }
        return new double[] {Double.NaN};
    }

    /** 区域为一维且不含文本单元格时返回 true。 */
    private static boolean isNumericRange(CellData data, RangeRef ref, int count, boolean isCategorical,
            boolean compactMode) {
        // Each call in this class follows an isUnlinked test that returned false, so the chained
        // lookup has a book with a workbook.
        SheetModel sheet = data.getDocument().getApplication().getDocumentManager()
                .findDocument(ref.getBookName()).getWorkbook().getSheet(ref.getSheetIndex());
        if ((ref.getFlags() & 0x60000) == 0 && ref.getSheetIndex() >= 0 && sheet != null) {
            int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
            int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
            if (fRow != null && fCol != null && lRow != null && lCol != null) {
                int nCount = 0;
                int nRanges = fRow.length;
                for (int k = 0; k < nRanges; k++) {
                    if (lRow[k] > fRow[k] && lCol[k] > fCol[k]) {
                        return false;
                    }
                    nCount += (lRow[k] - fRow[k] + 1) * (lCol[k] - fCol[k] + 1);
                }
                boolean canRead = true;
                int curIdx = 0;
                int limit = compactMode ? 4000 : 32000;
                // Same quota rule as getDoubleValuesRange, so only the cells that read would
                // return are tested for text.
                int quota = (nCount > limit) ? limit : (count < 0) ? nCount : (nCount > count) ? count : nCount;
                boolean rowFilter = sheet.hasHidden(true, -1);
                boolean colFilter = sheet.hasHidden(false, -1);
                for (int k = 0; k < nRanges; k++) {
                    boolean isRowRange = fRow[k] == lRow[k];
                    int fixed;
                    int start;
                    int end;
                    boolean isHidden;
                    if (isRowRange) {
                        fixed = fRow[k];
                        start = fCol[k];
                        end = lCol[k];
                        isHidden = isCategorical ? rowFilter ? sheet.isRowHidden(fixed) : false : false;
                    } else {
                        fixed = fCol[k];
                        start = fRow[k];
                        end = lRow[k];
                        isHidden = isCategorical ? colFilter ? sheet.isColumnHidden(fixed) : false : false;
                    }
                    for (int i = start; i <= end; i++) {
                        if (curIdx >= quota) {
                            k = nRanges;
                            break;
                        }
                        if (isRowRange) {
                            // A visible text cell ends the check with false; hidden cells under
                            // categorical reading are not tested.
                            if ((!isCategorical || !isHidden && (!colFilter || !sheet.isColumnHidden(i)))
                                    && canRead && isTextCell(sheet, fixed, i)) {
                                return false;
                            }
                        } else if ((!isCategorical || !isHidden && (!rowFilter || !sheet.isRowHidden(i)))
                                && canRead && isTextCell(sheet, i, fixed)) {
                            return false;
                        }
                    }
                    if (!canRead) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 以显示格式读取区域字符串；二维区域返回 1..n 序号。
     */
    private static String[] getStringsArray(CellData data, RangeRef ref, int count, boolean isCategorical,
            ArrayList refOutList) {
        // Reads category strings as display text. A two-dimensional sub-range gives "1".."count"
        // with an all-zero flag array (null for count -1). An unusable sheet gives {"1", "", ...},
        // and a missing book or workbook gives null.
        String bookName = ref.getBookName();
        Workbook wb;
        if (bookName != null && bookName.length() != 0
                && data.getDocument().getApplication().getDocumentManager().findDocument(bookName) != null
                && (wb = data.getDocument().getApplication().getDocumentManager().findDocument(bookName).getWorkbook()) != null) {
            SheetModel sheet;
            if ((ref.getFlags() & 0x60000) == 0 && ref.getSheetIndex() >= 0
                    && (sheet = wb.getSheet(ref.getSheetIndex())) != null) {
                int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
                int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
                if (fRow != null && fCol != null && lRow != null && lCol != null) {
                    int nCount = 0;
                    int nRanges = fRow.length;
                    for (int k = 0; k < nRanges; k++) {
                        // Numbered labels for a two-dimensional sub-range: count 3 gives {"1",
                        // "2", "3"} and adds a flag array of three zeros to refOutList.
                        if (lRow[k] > fRow[k] && lCol[k] > fCol[k]) {
                            if (count < 0) return null;
                            String[] result = new String[count];
                            int[] cache = new int[count];
                            for (int i = 0; i < count; i++) {
                                result[i] = String.valueOf(i + 1);
                            }
                            if (refOutList != null) {
                                refOutList.add(cache);
                            }
                            return result;
                        }
                        nCount += (lRow[k] - fRow[k] + 1) * (lCol[k] - fCol[k] + 1);
                    }
                    int nCountRead = 0;
                    int nCapacity = count < 0 ? nCount : count;
                    String[] result = new String[nCapacity];
                    int[] cache = new int[nCapacity];
                    // Traversal and fill flags follow getStringsRange; the text comes from
                    // getCellDisplayText, so each cell shows its formatted value.
                    boolean rowFilter = sheet.hasHidden(true, -1);
                    boolean colFilter = sheet.hasHidden(false, -1);
                    for (int k = 0; k < nRanges; k++) {
                        boolean isRowRange = fRow[k] == lRow[k];
                        int fixed;
                        int start;
                        int end;
                        boolean isHidden;
                        if (isRowRange) {
                            fixed = fRow[k];
                            start = fCol[k];
                            end = lCol[k];
                            isHidden = isCategorical ? rowFilter ? sheet.isRowHidden(fixed) : false : false;
                        } else {
                            fixed = fCol[k];
                            start = fRow[k];
                            end = lRow[k];
                            isHidden = isCategorical ? colFilter ? sheet.isColumnHidden(fixed) : false : false;
                        }
                        for (int i = start; i <= end; i++) {
                            if (nCountRead >= nCapacity) {
                                k = nRanges;
                                break;
                            }
                            if (isRowRange) {
                                if (!isCategorical || !isHidden && (!colFilter || !sheet.isColumnHidden(i))) {
                                    int curIdx = nCountRead;
                                    result[nCountRead++] = getCellDisplayText(sheet, fixed, i);
                                    CellStyle cellStyle = sheet.getCellStyle(fixed, i);
                                    if (cellStyle != null && cellStyle.getFillPattern() != 0) {
                                        cache[curIdx] |= 1;
                                        if (StringHelper.isDitheredColor(cellStyle.getFillColor())) {
                                            cache[curIdx] |= 2;
                                        }
                                    }
                                }
                            } else if (!isCategorical || !isHidden && (!rowFilter || !sheet.isRowHidden(i))) {
                                int curIdx = nCountRead;
                                result[nCountRead++] = getCellDisplayText(sheet, i, fixed);
                                CellStyle cellStyle = sheet.getCellStyle(i, fixed);
                                if (cellStyle != null && cellStyle.getFillPattern() != 0) {
                                    cache[curIdx] |= 1;
                                    if (StringHelper.isDitheredColor(cellStyle.getFillColor())) {
                                        cache[curIdx] |= 2;
                                    }
                                }
                            }
                        }
                    }
                    for (int i = nCountRead; i < nCapacity; i++) {
                        result[i] = "";
                    }
                    if (refOutList != null) {
                        refOutList.add(cache);
                    }
                    return result;
                }
                return null;
            }
            int nLen = count > 0 ? count : 1;
            String[] result = new String[nLen];
            result[0] = "1";
            for (int i = 1; i < nLen; i++) {
                result[i] = "";
            }
            return result;
        }
        return null;
    }

    /** 判断首个可见分类序列是否含文本。 */
    public static boolean hasTextCategories(CellData data, int chartIndex, int count) {
        // Uses the same first visible category series as getCategoryNumbers; when there is none
        // the answer is false.
        int[] categories = RangeLookup.getCategorySeries(data, chartIndex);
        if (categories != null && categories.length != 0) {
            CellInfo ci = null;
            int length = categories.length;
            for (int i = 0; i < length; i++) {
                if (GraphicUtil.getSeriesAttribute(data, chartIndex, 655360, categories[i], -180) == 1) {
                    ci = RangeLookup.getSeriesInfo(data, chartIndex, categories[i]);
                    i = length;
                }
            }
            if (ci == null) {
                return false;
            }
            boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;
            int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);
            // Cached categories are judged by hasTextCache.
            if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 1 & 1) == 0) {
                return hasTextCache(data, ci);
            }
            int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
            int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16237);
            boolean isCustomRange = GraphicUtil.hasFlag(GraphicUtil.getAttribute(data, chartIndex, 196608, -197), 8);
            if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
                Object[] refArr = data.getObjects(objIdx);
                if (refArr != null && cellIdx >= 0 && cellIdx < refArr.length && refArr[cellIdx] != null) {
                    RangeRef rr = (RangeRef) refArr[cellIdx];
                    if (!isUnlinked(data, rr) && !isMissingReference(data, rr)) {
                        RangeRef rrCheck = (RangeRef) refArr[cellIdx];
                        // When the first sub-range is one line thick in the chosen direction and
                        // its first cell is merged, only the merge's top-left cell decides, e.g.
                        // text merged over B1:D1 gives true.
                        if ((isCustomRange
                                ? rrCheck.getEndColumns()[0] - rrCheck.getStartColumns()[0]
                                : rrCheck.getEndRows()[0] - rrCheck.getStartRows()[0]) == 0) {
                            int cellRow = rrCheck.getStartRows()[0];
                            int cellCol = rrCheck.getStartColumns()[0];
                            String bookName = rr.getBookName();
                            Workbook wb;
                            if (bookName == null || bookName.length() == 0
                                    || data.getDocument().getApplication().getDocumentManager().findDocument(bookName) == null
                                    || (wb = data.getDocument().getApplication().getDocumentManager().findDocument(bookName).getWorkbook()) == null) {
                                return false;
                            }
                            SheetModel sheet;
                            if ((rr.getFlags() & 0x60000) != 0 || rr.getSheetIndex() < 0
                                    || (sheet = wb.getSheet(rr.getSheetIndex())) == null) {
                                return false;
                            }
                            if (isInMergeArea(sheet, cellRow, cellCol)) {
                                CellRange cr = sheet.getMergedRange(cellRow, cellCol);
                                return isTextCell(sheet, cr.getStartRow(), cr.getStartColumn());
                            }
                        }
                        // Otherwise every cell getStringGridRange would place in the grid is
                        // tested, stopping at the first text cell.
                        return hasTextInGrid(data, (RangeRef) refArr[cellIdx], count, isCategorical, isCustomRange);
                    }
                    // A broken link or missing sheet judges the cached strings instead.
                    return hasTextCache(data, ci);
                }
            }
            return false;
        }
        return false;
    }

    /** 缓存字符串中存在带引号或非数值的元素时返回 true。 */
    private static boolean hasTextCache(CellData data, CellInfo ci) {
        // True when any cached entry is quoted, null or fails isNumeric, as with {"1", "2x"}; a
        // null or empty cache gives false.
        String[] cached = (String[]) CodecUtil.getObject(ci.getAttributes(), 32759, data);
        if (cached != null && cached.length > 0) {
            int length = cached.length;
            for (int i = 0; i < length; i++) {
                int len = cached[i] == null ? 0 : cached[i].length();
                if (len > 1 && cached[i].charAt(0) == '"' && cached[i].charAt(len - 1) == '"') {
                    return true;
                }
                if (!isNumeric(cached[i])) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /** 按 getStringGridRange 的遍历顺序检查区域是否含文本单元格。 */
    private static boolean hasTextInGrid(CellData data, RangeRef ref, int limit, boolean isCategorical,
            boolean swapArrays) {
        // A missing book, workbook or usable sheet gives false.
        String bookName = ref.getBookName();
        Workbook wb;
        if (bookName != null && bookName.length() != 0
                && data.getDocument().getApplication().getDocumentManager().findDocument(bookName) != null
                && (wb = data.getDocument().getApplication().getDocumentManager().findDocument(bookName).getWorkbook()) != null) {
            SheetModel sheet;
            if ((ref.getFlags() & 0x60000) == 0 && ref.getSheetIndex() >= 0
                    && (sheet = wb.getSheet(ref.getSheetIndex())) != null) {
                int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
                int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
                if (fRow != null && fCol != null && lRow != null && lCol != null) {
                    int maxWidth = 0;
                    int total = 0;
                    int curRow = 0;
                    int idx = 0;
                    boolean rowFilter = sheet.hasHidden(true, -1);
                    boolean colFilter = sheet.hasHidden(false, -1);
                    if (fRow.length == 1) {
                        if (swapArrays) {
                            if (fCol[0] == lCol[0]) {
                                total = lRow[0] - fRow[0] + 1;
                                boolean isHidden = isCategorical ? colFilter ? sheet.isColumnHidden(fCol[0]) : false : false;
                                if (isCategorical && isHidden) {
                                    return false;
                                }
                                // Same width rule as the grid reader: the larger of the cell count
                                // and the limit, or exactly the count for a negative limit; the
                                // index counts visible cells only.
                                int quota = limit < 0 ? total : limit < total ? total : limit;
                                for (int i = fRow[0]; i <= lRow[0] && idx < quota; i++) {
                                    if (!isCategorical || !rowFilter || !sheet.isRowHidden(i)) {
                                        if (isTextCell(sheet, i, fCol[0])) {
                                            return true;
                                        }
                                        idx++;
                                    }
                                }
                            } else {
                                maxWidth = lRow[0] - fRow[0] + 1;
                                total = lCol[0] - fCol[0] + 1;
                                int quota = limit < 0 ? total : limit < total ? total : limit;
                                // Rows are visited from the bottom up, as in the grid reader.
                                for (int i = lRow[0]; i >= fRow[0]; i--) {
                                    boolean isHidden = isCategorical ? rowFilter ? sheet.isRowHidden(i) : false : false;
                                    if (!isCategorical || !isHidden) {
                                        int col = 0;
                                        for (int j = fCol[0]; j <= lCol[0] && col < quota; j++) {
                                            if (!isCategorical || !colFilter || !sheet.isColumnHidden(j)) {
                                                if (isTextCell(sheet, i, j)) {
                                                    return true;
                                                }
                                                col++;
                                            }
                                        }
                                        curRow++;
                                    }
                                }
                            }
                        } else if (fRow[0] == lRow[0]) {
                            total = lCol[0] - fCol[0] + 1;
                            boolean isHidden = isCategorical ? rowFilter ? sheet.isRowHidden(fRow[0]) : false : false;
                            if (isCategorical && isHidden) {
                                return false;
                            }
                            int quota = limit < 0 ? total : limit < total ? total : limit;
                            for (int j = fCol[0]; j <= lCol[0] && idx < quota; j++) {
                                if (!isCategorical || !colFilter || !sheet.isColumnHidden(j)) {
                                    if (isTextCell(sheet, fRow[0], j)) {
                                        return true;
                                    }
                                    idx++;
                                }
                            }
                        } else {
                            maxWidth = lCol[0] - fCol[0] + 1;
                            total = lRow[0] - fRow[0] + 1;
                            int quota = limit < 0 ? total : limit < total ? total : limit;
                            for (int j = lCol[0]; j >= fCol[0]; j--) {
                                boolean isHidden = isCategorical ? colFilter ? sheet.isColumnHidden(j) : false : false;
                                if (!isCategorical || !isHidden) {
                                    int col = 0;
                                    for (int i = fRow[0]; i <= lRow[0] && col < quota; i++) {
                                        if (!isCategorical || !rowFilter || !sheet.isRowHidden(i)) {
                                            if (isTextCell(sheet, i, j)) {
                                                return true;
                                            }
                                            col++;
                                        }
                                    }
                                    curRow++;
                                }
                            }
                        }
                    }
                    int nRanges = fRow.length;
                    if (swapArrays) {
                        for (int k = 0; k < nRanges; k++) {
                            maxWidth = Math.max(maxWidth, lRow[k] - fRow[k] + 1);
                            total += lCol[k] - fCol[k] + 1;
                        }
                        // offset plays the role of idx in getStringGridRange: it grows only on the
                        // first visited line of each sub-range, so later sub-ranges start their
                        // column count after it.
                        int offset = 0;
                        int quota = limit < 0 ? total : limit < total ? total : limit;
                        for (int k = 0; k < nRanges; k++) {
                            int row = 0;
                            int nRowsR = lRow[k] - fRow[k] + 1;
                            for (int j = nRowsR - 1; j >= 0; j--) {
                                boolean isHidden = isCategorical ? rowFilter ? sheet.isRowHidden(j + fRow[k]) : false : false;
                                if (!isCategorical || !isHidden) {
                                    int col = offset;
                                    for (int i = fCol[k]; i <= lCol[k] && col < quota; i++) {
                                        if (!isCategorical || !colFilter || !sheet.isColumnHidden(i)) {
                                            if (isTextCell(sheet, j + fRow[k], i)) {
                                                return true;
                                            }
                                            col++;
                                            if (j == nRowsR - 1) {
                                                offset++;
                                            }
                                        }
                                    }
                                    row++;
                                }
                            }
                        }
                        return false;
                    }
                    for (int k = 0; k < nRanges; k++) {
                        maxWidth = Math.max(maxWidth, lCol[k] - fCol[k] + 1);
                        total += lRow[k] - fRow[k] + 1;
                    }
                    int offset = 0;
                    int quota = limit < 0 ? total : limit < total ? total : limit;
                    for (int k = 0; k < nRanges; k++) {
                        int row = 0;
                        int nColsR = lCol[k] - fCol[k] + 1;
                        for (int j = nColsR - 1; j >= 0; j--) {
                            boolean isHidden = isCategorical ? colFilter ? sheet.isColumnHidden(j + fCol[k]) : false : false;
                            if (!isCategorical || !isHidden) {
                                int col = offset;
                                for (int i = fRow[k]; i <= lRow[k] && col < quota; i++) {
                                    if (!isCategorical || !rowFilter || !sheet.isRowHidden(i)) {
                                        if (isTextCell(sheet, i, j + fCol[k])) {
                                            return true;
                                        }
                                        col++;
                                        if (j == nColsR - 1) {
                                            offset++;
                                        }
                                    }
                                }
                                row++;
                            }
                        }
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /** 判断序列的分类值是否含文本。 */
    public static boolean hasTextValues(CellData data, int chartIndex, int seriesIndex, int count) {
        // Tests the series' category data: cache bit 1, reference slot 16237 and cached strings in
        // attribute 32759.
        CellInfo ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndex);
        if (ci == null) {
            return false;
        }
        boolean compactMode = RangeLookup.isCompactChart(data, chartIndex);
        boolean isCategorical = (GraphicUtil.getAttribute(data, chartIndex, 196608, -197) & 1) == 1;
        int cacheFlags = CodecUtil.getInt(ci.getAttributes(), 16240);
        if (cacheFlags != Integer.MAX_VALUE && (cacheFlags >> 1 & 1) == 0) {
            return hasTextCache(data, ci);
        }
        int objIdx = GraphicUtil.findAttributeIndex(data, chartIndex, 196608, 16210);
        int cellIdx = CodecUtil.getInt(ci.getAttributes(), 16237);
        if (objIdx != -1 && cellIdx != Integer.MAX_VALUE) {
            Object[] refArr = data.getObjects(objIdx);
            if (refArr != null && cellIdx >= 0 && cellIdx < refArr.length && refArr[cellIdx] != null) {
                RangeRef rr = (RangeRef) refArr[cellIdx];
                if (!isUnlinked(data, rr) && !isMissingReference(data, rr)) {
                    String bookName = rr.getBookName();
                    if (data.getDocument().getApplication().getDocumentManager().findDocument(bookName) == null
                            && (rr.getFlags() & 0x10000) == 65536) {
                        // An unopened book with flag bit 0x10000 is judged by its cache.
                        return hasTextCache(data, ci);
                    }
                    // Attribute type 0 makes a two-dimensional sub-range count as containing no
                    // text.
                    return hasTextInRange(data, 0, (RangeRef) refArr[cellIdx], count, isCategorical, compactMode);
                }
                return hasTextCache(data, ci);
            }
        }
        return false;
    }

    /** 检查一维区域是否含文本单元格；attrType 为 0 时二维区域视为无文本。 */
    public static boolean hasTextInRange(CellData data, int attrType, RangeRef ref, int count, boolean isCategorical,
            boolean compactMode) {
        // Only a text cell among the first quota visible cells gives true; an unusable reference
        // gives false.
        boolean isDataValue = attrType == 0;
        SheetModel sheet = data.getDocument().getApplication().getDocumentManager()
                .findDocument(ref.getBookName()).getWorkbook().getSheet(ref.getSheetIndex());
        if ((ref.getFlags() & 0x60000) == 0 && ref.getSheetIndex() >= 0 && sheet != null) {
            int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
            int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
            if (fRow != null && fCol != null && lRow != null && lCol != null) {
                int nCount = 0;
                int nRanges = fRow.length;
                for (int k = 0; k < nRanges; k++) {
                    if (isDataValue && lRow[k] > fRow[k] && lCol[k] > fCol[k]) {
                        return false;
                    }
                    nCount += (lRow[k] - fRow[k] + 1) * (lCol[k] - fCol[k] + 1);
                }
                int curIdx = 0;
                int limit = compactMode ? 4000 : 32000;
                // Quota as in getDoubleValuesRange: the cap first, then count, then the area.
                int quota = (nCount > limit) ? limit : (count < 0) ? nCount : (nCount > count) ? count : nCount;
                boolean rowFilter = sheet.hasHidden(true, -1);
                boolean colFilter = sheet.hasHidden(false, -1);
                for (int k = 0; k < nRanges; k++) {
                    boolean isRowRange = fRow[k] == lRow[k];
                    int fixed;
                    int start;
                    int end;
                    boolean isHidden;
                    if (isRowRange) {
                        fixed = fRow[k];
                        start = fCol[k];
                        end = lCol[k];
                        isHidden = isCategorical ? rowFilter ? sheet.isRowHidden(fixed) : false : false;
                    } else {
                        fixed = fCol[k];
                        start = fRow[k];
                        end = lRow[k];
                        isHidden = isCategorical ? colFilter ? sheet.isColumnHidden(fixed) : false : false;
                    }
                    for (int i = start; i <= end; i++) {
                        if (curIdx >= quota) {
                            k = nRanges;
                            break;
                        }
                        if (isRowRange) {
                            if ((!isCategorical || !isHidden && (!colFilter || !sheet.isColumnHidden(i)))
                                    && isTextCell(sheet, fixed, i)) {
                                return true;
                            }
                        } else if ((!isCategorical || !isHidden && (!rowFilter || !sheet.isRowHidden(i)))
                                && isTextCell(sheet, i, fixed)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        }
        if (isDataValue) {
            return false;
        }
        return false;
    }

    /** 判断序列引用的文档是否仍可用。 */
    public static boolean isLinked(CellData data, int chartIndex, boolean isValues, boolean linked, int pointIndex,
            boolean isSeriesIndex, boolean isBubble) {
        // False only when the chart lacks object type 720896 or linked series, the chosen series
        // has no CellInfo, or a qualifying reference names a book that is not open; the other
        // cases, parts whose link flag test fails included, give true.
        int objIdx = GraphicUtil.findObjectIndex(data, chartIndex, 720896);
        if (objIdx != -1 && objIdx != -1) {
            int[] seriesIndices = RangeLookup.getLinkedSeries(data, chartIndex, linked);
            if (seriesIndices != null && seriesIndices.length != 0) {
                CellInfo ci;
                if (pointIndex < 0) {
                    ci = RangeLookup.getSeriesInfo(data, chartIndex, seriesIndices[0]);
                } else {
                    ci = RangeLookup.getSeriesInfo(data, chartIndex, RangeLookup.getSeries(data, chartIndex,
                            isSeriesIndex ? pointIndex : pointIndex >> 16 & 0xffff).getIndex());
                }
                if (ci == null) {
                    return false;
                }
                // hasFlag is given 3 for bubble sizes, 2 for values and 1 for categories; there is
                // no title choice here, unlike getCellStyle.
                if (GraphicUtil.hasFlag(WizardUtil.getLinkFlags(ci), isBubble ? 3 : isValues ? 2 : 1)) {
                    RangeRef rr;
                    if (isBubble) {
                        rr = WizardUtil.getRangeRef(ci, 16239, data, chartIndex);
                    } else if (isValues) {
                        rr = WizardUtil.getRangeRef(ci, 16238, data, chartIndex);
                    } else {
                        rr = WizardUtil.getRangeRef(ci, 16237, data, chartIndex);
                    }
                    // Only references with a positive sheet index, no 0x60000 flag bits and a book
                    // name are checked against the open documents.
                    if (rr != null && (rr.getFlags() & 0x60000) == 0 && rr.getBookName() != null && rr.getSheetIndex() > 0) {
                        if (data.getDocument().getApplication().getDocumentManager().findDocument(rr.getBookName()) == null) {
                            return false;
                        }
                        return true;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 获取区域原始值文本，单元格之间以空格分隔。
     */
    public static String getRangeValueText(CellData data, RangeRef ref) {
        // Works like getRangeText, with the same buffer, separators and "#REF!" case, but each
        // cell contributes raw value text such as "3.0" or "TRUE"; a merged first cell still gets
        // formatted display text through getMergedText.
        String bookName = ref.getBookName();
        if (bookName == null || bookName.length() == 0) return "";
        DocumentModel book = data.getDocument().getApplication().getDocumentManager().findDocument(bookName);
        if (book == null) return "";
        Workbook wb = book.getWorkbook();
        if (wb == null) return "";

        SheetModel sheet;
        if ((ref.getFlags() & 0x60000) != 0 || ref.getSheetIndex() < 0
                || (sheet = wb.getSheet(ref.getSheetIndex())) == null) {
            return "#REF!";
        }

        StringBuffer result = StringHelper.BUFFER;
        result.setLength(0);

        int[] fRow = ref.getStartRows(), fCol = ref.getStartColumns();
        int[] lRow = ref.getEndRows(), lCol = ref.getEndColumns();
        int nRanges = fRow.length;

        for (int k = 0; k < nRanges; k++) {
            int r1 = fRow[k], c1 = fCol[k];
            int r2 = lRow[k], c2 = lCol[k];

            boolean bMerged = isInMergeArea(sheet, r1, c1);

            if (c1 == c2) {
                boolean bDepth = bMerged && (r1 != r2);
                for (int row = r1; row <= r2; row++) {
                    String cellText;
                    if (bDepth && row == r1 && isInMergeArea(sheet, row, c1)) {
                        cellText = getMergedText(sheet, row, c1);
                    } else {
                        cellText = getCellValueText(sheet, row, c1);
                    }
                    // Separator rule as in getRangeText: down a column, empty cells add nothing
                    // and each non-empty cell except on the last row is followed by a space.
                    if (cellText.length() > 0) {
                        result.append(cellText);
                        if (row < r2) result.append(" ");
                    }
                }
            } else {
                boolean bDepth = bMerged && (c1 != c2);
                for (int col = c1; col <= c2; col++) {
                    String cellText;
                    if (bDepth && col == c1 && isInMergeArea(sheet, r1, col)) {
                        cellText = getMergedText(sheet, r1, col);
                    } else {
                        cellText = getCellValueText(sheet, r1, col);
                    }
                    result.append(cellText);
                    if (cellText.length() > 0 && col < c2) {
                        result.append(" ");
                    }
                }
            }
        }

        return result.toString();
    }

    public static void afterRefresh() {}
}
