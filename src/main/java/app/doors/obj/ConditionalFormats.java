/*
 * Builds preset conditional-format rules for the sheet's current selection and hands each one to a
 * CondFormatHandler wrapped in a one-element FormatConditions. apply and applyDefault both find a
 * corner cell from the selection, read the active cell and build one condition chosen by type.
 * Each then passes the condition through resolveFormulas, which parses any string operands and
 * shifts formulas so they are relative to that corner. buildConditionFormula supplies the formula
 * text for the text, date, blank and error presets, and resolveValue does the parse-and-shift step
 * for each operand.
 */
package app.doors.obj;

import app.model.sheet.SheetModel;
import app.model.sheet.Formula;

import app.border.CondFormatHandler;
import app.conditional.ConditionalFormatting;
import app.overlay.CellRangeHelper;
import app.sheet.formula.FormulaEvaluator;
import app.common.format.FormatConstants;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;

import app.style.CellStyle;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

public class ConditionalFormats {

    /**
     * Builds one of three preset rules chosen by type: 1 is a Field2 with low, mid and high
     * points, 2 is a DataBarRule and 3 is a Chart with icons.
     */
    public static void apply(CondFormatHandler handler, SheetModel sheet, int type) {
        Vector vector = sheet.getSelectedRanges();
        // Both minimums start at Integer.MAX_VALUE so the first range lowers them. Row and column
        // are taken separately, so ranges starting at (3,0) and (1,5) give the corner (1,0), which
        // is not the start of either range.
        int i = Integer.MAX_VALUE;
        int j = Integer.MAX_VALUE;
        for(Iterator iterator = vector.iterator(); iterator.hasNext(); ) {
            CellRange ca = (CellRange) iterator.next();
            if(ca.getStartRow() < i)
                i = ca.getStartRow();
            if(ca.getStartColumn() < j)
                j = ca.getStartColumn();
        }
        int k = sheet.getActiveRow();
        int l = sheet.getActiveColumn();

        FormatCondition formatCondition = null;
        switch(type) {
            case 1 :
                Field2 Field2 = new Field2(sheet.getBook());
                Field2.setRuleType(1);
                Field2.setLowPoint(0, null, FormatConstants.SCALE3_LOW);
                // The mid point operand "50" is parsed at the active cell and shifted to the
                // corner by resolveValue; the low and high points get no operand.
                Object midValue = resolveValue("50", sheet, i, j, k, l);
                Field2.setMidPoint(0, midValue, FormatConstants.SCALE3_MID);
                Field2.setHighPoint(0, null, FormatConstants.SCALE3_HIGH);
                formatCondition = Field2;
                break;
            case 2 :
                DataBarRule dataBarRule = new DataBarRule(sheet.getBook());
                dataBarRule.setBarAppearance(1, 0, FormatConstants.DATA_BAR_FILL, 0, null, 0, null, true, null, true, 0, null);
                dataBarRule.setLowerBound(5, null);
                dataBarRule.setUpperBound(5, null);
                dataBarRule.setNegativeBarAppearance(Color.red, false, null, true, 0, Color.black);
                formatCondition = dataBarRule;
                break;
            case 3 :
                Chart Chart2 = new Chart(sheet.getBook());
                Chart2.setIconStyle(0, 0, 1, 0);
                // Thresholds come from the icon count. For a three-icon set, index 0 gives
                // (int)(100/3*2+0.5)=67 and index 1 gives (int)(33.33+0.5)=33. The index equal to
                // iconCount-1 gets -1 flags and a null value.
                int[] icons = FormatConstants.ICON_SETS[0];
                int iconCount = icons.length;
                // The loop runs three times whatever the icon count, and it takes icons from the
                // end of the set backwards.
                for(int index = 0; index < 3; index++) {
                    String str = String.valueOf((int)(100.0F / iconCount * (iconCount - index - 1) + 0.5D));
                    Chart2.setIcon(index, icons[iconCount - index - 1], index == iconCount - 1 ? -1 : 1, index == iconCount - 1 ? -1 : 0, resolveValue((index == iconCount - 1) ? null : str, sheet, i, j, k, l));
                }
                formatCondition = Chart2;
                break;
        }
        // The priority is one above the current maximum for the sheet, so it sits above every
        // priority already in use.
        formatCondition.setPriority(ConditionalFormatting.getMaxPriority(sheet.getSheet()) + 1);
        // resolveFormulas is given the corner as the paste position along with the active cell, so
        // operands anchored to the active cell are moved to the corner.
        handler.applyFormatConditions(sheet, new FormatConditions(new FormatCondition[]{resolveFormulas(null, formatCondition, sheet, i, j, k, l)}));
    }

