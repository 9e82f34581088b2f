/*
 * Filters sheet rows by criteria. It saves and restores a per-sheet filter snapshot kept in three
 * slots of sheet property 216, tests one cell value against an operator code and criteria text,
 * and collects the rows of a range that pass grouped filter items. It also trims empty edges from
 * a range and looks up named query ranges. matchesCriteria is the core test: findMatchingRows
 * calls it for each item of the groups built by groupByRow, and it hands plain-text operators 7–12
 * to matchesText. Operator codes follow parseOperator (1–6 comparisons) and matchesText (7–12).
 */
package emo.sheet.layout;

import app.sheet.recalc.RecalcEngine;
import app.office.text.search.VectorUtil;
import app.office.text.search.TextSearch;
import app.sheet.formula.FormulaEvaluator;
import app.filter.ui.FilterItem;
import app.conditional.ConditionalFormatting;
import app.cell.comment.DocFlags;
import app.ss.util.ValueUtil;
import app.value.text.TextValue;
import app.cell.CellRange;
import app.style.CellStyle;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.sheet.Formula;
import app.calc.cell.FormulaCell;

import emo.doors.CellArea;
import emo.doors.address.CellAddress;
import emo.ebeans.UIConstants;
import emo.sheet.GridModel;

import java.awt.Color;
import java.util.Vector;

public class CriteriaHelper {


    /**
     * Copies slots 2, 1 and 0 of property 216, in that order, so that in restoreState objs[0] goes
     * back to slot 2, objs[1] to slot 1 and objs[2] to slot 0.
     */
    public static Object[] saveState(Workbook spreadSheetDoc, SheetModel sheetModel) {
        return new Object[]{
        ValueUtil.copyValue(spreadSheetDoc.getSheetProperty(sheetModel.getSheetIndex(), 216, 2)),
        ValueUtil.copyValue(spreadSheetDoc.getSheetProperty(sheetModel.getSheetIndex(), 216, 1)),
        ValueUtil.copyValue(spreadSheetDoc.getSheetProperty(sheetModel.getSheetIndex(), 216, 0))
        };
    }

    /**
     * With an array state, the sheet's current slot-1 range is refiltered before the snapshot is
     * written back. The snapshot's own range is then unhidden and refiltered, and the rows listed
     * in the other two slots get blue row headers. Any other state, null included, only unhides
     * the rows of the current slot-1 range and leaves the property unchanged.
     */
    public static void restoreState(Workbook spreadSheetDoc, SheetModel sheetModel, Object state) {
        Object[] objs;
        if(state instanceof Object[] ){
            objs =(Object[]) ValueUtil.copyValue(state);
            int[] oldRows = spreadSheetDoc.getSheetProperty(sheetModel.getSheetIndex(), 216, 1);
            // A row range needs a start and an end entry, so an array with fewer than two entries
            // counts as no range.
            if(oldRows != null && oldRows.length < 2){
                oldRows = null;
            }
            // The snapshot's range slot is also dropped when it is not an int array at all.
            if(objs[1] != null && (!(objs[1] instanceof int[]) || ((int[])objs[1]).length < 2)){
                objs[1] = null;
            }
            if(objs[1] == null && oldRows == null){
                return;
            }
            if(oldRows != null){
                // Refilters from column 0 to the last column used by rows oldRows[0]..oldRows[1].
                RecalcEngine.runFilter(spreadSheetDoc, sheetModel, oldRows[0], 0, oldRows[1], sheetModel.getLastColumn(oldRows[0], oldRows[1]));
            }
            int i;
            // oldRows cannot be null here, because the early return above handles the case where
            // both ranges are absent.
            if(objs[1] == null){
                // This loop includes the end row oldRows[1].
                for(i = oldRows[0];i <= oldRows[1];i++){
                    applyColorIfChanged(sheetModel, i, UIConstants.MENU_FONTCOLOR);
                }
            }
            // The three slots are written back in the reverse of saveState's order, so each
            // snapshot entry returns to the slot it came from.
            spreadSheetDoc.setSheetProperty(sheetModel.getSheetIndex(), 216, 2, objs[0]);
            spreadSheetDoc.setSheetProperty(sheetModel.getSheetIndex(), 216, 1, objs[1]);
            spreadSheetDoc.setSheetProperty(sheetModel.getSheetIndex(), 216, 0, objs[2]);
            if(objs[1] != null){
                int[] newRows = (int[])objs[1];
                // Rows from newRows[0] up to but not including newRows[1] are unhidden with flag 1
                // before the filter reruns over the range.
                for(i = newRows[0];i < newRows[1];i++){
                    sheetModel.setRowHidden(i, false, 1);
                }
                RecalcEngine.runFilter(spreadSheetDoc, sheetModel, newRows[0], 0, newRows[1], sheetModel.getLastColumn(newRows[0], newRows[1]));
            }
            GridModel gridModel = sheetModel.getGridModel();
            int[] rows;
            int j;
            // Rows listed in the slot-2 entry are marked filtered and also get a blue header.
            if(objs[0] != null){
                rows = (int[])objs[0];
                for(j = 0;j < rows.length;j++){
                    sheetModel.setRowFiltered(rows[j], true);
                    gridModel.setRowHeaderColor(rows[j], Color.blue, 0);
                }
            }
            // Rows listed in the slot-0 entry only get the blue header. Their filtered flag is
            // left untouched.
            if(objs[2] != null){
                rows = (int[])objs[2];
                if(rows != null){
                    j = rows.length;
                    while(j-- > 0){
                        gridModel.setRowHeaderColor(rows[j], Color.blue, 0);
                    }
                }
            }
        }else{
            Object oldRowsObj = spreadSheetDoc.getSheetProperty(sheetModel.getSheetIndex(), 216, 1);
            if(oldRowsObj instanceof int[]){
                int[] oldRows = (int[])oldRowsObj;
                for(int i = oldRows[0];i < oldRows[1];i++){
                    sheetModel.setRowHidden(i, false, 1);
                }
            }
        }
    }

