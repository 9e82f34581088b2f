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
    public static FormatCondition[] createRules(CellData paramCellData, int[] paramArrayOfint) {
        int n;
        int i = paramArrayOfint.length;
        FormatCondition[] arrayOfFormatCondition = new FormatCondition[i];
        int j = i;
        // Example: max priority 10 and three ids start k at 13. Legacy conditions without a match
        // then get 13, 12 and 11 in array order, all above the existing rules.
        int k = ConditionalFormatting.getMaxPriority(paramCellData.getOwner()) + j;
        for(int m = 0; m < i; m++) {
            n = paramCellData.getAttributeCount(paramArrayOfint[m]);
            Object[] object = paramCellData.getAttributes(paramArrayOfint[m]);
            if(n >= 9) {
                int i1 = ((Integer)object[8]).intValue();
                if(i1 == 0 || i1 == 1) {
                    arrayOfFormatCondition[m] = new Field2(paramCellData, paramArrayOfint[m], object);
                } else if(i1 == 2) {
                    arrayOfFormatCondition[m] = new DataBarRule(paramCellData, paramArrayOfint[m], object);
                } else if(i1 == 3) {
                    arrayOfFormatCondition[m] = new Chart(paramCellData, paramArrayOfint[m], object);
                } else {
                    arrayOfFormatCondition[m] = new FormatCondition(paramCellData, paramArrayOfint[m], object);
                }
            } else {
                arrayOfFormatCondition[m] = new FormatCondition(paramCellData, paramArrayOfint[m], object);
                arrayOfFormatCondition[m].setLegacy(true);
                int i1 = findPriority(paramCellData.getOwner(), arrayOfFormatCondition[m]);
                // findPriority returns 0 both for "no match" and for a match whose priority is 0.
                // Either way a new number from k is used.
                if(i1 > 0) {
                    arrayOfFormatCondition[m].setPriority(i1);
                } else {
                    arrayOfFormatCondition[m].setPriority( k--);
                }
            }
        }
        return arrayOfFormatCondition;
    }

    /**
     * Takes the priority of the first equivalent condition in the sheet's conditional regions,
     * compared with zero offsets. Returns 0 if there are no regions or no match.
     */
    private static int findPriority(SheetModel paramSheetModel, FormatCondition paramFormatCondition) {
        boolean bool;
        int i = 0;
        Vector vector = paramSheetModel.getConditionalRegions();
        if(vector == null) {
            return 0;
        }
        int size = vector.size();
        for(int j = 0; j < size; j++) {
            FormatCondition[] arrayOfFormatCondition = ((Region)vector.get(j)).getStyle().getConditions();
            for(int k = 0; k < arrayOfFormatCondition.length; k++) {
                bool = arrayOfFormatCondition[k].isEquivalent(paramFormatCondition, 0, 0, 0, 0, true);
                if(bool) {
                    return arrayOfFormatCondition[k].getPriority();
                }
            }
        }
        return i;
    }

    /**
     * Types 0 and 1 keep their type on the Field2 object. For types 2 and 3 the class carries the
     * type. All other types become a plain condition.
     */
    public static FormatCondition createRule(SheetModel paramSheetModel, int paramInt) {
        FormatCondition formatCondition;
        if(paramInt == 0 || paramInt == 1) {
            Field2 Field2 = new Field2(paramSheetModel.getBook());
            Field2.setRuleType(paramInt);
            formatCondition = Field2;
        } else if(paramInt == 2) {
            formatCondition = new DataBarRule(paramSheetModel.getBook());
        } else if(paramInt == 3) {
            formatCondition = new Chart(paramSheetModel.getBook());
        } else {
            formatCondition = new FormatCondition(paramSheetModel.getBook());
            formatCondition.setRuleType(paramInt);
        }
        formatCondition.setPriority(ConditionalFormatting.getMaxPriority(paramSheetModel.getSheet()) + 1);
        return formatCondition;
    }

    /**
     * paramInt4/5 are the target cell and paramInt6/7 are where string operands are parsed. The
     * two operands are used only by plain condition types.
     */
    public static FormatCondition createRuleWithOperands(SheetModel paramSheetModel, int paramInt1, int paramInt2, int paramInt3, Object paramObject1, Object paramObject2, int paramInt4, int paramInt5, int paramInt6, int paramInt7) {
        FormatCondition formatCondition = createRule(paramSheetModel, paramInt1);
        if(formatCondition instanceof Field2) {
            Field2 Field2 = (Field2)formatCondition;
            // Type 1 gets three points with a middle value of "50". Type 0 gets only a low and a
            // high point.
            Field2.setLowPoint(0, null, (paramInt1 == 1) ? FormatConstants.SCALE3_LOW : FormatConstants.SCALE2_LOW);
            if(paramInt1 == 1) {
                Field2.setMidPoint(0, resolveValue("50", paramSheetModel, paramInt4, paramInt5, paramInt6, paramInt7), FormatConstants.SCALE3_MID);
            }
            Field2.setHighPoint(0, null, (paramInt1 == 1) ? FormatConstants.SCALE3_HIGH : FormatConstants.SCALE2_HIGH);
        } else if(formatCondition instanceof DataBarRule) {
            DataBarRule dataBarRule = (DataBarRule)formatCondition;
            dataBarRule.setBarAppearance(1, 0, FormatConstants.DATA_BAR_FILL, 0, null, 0, null, true, null, true, 0, null);
            dataBarRule.setLowerBound(5, null);
            dataBarRule.setUpperBound(5, null);
            dataBarRule.setNegativeBarAppearance(Color.red, false, null, true, 0, Color.black);
        } else if(formatCondition instanceof Chart) {
            Chart Chart1 = (Chart)formatCondition;
            int i = 3;
            // Uses icon set 3. The thresholds follow the same reverse-order calculation as
            // ConditionalFormats.apply. Returns early so that no operands are applied.
            Chart1.setIconStyle(i, 0, 1, 0);
            int[] arrayOfInt = FormatConstants.ICON_SETS[i];
            int n = arrayOfInt.length;
            for(byte b = 0; b < 3; b++) {
                String str = String.valueOf((int)(100.0F / n * (n - b - 1) + 0.5D));
                Chart1.setIcon(b, arrayOfInt[n - b - 1], (b == n - 1) ? -1 : 1, (b == n - 1) ? -1 : 0, resolveValue((b == n - 1) ? null : str, paramSheetModel, paramInt4, paramInt5, paramInt6, paramInt7));
            }
            return formatCondition;
        } else {
            Object object;
            if(paramObject1 instanceof String)
                paramObject1 = stripQuotes((String)paramObject1);
            if(paramObject2 instanceof String)
                paramObject2 = stripQuotes((String)paramObject2);
            // Type 4 takes its category from the caller. Types 5, 6 and 7 use 0 and type 8 uses 1.
            // Any other type returns null.
            switch(paramInt1) {
                case 4 :
                    formatCondition.setCategory(paramInt2);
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
            formatCondition.setSubType(paramInt3);
            object = resolveValue(paramObject1, paramSheetModel, paramInt4, paramInt5, paramInt6, paramInt7);
            formatCondition.setFormula1(object);
            object = resolveValue(paramObject2, paramSheetModel, paramInt4, paramInt5, paramInt6, paramInt7);
            formatCondition.setFormula2(object);
        }
        return formatCondition;
    }

    /**
     * Needs more than 3 characters, so ="a" becomes a, but ="" is returned unchanged.
     */
    private static String stripQuotes(String paramString) {
        if(paramString != null && paramString.length() > 3)
            return (paramString.charAt(0) == '=' && paramString.charAt(1) == '"' && paramString.charAt(paramString.length() - 1) == '"') ? paramString.substring(2, paramString.length() - 1) : paramString;
        return paramString;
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
        if (object instanceof Formula && (minRow != pasteRow || minCol != pasteCol)) {
            int rowDelta = pasteRow - minRow;
            int colDelta = pasteCol - minCol;
            object = CellRangeHelper.shiftRichText(sheetModel, (Formula)object, minRow, minCol, rowDelta, colDelta);
        }
        return object;
    }
}
