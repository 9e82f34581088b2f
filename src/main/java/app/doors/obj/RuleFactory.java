/*
 * Creates FormatCondition objects and picks the subclass by rule type: Field2 for 0 and 1,
 * DataBarRule for 2, Chart for 3, and plain FormatCondition otherwise. createRules rebuilds
 * conditions from stored cell attributes. It gives legacy ones a priority, either copied from an
 * equivalent condition found by findPriority or counted down from the sheet maximum. createRule
 * makes an empty rule with the next priority. createRuleWithOperands fills that rule with preset
 * points, bar settings, icons or operands, using resolveValue to parse and shift each operand.
 */
package app.doors.obj;

import app.model.sheet.SheetModel;
import app.model.sheet.Formula;

import app.sheet.edit.Region;
import app.conditional.ConditionalFormatting;
import app.overlay.CellRangeHelper;
import app.sheet.formula.FormulaEvaluator;
import app.common.format.FormatConstants;

import emo.doors.CellData;

import java.awt.Color;
import java.util.Vector;

public class RuleFactory {

    // Conditions stored with fewer than 9 attributes are legacy conditions and get a priority assigned here.
    public static FormatCondition[] createRules(CellData cellData, int[] ruleIds) {
        int n;
        int i = ruleIds.length;
        FormatCondition[] conditions = new FormatCondition[i];
        int j = i;
        // k starts at the maximum priority plus the rule count and counts down for each unmatched
        // legacy rule. With a maximum of 5 and three such rules, they get 8, 7 and 6, all above
        // existing priorities.
        int k = ConditionalFormatting.getMaxPriority(cellData.getOwner()) + j;
        for(int m = 0; m < i; m++) {
            n = cellData.getAttributeCount(ruleIds[m]);
            Object[] object = cellData.getAttributes(ruleIds[m]);
            // With nine or more attributes, index 8 holds the rule type that picks the subclass,
            // and no priority is assigned here.
            if(n >= 9) {
                int ruleType = ((Integer)object[8]).intValue();
                if(ruleType == 0 || ruleType == 1) {
                    conditions[m] = new Field2(cellData, ruleIds[m], object);
                } else if(ruleType == 2) {
                    conditions[m] = new DataBarRule(cellData, ruleIds[m], object);
                } else if(ruleType == 3) {
                    conditions[m] = new Chart(cellData, ruleIds[m], object);
                } else {
                    conditions[m] = new FormatCondition(cellData, ruleIds[m], object);
                }
            } else {
                conditions[m] = new FormatCondition(cellData, ruleIds[m], object);
                conditions[m].setLegacy(true);
                int priority = findPriority(cellData.getOwner(), conditions[m]);
                // findPriority returns 0 when nothing matches, so only a positive priority from a
                // match is reused.
                if(priority > 0) {
                    conditions[m].setPriority(priority);
                } else {
                    conditions[m].setPriority( k--);
                }
            }
        }
        return conditions;
    }

    /**
     * Scans each region's conditions in order and returns the priority of the first one that
     * isEquivalent accepts. A null region list or no match gives 0.
     */
    private static int findPriority(SheetModel sheet, FormatCondition condition) {
        boolean bool;
        int i = 0;
        Vector vector = sheet.getConditionalRegions();
        if(vector == null) {
            return 0;
        }
        int size = vector.size();
        for(int j = 0; j < size; j++) {
            FormatCondition[] conditions = ((Region)vector.get(j)).getStyle().getConditions();
            for(int k = 0; k < conditions.length; k++) {
                bool = conditions[k].isEquivalent(condition, 0, 0, 0, 0, true);
                if(bool) {
                    return conditions[k].getPriority();
                }
            }
        }
        return i;
    }

    /**
     * The priority is one above the sheet's current maximum. Field2 and plain rules store type
     * through setRuleType, while DataBarRule and Chart are built without that call.
     */
    public static FormatCondition createRule(SheetModel sheet, int type) {
        FormatCondition formatCondition;
        if(type == 0 || type == 1) {
            Field2 Field2 = new Field2(sheet.getBook());
            Field2.setRuleType(type);
            formatCondition = Field2;
        } else if(type == 2) {
            formatCondition = new DataBarRule(sheet.getBook());
        } else if(type == 3) {
            formatCondition = new Chart(sheet.getBook());
        } else {
            formatCondition = new FormatCondition(sheet.getBook());
            formatCondition.setRuleType(type);
        }
        formatCondition.setPriority(ConditionalFormatting.getMaxPriority(sheet.getSheet()) + 1);
        return formatCondition;
    }