    public static void applyColorIfChanged(SheetModel sheetModel, int i, Color color) {
        // Uses != on objects, so an equal but distinct Color instance still leads to a setRowColor
        // call.
        if(sheetModel.getRowColor(i) != color){
            sheetModel.setRowColor(i, color);
        }
    }

    /**
     * Returns true when str contains '~', '*' or '?'. A null str throws NullPointerException.
     */
    public static boolean hasWildcard(String str) {
        if(str.indexOf(126) == -1 && str.indexOf(42) == -1 && str.indexOf(63) == -1){
            return false;
        }
        return true;
    }

    // Unescapes "~?" and "~*" and stops at the first unescaped wildcard; the last character is only read as a lookahead.
    public static String stripWildcardSuffix(String str) {
        // Example: "ab~*c?d" yields "ab*c", because "~*" becomes '*' and the bare '?' ends the
        // scan. "abc" yields "ab", and "" yields "".
        int len = str.length();
        char[] chars = new char[len];
        len--;
        int j = 0;
        for(int i = 0;i < len;i++){
            char c = str.charAt(i);
            if(c == 126){
                char next = str.charAt(i + 1);
                if(next == 63 || next == 42){
                    chars[j++] = next;
                    i++;
                    continue;
                }
            }
            if(c == 63 || c == 42){
                return new String(chars, 0, j);
            }
            chars[j++] = c;
        }
        return new String(chars, 0, j);
    }

    /**
     * Returns null for null or empty text, the original string when it does not evaluate to a
     * number, and a boxed Double otherwise.
     */
    public static Object parseValue(String str) {
        if(str == null || str.length() == 0){
            return null;
        }
        double num = FormulaEvaluator.evaluateNumber(str, (SheetModel) null);
        // num != num is true only for NaN, which is how evaluateNumber reports text that is not
        // numeric.
        if(num != num){
            return str;
        }
        return num;
    }