    /**
     * Types 30 and 33 build formula rules and 36 and 37 build highlight rules. Any other type
     * leaves the condition null, so the method returns without calling the handler.
     */
    public static void applyDefault(CondFormatHandler handler, SheetModel sheet, int type) {
        Vector vector = sheet.getSelectedRanges();
        int i = Integer.MAX_VALUE;
        int j = Integer.MAX_VALUE;
        for(Iterator iterator = vector.iterator(); iterator.hasNext(); ) {
            CellRange ca = (CellRange) iterator.next();
            if(ca.getStartRow() < i)
                i = ca.getStartRow();
            if(ca.getStartColumn() < j)
                j = ca.getStartColumn();
        }
        int k = sheet.getActiveRow();
        int l = sheet.getActiveColumn();
        FormatCondition formatCondition = null;
        switch(type) {
            case 30 :
            case 33 :
                // type is passed on as the date preset code of buildConditionFormula, so 30
                // selects the week formula and 33 the previous-month formula.
                formatCondition = createFormulaRule(sheet, i, j, type);
                break;
            case 37 :
            case 36 :
                formatCondition = createHighlightRule(sheet, i, j, type);
                break;
        }
        if(formatCondition == null) {
            return;
        }
        handler.applyFormatConditions(sheet, new FormatConditions(new FormatCondition[]{resolveFormulas(null, formatCondition, sheet, i, j, k, l)}));
    }

    /**
     * Rewrites every formula slot of the condition so it is relative to (pasteRow, pasteCol). A
     * slot whose anchor is 1 was entered at the active cell (activeRow, activeCol), and any other
     * slot at the top-left corner. unused is not read.
     */
    public static FormatCondition resolveFormulas(FormatCondition unused, FormatCondition condition, SheetModel sheet, int pasteRow, int pasteCol, int activeRow, int activeCol) {
        // The priority and legacy flag are read and written back unchanged. condition must not be
        // null, because setLegacy and the anchor reads use it directly.
        int i = (condition == null) ? -1 : condition.getPriority();
        boolean bool = (condition == null) ? false : condition.isLegacy();
        if(i != -1)
            condition.setPriority(i);
        condition.setLegacy(bool);
        int j;
        int k;
        // Formula1 follows its own anchor for every condition kind. For example, anchor 1 with
        // active cell (4,2) and corner (1,1) parses at (4,2) and then shifts the result by
        // (-3,-1).
        if(condition.getFormula1Anchor() == 1) {
            j = activeRow;
            k = activeCol;
        } else {
            j = pasteRow;
            k = pasteCol;
        }
        Object formula1 = resolveValue(condition.getFormula1(), sheet, pasteRow, pasteCol, j, k);
        condition.setFormula1(formula1);
        // Each subclass keeps its extra operands in its own slots with their own anchors, so each
        // operand is resolved against its own parse cell.
        if(condition instanceof DataBarRule) {
            DataBarRule dataBarRule = (DataBarRule)condition;
            int m, n;
            if(dataBarRule.getBarFormula2Anchor() == 1) {
                m = activeRow;
                n= activeCol;
            } else {
                m = pasteRow;
                n = pasteCol;
            }
            Object object = resolveValue(dataBarRule.getFormula2(), sheet, pasteRow, pasteCol, m, n);
            dataBarRule.setFormula2(object);
        } else if(condition instanceof Field2) {
            Field2 field2 = (Field2)condition;
            int m, n;
            if(field2.getScaleFormula2Anchor() == 1) {
                m = activeRow;
                n= activeCol;
            } else {
                m = pasteRow;
                n = pasteCol;
            }
            Object object = resolveValue(field2.getFormula2(), sheet, pasteRow, pasteCol, m, n);
            field2.setFormula2(object);
            if(field2.getScaleFormula3Anchor() == 1) {
                m = activeRow;
                n= activeCol;
            } else {
                m = pasteRow;
                n = pasteCol;
            }
            object = resolveValue(field2.getFormula3(), sheet, pasteRow, pasteCol, m, n);
            field2.setFormula3(object);
        } else if(condition instanceof Chart) {
            Chart chart = (Chart) condition;
            int m, n;
            if(chart.getValueAnchor(1) == 1) {
                m = activeRow;
                n= activeCol;
            } else {
                m = pasteRow;
                n = pasteCol;
            }
            Object object = resolveValue(chart.getFormula2(), sheet, pasteRow, pasteCol, m, n);
            chart.setFormula2(object);

            if(chart.getValueAnchor(2) == 1) {
                m = activeRow;
                n= activeCol;
            } else {
                m = pasteRow;
                n = pasteCol;
            }
            object = resolveValue(chart.getValue(2), sheet, pasteRow, pasteCol, m, n);
            chart.setValue(2, object);

            if(chart.getValueAnchor(3) == 1) {
                m = activeRow;
                n= activeCol;
            } else {
                m = pasteRow;
                n = pasteCol;
            }
            object = resolveValue(chart.getValue(3), sheet, pasteRow, pasteCol, m, n);
            chart.setValue(3, object);
        } else {
            // Plain conditions reuse j and k from formula1's anchor, so both operands share one
            // parse cell.
            Object object = resolveValue(condition.getFormula2(), sheet, pasteRow, pasteCol, j, k);
            condition.setFormula2(object);
        }
        return condition;
    }