    /**
     * pasteRow/pasteCol are the target cell and minRow/minCol are where string operands are parsed. The
     * two operands are used only by plain condition types.
     */
    public static FormatCondition createRuleWithOperands(SheetModel sheet, int type, int category, int subType, Object first, Object second, int pasteRow, int pasteCol, int minRow, int minCol) {
        // A Field2 gets two points for type 0 and three for type 1, with the mid point "50" parsed
        // at (minRow, minCol). The first and second operands are not used in this branch.
        FormatCondition formatCondition = createRule(sheet, type);
        if(formatCondition instanceof Field2) {
            Field2 Field2 = (Field2)formatCondition;
            Field2.setLowPoint(0, null, (type == 1) ? FormatConstants.SCALE3_LOW : FormatConstants.SCALE2_LOW);
            if(type == 1) {
                Field2.setMidPoint(0, resolveValue("50", sheet, pasteRow, pasteCol, minRow, minCol), FormatConstants.SCALE3_MID);
            }
            Field2.setHighPoint(0, null, (type == 1) ? FormatConstants.SCALE3_HIGH : FormatConstants.SCALE2_HIGH);
        } else if(formatCondition instanceof DataBarRule) {
            DataBarRule dataBarRule = (DataBarRule)formatCondition;
            dataBarRule.setBarAppearance(1, 0, FormatConstants.DATA_BAR_FILL, 0, null, 0, null, true, null, true, 0, null);
            dataBarRule.setLowerBound(5, null);
            dataBarRule.setUpperBound(5, null);
            dataBarRule.setNegativeBarAppearance(Color.red, false, null, true, 0, Color.black);
        } else if(formatCondition instanceof Chart) {
            Chart Chart1 = (Chart)formatCondition;
            // Uses icon style index 3 and its icon set. The thresholds follow the same formula as
            // in ConditionalFormats.apply, so a three-icon set gives 67 and 33.
            int i = 3;
            Chart1.setIconStyle(i, 0, 1, 0);
            int[] icons = FormatConstants.ICON_SETS[i];
            int n = icons.length;
            for(byte b = 0; b < 3; b++) {
                String str = String.valueOf((int)(100.0F / n * (n - b - 1) + 0.5D));
                Chart1.setIcon(b, icons[n - b - 1], (b == n - 1) ? -1 : 1, (b == n - 1) ? -1 : 0, resolveValue((b == n - 1) ? null : str, sheet, pasteRow, pasteCol, minRow, minCol));
            }
            return formatCondition;
        } else {
            Object object;
            // Literals written as ="text" lose the = and the quotes first, so resolveValue parses
            // only the inner text.
            if(first instanceof String)
                first = stripQuotes((String)first);
            if(second instanceof String)
                second = stripQuotes((String)second);
            // category is used only for type 4. Types 5 to 7 force category 0, type 8 forces 1,
            // and any other type returns null even though a rule was already created.
            switch(type) {
                case 4 :
                    formatCondition.setCategory(category);
                    break;
                case 5 :
                    formatCondition.setCategory(0);
                    break;
                case 6 :
                case 7 :
                    formatCondition.setCategory(0);
                    break;
                case 8 :
                    formatCondition.setCategory(1);
                    break;
                default :
                    return null;
            }
            formatCondition.setSubType(subType);
            object = resolveValue(first, sheet, pasteRow, pasteCol, minRow, minCol);
            formatCondition.setFormula1(object);
            object = resolveValue(second, sheet, pasteRow, pasteCol, minRow, minCol);
            formatCondition.setFormula2(object);
        }
        return formatCondition;
    }

    /**
     * Strips only a text longer than 3 characters that starts with = and a quote and ends with a
     * quote, so ="abc" gives abc. Anything else comes back unchanged.
     */
    private static String stripQuotes(String text) {
        if(text != null && text.length() > 3)
            return (text.charAt(0) == '=' && text.charAt(1) == '"' && text.charAt(text.length() - 1) == '"') ? text.substring(2, text.length() - 1) : text;
        return text;
    }

    // Parses string operands at (minRow, minCol) and moves formulas from there to (pasteRow, pasteCol).
    private static Object resolveValue(Object value, SheetModel sheetModel, int pasteRow, int pasteCol, int minRow, int minCol) {
        if (value == null) {
            return null;
        }
        Object object = value;
        if (object instanceof String) {
            FormulaEvaluator formulaEvaluator = FormulaEvaluator.instance;
            object = FormulaEvaluator.evaluateRaw((String)object, sheetModel, minRow, minCol);
        }
        // Same parse-then-shift step as in ConditionalFormats. For example, parsing at (0,0) and
        // pasting at (2,1) shifts the formula by 2 rows and 1 column.
        if (object instanceof Formula && (minRow != pasteRow || minCol != pasteCol)) {
            int rowDelta = pasteRow - minRow;
            int colDelta = pasteCol - minCol;
            object = CellRangeHelper.shiftRichText(sheetModel, (Formula)object, minRow, minCol, rowDelta, colDelta);
        }
        return object;
    }
}