    /**
     * Operator codes of 0 or below accept every value. For 1–6, emptiness is settled first. With
     * empty criteria text, an empty cell matches every operator except 2, and a filled cell
     * matches only 2. With non-empty text, an empty cell matches only 2. Next comes wildcard
     * matching on displayed text, then numeric comparison, and finally comparison of the formatted
     * text.
     */
    public static boolean matchesCriteria(SheetModel sheetModel, Object cellValue, int row, int col, int operator, Object criteriaValue, String text, boolean wildcard, boolean filterItem, FilterItem item) {
        if(operator <= 0){
            return true;
        }
        if(operator < 7 && operator > 0){
            if(text == null || text.length() == 0){
                if(cellValue == null){
                    return operator != 2;
                }else{
                    return operator == 2;
                }
            }else{
                if(cellValue == null){
                    return operator == 2;
                }
            }
        }else if(criteriaValue == null){
            // From operator 7 up, a missing criteria value is compared as the empty string.
            criteriaValue = "";
        }
        // Formula cells are compared by their computed value. unwrapValue follows nested formulas
        // down to a plain value.
        Object value1 = unwrapValue(cellValue);
        Object value2 = criteriaValue;
        boolean isNumeric1 = value1 instanceof Number;
        if(wildcard){
            // A number never matches a wildcard pattern, so only the negative operators 2, 8, 10
            // and 12 pass.
            if(isNumeric1){
                return operator == 2 || operator == 10 || operator == 8 || operator == 12;
            }
            // The pattern is matched against the cell's displayed, trimmed text and not its raw
            // value.
            String searchTarget = ValueUtil.formatValue(sheetModel.getBook(), value1, sheetModel.getCellFormat(row, col));
            if(searchTarget != null && searchTarget.length() > 0){
                searchTarget = searchTarget.trim();
            }
            // matchRange is read as the start and end offsets of the match within searchTarget.
            // The sixth flag is set only for operators 1 and 2.
            int[] matchRange = TextSearch.find(text, searchTarget, false, false, true, operator == 1 || operator == 2, 0);
            switch(operator){
                case 7:
                    return matchRange != null && matchRange[0] == 0;
                case 8:
                    return matchRange == null || matchRange[0] != 0;
                case 9:
                    if(matchRange == null){
                        return false;
                    }
                    // Ends-with test. find is retried from each start offset, from the last
                    // character down to 0. The first hit decides: it counts only if it reaches
                    // searchLen. For a five-character target the offsets tried are 4, 3, 2, 1, 0.
                    int searchLen = searchTarget.length();
                    int pos = searchLen;
                    while(pos-- > 0){
                        matchRange = TextSearch.find(text, searchTarget, false, false, true, false, pos);
                        if(matchRange != null){
                            if(matchRange[1] == searchLen){
                                return true;
                            }
                            return false;
                        }
                    }
                    return false;
                case 10:
                    return matchRange == null || matchRange[1] != searchTarget.length();
                case 11:
                    return matchRange != null;
                case 12:
                    return matchRange == null;
                case 1:
                    return matchRange != null && matchRange[0] == 0 && matchRange[1] == searchTarget.length();
                case 2:
                    return matchRange == null || matchRange[0] != 0 || matchRange[1] != searchTarget.length();
                case 4:
                    // A whole-text match passes at once, otherwise compareValues decides with code
                    // 6. Operator 6 below does the same with code 7. Operators 3 and 5 reach the
                    // default branch and always pass here.
                    return matchRange != null && matchRange[0] == 0 && matchRange[1] == searchTarget.length() ? true : ConditionalFormatting.compareValues(value1, value2, null, 6, false);
                case 6:
                    return matchRange != null && matchRange[0] == 0 && matchRange[1] == searchTarget.length() ? true : ConditionalFormatting.compareValues(value1, value2, null, 7, false);
                default:
                    return true;
            }
        }
        // For filter items, numeric-ness comes from the item's numeric kind, not from the runtime
        // type of value2.
        boolean isNumeric2 = filterItem ? item.getNumericKind() >= 0 : value2 instanceof Number;
        if(operator >= 2 && operator <= 6){
            // A number compared with text matches only "<>". Example: cell 5 and criteria "abc"
            // give false for ">" and true for "<>".
            if(isNumeric1 ^ isNumeric2){
                return operator == 2;
            }
            if(isNumeric1){
                double d1 = 0.0d;
                double d2 = 0.0d;
                d1 = isNumeric1 ? ((Number)value1).doubleValue() : 0.0d;
                // Filter items supply their own numeric value, so value2 itself is not read for
                // them.
                d2 = filterItem ? item.getNumericValue() : isNumeric2 ? ((Number)value2).doubleValue() : 0.0d;
                switch(operator){
                    case 2:
                        return d1 != d2;
                    case 6:
                        return d1 <= d2;
                    case 5:
                        return d1 < d2;
                    case 4:
                        return d1 >= d2;
                    case 3:
                        return d1 > d2;
                }
                return true;
            }
        }
        // Numeric equality returns true when the values are equal. A mismatch fails at once for
        // filter items, while other callers fall through to the text comparison below.
        if(isNumeric1 && isNumeric2 && operator == 1){
            double d2 = filterItem ? item.getNumericValue() : ((Number)value2).doubleValue();
            double d1 = ((Number)value1).doubleValue();
            if(d2 == d1){
                return true;
            }else if(filterItem){
                return false;
            }
        }
        // A cell whose formatted text is null matches every remaining operator.
        String text1 = ValueUtil.formatValue(sheetModel.getBook(), value1, sheetModel.getCellFormat(row, col));
        if(text1 != null && text1.length() > 0){
            text1 = text1.trim();
        }
        if(text1 == null){
            return true;
        }
        switch(operator) {
            case 1:
                // Equality is case-insensitive and compares the trimmed cell text with the
                // criteria text as given.
                return text1.equalsIgnoreCase(text);
            case 2:
                return !text1.equalsIgnoreCase(text);
            case 3:
                // Operators 3, 4, 5 and 6 map to compareValues codes 4, 6, 5 and 7, the same codes
                // the wildcard branch uses for 4 and 6.
                return ConditionalFormatting.compareValues(value1, value2, null, 4, false);
            case 4:
                return ConditionalFormatting.compareValues(value1, value2, null, 6, false);
            case 5:
                return ConditionalFormatting.compareValues(value1, value2, null, 5, false);
            case 6:
                return ConditionalFormatting.compareValues(value1, value2, null, 7, false);
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return matchesText(text1, text, operator);
        }
        return true;
    }

