/*
 * Evaluates a sheet's conditional formatting rules for single cells and turns the matching ones
 * into cell styles and gradient colours. collectMatchingRules finds the regions that contain a
 * cell and tests each rule through matchesRule, which handles comparison, top/bottom, standard
 * deviation, duplicate/unique and formula rules. It then keeps the best colour rules, sorts the
 * result by priority and applies stop-if-true. applyRuleStyles and mergeRuleStyles layer that
 * result over the workbook default and the cell's own style. Range statistics come from
 * collectCellValues and are cached per rule in valueCache until clearValueCache runs.
 * evaluateFormula shifts rule formulas from the region anchor to the cell and records that anchor
 * in lastCoords.
 */
package app.conditional;

import app.common.CellConstants;
import app.common.ValueComparator;
import app.ss.util.ValueUtil;
import app.util.cell.CellWrapper;
import app.media.insert.MediaItem;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.Region;
import app.doors.obj.Field2;
import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;
import app.overlay.CellRangeHelper;
import app.sheet.data.cond.range.FormatRange;
import app.formula.FormulaCalculator;
import app.calc.cell.FormulaCell;
import emo.doors.CellRange;
import emo.doors.ColorIndex;
import emo.doors.DocumentModel;
import emo.doors.value.CellValue;
import app.model.sheet.StyleTable;
import emo.ss1.layout.CellStylerHelper;
import emo.sheet.eval.BooleanValue;
import emo.ss1.number.CloneableFormat;
import emo.system.AppContext;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * All members are static, so valueCache, the comparator and lastCoords are shared by every sheet
 * and workbook passed in.
 */
public class ConditionalFormatting {
    /**
     * Row and column of the rule anchor given to the latest evaluateFormula call. The array is
     * created on first use, overwritten on every call and readable through getLastCoords.
     */
    private static int[] lastCoords;
    /**
     * Sorted numeric values per FormatCondition, filled by getSortedValues. Keys are matched with
     * the condition's equals and hashCode, and entries stay until clearValueCache empties the map;
     * nothing else in this class removes them.
     */
    private static HashMap valueCache = new HashMap<>();
    /**
     * Created lazily by compareValues on its first call and reused for every comparison after
     * that.
     */
    private static ValueComparator comparator;

    /** The highest priority of the sheet's conditional format rules (0 when it has none). */
    public static int getPriorityOffset(SheetModel sheet) {
        int max = 0;
        // Reads getConditionRegions, not the getCondFormatRegions used by the rest of this class.
        // A null sheet, null region list, null style or null item array all simply add nothing,
        // and because max starts at 0 a negative priority never lowers the result.
        Vector regions = sheet == null ? null : sheet.getConditionRegions();
        for (int i = 0; regions != null && i < regions.size(); i++) {
            Region region = (Region) regions.get(i);
            FormatCondition[] items = region.getStyle() == null ? null : region.getStyle().getItems();
            for (int k = 0; items != null && k < items.length; k++) {
                if (items[k] != null) {
                    max = Math.max(max, items[k].getPriority());
                }
            }
        }
        return max;
    }

    public static CellStyle getStyle(SheetModel sheet, int row, int col) {
        // Starts from the style ModeState returns for mode 5 and passes that object to
        // applyRuleStyles as the one to fill.
        CellStyle style = ModeState.getMode(sheet, 5);
        return applyRuleStyles(sheet, row, col, style);
    }

    /**
     * Works like applyRuleStyles, but carries over only fill and font colour from the workbook
     * default and the cell's manual style, leaving dest's other attributes as they were before the
     * matching rules are merged in.
     */
    public static CellStyle mergeRuleStyles(SheetModel sheet, int row, int col, CellStyle dest) {
        Workbook book = sheet.getWorkbook();
        // Rules arrive sorted by ascending priority value with stop-if-true already applied, or as
        // null when no region covers the cell.
        Vector rules = collectMatchingRules(sheet, row, col, 0);
        // The colour fields are cleared first, so a colour left over from a previous use of dest
        // cannot survive when neither the default nor the manual style sets one.
        dest.hasFill = false;
        dest.fillIndex = 0;
        dest.hasFontColor = false;
        dest.fontColor = null;
        CellStyle base = book.getDefaultStyle();
        if (base.hasFill) {
            dest.hasFill = true;
            dest.fillIndex = base.fillIndex;
        }
        if (base.hasFontColor) {
            dest.hasFontColor = true;
            dest.fontColor = base.fontColor;
        }
        // A negative index means the cell has no manual style, and only the default's colours
        // remain.
        int manual = sheet.getStyleIndex(row, col);
        if (manual >= 0) {
            CellStyle manualStyle = book.getStyleTable().getStyle(manual);
            if (manualStyle != null) {
                if (manualStyle.hasFill) {
                    dest.hasFill = true;
                    dest.fillIndex = manualStyle.fillIndex;
                }
                if (manualStyle.hasFontColor) {
                    dest.hasFontColor = true;
                    dest.fontColor = manualStyle.fontColor;
                }
            }
        }
        // Each rule is applied on top of the previous ones in list order. A positive style index
        // merges that table style. A rule of type 0 or 1 without one gets a gradient colour from
        // getRuleColor. Index -1 re-merges the cell's own style.
        if (rules != null) {
            for (FormatRange frr : (Vector<FormatRange>) rules) {
                FormatCondition fc = frr.getCondition();
                int styleIndex = fc.getStyleIndex();
                if (styleIndex >= 1) {
                    dest.merge(book.getStyleTable().getStyle(styleIndex));
                }
                else if (fc.getType() == 0 || fc.getType() == 1) {
                    // getRuleColor returns null for rules that are not Field2 and for cells
                    // without a numeric value; the colour is then left unchanged.
                    Color color = getRuleColor(sheet, row, col, frr);
                    if (color != null) {
                        dest.applyColor(book, color);
                    }
                }
                else if (styleIndex == -1) {
                    dest.merge(sheet.getCellStyle(row, col));
                }
            }
        }
        return dest;
    }

    // Resets `dest` to the workbook default, applies the cell's own style, then
    // all matching conditional formatting rules.  Returns the (possibly new) dest state.
    public static CellStyle applyRuleStyles(SheetModel sheet, int row, int col, CellStyle dest) {
        Workbook book = sheet.getWorkbook();
        Vector rules = collectMatchingRules(sheet, row, col, 0);
        dest.reset();
        dest.merge(book.getDefaultStyle());

        // resolveStyle receives the current dest and may return a different object. When it does,
        // later rule merges go into that object and it is what the caller gets back, so callers
        // must use the return value rather than the argument.
        int styleIndex = sheet.getStyleIndex(row, col);
        if (styleIndex >= 0) {
            StyleTable table = book.getStyleTable();
            CellStyle manualStyle = table.resolveStyle(styleIndex, dest);
            if (manualStyle != null) {
                dest = manualStyle;
            }
        }

        if (rules != null) {
            for (FormatRange frr : (Vector<FormatRange>) rules) {
                FormatCondition fc = frr.getCondition();
                int styleIndex2 = fc.getStyleIndex();
                if (styleIndex2 >= 1) {
                    dest.merge(book.getStyleTable().getStyle(styleIndex2));
                }
                else if (fc.getType() == 0 || fc.getType() == 1) {
                    Color color = getRuleColor(sheet, row, col, frr);
                    if (color != null) {
                        dest.applyColor(book, color);
                    }
                }
                else if (styleIndex2 == -1) {
                    dest.merge(sheet.getCellStyle(row, col));
                }
            }
        }
        return dest;
    }

    public static void ignoreRule(Workbook book, int row, int col, FormatConditions conditions) {
    }

