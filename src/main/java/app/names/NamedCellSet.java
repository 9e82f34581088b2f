/*
 * Manages a workbook's named cell styles, each stored as one long whose high 32 bits hold five
 * include flags from packFlags and whose low 32 bits hold an index into the workbook's style
 * table. applyCell and resetCell build a CellStyle from a StyleCell through createFormat, add it
 * to the style table and record the packed value under the style's name. getCell and getCells
 * unpack that value through buildCellInfo. removeCell and resetCell scan every cell of every sheet
 * and clear cells whose named style matches. The name "常规" only replaces the workbook's normal
 * style and leaves cells untouched.
 */
package app.names;

import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import emo.doors.value.CellValue;
import app.format.FormatUtil;
import app.style.CellFormat;
import app.style.CellStyle;
import app.style.FormatBuilder;
import app.style.border.BorderSettings;
import app.format.style.PatternInfo;
import emo.doors.CellRange;
import emo.interfaces.ss.ma.CellSet;
import emo.interfaces.ss.ma.StyleCell;
import emo.doors.ValidationPopup;

import java.util.Vector;

/**
 * "名称样式"类，实现名称样式的文档管理。
 */
public class NamedCellSet implements CellSet {

    /**
     * Vector of CellRange objects. applyCell loops over the cells of element 0 only and passes the
     * whole vector to applyStyle, and resetCell does nothing while this is null.
     */
    private Vector ranges;


    /**
     * getCell, getCells, getNames, copyCell and resetCell return early when this is null.
     */
    private Workbook sheet;


    /**
     * 构造 NamedCellSet 对象。
     *
     * @param ms 工作簿
     * @param v  要应用样式的范围
     */
    public NamedCellSet(Workbook ms, Vector v) {
        sheet = ms;
        ranges = v;
    }