    public static Object unwrapValue(Object obj) {
        if(obj instanceof Formula ){
            Formula cell = (Formula)obj;
            return unwrapValue(cell.getValue());
        }else{
            return obj;
        }
    }

    // 7/8: starts with (or not), 9/10: ends with (or not), 11/12: contains (or not)
    private static boolean matchesText(String str, String pattern, int operator) {
        // Comparisons are case-insensitive. When str is shorter than pattern no positive test can
        // hold, so only 8, 10 and 12 return true. For example, "ab" against "abc" fails
        // starts-with and passes not-starts-with.
        int length1 = str.length();
        int length2 = pattern.length();
        if(length1 < length2){
            return operator == 8 || operator == 10 || operator == 12;
        }
        switch(operator){
            case 7:
                return str.regionMatches(true, 0, pattern, 0, length2);
            case 8:
                return !str.regionMatches(true, 0, pattern, 0, length2);
            case 9:
                return str.regionMatches(true, length1 - length2, pattern, 0, length2);
            case 10:
                return !str.regionMatches(true, length1 - length2, pattern, 0, length2);
            case 11:
                // Contains uses TextSearch.find from offset 0 with the pattern as the first
                // argument, the same argument order as the wildcard branch of matchesCriteria.
                return TextSearch.find(pattern, str, false, false, true, false, 0) != null;
            case 12:
                return TextSearch.find(pattern, str, false, false, true, false, 0) == null;
        }
        return true;
    }

    public static boolean isDoorUnchanged(SheetModel sheetModel, Vector vector) {
        CellArea brushRange;
        // An empty or absent list counts as unchanged.
        if(VectorUtil.isEmpty(vector)){
            return true;
        }
        // More than one area is never treated as unchanged.
        if(vector.size() > 1){
            return false;
        }
        CellArea cellRange = (CellArea)vector.get(0);
        int startRow = cellRange.getStartRow();
        int endRow = cellRange.getEndRow();
        int startColumn = cellRange.getStartColumn();
        int endColumn = cellRange.getEndColumn();
        // A single area passes only when the merged area found for its bounds has exactly those
        // four bounds.
        if((brushRange = sheetModel.getMergedArea(startRow, startColumn, endRow, endColumn)) != null && brushRange.getStartRow() == startRow && brushRange.getEndRow() == endRow && brushRange.getStartColumn() == startColumn && brushRange.getEndColumn() == endColumn){
            return true;
        }
        return false;
    }

