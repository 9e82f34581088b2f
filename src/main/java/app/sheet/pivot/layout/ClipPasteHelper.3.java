package app.sheet.pivot.layout;

import app.formula.FormulaCalculator;
import app.core.model.FieldBase;
import app.model.sheet.Formula;
import app.grid.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.pivot.field.FieldItem;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;
import app.style.IndexList;

import emo.doors.Disposable;
import emo.doors.value.CellValue;
import java.util.Vector;

public class ClipPasteHelper
        implements Disposable, PivotItem {
    private ChartDataSet formulaRecord;
    private CellSet model;
    private SheetModel sheet;
    private AxisArea columnItems;
    private AxisArea colArea;
    private FilterPanel listener;
    private int activeIndex;
    /**
     * -1 means no best index has been chosen yet.
     */
    private int bestIndex = -1;
    private int[][] cellFlags;
    /**
     * 0 means no handle is currently held.
     */
    private int areaIndex;
    private int[][] offsets;
    private RefreshThread blinker;
    private emo.doors.CellRange dimensions;
    private emo.doors.CellRange bodyBounds;
    private emo.doors.CellRange extent;
    private emo.doors.CellRange origin;
    private emo.doors.CellRange cellBounds;
    private boolean active;
    /**
     * Start and end column used by computeAt; computeCellValues sets both to the same column.
     */
    private int[] range = new int[2];

    public static Vector allViews = new Vector<>();

    boolean disposed = false;

    private static final char FULL_WIDTH_SPACE = '\u3000';
    private static IndexList keywordIndex;
    private static IndexList sharedCache;
    private static IndexList argMatchIndex;
    private static IndexList argNameIndex;

    /**
     * Writes this item's state into a handle of target's slot store and returns the handle number;
     * an existing handle is refreshed in place, otherwise a new one is created and this item is
     * registered as a listener of formulaRecord.
     */
    public int storeState(SheetModel target) {
        // A handle number belongs to one sheet, so moving to another sheet forces a new handle
        // instead of overwriting an unrelated slot there.
        if (target != this.sheet) {
            this.areaIndex = 0;
        }

        int area = this.areaIndex;
        // The refresh path runs only when slot 0 of the handle still holds an Integer; otherwise a
        // fresh handle is built below.
        if ((area != 0) && (target.getSlot(area, 0) instanceof Integer)) {
            // Slot layout is fixed: 0 is the handle number, 1 to 5 are dimensions, bodyBounds,
            // extent, cellBounds and origin, and 6 is the handle returned by the model's own
            // saveState.
            target.setSlot(area, 0, area, 1);

            target.setSlot(area, 1, this.dimensions, 1);
            target.setSlot(area, 2, this.bodyBounds, 1);
            target.setSlot(area, 3, this.extent, 1);
            target.setSlot(area, 4, this.cellBounds, 1);
            target.setSlot(area, 5, this.origin, 1);

            int model_area = this.model.saveState(target, false);
            target.setIntSlot(area, 6, model_area);

            return area;
        }
        // Across workbooks the record is copied into the target workbook and the model is pointed
        // at that copy, so the new handle never refers to the old workbook's data.
        if (target.getWorkbook() != this.sheet.getWorkbook()) {
            this.formulaRecord = this.formulaRecord.copy(target.getWorkbook());
            this.model.setSource(this.formulaRecord);
        }
        // Slot 0 starts as 0 because the handle number is known only after createHandle; it is
        // written on the next lines.
        Object[] params = {0, this.dimensions,
                this.bodyBounds, this.extent, this.cellBounds, this.origin,
                Integer.valueOf(this.model.saveState(target, true))};
        area = target.createHandle(params);
        this.areaIndex = area;
        target.setSlot(area, 0, area, 1);
        // Registration happens only when a new handle is made, not when an existing one is
        // refreshed.
        this.formulaRecord.addListener(this);

        return area;
    }

    public int getHandle() {
        return this.areaIndex;
    }

    public AxisArea getPrimaryHelper() {
        return this.columnItems;
    }

    public AxisArea getSecondaryHelper() {
        return this.colArea;
    }

    public void releaseHandle(SheetModel target) {
        // Handle 0 means no handle is held, so releasing twice is a no-op.
        if (this.areaIndex == 0) {
            return;
        }

        target.removeHandle(this.areaIndex);
        this.model.release(target);
        this.areaIndex = 0;
    }

    public void dispose() {
        // The flag is set under the instance lock; the remaining teardown is not.
        synchronized (this) {
            this.disposed = true;
        }
        // Without a sheet or workbook the teardown below is skipped and all fields keep their
        // values.
        if (this.sheet == null) {
            return;
        }
        Workbook book = this.sheet.getWorkbook();
        if (book == null) {
            return;
        }
        // The model and listener are released while sheet and formulaRecord are still set; nulling
        // them first would make these calls fail.
        this.model.dispose(this.sheet);
        this.formulaRecord.removeListener(this, book);

        this.sheet.removeHandle(this.areaIndex);
        this.areaIndex = 0;

        this.offsets = null;
        this.model = null;
        this.columnItems = null;
        this.dimensions = null;
        this.bodyBounds = null;
        this.extent = null;
        this.origin = null;
        this.cellBounds = null;
        this.listener = null;
        this.sheet = null;
        this.cellFlags = null;
        this.formulaRecord = null;
        this.blinker = null;
    }

    public static void resetFor(Workbook book) {
    }

    public PivotItem copyFor(SheetModel target) {
        CellSet model = this.model.copyForUpdate(this.sheet, target);

        ClipPasteHelper copy = new ClipPasteHelper(model, target);
        copy.origin = ((emo.doors.CellRange) this.origin.clone());
        if (this.offsets != null) {
            // clone on int[][] copies only the outer array; the row arrays stay shared with this
            // instance.
            copy.offsets = ((int[][]) this.offsets.clone());
        }
        if (this.cellFlags != null) {
            copy.cellFlags = ((int[][]) this.cellFlags.clone());
        }
        if (this.columnItems != null) {
            // Built after copy.cellFlags is set, so the new areas use the copy's flags and the
            // copied model's fields.
            copy.columnItems = new AxisArea(target.getDocument().getRenderContext(), true,
                    model.getRowFields(), model.getDataFields(), copy.cellFlags,
                    model.getSource(), model);
        }
        if (this.colArea != null) {
            copy.colArea = new AxisArea(target.getDocument().getRenderContext(), false,
                    model.getColumnFields(), model.getDataFields(),
                    copy.cellFlags,
                    model.getSource(), model);
        }

        if (this.dimensions != null) {
            copy.dimensions = ((emo.doors.CellRange) this.dimensions.clone());
        }
        if (this.bodyBounds != null) {
            copy.bodyBounds = ((emo.doors.CellRange) this.bodyBounds.clone());
        }
        if (this.extent != null) {
            copy.extent = ((emo.doors.CellRange) this.extent.clone());
        }
        if (this.cellBounds != null) {
            copy.cellBounds = ((emo.doors.CellRange) this.cellBounds.clone());
        }

        copy.listener = new FilterPanel(copy);
        copy.sheet = target;
        copy.active = this.active;
        // A zero handle makes storeState below create a new handle in target instead of reusing
        // this instance's number.
        copy.areaIndex = 0;
        // Must be set before storeState, which registers the copy as a listener on it.
        copy.formulaRecord = model.getSource();

        copy.storeState(target);

        if (this.blinker != null) {
            copy.blinker = new RefreshThread(copy);
            this.blinker.start();
        }
        return copy;
    }

    /**
     * Returns the parts of left that right does not cover, or null when right contains left.
     */
    public static Vector subtractRange(emo.doors.CellRange left, emo.doors.CellRange right) {
        // Null means nothing is left over; when right does not touch left, the result is a
        // single-element vector holding left itself.
        if (right.contains(left)) {
            return null;
        }
        int l = left.getStartColumn();
        int u = left.getStartRow();
        int r = left.getEndColumn();
        int d = left.getEndRow();
        Vector v = new Vector();
        if (!right.intersects(l, u, r, d)) {
            v.add(left);
            return v;
        }
        // l1, u1, r1 and d1 are the overlap of left and right. With left (0,0,9,9) and right
        // (0,0,4,4) the result is the bottom band (0,5,9,9) and the right strip (5,0,9,4).
        int l1 = Math.max(l, right.getStartColumn());
        int u1 = Math.max(u, right.getStartRow());
        int r1 = Math.min(r, right.getEndColumn());
        int d1 = Math.min(d, right.getEndRow());
        if (u != u1) {
            v.add(new emo.doors.CellRange(l, u, r, u1 - 1));
            if (l != l1) {
                v.add(new emo.doors.CellRange(l, u1, l1 - 1, d));
            }
            if (r != r1) {
                v.add(new emo.doors.CellRange(r1 + 1, u1, r, d));
            }
            u = d1;
        }
        if (d != d1) {
            v.add(new emo.doors.CellRange(l, d1 + 1, r, d));
            if (l != l1) {
                emo.doors.CellRange l2 = new emo.doors.CellRange(l, u, l1 - 1, d1);
                if (!v.contains(l2)) {
                    v.add(l2);
                }
            }
            if (r != r1) {
                emo.doors.CellRange l2 = new emo.doors.CellRange(r1 + 1, u, r, d1);
                if (!v.contains(l2)) {
                    v.add(l2);
                }
            }
        }
        // Reached when right spans the full height of left, so only side strips remain; left
        // (0,0,9,9) minus right (3,0,5,9) gives (0,0,2,9) and (6,0,9,9).
        if (v.size() == 0) {
            if (l != l1) {
                emo.doors.CellRange l2 = new emo.doors.CellRange(l, u, l1 - 1, d1);
                if (!v.contains(l2)) {
                    v.add(l2);
                }
            }
            if (r != r1) {
                emo.doors.CellRange l2 = new emo.doors.CellRange(r1 + 1, u, r, d1);
                if (!v.contains(l2)) {
                    v.add(l2);
                }
            }
        }
        return v;
    }

    public void setHandleValue(SheetModel target, int active) {
        Object[] handle = target.getSlots(this.areaIndex);
        // Requires the slot layout written by storeState, with the model's handle as an Integer in
        // slot 6; anything else is ignored.
        if ((handle == null) || (handle.length < 7) || (!(handle[6] instanceof Integer))) {
            return;
        }
        // The value goes into slot 13 of the model's handle, not into this item's own handle.
        target.setIntSlot(((Integer) handle[6]).intValue(), 13, active);
    }

    private void updateBestIndex(int index) {
        // Negative indexes are ignored; the first valid one is taken as is.
        if (index < 0) {
            return;
        }
        if (this.bestIndex < 0) {
            this.bestIndex = index;
            return;
        }
        int[] arrayOrder = this.formulaRecord.getGroupOrderArray();
        // A later index replaces the current one only when its group order is higher; with no
        // order array, or either index outside it, the current one stays.
        if ((arrayOrder != null) && (index < arrayOrder.length) && (this.bestIndex < arrayOrder.length)) {
            int orderBest = arrayOrder[index];
            int orderCurrent = arrayOrder[this.bestIndex];
            if (orderBest > orderCurrent) {
                this.bestIndex = index;
            }
        }
    }

    public ChartDataSet getFormulaRecord() {
        return this.formulaRecord;
    }

    public Object evaluateInput(String input) {
        if (this.model.getMergeArea().size() == 0) {
            return CellValue.errorOf(13);
        }
        // These lists are static and shared by every instance; they are cleared on each call so no
        // matches from an earlier call remain.
        if (keywordIndex == null) {
            keywordIndex = new IndexList();
        } else {
            keywordIndex.clear();
        }
        if (sharedCache == null) {
            sharedCache = new IndexList();
        } else {
            sharedCache.clear();
        }
        if (argMatchIndex == null) {
            argMatchIndex = new IndexList();
        } else {
            argMatchIndex.clear();
        }
        if (argNameIndex == null) {
            argNameIndex = new IndexList();
        } else {
            argNameIndex.clear();
        }
        String[][] tags = buildTokenTable();

        int pos = 0;
        int clip = input.length();
        // Every pass must move pos forward; a pass that consumes nothing returns error 9, so the
        // loop cannot spin on unmatched text.
        while (pos < clip) {
            int result = matchKeywords(input, pos, keywordIndex);
            // More than one data item named in the input is ambiguous and gives error 13.
            if (keywordIndex.size() > 1) {
                return CellValue.errorOf(13);
            }
            if (result > pos) {
                pos = result;
            } else {
                // A field name may precede an item, so argument matching starts after whatever
                // field names were consumed.
                result = matchFunctions(input, pos, sharedCache);
                result = matchArgument(input, tags, result, argMatchIndex, argNameIndex);
                if ((result < 0) || (result == pos)) {
                    return CellValue.errorOf(9);
                }
                pos = result;
            }
        }
        // Input that names neither a data item nor any field item gives error 13.
        if ((keywordIndex.size() == 0) && (argMatchIndex.size() == 0)) {
            return CellValue.errorOf(13);
        }
        resolveMatches(argMatchIndex, argNameIndex);

        // With no data item named, the first one (index 0) is used.
        int active = keywordIndex.size() == 0 ? 0 : keywordIndex.get(0);
        return computeResult(active, argMatchIndex, argNameIndex);
    }

    // One slot per row, column and page field, in that order; unused slots stay null.
    private String[][] buildTokenTable() {
        Vector pivot = this.model.getRowFields();
        Vector filter = this.model.getColumnFields();
        Vector merge = this.model.getPageFields();

        // Slot positions follow row fields, then column fields, then page fields; resolveMatches
        // subtracts the same counts in the same order.
        String[][] slots = new String[pivot.size() + filter.size() + merge.size()][];
        int index = 0;
        for (int i = 0; i < pivot.size(); i++, index++) {
            Object cell = pivot.get(i);
            if ((cell instanceof PivotField)) {
                PivotField cellObj = (PivotField) cell;
                FieldItem[] array = cellObj.getItems();
                int columnIndex = cellObj.getCacheIndex();
                String[] values = new String[array.length];
                for (int j = 0; j < array.length; j++) {
                    // Selected items get no string, so they can never be matched; their entries
                    // stay null.
                    if (!array[j].isSelected()) {
                        Object object = this.model.getGridValue(columnIndex, array[j].getIndex());
                        // The grid value is cast to String, so each item value here has to be a
                        // String.
                        values[j] = ((String) object);
                    }
                }
                slots[index] = values;
            }
        }
        for (int i = 0; i < filter.size(); i++, index++) {
            Object cell = filter.get(i);
            if ((cell instanceof PivotField)) {
                PivotField cellObj = (PivotField) cell;
                FieldItem[] array = cellObj.getItems();
                int columnIndex = cellObj.getCacheIndex();
                String[] values = new String[array.length];
                for (int j = 0; j < array.length; j++) {
                    if (!array[j].isSelected()) {
                        Object object = this.model.getGridValue(columnIndex, array[j].getIndex());
                        values[j] = ((String) object);
                    }
                }
                slots[index] = values;
            }
        }
        for (int i = 0; i < merge.size(); i++, index++) {
            PivotField cellObj = (PivotField) merge.get(i);
            int selected = cellObj.getSelectedIndex();
            if (selected >= 0) {
                // A page field offers only its selected item, always at position 0 of its slot.
                String[] ss = {(String) this.model.getGridValue(cellObj.getCacheIndex(), cellObj.getItems()[selected].getIndex())};

                slots[index] = ss;
            }
        }
        return slots;
    }

    private int matchKeywords(String input, int pos, IndexList index) {
        ItemList merge = this.model.getMergeArea();
        for (int i = 0; i < merge.size(); i++) {
            int result = matchToken(input, merge.getDisplayName(i), pos);
            if (result > 0) {
                pos = result;
                if (index.indexOf(i) != 0) {
                    index.add(i);
                }
            }
        }
        for (int i = 0; i < merge.size(); i++) {
            int p = matchToken(input, merge.getItem(i).getName(), pos);
            if (p > 0) {
                pos = p;
                if (index.indexOf(i) != 0) {
                    index.add(i);
                }
            }
        }
        return pos;
    }

    private int matchFunctions(String input, int pos, IndexList index) {
        PivotField[] cells = this.model.getCellArray();
        for (int i = 0; i < cells.length; i++) {
            int p = matchToken(input, cells[i].getName(), pos);
            if (p > 0) {
                pos = p;
                index.add(i);
            }
        }
        return pos;
    }

    // Turns slot and item positions into cache field and item indexes.
    private void resolveMatches(IndexList fields, IndexList items) {
        int i = fields.size();
        Vector rows = this.model.getRowFields();
        Vector cols = this.model.getColumnFields();
        Vector pages = this.model.getPageFields();
        // Indexes are rewritten in place, turning table positions into cache field and cache item
        // indexes.
        while (i-- > 0) {
            int index = fields.get(i);
            if (index < rows.size()) {
                PivotField cell = (PivotField) rows.get(index);
                FieldItem[] items2 = cell.getItems();
                fields.set(i, cell.getCacheIndex());
                items.set(i, items2[items.get(i)].getIndex());
            } else {
                index -= rows.size();
                if (index < cols.size()) {
                    PivotField cell = (PivotField) cols.get(index);
                    FieldItem[] items2 = cell.getItems();
                    fields.set(i, cell.getCacheIndex());
                    int selected = items.get(i);
                    items.set(i, items2[selected].getIndex());
                } else {
                    index -= cols.size();
                    if (index < pages.size()) {
                        PivotField cell = (PivotField) pages.get(index);
                        FieldItem[] items2 = cell.getItems();
                        fields.set(i, cell.getCacheIndex());
                        // For page fields the stored position is ignored and the selected item is
                        // used, matching the single-entry slot built for pages.
                        int selected = cell.getSelectedIndex();
                        items.set(i, items2[selected].getIndex());
                    }
                }
            }
        }
    }

    // Returns -1 when more than one item matches at pos.
    private int matchArgument(String input, String[][] tags, int pos, IndexList match, IndexList values) {
        int start = pos;
        int end = -1;
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] != null) {
                for (int j = 0; j < tags[i].length; j++) {
                    if (tags[i][j] != null) {
                        int p = matchToken(input, tags[i][j], start);
                        if (p > 0) {
                            // A second entry matching at the same start is ambiguous; the lists
                            // already hold the first match, but the caller discards them on -1.
                            if (end >= 0) {
                                return -1;
                            }
                            end = p;
                            match.add(i);
                            values.add(j);
                        }
                    }
                }
            }
        }
        // Returning start when nothing matched lets the caller see that no progress was made.
        return end < 0 ? start : end;
    }

    /**
     * Matches substring as a whole word after leading spaces; returns the position after it and
     * any trailing spaces, or 0 when it does not match.
     */
    private int matchToken(String input, String substring, int pos) {
        int clip = input.length();
        // Both the ASCII space and the full-width space count as separators, before and after the
        // token.
        while ((pos < clip) && ((input.charAt(pos) == FULL_WIDTH_SPACE) || (input.charAt(pos) == ' '))) {
            pos++;
        }
        int size = clip - pos;
        int len = substring.length();
        if (len > size) {
            return 0;
        }
        for (int i = 0; i < len; i++) {
            if (input.charAt(i + pos) != substring.charAt(i)) {
                return 0;
            }
        }
        pos += len;
        // Whole-word rule: the match must be followed by a separator or the end of input. For
        // input "Sales  East" and "Sales" at 0 the result is 7; for "SalesX" it is 0.
        if ((size != len) && (input.charAt(pos) != FULL_WIDTH_SPACE) && (input.charAt(pos) != ' ')) {
            return 0;
        }
        while ((pos < input.length()) && ((input.charAt(pos) == FULL_WIDTH_SPACE) || (input.charAt(pos) == ' '))) {
            pos++;
        }
        // A successful match always returns a value above 0, which callers rely on to tell it from
        // "no match".
        return pos;
    }

    public Object evaluatePairs(Vector pairs) {
        int length = pairs.size();
        // pairs holds the data item name at 0, then field name and item value pairs from index 2;
        // the length must be even and at least 2. Entry 1 is never read.
        if ((length < 2) || ((length & 0x1) != 0)) {
            return CellValue.errorOf(13);
        }
        String subject = (String) pairs.get(0);
        ItemList merge = this.model.getMergeArea();

        int active = -1;
        // Display names are tried first, from the end; item names are tried only if no display
        // name matches.
        for (int i = merge.size(); i-- > 0; ) {
            if (merge.getDisplayName(i).equals(subject)) {
                active = i;
                break;
            }
        }
        if (active == -1) {
            int mergeSize = merge.size();
            for (int i = 0; i < mergeSize; i++) {
                if (merge.getItem(i).getName().equals(subject)) {
                    active = i;
                    break;
                }
            }
        }
        if (active == -1) {
            return CellValue.errorOf(13);
        }
        IndexList fields = new IndexList();
        IndexList items = new IndexList();
        Vector sequence = new Vector();
        Vector rows = this.model.getRowFields();
        Vector cols = this.model.getColumnFields();
        sequence.addAll(rows);
        sequence.addAll(cols);
        // Removes the data-field list if it appears among the row or column fields, so only
        // PivotField entries remain for the casts below.
        sequence.remove(merge);
        int i = sequence.size();
        // With no row or column fields the remaining pairs are not checked and the overall total
        // of the data item is returned.
        if (i == 0) {
            return computeResult(active, null, null);
        }

        for (i = 2; i < pairs.size(); i += 2) {
            String arg1 = (String) pairs.get(i);
            if ((arg1 == null) || (arg1.length() == 0)) {
                return CellValue.errorOf(13);
            }
            String arg2 = (String) pairs.get(i + 1);
            if ((arg2 == null) || (arg2.length() == 0)) {
                return CellValue.errorOf(13);
            }

            PivotField cell = null;
            // Field names are searched from the end, so with duplicate names the last one wins.
            for (int k = sequence.size(); k-- > 0; ) {
                PivotField cx = (PivotField) sequence.get(k);
                if (cx.getName().equals(arg1)) {
                    cell = cx;
                    break;
                }
            }
            if (cell == null) {
                return CellValue.errorOf(13);
            }
            FieldItem[] cellArray = cell.getItems();

            boolean isConform = false;
            for (int k = cellArray.length; k-- > 0; ) {
                Object item = this.model.getGridValue(cell.getCacheIndex(), cellArray[k].getIndex());
                if (arg2.equals(item)) {
                    // A selected item cannot be addressed and gives error 13.
                    if (cellArray[k].isSelected()) {
                        return CellValue.errorOf(13);
                    }
                    isConform = true;
                    items.add(cellArray[k].getIndex());

                    break;
                }
            }
            if (!isConform) {
                return CellValue.errorOf(13);
            }
            fields.add(cell.getCacheIndex());
        }
        return computeResult(active, fields, items);
    }

    public Object evaluateValuePairs(Vector pairs) {
        int length = pairs.size();
        if ((length < 2) || ((length & 0x1) != 0)) {
            return CellValue.errorOf(13);
        }
        String subject = (String) pairs.get(0);
        ItemList merge = this.model.getMergeArea();

        int active = -1;
        for (int i = merge.size(); i-- > 0; ) {
            if (merge.getDisplayName(i).equals(subject)) {
                active = i;
                break;
            }
        }
        if (active == -1) {
            int mergeSize = merge.size();
            for (int i = 0; i < mergeSize; i++) {
                if (merge.getItem(i).getName().equals(subject)) {
                    active = i;
                    break;
                }
            }
        }
        if (active == -1) {
            return CellValue.errorOf(13);
        }
        IndexList fields = new IndexList();
        IndexList items = new IndexList();
        // Unlike evaluatePairs, page fields are included and searched last, since the loop runs
        // from the end.
        Vector sequence = new Vector();
        Vector pages = this.model.getPageFields();
        sequence.addAll(pages);
        sequence.addAll(this.model.getRowFields());
        sequence.addAll(this.model.getColumnFields());
        int i = sequence.size();
        if (i == 0) {
            return computeResult(active, null, null);
        }

        for (i = 2; i < pairs.size(); i += 2) {
            String arg1 = (String) pairs.get(i);
            if ((arg1 == null) || (arg1.length() == 0)) {
                return CellValue.errorOf(13);
            }
            Object oArg2 = pairs.get(i + 1);
            if ((oArg2 == null) || (oArg2.equals(""))) {
                return CellValue.errorOf(13);
            }
            String arg2 = oArg2.toString();

            FieldBase cOABC = null;
            for (int k = sequence.size(); k-- > 0; ) {
                FieldBase cell = (FieldBase) sequence.get(k);
                if (cell.getName().equals(arg1)) {
                    cOABC = cell;
                    break;
                }
            }
            if (cOABC == null) {
                return CellValue.errorOf(13);
            }
            if ((cOABC instanceof PivotField)) {
                PivotField jField = (PivotField) cOABC;
                FieldItem[] cellArray = ((PivotField) cOABC).getItems();

                int columnIndex = jField.getCacheIndex();
                boolean isConform = false;
                for (int k = cellArray.length; k-- > 0; ) {
                    Object rawValue = this.model.getRawValue(columnIndex, cellArray[k].getIndex(), false);

                    // A match is accepted either by numeric value against the raw cache value or
                    // by text against the grid value.
                    if ((valuesEqual(oArg2, rawValue)) || (arg2.equals(this.model.getGridValue(columnIndex, cellArray[k].getIndex())))) {
                        if (cellArray[k].isSelected()) {
                            return CellValue.errorOf(13);
                        }
                        // A page field only matches its currently selected item.
                        if ((pages.indexOf(cOABC) >= 0) &&
                                (jField.getSelectedIndex() != k)) {
                            return CellValue.errorOf(13);
                        }
                        isConform = true;
                        items.add(cellArray[k].getIndex());

                        break;
                    }
                }
                if (!isConform) {
                    return CellValue.errorOf(13);
                }
                fields.add(columnIndex);
            } else {
                // An entry that is not a PivotField is the data-field list; its value must name
                // the requested data item, by display or item name, and adds no filter.
                ItemList jField = (ItemList) cOABC;
                if ((!jField.getDisplayName(active).equals(arg2)) &&
                        (!jField.getItem(active).getName().equals(arg2))) {
                    return CellValue.errorOf(13);
                }
            }
        }
        return computeResult(active, fields, items);
    }

    /**
     * left must not be null. Numbers are compared as doubles, so Integer 3 equals Double 3.0; NaN
     * never equals anything.
     */
    private boolean valuesEqual(Object left, Object right) {
        if (((left instanceof Number)) && ((right instanceof Number))) {
            double d1 = ((Number) left).doubleValue();
            double d2 = ((Number) right).doubleValue();
            return d1 == d2;
        }
        return left.equals(right);
    }

    private Object computeResult(int active, IndexList filters, IndexList params) {
        int backupActiveIndex = this.activeIndex;
        // activeIndex is switched for the duration of the evaluation and restored in the finally
        // block even when evaluation throws.
        this.activeIndex = active;
        Vector pages = this.model.getPageFields();
        int[][] flags = this.model.getSource().getValueIndexes();
        int[][] array = filterOutFlaggedColumns(this.model, pages, flags, true);
        try {
            if (filters == null) {
                // Without filters, the whole row of the active data item is evaluated.
                return evaluate(array, 0, array[active].length - 1);
            }
            Vector rowFields = this.model.getRowFields();
            Vector columnFields = this.model.getColumnFields();
            int[][] rows = filterOutFlaggedColumns(this.model, rowFields, array, false);

            int[][] columnArray = filterOutFlaggedColumns(this.model, columnFields, rows, false);
            Object result = null;
            if (columnArray != null) {
                int startIndex = 0;
                int endIndex = columnArray[active].length - 1;
                for (int i = filters.size(); i-- > 0; ) {
                    int index = filters.get(i);
                    // Each filter narrows the range to the entries counted by partitionColumn from
                    // startIndex; over 0..9 with a count of 4, endIndex becomes 3, and a count of
                    // 0 makes it -1, an empty range.
                    endIndex = startIndex + partitionColumn(columnArray, index, startIndex, endIndex, params.get(i)) - 1;
                }
                result = evaluate(columnArray, startIndex, endIndex);
            }
            // A null result becomes the empty-cell text when that is shown and non-empty,
            // otherwise the number 0.
            if (result == null) {
                if (this.model.isEmptyTextShown()) {
                    result = this.model.getEmptyText();
                    if ((result == null) || (result.equals(""))) {
                        result = Long.valueOf(0L);
                    }
                } else {
                    result = Long.valueOf(0L);
                }
            }
            return result;
        } finally {
            this.activeIndex = backupActiveIndex;
        }
    }

    public Object computeAt(int column) {
        int backupActiveIndex = this.activeIndex;
        try {
            // allViews is static and shared; it is emptied before each evaluation and filled again
            // by evaluateRange.
            allViews.removeAllElements();
            return evaluateRange(this.cellFlags, this.range[0], this.range[1],
                    column, 0, true, allViews);
        } finally {
            this.activeIndex = backupActiveIndex;
        }
    }

    public Object[] computeCellValues(Formula expr) {
        int[][] backupCells = this.cellFlags;
        int backupStart = this.range[0];
        int backupEnd = this.range[1];

        // The evaluator receives this object, so cellFlags and range are swapped while it runs and
        // put back afterwards.
        this.cellFlags = this.formulaRecord.getValueIndexes();
        int length = this.cellFlags[0].length;
        Object[] data = new Object[length];
        // Each pass narrows range to the single column i, so three value columns give three
        // results.
        for (int i = 0; i < length; i++) {
            this.range[0] = i;
            this.range[1] = i;
            data[i] = FormulaCalculator.evaluateObjectValue(expr, this.sheet, 0, 0, this);
        }
        this.cellFlags = backupCells;
        this.range[0] = backupStart;
        this.range[1] = backupEnd;
        return data;
    }
}
