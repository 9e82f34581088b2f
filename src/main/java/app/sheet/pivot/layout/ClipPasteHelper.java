package app.sheet.pivot.layout;

import app.input.SheetView;
import app.model.FieldElement;
import app.model.HeaderItem;
import app.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.pivot.field.FieldItem;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.style.CellStyle;
import app.style.IndexList;

import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.undo.Change;
import emo.doors.value.CellValue;
import emo.sheet.PivotContainer;
import emo.system.MessageBox;

import java.awt.Color;
import java.util.Vector;

/**
 * Tied to one sheet and one pivot area number; attachFilter uses that number to find an existing
 * instance.
 */
public class ClipPasteHelper implements Disposable, PivotItem {

   private CellSet model;

   private SheetModel sheet;

   private CellRange bounds;
   private CellRange cellBounds;
   private HeaderArea columnAreaRange;
   private HeaderArea rowAreaRange;
   private CellRange extent;
   private CellRange origin;
   private CellRange bodyBounds;

   private FilterPanel listener;
   private boolean active;

   private int areaIndex;
   public static Vector allViews = new Vector();

   private RefreshThread blinker;
   private ChartDataSet extentData;
   private int[][] grid;

   private int[][] indexPairs;
   private int borderCount;

   private int selIndex = -1;

   private static IndexList sharedCache;
   private static IndexList argMatchIndex;

   /**
    * Each grid row belongs to the field with that index, and each column is one record. Columns
    * whose value in a field's row is a filtered item are dropped. Returns grid itself when nothing
    * is dropped and null when everything is.
    */
   private int[][] filterOutColumns(CellSet range, Vector items, int[][] grid) {

      if (items == null || (items.size() == 0) || grid == null) {
         return grid;
      }
      // grid[0] must be non-null, and its length is taken as the record count for all rows.
      int cols = grid[0].length;
      int valid = cols;
      boolean[] colpos = new boolean[cols];

      int size = items.size();
      for (int i = 0; i < size; i++) {
         PivotField field = (PivotField) items.get(i);
         if (field == null) {
            continue;
         }

         FieldItem[] field_items = field.getItems();
         if (field_items == null) {
            continue;
         }
         int index = field.getIndex();

         int select = field.getSelectedIndex();

         for (int j = 0; j < field_items.length; j++) {
            boolean filtered = false;
            // With a selected index, every other item filters. Otherwise hidden items filter,
            // except in wrapped mode, where none do.
            if (select >= 0) {
               filtered = (j != select);
            }
            else {
               filtered = range.isWrapped() ? false : field_items[j].isHidden();
            }
            if (filtered) {
               int ref = field_items[j].getIndex();
               int[] items2 = grid[index];
               for (int k = 0; k < cols; k++) {
                  // colpos keeps a column from being counted twice when it matches several items.
                  if (!colpos[k] && items2[k] == ref) {
                     colpos[k] = true;
                     valid--;
                  }
               }
            }
         }
      }

      if (valid == cols) {
         return grid;
      }
      if (valid == 0) {
         return null;
      }

      // Null rows in grid become zero-filled rows in the result.
      int[][] newgrid = new int[grid.length][valid];
      for (int i = 0, p = 0; i < cols; i++) {
         if (colpos[i]) {
            continue;
         }
         for (int r = 0; r < grid.length; r++) {
            if (grid[r] != null) {
               newgrid[r][p] = grid[r][i];
            }
         }
         p++;
      }
      return newgrid;
   }