    public static boolean isBlank(String str) {
        // Character.isSpaceChar accepts Unicode space, line and paragraph separators but not tabs
        // or newlines. An empty string counts as blank.
        char[] chars = str.toCharArray();
        for(char c : chars){
            if(!Character.isSpaceChar(c)){
                return false;
            }
        }
        return true;
    }

    /** Repaints the sheet's views after rows were shown or hidden. */
    public static void repaint(SheetModel sheetModel) {
        sheetModel.getWorkbook().getRepainter().repaint();
    }

    public static void clearUndo(SheetModel sheetModel) {
        emo.doors.DocumentModel editConfig = sheetModel.getDocument();
        // Empties the document's entire undo history, not only the entries for this sheet.
        editConfig.getUndoManager().clear();
    }

    public static void clampRange(CellAddress address, SheetModel sheetModel) {
        if(address == null || sheetModel == null){
            return;
        }
        // End bounds are capped before the -1 checks. With 100 rows, an end row of 250 becomes 99.
        // An end of -1 collapses onto the start row or column.
        int maxRow = sheetModel.getRowCount() - 1;
        if(address.getEndRow() > maxRow){
            address.setEndRow(maxRow);
        }
        if(address.getEndRow() == -1){
            address.setEndRow(address.getStartRow());
        }
        int maxCol = sheetModel.getMaxColumn();
        if(address.getEndColumn() > maxCol){
            address.setEndColumn(maxCol);
        }
        if(address.getEndColumn() == -1){
            address.setEndColumn(address.getStartColumn());
        }
    }

    // The first row of the range is always kept; a later row is kept when every item of some group matches it.
    public static int[] findMatchingRows(FilterItem[] FilterItems, SheetModel sheetModel, CellRange workbookModel) {
        // Groups are alternatives: a row passes when every item of at least one group matches it.
        // FilterItems must be non-empty and begin with a type-0 item, otherwise groupByRow or
        // FilterGroups[0] throws.
        FilterItem[][] FilterGroups = groupByRow(FilterItems);
        int numGroups = FilterGroups.length;
        // Caches cell values by offset within the range. A slot is filled only while it is still
        // null, so empty cells are fetched again for every group.
        Object[][] cellValues = new Object[workbookModel.endRow - workbookModel.startRow + 1][workbookModel.endColumn - workbookModel.startColumn + 1];
        // groupByRow gives all groups the same width, so the first group's length bounds every
        // group. Shorter groups end at their first null slot.
        int j = FilterGroups[0].length;
        int[] rows = new int[workbookModel.endRow - workbookModel.startRow + 1];
        int startRow = workbookModel.startRow + 1;
        rows[0] = workbookModel.startRow;
        int resultCount = 1;
        int endRow = workbookModel.endRow;
        int rowIndex = 0;
        for(int row = startRow;row <= endRow;row++){
            boolean matches = false;
            for(int groupIdx = 0;groupIdx < numGroups;groupIdx++){
                matches = true;
                FilterItem[] group = FilterGroups[groupIdx];
                for(int i = 0;i < j && group[i] != null;i++){
                    FilterItem item = group[i];
                    // Each item supplies its column through getRow() and its operator code through
                    // getColumn().
                    int col = item.getRow();
                    int cellValueCol = col - workbookModel.startColumn;
                    Object cellValue = sheetModel.getCellValue(row, col);
                    if(cellValues[rowIndex][cellValueCol] == null){
                        cellValues[rowIndex][cellValueCol] = cellValue;
                    }
                    if(matchesCriteria(sheetModel, cellValues[rowIndex][cellValueCol], row, col, item.getColumn(), item.getValue(), item.getDisplayText(), item.isFormula(), true, item)){
                        continue;
                    }
                    matches = false;
                    break;
                }
                if(matches){
                    rows[resultCount++] = row;
                    break;
                }
            }
            rowIndex++;
        }
        // The result array is trimmed to the rows kept. Example: for range rows 10–14 where only
        // rows 12 and 14 pass, the result is {10, 12, 14}.
        if(rows.length != resultCount){
            int[] trimmed = new int[resultCount];
            System.arraycopy(rows, 0, trimmed, 0, resultCount);
            return trimmed;
        }
        return rows;
    }