    /**
     * Tests one rule against one cell. ruleRow and ruleCol give the anchor of the rule's region,
     * which is used to shift relative references in the rule's formulas.
     */
    private static boolean matchesRule(SheetModel sheet, int row, int col, FormatCondition fc, int ruleRow, int ruleCol) {
        if (fc == null) {
            return false;
        }
        else {
            // Rule kind 0 tests the cell's value against the operator. Any other kind evaluates
            // operand 1 at the cell and matches when isTrueValue accepts the result.
            if (fc.getRuleKind() == 0) {
                // For a merged cell the value is read from the merge range's top-left cell, so
                // every cell in the merge gets the same result.
                CellRange mergeRange = sheet.getMergeRange(row, col);
                if (mergeRange != null) {
                    row = mergeRange.getRow();
                    col = mergeRange.getCol();
                }
                Object rawValue = sheet.getRawValue(row, col);
                int operator = fc.getOperator();
                // Operators 8 to 11 and 12 to 21 need statistics over the rule's whole range, and
                // 36 and 37 compare display text. Every other operator is a plain comparison
                // against the operands.
                if (operator >= 8 && operator <= 11) {
                    return matchesTopBottom(rawValue, fc, sheet, row, col, operator, ruleRow, ruleCol);
                }
                else if (operator >= 12 && operator <= 21) {
                    return matchesStdDeviation(rawValue, fc, sheet, row, col, operator);
                }
                else if (operator != 36 && operator != 37) {
                    boolean isBlank = false;
                    if (rawValue == null) {
                        isBlank = true;
                        rawValue = CellConstants.BLANK;
                    }
                    else {
                        if (rawValue instanceof CellWrapper) {
                            rawValue = ((CellWrapper)rawValue).getValue();
                        }

                        if (rawValue instanceof Formula) {
                            // A formula whose error code is 2752512 never matches; otherwise its
                            // cached result is what gets compared.
                            if (((Formula)rawValue).getErrorCode() == 2752512) {
                                return false;
                            }

                            rawValue = ((Formula)rawValue).getValue();
                        }

                        // A FormulaCell result is turned into text by ValueUtil.toFormulaText
                        // before the type check below.
                        if (rawValue instanceof FormulaCell) {
                            rawValue = ValueUtil.toFormulaText((FormulaCell)rawValue);
                        }
                    }

                    // Only Long, Double, String, Boolean or Integer values can be compared. Any
                    // other result, such as a CellValue, makes the rule fail.
                    if (!(rawValue instanceof Long) && !(rawValue instanceof Double) && !(rawValue instanceof String) && !(rawValue instanceof Boolean) && !(rawValue instanceof Integer)) {
                        return false;
                    }
                    else {
                        return matchesComparison(rawValue, fc, sheet, row, col, isBlank, ruleRow, ruleCol);
                    }
                }
                else {
                    return matchesText(rawValue, fc, sheet, row, col, operator);
                }
            }
            else {
                Object condition = fc.getOperand1();
                // A formula operand is evaluated relative to the cell. A constant operand is
                // tested as is, so a literal Boolean true or a non-zero number matches every cell.
                if (condition instanceof Formula) {
                    condition = evaluateFormula(sheet, (Formula)condition, ruleRow, ruleCol, row, col);
                }

                return isTrueValue(condition);
            }
        }
    }

    /**
     * Resolves both operands of a comparison rule and hands them to compareValues. The rule fails
     * if the first operand is missing, if either formula operand has error code 2752512, or if an
     * operand formula evaluates to a CellValue.
     */
    private static boolean matchesComparison(Object value, FormatCondition rule, SheetModel sheet, int row, int col, boolean useBlankComparator, int ruleRow, int ruleCol) {
        Object operand1 = rule.getOperand1();
        if (operand1 == null) {
            return false;
        }
        else {
            Object operand2 = rule.getOperand2();
            if (operand1 instanceof Formula && ((Formula)operand1).getErrorCode() == 2752512 || operand2 instanceof Formula && ((Formula)operand2).getErrorCode() == 2752512) {
                return false;
            }
            else {
                if (operand1 instanceof Formula) {
                    operand1 = evaluateFormula(sheet, (Formula)operand1, ruleRow, ruleCol, row, col);
                    if (operand1 instanceof CellValue) {
                        return false;
                    }
                }

                if (operand2 instanceof Formula) {
                    operand2 = evaluateFormula(sheet, (Formula)operand2, ruleRow, ruleCol, row, col);
                    if (operand2 instanceof CellValue) {
                        return false;
                    }
                }

                return compareValues(value, operand1, operand2, rule.getOperator(), useBlankComparator);
            }
        }
    }