   /**
    * Works like filterOutColumns, except that with all false only hidden items filter, whatever
    * the selection or wrapped mode; non-field entries are skipped.
    */
   private int[][] filterOutFlaggedColumns(CellSet range, Vector items, int[][] grid, boolean all) {
      if (items == null || (items.size() == 0)) {
         return grid;
      }
      if (grid == null) {
         return grid;
      }
      int cols = grid[0].length;
      int valid = cols;
      boolean[] colpos = new boolean[cols];
      int size = items.size();

      for (int i = 0; i < size; i++) {
         Object f = items.get(i);
         if (!(f instanceof PivotField)) {
            continue;
         }
         PivotField field = (PivotField) f;

         FieldItem[] field_items = field.getItems();
         if (field_items == null) {
            continue;
         }

         int index = field.getIndex();
         int select = field.getSelectedIndex();

         for (int j = 0; j < field_items.length; j++) {
            boolean filtered = false;
            if (!all) {
               filtered = field_items[j].isHidden();
            }
            else {
               if (select >= 0) {
                  filtered = (j != select);
               }
               else {
                  filtered = range.isWrapped() ? false : field_items[j].isHidden();
               }
            }
            if (filtered) {
               int ref = field_items[j].getIndex();
               for (int k = 0; k < cols; k++) {
                  if (!colpos[k]) {
                     if (grid[index][k] == ref) {
                        colpos[k] = true;
                        valid--;
                     }
                  }
               }
            }
         }
      }

      if (valid == cols) {
         return grid;
      }
      if (valid == 0) {
         return null;
      }

      int[][] newgrid = new int[grid.length][valid];
      for (int i = 0, p = 0; i < cols; i++) {
         if (colpos[i]) {
            continue;
         }
         for (int r = 0; r < grid.length; r++) {
            if (grid[r] != null) {
               newgrid[r][p] = grid[r][i];
            }
         }
         p++;
      }
      return newgrid;
   }

   // Summarizes the items from start up to length with the function selected by func.
   public static Object computeSummary(int func, Vector items, int start, int length) {

      // length is an exclusive end index, not a count, so start 2 and length 5 read items 2, 3 and
      // 4. An empty vector yields null, as does a func outside 0-10.
      if (items.size() == 0) {
         return null;
      }

      switch (func) {
         case 0:
            return sumRange(items, start, length);
         case 1:
            return countNonEmpty(items, start, length);
         case 2:
            return averageRange(items, start, length);
         case 3:
            return maxOrMinRange(true, items, start, length);
         case 4:
            return maxOrMinRange(false, items, start, length);
         case 5:
            return productRange(items, start, length);
         case 6:
            return countNumbers(items, start, length);
         case 7:
         case 8:
         case 9:
         case 10: {
            return deviationRange(items, func, start, length);
         }
      }

      return null;
   }