    // A new group starts at every item whose type is 0.
    private static FilterItem[][] groupByRow(FilterItem[] FilterItems) {
        // The first pass counts groups and the longest group. Types [0,1,0,1,1] give 2 groups of
        // width 3, and the first group's third slot stays null.
        int numItems = FilterItems.length;
        int numGroups = 0;
        int maxItemsPerGroup = 1;
        int currentGroupSize = 1;
        for(int i = 0;i < numItems;i++){
            if(FilterItems[i].getType() == 0){
                currentGroupSize = 1;
                numGroups++;
            }
            if(currentGroupSize > maxItemsPerGroup){
                maxItemsPerGroup = currentGroupSize;
            }
            currentGroupSize++;
        }
        FilterItem[][] result = new FilterItem[numGroups][maxItemsPerGroup];
        int groupIdx = -1;
        int itemIdx = 0;
        for(int i = 0;i < numItems;i++){
            // If the first item's type is not 0, groupIdx is still -1 here and the store below
            // throws ArrayIndexOutOfBoundsException.
            if(FilterItems[i].getType() == 0){
                groupIdx++;
                itemIdx = 0;
            }
            result[groupIdx][itemIdx] = FilterItems[i];
            itemIdx++;
        }
        return result;
    }

    // "=" 1, "<>" 2, ">" 3, ">=" 4, "<" 5, "<=" 6, anything else 7; empty text gives 0
    public static int parseOperator(String str) {
        // Text of one character gives 7, even "<" or "=". Examples: "<>5" gives 2, ">=3" gives 4,
        // ">x" gives 3, "=a" gives 1. Null text throws.
        if(str.length() <= 0){
            return 0;
        }
        if(str.length() < 2){
            return 7;
        }
        if(str.charAt(0) == 60){
            if(str.charAt(1) == 61){
                return 6;
            }else if(str.charAt(1) == 62){
                return 2;
            }else{
                return 5;
            }
        }
        if(str.charAt(0) == 62){
            if(str.charAt(1) == 61){
                return 4;
            }else{
                return 3;
            }
        }
        if(str.charAt(0) == 61){
            return 1;
        }
        return 7;
    }

    public static FormulaCell[] findQueryWindows(SheetModel sheetModel) {
        // Scans the book's property array (0, 21) for FormulaCell entries named DataBase, Criteria
        // or Extract, compared case-insensitively.
        Object[] objects = sheetModel.getBook().getPropertyArray(0, 21);
        if(objects == null){
            return null;
        }
        int sheetIndex = sheetModel.getSheetIndex();
        FormulaCell dataBase = null;
        FormulaCell criteria = null;
        FormulaCell extract = null;
        boolean foundDataBase = false;
        boolean foundCriteria = false;
        boolean foundExtract = false;
        for(int i = 0;i < objects.length;i++){
            if(objects[i] instanceof FormulaCell ){
                FormulaCell cell = (FormulaCell)objects[i];
                if(!foundDataBase && "DataBase".equalsIgnoreCase(cell.getName())){
                    // A non-local entry is taken but can still be replaced later. A local entry
                    // for this sheet is final. So a local entry wins over a non-local one in
                    // either order, while a later non-local entry replaces an earlier non-local
                    // one.
                    if(!cell.isLocal() || cell.getSheetIndex() == sheetIndex){
                        dataBase = cell;
                        foundDataBase = cell.isLocal();
                    }
                }
                if(!foundCriteria && "Criteria".equalsIgnoreCase(cell.getName())){
                    if(!cell.isLocal() || cell.getSheetIndex() == sheetIndex){
                        criteria = cell;
                        foundCriteria = cell.isLocal();
                    }
                }
                if(!foundExtract && "Extract".equalsIgnoreCase(cell.getName())){
                    if(!cell.isLocal() || cell.getSheetIndex() == sheetIndex){
                        extract = cell;
                        foundExtract = cell.isLocal();
                    }
                }
            }
            // The scan stops early only once all three names have been found as local entries.
            if(foundDataBase && foundCriteria && foundExtract){
                break;
            }
        }
        // Returns {DataBase, Criteria, Extract}, with null for any name not found, or null when
        // none is found.
        if(dataBase == null && criteria == null && extract == null){
            return null;
        }
        return new FormulaCell[]{dataBase, criteria, extract};
    }