    // Operators 8-11: top/bottom N items and top/bottom N percent.
    private static boolean matchesTopBottom(Object rawValue, FormatCondition fc, SheetModel model, int row, int col, int operator, int ruleRow, int ruleCol) {
        // Non-numeric cells, including text and blanks, never belong to a top or bottom set.
        Object unwrapped = unwrapValue(rawValue);
        if (unwrapped != null && unwrapped instanceof Number) {
            // Values arrive in ascending order from getSortedValues and are copied into an array,
            // so the cached Vector itself is never indexed or changed here.
            Vector allValues = getSortedValues(model, fc);
            Double[] sortedValues = (Double[])null;
            int count = allValues == null ? 0 : allValues.size();
            if (count > 0) {
                sortedValues = new Double[count];
                allValues.copyInto(sortedValues);
                double cellValue = ((Number)unwrapped).doubleValue();
                // The limit may be a constant or a formula evaluated at the cell; a non-numeric
                // limit makes the rule fail.
                Object operand1 = resolveOperand(model, fc.getOperand1(), ruleRow, ruleCol, row, col);
                if (operand1 instanceof Number) {
                    switch (operator) {
                        // Top N items: the threshold is the Nth value from the end of the
                        // ascending list. With 10 values and N = 3, index = 10 - 3 = 7, so values
                        // at indexes 7 to 9 and any equal to the value at index 7 match. N above
                        // count is clamped so every value matches, and N of 0 or below gives an
                        // index past the end, so nothing matches.
                        case 8: {
                            Number limit = (Number)operand1;
                            int index = limit.intValue();
                            index = index > count ? count : index;
                            index = count - index;
                            return index < 0 || index >= count ? false : cellValue >= sortedValues[index];
                        }
                        // Bottom N items: matches values up to and including the Nth smallest.
                        // With N = 3 the threshold is sortedValues[2], ties with it also match,
                        // and N of 0 or below matches nothing.
                        case 9: {
                            Number limit = (Number)operand1;
                            int items = limit.intValue();
                            items = items > count ? count : items;
                            return items <= 0 ? false : cellValue <= sortedValues[items - 1];
                        }
                        // Top percent: the item count is count times the percentage, truncated and
                        // raised to at least 1. With 10 values and 25, 10 * 0.25 = 2.5 truncates
                        // to 2, giving index 8, so the two largest values match. A share above 100
                        // percent makes the index negative and nothing matches.
                        case 10: {
                            Double percent = ((Number)operand1).doubleValue() / 100.0;
                            int index = (int)((double)count * percent);
                            index = index <= 0 ? 1 : index;
                            index = count - index;
                            return index < 0 ? false : cellValue >= sortedValues[index];
                        }
                        // Bottom percent uses the same count rule as operator 10, measured from
                        // the smallest end. With 10 values and 25 percent, sortedValues[1] is the
                        // threshold.
                        case 11: {
                            Double percent = ((Number)operand1).doubleValue() / 100.0;
                            int items = (int)((double)count * percent);
                            items = items <= 0 ? 1 : items;
                            return items <= 0 ? false : cellValue <= sortedValues[items - 1];
                        }
                        default: {
                            return false;
                        }
                    }
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Operators 12 to 21 compare the cell with the mean of all numeric values in the rule's
     * ranges. From 16 on, the comparison is with the mean plus or minus one, two or three standard
     * deviations.
     */
    private static boolean matchesStdDeviation(Object rawValue, FormatCondition fc, SheetModel model, int row, int col, int operator) {
        Object unwrapped = unwrapValue(rawValue);
        if (unwrapped != null && unwrapped instanceof Number) {
            Vector allValues = getSortedValues(model, fc);
            Double[] sortedValues = (Double[])null;
            int count = allValues == null ? 0 : allValues.size();
            if (count > 0) {
                sortedValues = new Double[count];
                allValues.copyInto(sortedValues);
                double sum = 0.0;

                for (int i = 0; i < count; ++i) {
                    sum += sortedValues[i];
                }

                double mean = sum / count;
                double variance = 0.0;

                for (int i = 0; i < count; ++i) {
                    variance += (sortedValues[i] - mean) * (sortedValues[i] - mean);
                }

                // This is the population standard deviation, dividing by count rather than count -
                // 1. For 2, 4, 4, 4, 5, 5, 7, 9 the mean is 5, the squared deviations sum to 32
                // and the deviation is sqrt(32 / 8) = 2, so operator 16 matches 7 and 9.
                double stdDev = Math.sqrt(variance / (double)count);
                double cellValue = ((Number)unwrapped).doubleValue();
                switch (operator) {
                    // Operators 12 and 13 compare strictly with the mean, while 14 and 15 also
                    // match a value equal to it.
                    case 12:
                        if (cellValue > mean) {
                            return true;
                        }

                        return false;
                    case 13:
                        if (cellValue < mean) {
                            return true;
                        }

                        return false;
                    case 14:
                        if (cellValue >= mean) {
                            return true;
                        }

                        return false;
                    case 15:
                        if (cellValue <= mean) {
                            return true;
                        }

                        return false;
                    case 16:
                        if (cellValue >= mean + stdDev) {
                            return true;
                        }

                        return false;
                    case 17:
                        if (cellValue <= mean - stdDev) {
                            return true;
                        }

                        return false;
                    case 18:
                        if (cellValue >= mean + stdDev * 2.0) {
                            return true;
                        }

                        return false;
                    case 19:
                        if (cellValue <= mean - stdDev * 2.0) {
                            return true;
                        }

                        return false;
                    case 20:
                        if (cellValue >= mean + stdDev * 3.0) {
                            return true;
                        }

                        return false;
                    case 21:
                        if (cellValue <= mean - stdDev * 3.0) {
                            return true;
                        }

                        return false;
                    default:
                        return false;
                }
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    // Operators 36/37: duplicate and unique values.
    private static boolean matchesText(Object rawValue, FormatCondition fc, SheetModel model, int row, int col, int operator) {
        // A null raw value is an empty cell, which is never reported as duplicate or unique.
        if (rawValue == null) {
            return false;
        }
        else {
            // getStringValues gathers the display text of every non-empty cell in the ranges that
            // hold an equal rule. The cell's own text is among them, so a single match is just the
            // cell itself.
            String[] texts = getStringValues(model, fc);
            if (texts == null) {
                return false;
            }
            else {
                String cellText = toDisplayString(model.getWorkbook(), rawValue);
                // Texts are compared with case sensitivity turned off through the static
                // ValueComparator setting.
                ValueComparator.setCaseSensitive(false);
                int matchCount;
                switch (operator) {
                    case 36:
                        matchCount = 0;
                        String[] duplicateTexts = texts;
                        int duplicateLength = texts.length;

                        for (int i = 0; i < duplicateLength; ++i) {
                            String duplicateValue = duplicateTexts[i];
                            if (ValueComparator.compareText(cellText, duplicateValue, false) == 0) {
                                ++matchCount;
                            }

                            // A second match means another cell holds the same text, so the scan
                            // stops at once.
                            if (matchCount > 1) {
                                return true;
                            }
                        }

                        return false;
                    case 37:
                        matchCount = 0;
                        String[] uniqueTexts = texts;
                        int uniqueLength = texts.length;

                        for (int i = 0; i < uniqueLength; ++i) {
                            String uniqueValue = uniqueTexts[i];
                            if (ValueComparator.compareText(cellText, uniqueValue.toString(), false) == 0) {
                                ++matchCount;
                            }

                            // For unique values the same second match rules the cell out; reaching
                            // the end of the list means only the cell itself had this text.
                            if (matchCount > 1) {
                                return false;
                            }
                        }

                        return true;
                    default:
                        return false;
                }
            }
        }
    }

    /**
     * Compares a cell value with one or two operands by operator code: 2 equal, 3 not equal, 4
     * greater, 5 less, 6 greater or equal, 7 less or equal. Operators 0 and 1 test whether the
     * value lies within or outside the two bounds. useBlankComparator marks a cell that had no
     * value.
     */
    public static boolean compareValues(Object cellValue, Object ruleOperand1, Object evalOperand2, int operator, boolean useBlankComparator) {
        if (comparator == null) {
            comparator = new ValueComparator();
        }

        if (useBlankComparator) {
            // A blank cell is compared as FALSE against Boolean operands, as "" against text
            // operands, as 0 against numbers, and otherwise as BLANK, with missing operands also
            // set to BLANK. For operators 0/1 the Boolean case applies only when both bounds are
            // Boolean.
            if (ruleOperand1 instanceof Boolean && (operator != 0 && operator != 1 || evalOperand2 instanceof Boolean)) {
                cellValue = Boolean.FALSE;
            }
            else if (ruleOperand1 instanceof String && (evalOperand2 == null || evalOperand2 instanceof String)) {
                cellValue = "";
            }
            else if (useBlankComparator) {
                if (ruleOperand1 instanceof Number) {
                    cellValue = 0.0;
                }
                if (ruleOperand1 == null) {
                    ruleOperand1 = CellConstants.BLANK;
                }

                if (evalOperand2 == null) {
                    evalOperand2 = CellConstants.BLANK;
                }
            }
        }

        // Operators 2 to 7 need only this first comparison; the second operand is compared only
        // for operators 0 and 1.
        int cmpOperand1 = comparator.compare(cellValue, ruleOperand1);
        switch (operator) {
            case 0:
            case 1:
                // A value equal to either bound counts as inside, so operator 0 matches and
                // operator 1 does not.
                if (cmpOperand1 == 0) {
                    if (operator == 0) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    int cmpOperand2 = comparator.compare(cellValue, evalOperand2);
                    if (cmpOperand2 == 0) {
                        if (operator == 0) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                    else {
                        // Otherwise the value lies strictly between the bounds exactly when it is
                        // above one bound and below the other, which the XOR tests in either bound
                        // order. With bounds 10 and 20, value 15 gives 1 XOR 0, so operator 0
                        // matches. Value 25 gives 1 XOR 1, so operator 0 fails and operator 1
                        // matches.
                        return operator == 0 ? cmpOperand1 > 0 ^ cmpOperand2 > 0 : ((cmpOperand1 > 0 ? 1 : 0) ^ (cmpOperand2 > 0 ? 1 : 0)) == 0;
                    }
                }
            case 2:
                if (cmpOperand1 == 0) {
                    return true;
                }
                else {
                    return false;
                }
            case 3:
                if (cmpOperand1 != 0) {
                    return true;
                }
                else {
                    return false;
                }
            case 4:
                if (cmpOperand1 > 0) {
                    return true;
                }
                else {
                    return false;
                }
            case 5:
                if (cmpOperand1 < 0) {
                    return true;
                }
                else {
                    return false;
                }
            case 6:
                if (cmpOperand1 >= 0) {
                    return true;
                }
                else {
                    return false;
                }
            case 7:
                if (cmpOperand1 <= 0) {
                    return true;
                }
                else {
                    return false;
                }
            default:
                return false;
        }
    }

    // Interprets a formula result as a boolean; handles Boolean, Number, or a "true" string.
    public static boolean isTrueValue(Object value) {
        Object unwrapped = value;
        // Only one level of Formula is unwrapped. The string test ignores case and surrounding
        // spaces, so " TRUE " counts, while any other text, null or a CellValue gives false.
        if (value instanceof Formula) {
            unwrapped = ((Formula)value).getValue();
        }

        if (unwrapped instanceof Boolean) {
            return ((Boolean)unwrapped).booleanValue();
        }
        else if (unwrapped instanceof Number) {
            if (((Number)unwrapped).doubleValue() != 0.0) {
                return true;
            }
            else {
                return false;
            }
        }
        else if (unwrapped instanceof String && ((String)unwrapped).trim().equalsIgnoreCase("true")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Moves the formula operands of a region's rules to a new anchor. Without clone, the region's
     * own FormatConditions object is returned untouched. With clone, a copy is returned, and it is
     * shifted only when the anchor actually changes.
     */
    public static FormatConditions adjustRuleReferences(SheetModel sheet, int newRow, int newCol, Region region, boolean clone) {
        FormatConditions conditions = region.getStyle();
        int fromRow = region.getRow();
        int fromCol = region.getCol();
        if (clone) {
            conditions = (FormatConditions)conditions.clone();
            if (newRow == fromRow && newCol == fromCol) {
                return conditions;
            }

            FormatCondition[] ruleArray = conditions.getRules();
            int length = ruleArray.length;

            for (int dx1 = 0; dx1 < length; ++dx1) {
                Object operand1 = ruleArray[dx1].getOperand1();
                Object operand2 = ruleArray[dx1].getOperand2();
                if (operand1 instanceof Formula) {
                    // Both operands are shifted by the same delta: moving a region anchored at (2,
                    // 3) to (5, 3) shifts references by 3 rows and 0 columns.
                    Object shifted1 = CellRangeHelper.shiftRichText(sheet, (Formula)operand1, fromRow, fromCol, newRow - fromRow, newCol - fromCol);
                    ruleArray[dx1].setOperand1(shifted1);
                }

                if (operand2 instanceof Formula) {
                    Object shifted2 = CellRangeHelper.shiftRichText(sheet, (Formula)operand2, fromRow, fromCol, newRow - fromRow, newCol - fromCol);
                    ruleArray[dx1].setOperand2(shifted2);
                }
            }

            conditions.setRules(ruleArray);
        }

        return conditions;
    }

    /**
     * Returns every region whose area contains the cell, or null rather than an empty Vector when
     * none does.
     */
    public static Vector getRulesAt(SheetModel model, int row, int col) {
        Vector regions = model.getCondFormatRegions();
        Vector result = null;
        int size;
        if (regions == null || (size = regions.size()) == 0) {
            return result;
        }

        for (int i = 0; i < size; ++i) {
            Region region = (Region)regions.elementAt(i);
            if (region.containsCell(row, col)) {
                if (result == null) {
                    result = new Vector();
                }

                result.add(region);
            }
        }

        return result;
    }

    /**
     * Uses the same scan as getRulesAt but stops at the first region that contains the cell.
     */
    public static boolean hasRuleAt(SheetModel model, int row, int col) {
        Vector regions = model.getCondFormatRegions();
        int size;
        if (regions == null || (size = regions.size()) == 0) {
            return false;
        }

        for (int i = 0; i < size; ++i) {
            Region region = (Region)regions.elementAt(i);
            if (region.containsCell(row, col)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the ordered list of FormatRange entries that apply to one cell. ruleType 0 gathers
     * tested condition rules and colour rules, 1 gathers rules of types 2 and 3 without testing
     * them, and 2 gathers both; any other value gives null. The class lock is shared with
     * evaluateFormula, which matchesRule reaches.
     */
    public static synchronized Vector collectMatchingRules(SheetModel sheet, int row, int col, int ruleType) {
        if (ruleType != 0 && ruleType != 1 && ruleType != 2) {
            return null;
        }
        Vector regions = sheet.getCondFormatRegions();
        regions = filterRulesAt(regions, row, col);
        // Null here means no region contains the cell. Once past this check the result is a
        // Vector, possibly empty.
        if (regions == null) {
            return null;
        }
        Vector result = new Vector();
        FormatRange rangeObj;

        for (Region region : (Vector<Region>) regions) {
            FormatConditions conditions = region.getStyle();
            if (conditions == null) {
                continue;
            }
            FormatCondition[] conditionArray = conditions.getRules();
            if (conditionArray == null) {
                continue;
            }
            int ruleCount = conditionArray.length;
            if (ruleCount > 0) {
                int startRow = region.getRow();
                int endRow = region.getEndRow();
                int startCol = region.getCol();
                int endCol = region.getEndCol();
                // Only the highest-priority rule of types 0/1, 2 and 3 is kept per region.
                FormatCondition colorScaleRule = null;
                FormatCondition type2Rule = null;
                FormatCondition type3Rule = null;

                // A rule of type 0 or 1, 2 or 3 replaces the current pick only when its priority
                // is strictly higher, so on equal priority the earlier rule in the region wins.
                // Rules of all other types are tested individually and added when they match.
                for (int i = 0; i < ruleCount; ++i) {
                    int type = conditionArray[i].getType();
                    if (ruleType == 1 || ruleType == 2) {
                        if (type == 2) {
                            if (type2Rule == null || conditionArray[i].getPriority() > type2Rule.getPriority()) {
                                type2Rule = conditionArray[i];
                            }
                        }
                        else if (type == 3 && (type3Rule == null || conditionArray[i].getPriority() > type3Rule.getPriority())) {
                            type3Rule = conditionArray[i];
                        }
                    }

                    if ((ruleType == 0 || ruleType == 2) && type != 3 && type != 2) {
                        if (type != 0 && type != 1) {
                            // The region's top-left cell is the anchor for relative formula
                            // references in the rule.
                            if (matchesRule(sheet, row, col, conditionArray[i], region.getRow(), region.getCol())) {
                                Vector matchRanges = new Vector();
                                matchRanges.add(new CellRange(startRow, startCol, endRow, endCol));
                                FormatRange ranges = new FormatRange(matchRanges, conditionArray[i], 0);
                                result.add(ranges);
                            }
                        }
                        else if (colorScaleRule == null || conditionArray[i].getPriority() > colorScaleRule.getPriority()) {
                            colorScaleRule = conditionArray[i];
                        }
                    }
                }

                Vector ruleRanges;
                // The rules picked for types 0/1, 2 and 3 are appended after the tested ones, but
                // sortByPriority reorders the whole list afterwards.
                if (colorScaleRule != null) {
                    ruleRanges = new Vector();
                    ruleRanges.add(new CellRange(startRow, startCol, endRow, endCol));
                    rangeObj = new FormatRange(ruleRanges, colorScaleRule, 0);
                    result.add(rangeObj);
                }

                if (type2Rule != null) {
                    ruleRanges = new Vector();
                    ruleRanges.add(new CellRange(startRow, startCol, endRow, endCol));
                    rangeObj = new FormatRange(ruleRanges, type2Rule, 0);
                    result.add(rangeObj);
                }

                if (type3Rule != null) {
                    ruleRanges = new Vector();
                    ruleRanges.add(new CellRange(startRow, startCol, endRow, endCol));
                    rangeObj = new FormatRange(ruleRanges, type3Rule, 0);
                    result.add(rangeObj);
                }
            }
        }

        int size;
        if (result != null && (size = result.size()) > 0) {
            // After sorting, entries run from the lowest to the highest priority value, and the
            // scan from the end finds the last stop-if-true rule. With priorities 1, 2 and 3 and
            // stop-if-true on 2, the entry with priority 1 is removed and 2 and 3 are returned.
            sortByPriority(result);

            // A "stop if true" rule discards every rule sorted before it.
            for (int i = size - 1; i >= 0; --i) {
                rangeObj = (FormatRange)result.get(i);
                FormatCondition condition = rangeObj.getCondition();
                if (condition.isStopIfTrue()) {
                    for (int j = i - 1; j >= 0; --j) {
                        result.removeElementAt(j);
                    }

                    return result;
                }
            }

            return result;
        }
        else {
            return result;
        }
    }

    /**
     * Insertion sort by ascending priority value. It swaps only on a strict greater-than, so rules
     * with equal priority keep their collection order.
     */
    private static void sortByPriority(Vector ranges) {
        int size;
        if (ranges != null && (size = ranges.size()) > 0) {
            for (int i = 0; i < size; ++i) {
                for (int j = i; j > 0; --j) {
                    FormatCondition previous = ((FormatRange)ranges.get(j - 1)).getCondition();
                    FormatCondition current = ((FormatRange)ranges.get(j)).getCondition();
                    if (previous.getPriority() > current.getPriority()) {
                        swapRules(ranges, j, j - 1);
                    }
                }
            }
        }
    }

    private static void swapRules(Vector ranges, int first, int second) {
        FormatRange temp = (FormatRange)ranges.get(first);
        ranges.setElementAt((FormatRange)ranges.get(second), first);
        ranges.setElementAt(temp, second);
    }

    /**
     * Applies the same filter as getRulesAt to a list supplied by the caller; a null list or no
     * containing region gives null.
     */
    private static Vector filterRulesAt(Vector regions, int row, int col) {
        int count = regions == null ? 0 : regions.size();
        Vector result = null;

        for (int i = 0; i < count; ++i) {
            Region region = (Region)regions.get(i);
            if (region.containsCell(row, col)) {
                if (result == null) {
                    result = new Vector();
                }

                result.add(region);
            }
        }

        return result;
    }

    /**
     * Evaluates a rule formula for one cell. The class lock is held while lastCoords is set and
     * the formula is evaluated.
     */
    public static synchronized Object evaluateFormula(SheetModel sheet, Formula formula, int ruleRow, int ruleCol, int cellRow, int cellCol) {
        if (lastCoords == null) {
            lastCoords = new int[2];
        }

        lastCoords[0] = ruleRow;
        lastCoords[1] = ruleCol;
        // its relative references are moved from the rule's anchor to the cell, as FormulaWriter
        // writes them (a type 3 formula has none)
        if (formula.getType() != 3 && (cellRow != ruleRow || cellCol != ruleCol)) {
            // A rule anchored at (2, 3) and evaluated for cell (5, 4) is offset by 3 rows and 1
            // column; the anchor cell itself is evaluated without any offset.
            formula = app.formula.FormulaRefUtil.offset(formula, cellRow - ruleRow, cellCol - ruleCol, sheet, cellRow, cellCol, false, true);
        }
        return evaluateFormulaValue(sheet, formula, cellRow, cellCol);
    }

    /**
     * Forces the formula's type to 4 before FormulaCalculator.evaluateRaw. The change is made on
     * the formula object passed in and remains after the call.
     */
    private static synchronized Object evaluateFormulaValue(SheetModel sheet, Formula formula, int row, int col) {
        if (formula.getType() != 4) {
            formula.setType(4);
        }

        return FormulaCalculator.evaluateRaw(formula, sheet, row, col);
    }

    /**
     * Returns the shared array itself, so it reflects the latest evaluateFormula call; it is null
     * until the first call.
     */
    public static int[] getLastCoords() {
        return lastCoords;
    }

    public static void clearRuleCache(SheetModel sheet) {
        sheet.setRuleCache(null);
    }

    /**
     * Clears the rule cache of every SheetModel reachable through each document's workbook cell
     * references and chart references. Entries of other types are skipped, and a document without
     * a workbook is passed over.
     */
    public static void clearAllRuleCaches(AppContext context) {
        Vector documents = context.getDocument().getSheets();
        int documentCount = documents.size();

        for (int i = 0; i < documentCount; ++i) {
            Workbook book = ((DocumentModel)documents.get(i)).getSheet();
            if (book != null) {
                Vector refs = book.getCellRefs();
                int refCount = refs.size();

                int j;
                for (j = 0; j < refCount; ++j) {
                    Object ref = refs.get(j);
                    if (ref instanceof SheetModel) {
                        ((SheetModel)ref).setRuleCache(null);
                    }
                }

                refs = book.getChartRefs();
                if (refs != null) {
                    refCount = refs.size();

                    for (j = 0; j < refCount; ++j) {
                        Object chartRef = refs.get(j);
                        if (chartRef instanceof SheetModel) {
                            ((SheetModel)chartRef).setRuleCache(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike getPriorityOffset, reads only the priority of the last rule in each region. It
     * therefore equals the overall maximum only when each region's rule array ends with its
     * highest priority.
     */
    public static int getMaxPriority(SheetModel sheet) {
        int maxPriority = 0;
        Vector regions = sheet.getCondFormatRegions();
        if (regions == null) {
            return 0;
        }
        else {
            int size = regions.size();

            for (int i = 0; i < size; ++i) {
                Region region = (Region)regions.get(i);
                FormatConditions conditions = region.getStyle();
                FormatCondition[] rules = conditions.getRules();
                int priority = rules[rules.length - 1].getPriority();
                if (priority > maxPriority) {
                    maxPriority = priority;
                }
            }

            return maxPriority;
        }
    }

    /**
     * Empties valueCache, so the next getSortedValues call rescans the sheet for each rule.
     */
    public static void clearValueCache() {
        valueCache.clear();
    }

    /**
     * Returns the numeric values of all cells in the ranges that hold a rule equal to condition,
     * sorted ascending, and caches them in valueCache. Returns null when there are none; an empty
     * result is not cached, so such a rule rescans on every call.
     */
    public static Vector getSortedValues(SheetModel sheet, FormatCondition condition) {
        Vector cached = (Vector)valueCache.get(condition);
        if (cached != null) {
            return cached;
        } else {
            Vector rangesToScan = findMatchingRanges(sheet, condition);
            Vector values = collectCellValues(sheet, rangesToScan, true);
            int count = values == null ? 0 : values.size();
            if (count > 0) {
                Double[] sorted = new Double[count];
                values.copyInto(sorted);
                // Sorting through an array and then refilling the same Vector keeps the very
                // object that gets cached and returned.
                Arrays.sort(sorted);
                values.removeAllElements();

                for(int i = 0; i < count; ++i) {
                    values.add(sorted[i]);
                }

                valueCache.put(condition, values);
                return values;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the display texts of the non-empty cells in the rule's ranges, in scan order and
     * without caching, or null when there are none.
     */
    public static String[] getStringValues(SheetModel sheet, FormatCondition condition) {
        Vector rangesToScan = findMatchingRanges(sheet, condition);
        Vector values = collectCellValues(sheet, rangesToScan, false);
        int size = values.size();
        if (size > 0) {
            String[] result = new String[size];
            values.copyInto(result);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Uses equals on FormatCondition, so equal rules in different regions pool their ranges. A
     * region adds one range per equal rule it holds, and collectCellValues then skips the repeated
     * cells.
     */
    private static Vector findMatchingRanges(SheetModel sheet, FormatCondition target) {
        Vector result = new Vector();
        Vector regions = sheet.getCondFormatRegions();

        for(int i = 0; i < regions.size(); ++i) {
            Region region = (Region)regions.get(i);
            FormatConditions conditions = region.getStyle();
            FormatCondition[] rules = conditions.getRules();
            FormatCondition[] ruleArray = rules;
            int ruleCount = rules.length;

            for(int j = 0; j < ruleCount; ++j) {
                FormatCondition rule = ruleArray[j];
                if (target.equals(rule)) {
                    result.add(new CellRange(region.getRow(), region.getCol(), region.getEndRow(), region.getEndCol()));
                }
            }
        }

        return result;
    }

    /**
     * Computes a gradient colour for a numeric cell under a Field2 rule from a min point with
     * minColor, an optional mid point and a max point with maxColor. Each point is set by its
     * kind: 0 with a special operator, 1 a number or formula, 8 a percentage of the value span, 9
     * a percentile. Returns null for non-Field2 rules, empty ranges, non-numeric cells or
     * non-numeric operands.
     */
    public static Color getRuleColor(SheetModel sheet, int cellRow, int cellCol, FormatRange range) {
        if (!(range.getCondition() instanceof Field2)) {
            return null;
        } else {
            Field2 rule = (Field2)range.getCondition();
            int ruleRow = range.getRow();
            int ruleCol = range.getCol();
            Vector allValues = getSortedValues(sheet, rule);
            Double[] sortedValues = (Double[])null;
            int count = allValues == null ? 0 : allValues.size();
            if (count > 0) {
                sortedValues = new Double[count];
                allValues.copyInto(sortedValues);
                // As in matchesRule, a merged cell takes its value from the top-left cell, while
                // ruleRow and ruleCol still come from the range.
                CellRange mergeRange = sheet.getMergeRange(cellRow, cellCol);
                if (mergeRange != null) {
                    cellRow = mergeRange.getRow();
                    cellCol = mergeRange.getCol();
                }

                Object rawValue = sheet.getRawValue(cellRow, cellCol);
                rawValue = unwrapValue(rawValue);
                if (!(rawValue instanceof Number)) {
                    return null;
                } else {
                    double actualValue = ((Number)rawValue).doubleValue();
                    int minKind = rule.getMinKind();
                    int minOp = rule.getMinOperator();
                    Object minOperand = rule.getMinOperand();
                    Color minColor = rule.getMinColor();
                    // At the min point, cells at or above the threshold get minColor at once. Kind
                    // 8 only sets the threshold, without this early return.
                    switch(minKind) {
                        case 0:
                            if (minOp == 39) {
                                // Operator 39 puts the min point at the largest finite value, and
                                // operator 6 uses the rule's own min operand instead.
                                minOperand = lastFiniteValue(sortedValues);
                                if (actualValue >= (Double)minOperand) {
                                    return minColor;
                                }
                            } else if (minOp == 6) {
                                minOperand = resolveOperand(sheet, minOperand, ruleRow, ruleCol, cellRow, cellCol);
                                if (!(minOperand instanceof Number)) {
                                    return null;
                                }

                                minOperand = ((Number)minOperand).doubleValue();
                                if (actualValue >= (Double)minOperand) {
                                    return minColor;
                                }
                            }
                            break;
                        case 1:
                            minOperand = resolveOperand(sheet, minOperand, ruleRow, ruleCol, cellRow, cellCol);
                            if (!(minOperand instanceof Number)) {
                                return null;
                            }

                            minOperand = ((Number)minOperand).doubleValue();
                            if (actualValue >= (Double)minOperand) {
                                return minColor;
                            }
                            break;
                        case 8:
                            Object interpolated = resolveOperand(sheet, minOperand, ruleRow, ruleCol, cellRow, cellCol);
                            if (!(interpolated instanceof Number)) {
                                return null;
                            }

                            // Kind 8 takes a percentage of the span between the smallest and
                            // largest finite values. With 10 and 50 and an operand of 25, the
                            // point is 10 + 40 * 0.25 = 20.
                            double t = ((Number)interpolated).doubleValue() / 100.0;
                            double minF = firstFiniteValue(sortedValues);
                            double maxL = lastFiniteValue(sortedValues);
                            minOperand = minF + (maxL - minF) * (Double)t;
                            break;
                        case 9:
                            minOperand = resolveOperand(sheet, minOperand, ruleRow, ruleCol, cellRow, cellCol);
                            if (!(minOperand instanceof Number)) {
                                return null;
                            }

                            t = ((Number)minOperand).doubleValue() / 100.0;
                            // Kind 9 takes a percentile of the values. percentileValue sorts this
                            // array copy, leaving the cached Vector as it was.
                            minOperand = percentileValue(sortedValues, t);
                            if (actualValue >= (Double)minOperand) {
                                return minColor;
                            }
                    }

                    Object midValue = null;
                    Color midColor = rule.getMidColor();
                    // A mid point exists only for type 1 rules that have a mid colour. Its value
                    // comes from operand 2, and kind 0 takes it as a plain number without
                    // evaluating it.
                    if (midColor != null && rule.getType() == 1) {
                        int midKind = rule.getMidKind();
                        midValue = rule.getOperand2();
                        switch(midKind) {
                            case 0:
                                if (!(midValue instanceof Number)) {
                                    return null;
                                }

                                midValue = ((Number)midValue).doubleValue();
                                break;
                            case 1:
                                midValue = resolveOperand(sheet, midValue, ruleRow, ruleCol, cellRow, cellCol);
                                if (!(midValue instanceof Number)) {
                                    return null;
                                }

                                midValue = ((Number)midValue).doubleValue();
                                break;
                            case 8:
                                Object intp3 = resolveOperand(sheet, midValue, ruleRow, ruleCol, cellRow, cellCol);
                                if (!(intp3 instanceof Number)) {
                                    return null;
                                }

                                double t3 = ((Number)intp3).doubleValue() / 100.0;
                                double minF3 = firstFiniteValue(sortedValues);
                                double maxL3 = lastFiniteValue(sortedValues);
                                midValue = minF3 + (maxL3 - minF3) * (Double)t3;
                                break;
                            case 9:
                                midValue = resolveOperand(sheet, midValue, ruleRow, ruleCol, cellRow, cellCol);
                                if (!(midValue instanceof Number)) {
                                    return null;
                                }

                                t3 = ((Number)midValue).doubleValue() / 100.0;
                                midValue = percentileValue(sortedValues, t3);
                        }
                    }

                    // The max point reuses the rule's main kind, operator and operand 1.
                    int maxKind = rule.getRuleKind();
                    int maxOp = rule.getOperator();
                    Object maxOperand = rule.getOperand1();
                    Color maxColor = rule.getMaxColor();
                    double tx;
                    switch(maxKind) {
                        case 0:
                            // Operator 38 puts the max point at the smallest finite value, and
                            // cells at or below it get maxColor.
                            if (maxOp == 38) {
                                maxOperand = firstFiniteValue(sortedValues);
                                if (actualValue <= (Double)maxOperand) {
                                    return maxColor;
                                }
                            } else if (maxOp == 7) {
                                maxOperand = resolveOperand(sheet, maxOperand, ruleRow, ruleCol, cellRow, cellCol);
                                if (!(maxOperand instanceof Number)) {
                                    return null;
                                }

                                maxOperand = ((Number)maxOperand).doubleValue();
                                if (actualValue <= (Double)maxOperand) {
                                    return maxColor;
                                }
                            }
                            break;
                        case 1:
                            maxOperand = resolveOperand(sheet, maxOperand, ruleRow, ruleCol, cellRow, cellCol);
                            if (!(maxOperand instanceof Number)) {
                                return null;
                            }

                            maxOperand = ((Number)maxOperand).doubleValue();
                            if (actualValue <= (Double)maxOperand) {
                                return maxColor;
                            }
                            break;
                        case 8:
                            Object intp2 = resolveOperand(sheet, maxOperand, ruleRow, ruleCol, cellRow, cellCol);
                            if (!(intp2 instanceof Number)) {
                                return null;
                            }

                            tx = ((Number)intp2).doubleValue() / 100.0;
                            double minF2 = firstFiniteValue(sortedValues);
                            double maxL2 = lastFiniteValue(sortedValues);
                            maxOperand = minF2 + (maxL2 - minF2) * (Double)tx;
                            break;
                        case 9:
                            maxOperand = resolveOperand(sheet, maxOperand, ruleRow, ruleCol, cellRow, cellCol);
                            if (!(maxOperand instanceof Number)) {
                                return null;
                            }

                            tx = ((Number)maxOperand).doubleValue() / 100.0;
                            maxOperand = percentileValue(sortedValues, tx);
                            if (actualValue <= (Double)maxOperand) {
                                return maxColor;
                            }
                    }

                    // With a mid point, values up to it blend from maxColor toward midColor, and
                    // values above it blend from midColor toward minColor. Without one, the blend
                    // runs across the whole span from the max point to the min point.
                    if (midValue != null) {
                        return actualValue <= (Double)midValue ? interpolateColor(maxColor, midColor, actualValue, (Double)maxOperand, (Double)midValue) : interpolateColor(midColor, minColor, actualValue, (Double)midValue, (Double)minOperand);
                    } else {
                        return interpolateColor(maxColor, minColor, actualValue, (Double)maxOperand, (Double)minOperand);
                    }
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Blends linearly from color1 at minValue to color2 at maxValue and returns the end colours at
     * or beyond the bounds. From black to (200, 100, 0) with value 5 in 0..10, t = 0.5 gives (100,
     * 50, 0); channel steps are truncated toward zero, and the result is opaque since only red,
     * green and blue are set.
     */
    public static Color interpolateColor(Color color1, Color color2, double value, double minValue, double maxValue) {
        if (value <= minValue) {
            return color1;
        } else if (value >= maxValue) {
            return color2;
        } else {
            int red1 = color1.getRed();
            int green1 = color1.getGreen();
            int blue1 = color1.getBlue();
            int red2 = color2.getRed();
            int green2 = color2.getGreen();
            int blue2 = color2.getBlue();
            double t = (value - minValue) / (maxValue - minValue);
            int newRed = red1 + (int)((double)(red2 - red1) * t);
            int newGreen = green1 + (int)((double)(green2 - green1) * t);
            int newBlue = blue1 + (int)((double)(blue2 - blue1) * t);
            if (newRed > 255) {
                newRed %= 255;
            }

            if (newGreen > 255) {
                newGreen %= 255;
            }

            if (newBlue > 255) {
                newBlue %= 255;
            }

            return new Color(newRed, newGreen, newBlue);
        }
    }

    /**
     * Checks only ranges with a lower index, so the first range that covers a cell is the one that
     * counts it.
     */
    private static boolean isCoveredByEarlier(Vector ranges, int currentIndex, int row, int col) {
        for(int i = currentIndex - 1; i >= 0; --i) {
            CellRange prev = (CellRange)ranges.get(i);
            if (prev.contains(row, col)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unwraps a CellWrapper and evaluates a formula operand at the cell. Error code 2752512 yields
     * null, and any other object is returned as is.
     */
    public static Object resolveOperand(SheetModel sheet, Object operand, int ruleRow, int ruleCol, int cellRow, int cellCol) {
        if (operand instanceof CellWrapper) {
            operand = ((CellWrapper)operand).getValue();
        }

        if (operand instanceof Formula) {
            if (((Formula)operand).getErrorCode() == 2752512) {
                return null;
            }

            return evaluateFormula(sheet, (Formula)operand, ruleRow, ruleCol, cellRow, cellCol);
        }

        return operand;
    }

    /**
     * Reduces wrappers and formulas to their underlying result, recursing when a formula result is
     * itself wrapped or a formula. Error code 2752512 at any level yields null.
     */
    public static Object unwrapValue(Object value) {
        if (value instanceof CellWrapper) {
            value = ((CellWrapper)value).getValue();
        }

        if (value instanceof Formula) {
            if (((Formula)value).getErrorCode() == 2752512) {
                return null;
            }

            value = ((Formula)value).getValue();
            value = unwrapValue(value);
        }

        return value;
    }

    /**
     * Produces the text used for duplicate and unique matching. Strings pass through, Boolean and
     * CellValue objects are upper-cased, Double and CloneableFormat values are formatted as
     * General, and unrecognised types become empty text.
     */
    public static String toDisplayString(Workbook book, Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof String) {
            return (String)value;
        } else if (value instanceof FormulaCell) {
            return ValueUtil.toFormulaText((FormulaCell)value);
        } else if (value instanceof Formula) {
            return toDisplayString(book, ((Formula)value).getValue());
        } else if (value instanceof CellValue) {
            return ((CellValue)value).toString().toUpperCase();
        } else if (value instanceof Boolean) {
            return ((Boolean)value).toString().toUpperCase();
        } else if (value instanceof MediaItem) {
            String text = ((MediaItem)value).getText();
            return text != null ? text : "";
        } else if (value instanceof ChartValue) {
            return ((ChartValue)value).getStringValue();
        } else if (!(value instanceof Double) && !(value instanceof CloneableFormat)) {
            if (value instanceof Long || value instanceof BooleanValue) {
                long longValue = ((Number)value).longValue();
                // Whole numbers of at most eleven digits either side of zero print as plain
                // digits, so 123 gives "123"; larger magnitudes go through General formatting.
                return longValue <= 99999999999L && longValue >= -99999999999L ? Long.toString(longValue) : ValueUtil.formatValue(book, value, 1, 0, "General");
            }
            return "";
        } else {
            return ValueUtil.formatValue(book, value, 0, 0, "General");
        }
    }

    /**
     * Collects cell contents from each range, as Doubles when numericOnly is set and as display
     * strings otherwise. Empty cells, and in numeric mode non-numeric cells, are left out. Returns
     * null when the sheet reports no rows or ranges is null.
     */
    private static Vector collectCellValues(SheetModel sheet, Vector ranges, boolean numericOnly) {
        Vector result = new Vector();
        int rowCount = sheet.getRowCount();
        if (rowCount < 1 || ranges == null) {
            return null;
        }
        int colCount = sheet.getColCount();
        int rangeCount = ranges.size();

        for (int rangeIdx = 0; rangeIdx < rangeCount; ++rangeIdx) {
            CellRange range = (CellRange) ranges.get(rangeIdx);
            int startRow = range.getRow();
            int startCol = range.getCol();
            // Ranges that start beyond the sheet's row or column count are skipped, and range ends
            // are clamped to those counts.
            if (startRow >= rowCount || startCol >= colCount) continue;
            int endRow = range.getEndRow();
            int endCol = range.getEndCol();
            if (endRow > rowCount) endRow = rowCount;
            if (endCol > colCount) endCol = colCount;

            for (int row = startRow; row <= endRow; ++row) {
                // Columns past the row's last used cell are skipped as well, since they hold
                // nothing to read.
                int lastCol = sheet.getLastColInRow(row);
                // Rows with no cells are skipped entirely.
                if (lastCol < 0) continue;
                int colOffset = 0;

                for (int col = startCol; col <= endCol; ++colOffset, ++col) {
                    // Cells shared by several ranges are counted only once.
                    if (col <= lastCol && !isCoveredByEarlier(ranges, rangeIdx, row, col)) {
                        Object val = sheet.getRawValue(row, col);
                        if (val != null) {
                            if (numericOnly) {
                                // unwrapValue sees through wrappers and formulas, so a formula
                                // that produces a number counts as that number.
                                Object numVal = unwrapValue(val);
                                if (numVal != null && numVal instanceof Number) {
                                    result.add(Double.valueOf(((Number) numVal).doubleValue()));
                                }
                            } else {
                                // Text mode keeps every non-empty cell, numbers and formulas
                                // included, as its display string.
                                result.add(toDisplayString(sheet.getWorkbook(), val));
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the first element that is not infinite, which for an ascending array is the smallest
     * finite value. If every element is infinite, the first element is returned.
     */
    public static double firstFiniteValue(Double[] values) {
        int len = values.length;

        for(int i = 0; i < len; ++i) {
            if (!Double.isInfinite(values[i])) {
                return values[i];
            }
        }

        return values[0];
    }

    /**
     * Returns the smallest finite value capped at 0: a minimum of 5 gives 0, and a minimum of -3
     * gives -3.
     */
    public static double minOrZero(Double[] values) {
        double min = firstFiniteValue(values);
        return min > 0.0 ? 0.0 : min;
    }

    /**
     * Mirrors firstFiniteValue from the end, giving the largest finite value of an ascending
     * array.
     */
    public static double lastFiniteValue(Double[] values) {
        int len = values.length;

        for(int i = len - 1; i >= 0; --i) {
            if (!Double.isInfinite(values[i])) {
                return values[i];
            }
        }

        return values[len - 1];
    }

    /**
     * Returns the largest finite value raised to at least 0: 7 stays 7, and -2 becomes 0.
     */
    public static double maxOrZero(Double[] values) {
        double max = lastFiniteValue(values);
        return max < 0.0 ? 0.0 : max;
    }

    /**
     * Computes a linear-interpolation percentile, with percent as a fraction from 0 to 1; values
     * outside that give NaN. The array is sorted in place. For 10, 20, 30, 40, 50 and 0.3, pos = 4
     * * 0.3 = 1.2, so the result is 30 * 0.2 + 20 * 0.8 = 22.
     */
    public static double percentileValue(Double[] values, double percent) {
        if (!(percent < 0.0) && !(percent > 1.0)) {
            Arrays.sort(values);
            int last = values.length - 1;
            double pos = (double)last * percent;
            int idx = (int)pos;
            if (idx + 1 > last) {
                return values[idx];
            } else {
                double frac = pos - (double)idx;
                return values[idx + 1] * frac + values[idx] * (1.0 - frac);
            }
        } else {
            return Double.NaN;
        }
    }

    /**
     * Works as the inverse of percentileValue over an ascending array. An exact match at index i
     * gives i / (len - 1), and a value between two elements is interpolated. For 10, 20, 30 and
     * value 25: i = 2 and frac = 5 / 10 = 0.5, giving (0.5 + 1) / 2 = 0.75.
     */
    public static double percentRankOf(Double[] values, double value) {
        double result = 0.0;
        int len = values.length;

        for(int i = 0; i < len; ++i) {
            if (value <= values[i]) {
                if (value == values[i]) {
                    if (len == 1) {
                        return 1.0;
                    } else {
                        result = (double)i / ((double)len - 1.0);
                    }
                } else {
                    double delta = value - values[i - 1];
                    double diff = values[i] - values[i - 1];
                    double frac = Math.abs(delta / diff);
                    double r = frac + (double)i - 1.0;
                    result = r / ((double)len - 1.0);
                }
                break;
            }
        }

        return result;
    }

    /**
     * Bakes conditional formatting into plain styles. For each rule touching sourceRange, every
     * overlapping cell that the rule formats in fromModel gets the result written as a fixed style
     * at the same row and column of toModel.
     */
    public static void copyRuleFormats(SheetModel fromModel, CellRange sourceRange, SheetModel toModel) {
        Vector rules = getRulesIntersecting(fromModel, sourceRange);
        if (rules != null) {
            for (FormatRange rangeObj : (Vector<FormatRange>) rules) {
                FormatCondition condition = rangeObj.getCondition();
                int styleIdx = condition.getStyleIndex();

                if (styleIdx >= 1) {
                    // The rule's style index is mapped from the source palette to the target
                    // palette, with 268435484 passed to ColorIndex.mapColorIndex as given.
                    int mappedIdx = ColorIndex.mapColorIndex(fromModel.getWorkbook().getPalette(), toModel.getWorkbook().getPalette(), 268435484, styleIdx, 0);

                    // A region range contributes only where it overlaps sourceRange.
                    for (CellRange sheetRange : (Vector<CellRange>) rangeObj.getRanges()) {
                        CellRange intersectRange = sheetRange.intersect(sourceRange);
                        if (intersectRange != null) {
                            for(int row = intersectRange.getStartRow(); row <= intersectRange.getLastRow(); ++row) {
                                for(int col = intersectRange.getStartCol(); col <= intersectRange.getLastCol(); ++col) {
                                    // The rule is tested against the source sheet, anchored at the
                                    // top-left of the region range, so the target sheet's own
                                    // values play no part.
                                    if (matchesRule(fromModel, row, col, rangeObj.getCondition(), sheetRange.getStartRow(), sheetRange.getStartCol())) {
                                        int cellStyleIdx = toModel.getStyleIndex(row, col);
                                        // The target cell's current style index is passed to
                                        // withColor together with the mapped colour, and the index
                                        // returned replaces it.
                                        toModel.setStyleIndex(row, col, toModel.getStyleTable().withColor(cellStyleIdx, mappedIdx, (short)255), 0);
                                    }
                                }
                            }
                        }
                    }
                } else if (condition.getType() == 0 || condition.getType() == 1) {
                    // Colour rules without a positive style index get a colour computed per cell
                    // by getRuleColor, written as a new style holding only that colour. Rules that
                    // have neither a positive style index nor type 0 or 1 are not copied.
                    for (CellRange sheetRange : (Vector<CellRange>) rangeObj.getRanges()) {
                        CellRange intersectRange = sheetRange.intersect(sourceRange);
                        if (intersectRange != null) {
                            for(int row = intersectRange.getStartRow(); row <= intersectRange.getLastRow(); ++row) {
                                for(int col = intersectRange.getStartCol(); col <= intersectRange.getLastCol(); ++col) {
                                    Color color = getRuleColor(fromModel, row, col, rangeObj);
                                    if (color != null) {
                                        CellStyle style = new CellStyle(toModel);
                                        style.applyColor(toModel.getWorkbook(), color);
                                        CellStylerHelper.applyStyleToRange(toModel.getWorkbook(), toModel, row, col, row, col, style, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Lists every non-null rule of every region overlapping range as its own FormatRange covering
     * the whole region, without testing cell values or priorities. It returns a Vector on every
     * path, empty when nothing overlaps.
     */
    public static Vector getRulesIntersecting(SheetModel model, CellRange range) {
        Vector regions = model.getCondFormatRegions();
        Vector result = new Vector();
        int size;
        if (regions == null || (size = regions.size()) == 0) {
            return result;
        }

        // The range is laid out with columns on x and rows on y for the Rectangle overlap test.
        Rectangle targetRect = new Rectangle(range.getCol(), range.getRow(), range.getWidth(), range.getHeight());

        for(int i = 0; i < size; ++i) {
            Region region = (Region)regions.elementAt(i);
            Rectangle regionRect = region.toRectangle();
            if (regionRect.contains(targetRect) || regionRect.intersects(targetRect)) {
                int startRow = region.getRow();
                int endRow = region.getEndRow();
                int startCol = region.getCol();
                int endCol = region.getEndCol();
                FormatCondition[] rules = region.getStyle().getRules();
                int ruleCount;
                if (rules != null && (ruleCount = rules.length) > 0) {
                    for(int j = 0; j < ruleCount; ++j) {
                        if (rules[j] != null) {
                            Vector ranges = new Vector();
                            ranges.add(new CellRange(startRow, startCol, endRow, endCol));
                            FormatRange fr = new FormatRange(ranges, rules[j], 0);
                            result.add(fr);
                        }
                    }
                }
            }
        }

        return result;
    }
}