    /**
     * Builds a type-4 rule in category 3 whose formula1 is a date preset from
     * buildConditionFormula. It adds a new CellStyle with fill (255,199,206) and font colour
     * (156,0,6) to the book's style table, and the rule stores the returned index.
     */
    public static FormatCondition createFormulaRule(SheetModel model, int i, int j, int type) {
        FormatCondition formatCondition = RuleFactory.createRule(model, 4);
        formatCondition.setCategory(3);
        formatCondition.setSubType(type);
        formatCondition.setFormula1(buildConditionFormula(model, i, j, 3, type, null));
        CellStyle cellStyle = new CellStyle(model);
        cellStyle.setBackgroundColor(model.getBook(), new Color(255, 199, 206));
        cellStyle.fontColor = new Color(156, 0, 6);
        int styleIndex = model.getBook().getStyleTable().addStyle(cellStyle);
        formatCondition.setStyleIndex(styleIndex);
        return formatCondition;
    }

    /**
     * Builds a type-7 rule in category 0 with no formula; only the subtype and an emphasized style
     * with the same colours set it apart.
     */
    public static FormatCondition createHighlightRule(SheetModel model, int i, int j, int type) {
        FormatCondition formatCondition = RuleFactory.createRule(model, 7);
        formatCondition.setCategory(0);
        formatCondition.setSubType(type);
        CellStyle cellStyle = new CellStyle(model);
        cellStyle.setBackgroundColor(model.getBook(), new Color(255, 199, 206));
        cellStyle.emphasized = true;
        cellStyle.fontColor = new Color(156, 0, 6);
        int styleIndex = model.getBook().getStyleTable().addStyle(cellStyle);
        formatCondition.setStyleIndex(styleIndex);
        return formatCondition;
    }

    // Parses string operands at (minRow, minCol) and moves formulas from there to (pasteRow, pasteCol).
    private static Object resolveValue(Object value, SheetModel sheetModel, int pasteRow, int pasteCol, int minRow, int minCol) {
        // A null operand stays null, so unset slots remain unset.
        if(value == null) {
            return null;
        }
        Object object = value;
        if(object instanceof String) {
            // Strings are parsed relative to (minRow, minCol); values of any other type go on
            // unparsed.
            object = FormulaEvaluator.evaluateRaw((String)object, sheetModel, minRow, minCol);
        }
        // A shift happens only for a Formula whose parse cell differs from the target. For
        // example, parsing at (2,3) and pasting at (5,3) gives deltas 3 and 0.
        if(object instanceof Formula && (minRow != pasteRow || minCol != pasteCol)) {
            int rowDelta = pasteRow - minRow;
            int colDelta = pasteCol - minCol;
            object = CellRangeHelper.shiftRichText(sheetModel, (Formula)object, minRow, minCol, rowDelta, colDelta);
        }
        return object;
    }