    /**
     * 判断当前工作簿中是否存在指定名称的样式。
     *
     * @param s 样式名称
     * @return boolean
     */
    public boolean containsName(String s) {
        // A null array means no entries. Null elements are skipped, and a match needs equals on
        // the stored entry, so a null name never matches.
        Object[] objNames = sheet.getEntries(0, 18);
        if (objNames == null) {
            return false;
        } else {
            int nNum = objNames.length;
            for (int i = 0; i < nNum; i++) {
                if (objNames[i] == null) {
                    continue;
                }

                if (objNames[i].equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据样式对象创建对应的单元格格式。
     *
     * @param cell 样式对象
     * @return CellStyle
     */
    private CellStyle createFormat(StyleCell cell) {
        CellStyle format = new CellStyle(sheet.getDocument());
        // Uses the same shared-table key as buildCellInfo, so the index stored here is the one
        // read back when the style is rebuilt.
        format.formatIndex = FormatUtil.indexOf((CellValue) cell.getFormatValue(), sheet.getSharedTable(), 268435479);
        FormatBuilder fb = new FormatBuilder();
        fb.setIndex(format.formatIndex);
        BorderSettings border = (BorderSettings) cell.getBorder();
        PatternInfo shade = (PatternInfo) cell.getPattern();
        CellFormat nfmt = format.buildFormat(cell.getStyle());

        // Each of the six include switches is passed as true. A null result falls back to a blank
        // style so the name can still be set on it.
        CellStyle toFormat = ValidationPopup.createStyle(sheet.getDocument(), true, true, true, true, true, true, nfmt, border, fb, shade);
        if (toFormat == null) {
            toFormat = new CellStyle(sheet.getDocument());
        }
        toFormat.styleName = cell.getName();
        return toFormat;
    }

    /**
     * 获取当前工作簿中指定名称的样式。
     * 名称或工作簿为空时返回空。
     *
     * @return StyleCell
     */
    public StyleCell getCell(String style) {
        if (style == null || sheet == null) {
            return null;
        }

        // The (int) cast keeps the low 32 bits, the style-table index. For example
        // 0x0000001F00000005 gives index 5, and buildCellInfo reads the flags 0x1F from the high
        // half.
        long l = sheet.getNamedStyle(style);
        int row = (int) l;
        StyleTable st = sheet.getStyleTable();
        CellStyle cs = st.getStyle(row);
        return buildCellInfo(cs, style, l);
    }

    /**
     * 将样式应用到第一个范围内的单元格，并更新该名称对应的格式。
     * 名称为"常规"时只更新常规样式。
     *
     * @param cell 样式对象
     */
    public void applyCell(StyleCell cell) {
        if (ranges == null || cell == null) {
            return;
        }
        // The ranges vector needs at least one element, because Vector.get(0) throws on an empty
        // vector.
        CellRange range = (CellRange) ranges.get(0);
        int count = 1;
        CellStyle cs = createFormat(cell);
        StyleTable st = sheet.getStyleTable();
        // Moves the include flags into the high half. The style index is ORed into the low half
        // once it is known.
        long addr = ((long) packFlags(cell)) << 32;
        // The normal style is registered and the method returns before any cell is touched.
        if ("常规".equals(cell.getName())) {
            sheet.setNormalStyle(cs);
            addr = addr | st.addStyle(cs);
            sheet.putNamedStyle("常规", addr);
            return;
        }
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        // Walks the first range from its bottom-right cell to its top-left cell and sets each
        // cell's style index, passing a count of 1.
        for (int i = endRow; i >= startRow; i--) {
            for (int j = endColumn; j >= startColumn; j--) {
                sheet.getCellTable().setStyleIndex(i, j, st.addStyle(cs), count);
            }
        }
        // After the per-cell loop, the style is applied to every range on the active sheet.
        sheet.applyStyle(sheet.getActiveSheet(), ranges, cs, 0);
        addr = addr | st.addStyle(cs);
        sheet.putNamedStyle(cell.getName(), addr);
    }

    /**
     * 获取当前工作簿中所有名称的样式。
     * 没有名称时返回空。
     */
    public StyleCell[] getCells() {

        if (sheet == null) {
            return null;
        }

        Vector names = sheet.getNamedStyleNames();
        // An empty list gives null rather than an empty array.
        if (names == null || names.size() <= 0) {
            return null;
        } else {
            int nSize = names.size();
            // CellInfo objects come from buildCellInfo and are returned as StyleCell[].
            CellInfo[] arrStyles = new CellInfo[nSize];
            // Slot i always receives names[i], so the output order matches the workbook's name
            // order even though the loop runs backwards.
            for (int i = nSize - 1; i >= 0; i--) {
                String strName = (String) names.get(i);
                long l = sheet.getNamedStyle(strName);
                int row = (int) l;
                StyleTable st = sheet.getStyleTable();
                CellStyle cs = st.getStyle(row);

                arrStyles[i] = buildCellInfo(cs, strName, l);
            }
            return arrStyles;
        }
    }

    /**
     * 获取当前工作簿中所有样式的名字，没有名字时返回空。
     *
     * @return String[]
     */
    public String[] getNames() {

        if (sheet == null) {
            return null;
        }

        Vector names = sheet.getNamedStyleNames();
        if (names == null || names.size() <= 0) {
            return null;
        } else {
            int nSize = names.size();
            String strStyleNames[] = new String[nSize];

            for (int i = 0; i < nSize; i++) {
                strStyleNames[i] = (String) names.get(i);
            }
            return strStyleNames;
        }
    }

    /**
     * 获取当前工作簿中名称样式的数量。
     *
     * @return int
     */
    public int size() {
        Object[] value = sheet.getEntries(0, 18);
        int len = value == null ? 0 : value.length;
        // Half the entry count, rounded down: 6 entries give 3, and 7 also give 3.
        return len / 2;
    }

    /**
     * 重置named style的单元格的格式。
     * 先清除所有工作表中使用该named style的单元格的样式，
     * 然后更改该named style指向的格式。
     * 名称为"常规"时只更新常规样式。
     *
     * @param cell 样式对象
     */
    public void resetCell(StyleCell cell) {
        if (sheet == null || ranges == null) {
            return;
        }
        // A cell without a name is ignored, as is a null cell.
        if (cell == null || cell != null && cell.getName() == null) {
            return;
        }
        String cellName = cell.getName();
        CellStyle cs = createFormat(cell);
        StyleTable st = sheet.getStyleTable();
        long addr = 0;
        int flags = packFlags(cell);
        addr = ((long) flags) << 32;
        if ("常规".equals(cellName)) {
            sheet.setNormalStyle(cs);
            int id = st.addStyle(cs);

            addr = addr | id;
            sheet.putNamedStyle("常规", addr);

        } else {
            Vector sms = sheet.getSheets();
            int order = sms.size();
            // Visits sheets from last to first and skips null slots.
            while (order-- > 0) {

                SheetModel sm = (SheetModel) sms.get(order);
                if (sm == null) {
                    continue;
                }

                // Every row and column the sheet reports is scanned, so the cost grows with the
                // sheet's full size.
                int msr = sm.getRowCount() - 1;
                int msc = sm.getColumnCount() - 1;


                for (int i = msr; i >= 0; i--) {
                    for (int j = msc; j >= 0; j--) {

                        CellStyle cs2 = sm.getStyle(i, j);
                        // 只限于已设置命名单元格样式的单元格
                        if (cs2 == null || !cs2.namedStyle) {
                            continue;
                        }

                        // Names must match exactly, case included, before the cell is cleared.
                        if (cs2.styleName.equals(cellName)) {
                            // Clears just this one cell by passing a single-cell range with style
                            // 0.
                            sm.setStyleRange(i, j, i, j, 0);
                        }
                    }
                }

            }

            // The new style is recorded only after matching cells are cleared, so no cell keeps
            // the old look under this name.
            int id = st.addStyle(cs);
            addr = addr | id;
            sheet.putNamedStyle(cellName, addr);
        }
    }

    /**
     * 从当前工作簿中删除指定名称的样式。
     * 先清除所有工作表中使用该样式的单元格的样式，再删除该名称。
     *
     * @param cellName 样式名称
     */
    public void removeCell(String cellName) {

        if (cellName == null) {
            return;
        }

        // Same full scan as resetCell. The name itself is removed only after every matching cell
        // is cleared.
        Vector sms = sheet.getSheets();
        int order = sms.size();

        while (order-- > 0) {
            SheetModel sm = (SheetModel) sms.get(order);
            if (sm == null) {
                continue;
            }

            int msr = sm.getRowCount() - 1;
            int msc = sm.getColumnCount() - 1;

            for (int i = msr; i >= 0; i--) {
                for (int j = msc; j >= 0; j--) {
                    CellStyle cs = sm.getStyle(i, j);
                    if (cs == null || !cs.namedStyle) {
                        continue;
                    }

                    if (cs.styleName.equals(cellName)) {
                        sm.setStyleRange(i, j, i, j, 0);
                    }
                }
            }
        }

        sheet.removeNamedStyle(cellName);
    }

    /**
     * 从指定名称的工作簿复制当前工作簿中没有的命名样式。
     */
    public void copyCell(String style) {

        if (sheet == null || style == null) {
            return;
        }

        Vector targetStyles = sheet.getNamedStyleNames();
        Vector<String> difNames = new Vector<String>();

        // The parameter names the source document, looked up through the application's book
        // manager.
        Workbook state = sheet.getDocument().getApplication().getBookManager().findDocument(style).getWorkbook();
        Vector sourceStyles = state.getNamedStyleNames();
        if (sourceStyles == null) {
            return;
        }

        int i;
        // Walks the source names from last to first, so difNames collects them in reverse source
        // order.
        for (i = sourceStyles.size(); i-- > 0; ) {

            String name = (String) sourceStyles.get(i);
            //查找指定的名称是否已定义在目标工作簿中。
            if (targetStyles == null || !targetStyles.contains(name)) {
                difNames.add(name);
            }
        }

        for (i = 0; i < difNames.size(); i++) {

            String name = difNames.get(i);

            // The source's packed value gives its style index in the source table.
            long addr = state.getNamedStyle(name);
            CellStyle cs = state.getStyleTable().getStyle((int) addr);

            // Keeps the source's high 32 flag bits and replaces the low half with the index of a
            // cloned style in this workbook. For example 0x0000000C00000003 added here at index 9
            // becomes 0x0000000C00000009.
            addr = (addr & 0xFFFFFFFF00000000L) | sheet.getStyleTable().addStyle((CellStyle) cs.clone());
            sheet.putNamedStyle(name, addr);
        }

    }

    /**
     * 生成"单元格对象"。
     * 根据样式单的定义,初始化指定单元格对象的属性值。
     *
     * @param cs   CellStyle
     * @param name String
     * @param l    long，高32位为标志位
     */
    private CellInfo buildCellInfo(CellStyle cs,
                                   String name,
                                   long l) {

        CellInfo stup = new CellInfo();
        // The high 32 bits hold the include flags written by packFlags.
        int id = (int) (l >> 32);

        // With no stored style, a blank style is used and all five include flags are set to true.
        if (cs == null) {
            cs = new CellStyle(sheet.getDocument());
            stup.setIncludePattern(true);
            stup.setIncludeBorder(true);
            stup.setIncludeFont(true);
            stup.setIncludeAlignment(true);
            stup.setIncludeNumber(true);
        } else {
            // Bit layout matches packFlags: 0x01 number, 0x02 alignment, 0x04 font, 0x08 border,
            // 0x10 pattern.
            stup.setIncludePattern((id & 0x10) != 0);
            stup.setIncludeBorder((id & 0x08) != 0);
            stup.setIncludeFont((id & 0x04) != 0);
            stup.setIncludeNumber((id & 0x01) != 0);
            stup.setIncludeAlignment((id & 0x02) != 0);
        }

        // Holds the style's format index, not a font, and stays 0 when the style has none.
        int fontIndex = 0;
        if (cs.hasFormatIndex) {
            fontIndex = cs.formatIndex;
        }

        stup.setFormatValue(FormatUtil.valueAt(sheet.getSharedTable(),
                268435479,
                fontIndex));

        stup.setBorder(cs.getBorder());
        stup.setPattern(cs.getPattern());
        // The result holds a clone, so edits to it do not reach the style table.
        stup.setStyle((CellStyle) cs.clone());
        stup.setName(name);
        return stup;
    }

    /**
     * 根据样式对象打包flags。
     */
    private int packFlags(StyleCell cell) {
        // Starting from 0, each else branch ANDs away only its own bit, so the result is just the
        // OR of the included bits. For example, number plus font gives 1 | 4 = 5.
        int flags = 0;
        if (cell.isIncludeNumber()) {
            flags = flags | 1;
        } else {
            flags = flags & 30;
        }
        if (cell.isIncludeAlignment()) {
            flags = flags | 2;
        } else {
            flags = flags & 29;
        }
        if (cell.isIncludeBorder()) {
            flags = flags | 8;
        } else {
            flags = flags & 23;
        }
        if (cell.isIncludeFont()) {
            flags = flags | 4;
        } else {
            flags = flags & 27;
        }
        if (cell.isIncludePattern()) {
            flags = flags | 16;
        } else {
            flags = flags & 15;
        }
        return flags;
    }
}