   private static Object sumRange(Vector items, int start, int length) {

      double sum = 0;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            sum += ((Number) n).doubleValue();
         }
         else if (n instanceof CellValue) {
            // The first CellValue in the range is returned at once in place of the sum.
            return n;
         }
      }
      return Double.valueOf(sum);
   }

   private static Object countNonEmpty(Vector items, int start, int length) {

      long count = 0;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n != null && n != "") {
            count++;
         }
      }
      return Long.valueOf(count);
   }

   private static Object averageRange(Vector items, int start, int length) {

      double sum = 0;
      int count = 0;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            sum += ((Number) n).doubleValue();
            count++;
         }
      }
      if (count == 0) {
         // A range with no numbers yields CellValue error 8 instead of dividing by zero.
         return CellValue.error(8);
      }

      return Double.valueOf(sum / count);
   }

   private static Object maxOrMinRange(boolean max, Vector items, int start, int length) {

      double cval = 0;
      boolean has = false;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            double d = ((Number) n).doubleValue();
            if (!has) {
               has = true;
               cval = d;
            }
            boolean higer = d > cval;
            if (max == higer) {
               cval = d;
            }
         }
      }
      // A range with no numbers yields 0.
      return Double.valueOf(cval);
   }

   private static Object countNumbers(Vector items, int start, int length) {

      long count = 0;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            count++;
         }
      }

      return Long.valueOf(count);
   }

   private static Object productRange(Vector items, int start, int length) {

      int b = length - start;
      // A start past the end yields Integer 0, while an empty range (start equal to length) yields
      // 1.0. Non-numbers are skipped, acting as factors of 1.
      if (b < 0) {
         return Integer.valueOf(0);
      }
      double product = 1;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            product *= ((Number) n).doubleValue();
         }
      }
      return Double.valueOf(product);
   }

   // Standard deviation (7: sample, 8: population) or variance (9: sample, 10: population).
   private static Object deviationRange(Vector items, int func, int start, int length) {
      // An empty or reversed range returns Integer 0 here, before any error check.
      int b = length - start;
      if (b <= 0) {
         return Integer.valueOf(0);
      }
      // Non-numeric entries in the range are overwritten with Integer 0 in the caller's vector, so
      // they count as zeros below and the caller sees the change.
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (!(n instanceof Number)) {
            items.set(a, Integer.valueOf(0));
         }
      }

      double var = 0;
      double sum = 0;
      int count = 0;
      int total = items.size();
      while (total-- > 0) {
         if (!(items.get(total) instanceof Number)) {
            continue;
         }
         count++;
         double a = ((Number) items.get(total)).doubleValue();
         var += a * a;
         sum += a;

      }
      // The sample forms divide by n-1, so a single value gives the same error as an empty set.
      if (count == 0 || (count == 1 && (func == 7 || func == 9))) {
         return CellValue.error(8);
      }
      // This computes n*sum(x^2) - (sum x)^2. For values 2 and 4 it gives 2*20 - 36 = 4, so the
      // sample variance is 4/(2*1) = 2 and the population variance is 4/4 = 1; the deviations are
      // their square roots.
      var = var * count - sum * sum;

      switch (func) {
         case 7:
            var = Math.sqrt(var / (count * (count - 1)));
            break;
         case 8:
            var = Math.sqrt(var / (count * count));
            break;
         case 9:
            var = var / (count * (count - 1));
            break;
         case 10:
            var = var / (count * count);
            break;
         default:
            return null;
      }
      return Double.valueOf(var);
   }

   public Vector getRowItems() {
      return model.getRowItems();
   }

   public Vector getColumnItems() {
      return model.getColumnItems();
   }

   public Vector getPageItems() {
      return model.getPageItems();
   }

   public Vector getDataItems() {
      return model.getDataItems();
   }

   public FilterPanel getPanel() {
      return listener;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isActive() {
      return active;
   }

   public CellSet getFilterState() {
      return model;
   }

   public Change startSelection(int x, int y, boolean autofill) {

      // The change record is built from the position before the move. Without autofill, null is
      // returned.
      ChangeRecord change = null;
      if (autofill) {
         change = new ChangeRecord(this, x, y);
      }
      if (model.getRowItems().size() > 0 && extent != null) {
         // Only x is clamped, and only when there are row items and an extent: the move may not
         // push extent.X1 + origin.X1 below 0. For example, extent.X1 = 1, origin.X1 = 2 and x =
         // -5 give x = -3 and a sum of 0.
         if (extent.getX1() + origin.getX1() + x < 0) {
            x = -(extent.getX1() + origin.getX1());
         }
      }
      origin.setY1(origin.getY1() + y);
      origin.setY2(origin.getY2() + y);
      origin.setX1(origin.getX1() + x);
      origin.setX2(origin.getX2() + x);

      return change;
   }

   public int[][] getGrid() {
      return grid;
   }

   public void selectSingleItem(int areaIndex, int axisIndex, int mode) {

      PivotField[] fields = null;

      CellSet set = model.copy();
      switch (mode) {
         case 2: {
            Vector<?> cols = set.getColumnItems();
            // The last column entry is used unless it is not a pivot field; then the one before it
            // is taken and must be one.
            FieldElement field = (FieldElement) cols.get(cols.size() - 1);
            if (field instanceof PivotField) {
               fields = new PivotField[] { (PivotField) field };
            }
            else {
               fields = new PivotField[] { (PivotField) cols.get(cols.size() - 2) };
            }
            break;
         }
         case 3: {
            Vector<?> rows = set.getColumnItems();
            FieldElement field = (FieldElement) rows.get(rows.size() - 1);
            if (field instanceof PivotField) {
               fields = new PivotField[] { (PivotField) field };
            }
            else {
               fields = new PivotField[] { (PivotField) rows.get(rows.size() - 2) };
            }
            break;
         }
      }
      // Modes other than 2 and 3 return without changing anything.
      if (fields == null) {
         return;
      }
      for (PivotField field : fields) {
         FieldItem[] items = field.getItems();
         int z = items.length;
         while (z-- > 0) {
            FieldItem item = items[z];
            // Only items whose index equals axisIndex stay visible. The work is done on a copy
            // that is applied afterwards.
            item.setHidden(!(item.getIndex() == axisIndex));
         }
      }

      set.select(0, areaIndex, mode, -1);
      applyModel(set, sheet);
   }

   public void updateState(CellSet state) {
      // The refresh timer is touched only when the new state has the same source; the model is
      // replaced either way.
      if (state.getSource() == model.getSource()) {
         boolean na = state.isAutoRefresh();
         boolean ca = model.isAutoRefresh();
         int ni = state.getRefreshInterval();
         int ci = model.getRefreshInterval();

         // Turning auto refresh on or changing the interval starts the timer. Turning it off stops
         // an existing one.
         if (na) {
            if (!ca || (ci != ni)) {
               if (blinker == null) {
                  blinker = new RefreshThread(this);
               }
               else {
                  blinker.setInterval(ni);
               }
               blinker.start();
            }
         }
         else {
            if (ca) {
               if (blinker != null) {
                  blinker.stop();
               }
            }
         }
      }
      model = state;
   }

   public boolean applyColumnFilter(SheetView view, int colIndex) {

      if (colIndex < 0) {
         return false;
      }
      if (model.getRowItems().size() <= colIndex) {
         return false;
      }

      {
         if (view.getWorkbook().isReadOnly()) {
            MessageBox.show("w11414");
            return false;
         }
      }

      PivotField field = (PivotField) model.getRowItems().get(colIndex);
      FieldItem[] items = field.getItems();
      Vector fs = new Vector();
      int size = items.length;
      int vindex = field.getSelectedIndex();
      for (int i = 0; i < size; i++) {
         if (items[i].isHidden() || i == vindex) {
            continue;
         }
         fs.add(items[i]);
      }
      Workbook workbook = view.getWorkbook();
      boolean cupdate = workbook.isAutoUpdate();
      // Auto update stays off while sheets are inserted and filled, and the finally block restores
      // it even on failure. The undo state is updated only after a normal return.
      workbook.setAutoUpdate(false);

      try {

         // One new sheet is inserted at the active sheet for each collected item; the loops fill
         // them from last to first.
         SheetModel[] frozens = workbook.insertSheets(workbook.getActiveSheetIndex(), fs.size());
         // fs holds every item only when nothing is hidden and no item is selected, because a
         // selected index is always left out. Only this case shifts by the extent, sets the view
         // and paints by type.
         if (fs.size() == size) {
            int t = size;
            while (t-- > 0) {
               SheetModel sheet = frozens[t];
               PivotItem item = copyFor(sheet);

               // Without an extent the copy starts at offset 2.
               int offsetY = extent != null ? -extent.getX1() : 2;

               ((app.sheet.pivot.layout.ClipPasteHelper) item).origin.setBounds(offsetY, 0, offsetY, 0);
               PivotField f = (PivotField) ((app.sheet.pivot.layout.ClipPasteHelper) item).getRowItems().get(colIndex);
               f.setSelectedIndex(t);
               ((app.sheet.pivot.layout.ClipPasteHelper) item).listener.setView(view);
               ((PivotContainer) sheet).addPivotItem(item);
               String state = ((app.sheet.pivot.layout.ClipPasteHelper) item).getFilterState().getItemText(f.getIndex(), f.getItems()[t].getIndex()).toString();
               // The sheet keeps its default name when the item text is not a valid sheet name.
               if (ValueUtil.isValidName(state)) {
                  workbook.renameSheet(sheet, state);
               }
               ((app.sheet.pivot.layout.ClipPasteHelper) item).prepareLayout(((app.sheet.pivot.layout.ClipPasteHelper) item).model, sheet, null, true);

               ((app.sheet.pivot.layout.ClipPasteHelper) item).paintCells(sheet, ((app.sheet.pivot.layout.ClipPasteHelper) item).indexPairs);
               ((app.sheet.pivot.layout.ClipPasteHelper) item).paintByType(sheet);
               ((app.sheet.pivot.layout.ClipPasteHelper) item).adjustHeaderSizes(sheet, null);

               workbook.fireSheetChanged(sheet);
            }
         }
         else {

            int t = fs.size();
            while (t-- > 0) {
               SheetModel sheet = frozens[t];
               PivotItem item = copyFor(sheet);

               int offsetY = 2;

               ((app.sheet.pivot.layout.ClipPasteHelper) item).origin.setBounds(offsetY, 0, offsetY, 0);
               PivotField f = (PivotField) ((app.sheet.pivot.layout.ClipPasteHelper) item).getRowItems().get(colIndex);
               f.setSelectedIndex(t);
               ((PivotContainer) sheet).addPivotItem(item);
               String state = ((app.sheet.pivot.layout.ClipPasteHelper) item).getFilterState().getItemText(f.getIndex(), f.getItems()[t].getIndex()).toString();
               if (ValueUtil.isValidName(state)) {
                  workbook.renameSheet(sheet, state);
               }
               ((app.sheet.pivot.layout.ClipPasteHelper) item).prepareLayout(((app.sheet.pivot.layout.ClipPasteHelper) item).model, sheet, null, true);
               ((app.sheet.pivot.layout.ClipPasteHelper) item).paintCells(sheet, ((app.sheet.pivot.layout.ClipPasteHelper) item).indexPairs);

               ((app.sheet.pivot.layout.ClipPasteHelper) item).adjustHeaderSizes(sheet, null);

               workbook.fireSheetChanged(sheet);
            }
         }
         view.getPane().refresh();
      }
      finally {
         workbook.setAutoUpdate(cupdate);
      }
      EmbedSSUtil.getActiveUndoManager(workbook.getDocument().getContainer()).update(view.getWorkbook().getState());
      return true;
   }

   // Writes the headers and the matching source values for the given position into a new sheet.
   public boolean paintFilterButton(int x, int y) {

      if (sheet.getWorkbook().isReadOnly()) {
         MessageBox.show("w11414");
         return false;
      }
      // A protected sheet is let through only when that protection bit is set.
      if (sheet.isProtected() && (sheet.getProtection() & 0x00001000) == 0) {
         MessageBox.show("w10441");
         return false;
      }

      boolean hasSelection = false;
      // This test uses absolute coordinates, before the shift below.
      if (bounds.contains(x, y) && model.getItemList().getItemCount() == 0) {
         return false;
      }

      if (model.getColumnItems().size() == 0 && model.getPageItems().size() == 0) {
         hasSelection = true;
      }
      else {
         x -= bounds.getX1();
         y -= bounds.getY1();

         // Coordinates are now relative to the area. Only a position past both header bands
         // selects all records.
         hasSelection = (x >= columnAreaRange.getSize() && y >= rowAreaRange.getSize());
      }

      boolean[] flags = null;
      if (indexPairs != null) {
         flags = new boolean[indexPairs[0].length];
         int m = flags.length;
         while (m-- > 0) {
            flags[m] = true;
         }

         // Every record starts included. Each non-total header under the position clears the
         // records that lack its item, so several headers narrow the set together: a column header
         // for item 3 and a row header for item 5 leave only records matching both.
         if (!hasSelection) {
            if (x < 0 || y < 0) {
               return false;
            }
            Vector idxs = new Vector();
            columnAreaRange.collectItemsAt(idxs, x);
            rowAreaRange.collectItemsAt(idxs, y);
            int size = idxs.size();
            if (size == 0) {
               return false;
            }
            int p = size;
            while (p-- > 0) {
               if (((HeaderItem) idxs.get(p)).isTotal()) {
                  continue;
               }
               clearMatchingFlags(((HeaderItem) idxs.get(p)), flags);
            }
         }
      }

      try {
         Workbook workbook = sheet.getWorkbook();
         // From here on this local sheet is the newly added one and shadows the field; the
         // workbook above was taken from the field's sheet.
         SheetModel sheet = workbook.addSheet();
         if (sheet == null) {
            return false;
         }
         CellStyle normal = new CellStyle(workbook.getDocument());
         normal.hasBorder = true;
         normal.borderType = 0;
         normal.borderWidth = 1f;
         normal.borderColor = Color.gray;
         StyleTable table = workbook.getStyleTable();
         int id = table.addStyle(normal);

         CellStyle normal2 = new CellStyle(workbook.getDocument());
         normal2.copyFrom(normal);
         normal2.borderWidth = 1.5f;
         int id2 = table.addStyle(normal2);

         CellStyle highlight = new CellStyle(workbook.getDocument());
         highlight.copyFrom(normal2);
         highlight.hasFontColor = true;
         highlight.fontColor = Color.BLUE;
         highlight.bold = true;

         highlight.setUnderline(true);
         highlight.hasAlignment = true;
         highlight.alignment = 2;
         int id3 = table.addStyle(highlight);

         // Row 0 holds the headers in the highlight style. Matching records follow from row 1,
         // with one column per source field.
         for (int j = 0; j < model.getSource().getFieldCount(); j++) {
            sheet.setCell(0, j, ObjectCellPool.getCachedTypedCell(extentData.getHeader(j), id3), 0);

            if (flags != null) {
               int p = 1;
               PivotField field = model.getField(j);
               int style = id;
               int sstyle = id2;
               // A field with a number format gets its own copies of both border styles, so its
               // values keep that format.
               if (field != null && field.getFormatCode() > 0) {

                  CellStyle sub = new CellStyle(sheet);
                  sub.copyFrom(normal);
                  sub.hasNumberFormat = true;
                  sub.formatType = field.getFormatType();
                  sub.formatCode = field.getFormatCode();
                  style = table.addStyle(sub);

                  CellStyle tmp = new CellStyle(sheet);
                  tmp.copyFrom(normal2);
                  tmp.hasNumberFormat = true;
                  tmp.formatType = field.getFormatType();
                  tmp.formatCode = field.getFormatCode();
                  sstyle = table.addStyle(tmp);
               }
               for (int i = 0; i < flags.length; i++) {
                  if (!flags[i]) {
                     continue;
                  }
                  sheet.setCell(p++, j, ObjectCellPool.getCachedTypedCell(extentData.getValue(j, indexPairs[j][i]), style), 0);
               }

               // If p is still 1, no record was written. Otherwise the last written row of the
               // column gets the thicker-border style.
               if (p != 1) {
                  sheet.setCellStyle(p - 1, j, sstyle, 0);
               }
            }
         }

         sheet.adjustSize(0, 0, indexPairs.length, sheet.getColumnCount(), 0);
         workbook.refreshView();
         EmbedSSUtil.getActiveUndoManager(workbook.getDocument().getContainer()).update(workbook.getState());
         return true;
      }
      catch (Exception ex) {
         return false;
      }
   }

   /**
    * Flags are only cleared, never set. The header's field index picks the row of indexPairs, and
    * every record whose value there differs from the header's item is excluded.
    */
   private void clearMatchingFlags(HeaderItem idx, boolean[] flags) {
      int row = idx.getFieldIndex();
      int col = idx.getItemIndex();
      int[] items = indexPairs[row];
      for (int p = 0, s = items.length; p < s; p++) {

         if (items[p] != col) {
            flags[p] = false;
         }
      }
   }

   public void applySortOption(int option) {

      CellSet state = model.copy();

      // Option 20 is stored and handled as -1. Values 0-9 go to applySortFlags, and values 10-19
      // and -1 go to updateSelectionFlags; any other value only sets the layout.
      if (option == 20) {
         option = -1;
      }

      state.setLayout(option);
      if (option >= 0 && option < 10) {
         applySortFlags(state, option);
      }
      else if ((option > 9 && option < 20) || option == -1) {
         updateSelectionFlags(state, option);
      }

      // The change is made on a copy, and the panel is refreshed only if applying it succeeds.
      boolean success = applyModel(state, null);
      if (success) {
         listener.refresh(null);
      }
   }

   public static void attachFilter(SheetModel sheet, int areaIndex) {
      PivotItem[] items = ((PivotContainer) sheet).getPivotItems();
      if (items != null) {
         int length = items.length;
         while (length-- > 0) {
            PivotItem item = items[length];
            // Every pivot item on the sheet is cast to this class. The search runs from the last
            // item and skips an area whose pivot info is null.
            if (((app.sheet.pivot.layout.ClipPasteHelper) item).areaIndex != areaIndex) {
               continue;
            }

            Object[] objects = sheet.getPivotInfo(areaIndex);
            if (objects == null) {
               continue;
            }
            int count = (Integer) objects[6];
            CellSet state = new CellSet(count, sheet);

            ((app.sheet.pivot.layout.ClipPasteHelper) items[length]).applyModel(state, sheet);
            return;
         }
      }
      // Reached when no item for this area had pivot info, so a new helper is added and laid out
      // with its own model.
      ClipPasteHelper hp = new ClipPasteHelper(sheet, areaIndex);
      ((PivotContainer) sheet).addPivotItem(hp);
      hp.applyModel(hp.model, sheet);
   }

   private void updateSelectionFlags(CellSet state, int option) {

      // Options 14, 15, 17, 18, 19 and -1 leave the first column field unreversed; every other
      // option reverses it.
      boolean flag = true;
      switch (option) {
         case 14:
         case 17:
         case 18:
         case 19:
         case 15:
         case -1:
            flag = false;
            break;
      }

      PivotField[] allFields = state.getAllFields();
      int size = allFields.length;
      while (size-- > 0) {
         allFields[size].setSimple(true);
      }
      Vector cols = state.getColumnItems();
      if (cols.size() > 0) {
         FieldElement obj = (FieldElement) cols.get(0);
         if (obj instanceof PivotField) {
            ((PivotField) cols.get(0)).setReverse(flag);
         }
      }

      // Option -1 only resets the fields and the first column's reverse flag, leaving the areas as
      // they are.
      if (option == -1) {
         return;
      }

      FieldElement list = null;

      // Every column entry except the last is scanned. When several are item lists, the one
      // nearest the front is moved to the page area.
      int p = cols.size() - 1;
      while (p-- > 0) {
         FieldElement f = (FieldElement) cols.get(p);
         if (f instanceof ItemList) {
            list = f;
         }
      }

      Vector pages = state.getPageItems();
      if (list != null) {
         cols.remove(list);
         pages.add(list);
      }

      // When the page area is empty or holds only the item list, the first of at least two column
      // fields moves to the front of the page area.
      if ((pages.size() == 0 || (pages.size() == 1 && pages.get(0) instanceof ItemList)) && cols.size() > 1) {
         FieldElement d = (FieldElement) cols.remove(0);

         pages.add(0, d);
      }
   }

   private void applySortFlags(CellSet model, int sortMode) {
      Vector simpleRows = model.getColumnItems();

      simpleRows.addAll(0, model.getPageItems());
      model.getPageItems().removeAllElements();

      ItemList list = model.getItemList();
      if (simpleRows.remove(list)) {
         model.getPageItems().add(list);
      }

      boolean deep = false;
      boolean reverse = false;
      // Modes 0, 5 and 9 set both deep and reverse; 2 and 8 set deep only; 3, 4 and 6 set reverse
      // only. Other modes, such as 1 and 7, set neither.
      switch (sortMode) {
         case 0:
            deep = true;
            reverse = true;
            break;
         case 2:
            deep = true;
            break;
         case 9:
            deep = true;
            reverse = true;
            break;
         case 3:
            reverse = true;
            break;
         case 5:
            deep = true;
            reverse = true;
            break;
         case 4:
            reverse = true;
            break;
         case 6:
            reverse = true;
            break;
         case 8:
            deep = true;
            break;
      }

      PivotField[] fields = model.getAllFields();
      int s = fields.length;
      PivotField field = null;
      while (s-- > 0) {
         field = fields[s];
         field.setSimple(false);
         field.setDeep(deep);
         field.setReverse(reverse);
      }

      // Even when the fields are not reversed, the first column field is.
      if (!reverse) {
         if (simpleRows.size() > 0) {
            ((PivotField) simpleRows.get(0)).setReverse(true);
         }
      }

   }

   private void paintCell(SheetModel sheet, int x, int y, CellStyle style) {
      // A single cell is painted as a segment whose corners coincide.
      paintSegment(sheet, x, y, x, y, style);
   }
}