    // Builds the formula of a preset text, date, blank or error rule for the top-left cell of the selection.
    public static String buildConditionFormula(SheetModel model, int minRow, int minCol,
                                                   int tabIndex, int sortAsc,  String str) {
        Vector vector;
        // A negative minRow or minCol means the corner is searched in the selection. The search
        // starts from 1048575 and 16383 so any range's first row and column are lower, and with no
        // selected ranges those starting values remain.
        int i = 1048575;
        int j = 16383;
        if(minRow < 0 || minCol < 0) {
            vector = model.getSelectedRanges();
            for(Iterator iterator = vector.iterator(); iterator.hasNext(); ) {
                CellRange ca = (CellRange) iterator.next();
                if(ca.getFirstRow() < i)
                    i = ca.getFirstRow();
                if(ca.getFirstColumn() < j)
                    j = ca.getFirstColumn();
            }
        } else {
            i = minRow;
            j = minCol;
        }
        // address names one cell, because its start and end are both the corner.
        String address = ValueUtil.getRangeAddress(i, j, i, j);
        switch(tabIndex) {
            // tabIndex 2 is text matching. A leading + or = is dropped and the rest is used as an
            // expression, and a leading - is kept. Anything else becomes a string literal with
            // inner quotes doubled, so ab"c becomes "ab""c".
            case 2 :
                if(str.startsWith("+")||str.startsWith("=")) {
                    str = str.substring(1);
                } else if(!str.startsWith("-")) {
                    str = "\"" + str.replace("\"", "\"\"") + "\"";
                }
                // Subtypes 24 and 25 compare the first or last LEN(str) characters of the cell
                // with str. Subtypes 22 and 23 test whether SEARCH finds str in the cell.
                switch(sortAsc) {
                    case 24 :
                        return (new StringBuffer("=LEFT(")).append(address).append(",LEN(").append(str).append("))=").append(str).toString();
                    case 25 :
                        return (new StringBuffer("=RIGHT(")).append(address).append(",LEN(").append(str).append("))=").append(str).toString();
                    case 22 :
                        return (new StringBuffer("=NOT(ISERROR(SEARCH(")).append(str).append(",").append(address).append(")))").toString();
                    case 23 :
                        return (new StringBuffer("=ISERROR(SEARCH(")).append(str).append(",").append(address).append("))").toString();
                }
                // An unknown text subtype falls through to return str, which by then is the quoted
                // or trimmed operand.
                break;
            case 3 :
                // Date values are cut to whole days with FLOOR or ROUNDDOWN before comparing with
                // TODAY(). Subtypes 26 to 28 match yesterday, today and tomorrow, and 29 matches
                // the last seven days up to today. Subtypes 30 to 32 use WEEKDAY(TODAY()) to bound
                // last, this and next week. Subtypes 33 to 35 compare month and year with EDATE
                // offsets of -1, 0 and +1.
                switch(sortAsc) {
                    case 26 :
                        return (new StringBuffer("=FLOOR(")).append(address).append(",1)=TODAY()-1").toString();
                    case 27 :
                        return (new StringBuffer("=FLOOR(")).append(address).append(",1)=TODAY()").toString();
                    case 28 :
                        return (new StringBuffer("=FLOOR(")).append(address).append(",1)=TODAY()+1").toString();
                    case 29 :
                        return (new StringBuffer("=AND(TODAY()-FLOOR(")).append(address).append(",1)<=6,FLOOR(").append(address).append(",1)<=TODAY())").toString();
                    case 30 :
                        return (new StringBuffer("=AND(TODAY()-ROUNDDOWN(")).append(address).append(",0)>=(WEEKDAY(TODAY())),TODAY()-ROUNDDOWN(").append(address).append(",0)<(WEEKDAY(TODAY())+7))").toString();
                    case 31 :
                        return (new StringBuffer("=AND(TODAY()-ROUNDDOWN(")).append(address).append(",0)<=WEEKDAY(TODAY())-1,ROUNDDOWN(").append(address).append(",0)-TODAY()<=7-WEEKDAY(TODAY()))").toString();
                    case 32 :
                        return (new StringBuffer("=AND(ROUNDDOWN(")).append(address).append(",0)-TODAY()>(7-WEEKDAY(TODAY())),ROUNDDOWN(").append(address).append(",0)-TODAY()<(15-WEEKDAY(TODAY())))").toString();
                    case 33 :
                        return (new StringBuffer("=AND(MONTH(")).append(address).append(")=MONTH(EDATE(TODAY(),0-1)),YEAR(").append(address).append(")=YEAR(EDATE(TODAY(),0-1)))").toString();
                    case 34 :
                        return (new StringBuffer("=AND(MONTH(")).append(address).append(")=MONTH(TODAY()),YEAR(").append(address).append(")=YEAR(TODAY()))").toString();
                    case 35 :
                        return (new StringBuffer("=AND(MONTH(")).append(address).append(")=MONTH(EDATE(TODAY(),0+1)),YEAR(").append(address).append(")=YEAR(EDATE(TODAY(),0+1)))").toString();
                }
                break;
            // Types 7 and 6 test for an error or its absence, and 4 and 5 test for empty or
            // non-empty text after TRIM.
            case 7 :
                return (new StringBuffer("=NOT(ISERROR(")).append(address).append("))").toString();
            case 6 :
                return (new StringBuffer("=ISERROR(")).append(address).append(")").toString();
            case 4 :
                return (new StringBuffer("=LEN(TRIM(")).append(address).append("))=0").toString();
            case 5 :
                return (new StringBuffer("=LEN(TRIM(")).append(address).append("))>0").toString();
        }
        // An unmatched tabIndex or subtype returns str as given, which may be null.
        return str;
    }
}