    /**
     * Returns 0 for null or an unrecognised type, -1 for text, 1 for booleans, and the type of the
     * computed value for formulas. Numbers give 3, unless the style has a number format of type 4
     * or 5, which is returned as is.
     */
    public static int valueType(Object obj, CellStyle cellAttrs) {
        int key;
        if(obj == null){
            return 0;
        }else if(!(obj instanceof Number)){
            if(obj instanceof String ||  obj instanceof TextValue ){
                return -1;
            }else if(obj instanceof Boolean ){
                return 1;
            }else if(obj instanceof Formula ){
                Formula cell = (Formula)obj;
                return valueType(cell.getValue(), cellAttrs);
            }else{
                return 0;
            }
        }else{
            key = 0;
            if(cellAttrs != null && cellAttrs.hasNumberFormat){
                key = cellAttrs.numberFormatType;
            }
            return key == 4 ? 4 : key == 5 ? 5 : 3;
        }
    }

    /** The range less the empty edge rows and columns that the cell (row, col) lies on (see shrinkDoorRange). */
    public static emo.doors.CellRange adjustRange(SheetModel sheetModel, emo.doors.CellRange range, int row, int col) {
        CellArea area = shrinkDoorRange(sheetModel, new CellArea(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()), row, col);
        return new emo.doors.CellRange(area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn());
    }

    /** shrinkDoorRange for a block range, giving a block range. */
    public static emo.doors.BlockRange shrinkDoorRange(SheetModel sheetModel, emo.doors.BlockRange brushRange, int row, int col) {
        CellArea area = shrinkDoorRange(sheetModel, (CellArea) brushRange, row, col);
        return area == null ? null : new emo.doors.BlockRange(area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn());
    }

    public static CellArea shrinkDoorRange(SheetModel sheetModel, CellArea brushRange, int row, int col) {
        // left and right hold the start and end rows, and top and bottom hold the start and end
        // columns. Negative starts are raised to 0.
        int left = brushRange.getStartRow();
        int right = brushRange.getEndRow();
        int top = brushRange.getStartColumn();
        int bottom = brushRange.getEndColumn();
        if(top < 0){
            top = 0;
        }
        if(left < 0){
            left = 0;
        }
        boolean flag = true;
        int j;
        // Each edge moves inward by at most one, and only when (row, col) lies on that edge and
        // the edge holds no values. Row edges are checked across the full column span first, and
        // the column checks then use the possibly trimmed rows.
        if(row == left){
            for(j = top;j <= bottom;j++){
                if(sheetModel.getCellValue(row, j) != null){
                    flag = false;
                    break;
                }
            }
            if(flag){
                left++;
            }
        }
        flag = true;
        if(row == right){
            for(j = top;j <= bottom;j++){
                if(sheetModel.getCellValue(row, j) != null){
                    flag = false;
                    break;
                }
            }
            if(flag){
                right--;
            }
        }
        flag = true;
        if(col == top){
            for(j = left;j <= right;j++){
                if(sheetModel.getCellValue(j, col) != null){
                    flag = false;
                    break;
                }
            }
            if(flag){
                top++;
            }
        }
        flag = true;
        if(col == bottom){
            for(j = left;j <= right;j++){
                if(sheetModel.getCellValue(j, col) != null){
                    flag = false;
                    break;
                }
            }
            if(flag){
                bottom--;
            }
        }
        // Restores a one-row or one-column range that both edge checks emptied. A single empty row
        // 5 moves to left 6 and right 4, and is reset here to 5..5.
        if(left - right == 2){
            left--;
            right++;
        }
        if(top - bottom == 2){
            top--;
            bottom++;
        }
        return new CellArea(left, top, right, bottom);
    }
}
