/*
 * Refers to a rectangular cell range in a workbook, possibly another book, and keeps its data in a
 * record of the owning workbook's record table, addressed by sheetId and handle. Almost every
 * accessor reads or writes one slot of that record; the bounds are also held in arr, and the row
 * and column counts only in fields. resolveSheet turns the stored book name and display name into
 * a live workbook, opening the book if it is not already open. hasSheet, getSheet and getSheetName
 * build on it. clone adds a separate record, and release removes this one.
 */
package app.overlay;

import app.persist.CellStore;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import emo.doors.Copyable;
import emo.doors.DocumentModel;
import emo.system.MessageBox;

public final class SheetRangeRef implements Copyable {
   /**
    * Workbook that owns this reference's record; every slot accessor goes through it, and
    * resolveSheet returns it while the dirty flag is set.
    */
   private Workbook sheet;
   private int handle;
   /**
    * Bounds as {minRow, maxRow, minCol, maxCol}; the same array is written to slot 0, and each
    * bound setter changes it and writes it back.
    */
   private int[] arr;
   private int sheetId;
   /**
    * Cached sizes, -1 until set. They are computed from the bounds at construction (rows 2 to 5
    * give 4) but not updated by the bound setters, only by setRowCount and setColumnCount.
    */
   private int rowCount;
   private int columnCount;

   /**
    * Creates no record and leaves the workbook and bounds unset, so only the cached counts, the
    * handle and the owner accessors can be used.
    */
   public SheetRangeRef() {
      this.rowCount = -1;
      this.columnCount = -1;
   }

   public SheetRangeRef(Workbook workbook) {
      // The active sheet's id serves both as the record table id and as the stored sheet index.
      // Bounds of -1 give counts of 1 (-1 - -1 + 1). The whole-sheet flag is then cleared, since
      // the full constructor stores TRUE.
      this(workbook, workbook.getActiveSheet().getSheetId(), workbook.getActiveSheet().getSheetId(), -1, -1, -1, -1, false, false);
      this.setWholeSheet(false);
   }

   public SheetRangeRef(Workbook workbook, String path) {
      this(workbook, workbook.getActiveSheet().getSheetId(), workbook.getActiveSheet().getSheetId(), -1, -1, -1, -1, false, false);
      this.setWholeSheet(false);
      this.setPath(path);
   }

   public SheetRangeRef(Workbook workbook, int sheetId, int handle) {
      this.rowCount = -1;
      this.columnCount = -1;
      this.handle = handle;
      this.sheet = workbook;
      this.sheetId = sheetId;
      // Attaches to an existing record: the bounds come from slot 0 and the counts are derived
      // from them.
      this.arr = (int[])this.sheet.getRecordField(this.sheetId, this.handle, 0);
      this.rowCount = this.getMaxRow() - this.getMinRow() + 1;
      this.columnCount = this.getMaxCol() - this.getMinCol() + 1;
   }

   public SheetRangeRef(Workbook workbook, int sheetId, int sheetIndex, int minRow, int maxRow, int minCol, int maxCol, boolean dirty, boolean visible) {
      this.rowCount = -1;
      this.columnCount = -1;
      this.sheet = workbook;
      this.sheetId = sheetId;
      this.arr = new int[4];
      this.arr[0] = minRow;
      this.arr[1] = maxRow;
      this.arr[2] = minCol;
      this.arr[3] = maxCol;
      this.rowCount = maxRow - minRow + 1;
      this.columnCount = maxCol - minCol + 1;
      // Slot order: bounds, whole-sheet, dirty, visible, hidden, path, book name, display name,
      // sheet name, sheet index. With a null workbook no record is added and handle stays 0.
      Object[] values = new Object[]{this.arr, Boolean.TRUE, dirty, visible, Boolean.FALSE, "", "", "", "", sheetIndex};
      if(this.sheet != null) {
         this.handle = this.sheet.addRecord(sheetId, values);
      }

   }

   public void setPath(String path) {
      this.sheet.setRecordField(this.sheetId, this.handle, 5, path);
   }

   public String getPath() {
      return (String)this.sheet.getRecordField(this.sheetId, this.handle, 5);
   }

   public void setBookName(String name) {
      this.sheet.setRecordField(this.sheetId, this.handle, 6, name);
   }

   public String getBookName() {
      Object stored = this.sheet.getRecordField(this.sheetId, this.handle, 6);
      // An empty or missing stored name falls back to the owning workbook's name.
      return stored instanceof String && !((String)stored).equals("")?(String)stored:this.sheet.getName();
   }

   public void setSheetName(String name) {
      this.sheet.setRecordField(this.sheetId, this.handle, 8, name);
   }

   public String getSheetName() {
      String name = "";
      // A resolvable book supplies the name at the stored index, with slot 8 as a fallback when it
      // has none. Otherwise slot 8 alone is used, or an empty string when that is empty. hasSheet
      // and the lookup each call resolveSheet.
      if(this.hasSheet()) {
         name = this.resolveSheet().getSheetName(this.getSheetIndex());
         if(name == null) {
            Object stored = this.sheet.getRecordField(this.sheetId, this.handle, 8);
            if(stored instanceof String && !((String)stored).equals("")) {
               return (String)stored;
            }
         }
      } else {
         Object stored = this.sheet.getRecordField(this.sheetId, this.handle, 8);
         if(stored instanceof String && !((String)stored).equals("")) {
            return (String)stored;
         }
      }

      return name == null?"":name;
   }

   public void setSheetIndex(int index) {
      this.sheet.setRecordField(this.sheetId, this.handle, 9, index);
   }

   public int getSheetIndex() {
      return ((Integer)this.sheet.getRecordField(this.sheetId, this.handle, 9)).intValue();
   }

   public void setDisplayName(String name) {
      this.sheet.setRecordField(this.sheetId, this.handle, 7, name);
   }

   public String getDisplayName() {
      Object stored = this.sheet.getRecordField(this.sheetId, this.handle, 7);
      return stored instanceof String && !((String)stored).equals("")?(String)stored:"";
   }

   public void setMinRow(int row) {
      this.arr[0] = row;
      this.sheet.setRecordField(this.sheetId, this.handle, 0, this.arr);
   }

   public int getMinRow() {
      return this.arr[0];
   }

   public void setMaxRow(int row) {
      this.arr[1] = row;
      this.sheet.setRecordField(this.sheetId, this.handle, 0, this.arr);
   }

   public int getMaxRow() {
      return this.arr[1];
   }

   public void setMinCol(int column) {
      this.arr[2] = column;
      this.sheet.setRecordField(this.sheetId, this.handle, 0, this.arr);
   }

   public int getMinCol() {
      return this.arr[2];
   }

   public void setMaxCol(int column) {
      this.arr[3] = column;
      this.sheet.setRecordField(this.sheetId, this.handle, 0, this.arr);
   }

   public int getMaxCol() {
      return this.arr[3];
   }

   public void setWholeSheet(boolean wholeSheet) {
      this.sheet.setRecordField(this.sheetId, this.handle, 1, wholeSheet?Boolean.TRUE:Boolean.FALSE);
   }

   public boolean isWholeSheet() {
      Boolean stored = (Boolean)this.sheet.getRecordField(this.sheetId, this.handle, 1);
      return stored == null?false:stored.booleanValue();
   }

   public boolean isDirty() {
      Boolean stored = (Boolean)this.sheet.getRecordField(this.sheetId, this.handle, 2);
      return stored == null?false:stored.booleanValue();
   }

   public void setDirty(boolean dirty) {
      this.sheet.setRecordField(this.sheetId, this.handle, 2, dirty?Boolean.TRUE:Boolean.FALSE);
   }

   public void setVisible(boolean visible) {
      this.sheet.setRecordField(this.sheetId, this.handle, 3, visible?Boolean.TRUE:Boolean.FALSE);
   }

   private boolean isVisible() {
      Boolean stored = ((Boolean)this.sheet.getRecordField(this.sheetId, this.handle, 3)).booleanValue();
      return stored == null?EmbedSSUtil.isSupported():stored.booleanValue();
   }

   public int getRowCount() {
      return this.rowCount;
   }

   public int getColumnCount() {
      return this.columnCount;
   }

   public void setRowCount(int rowCount) {
      this.rowCount = rowCount;
   }

   public void setColumnCount(int columnCount) {
      this.columnCount = columnCount;
   }

   // The sheet the range lies on, as its callers (app.sheet.merge) name it.
   public SheetModel getSheet() {
      // Returns null unless the whole-sheet flag is set, and also when the referenced book cannot
      // be resolved; otherwise returns that book's sheet at the stored index.
      if(!this.isWholeSheet()) {
         return null;
      } else {
         Workbook workbook = this.resolveSheet();
         return workbook == null?null:workbook.getSheet(this.getSheetIndex());
      }
   }

   public boolean hasSheet() {
      return this.resolveSheet() != null;
   }

   // "[book]sheet", with the book name's extension (its last four characters, from a '.') cut off
   public String describe() {
      // Book "data.xls" and sheet "Sheet1" give "[data]Sheet1"; "data.xlsx" has no '.' four
      // characters from the end, so it stays whole as "[data.xlsx]Sheet1".
      String text = "".concat("[");
      String bookName = this.getBookName();
      boolean hasExtension = bookName.length() >= 4 && bookName.charAt(bookName.length() - 4) == '.';
      return text.concat(hasExtension?bookName.substring(0, bookName.length() - 4):bookName).concat("]").concat(this.getSheetName());
   }

   public void setHidden(boolean hidden) {
      this.sheet.setRecordField(this.sheetId, this.handle, 4, hidden?Boolean.TRUE:Boolean.FALSE);
   }

   public boolean isHidden() {
      Boolean stored = (Boolean)this.sheet.getRecordField(this.sheetId, this.handle, 4);
      return stored == null?false:stored.booleanValue();
   }

   public int getHandle() {
      return this.handle;
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      // The "path:" entry prints the display-name slot (7), and the counts are the cached fields.
      buffer.append("path:").append(this.getDisplayName()).append(";book name:").append(this.getBookName()).append("\nsheet id:").append(this.sheetId).append(";sheet name:").append(this.getSheetName()).append("\nminRow:").append(this.getMinRow()).append(";maxRow:").append(this.getMaxRow()).append(";minCol:").append(this.getMinCol()).append(";maxCol:").append(this.getMaxCol()).append(";rowcount :").append(this.rowCount).append(";colCount").append(this.columnCount);
      return buffer.toString();
   }

   public Workbook resolveSheet() {
      // While dirty, the reference points at its own workbook. Otherwise it uses an open document
      // matching the book name, or opens one from the display name followed by the book name, and
      // returns null when that fails. Because resolving can open a file, hasSheet, getSheet and
      // getSheetName can all trigger an open.
      if(this.isDirty()) {
         return this.sheet;
      } else {
         DocumentModel document = this.sheet.getContainer().getApplication().getDocumentManager().findByName(this.getBookName());
         if(document == null) {
            // open the referenced book quietly, then restore the previous setting
            boolean silent = MessageBox.isSilent();
            MessageBox.setSilent(true);
            document = CellStore.openDocument(this.sheet.getContainer().getApplication(), this.getDisplayName().concat(this.getBookName()), false);
            MessageBox.setSilent(silent);
            // The document manager is refreshed after any open attempt, whether or not it
            // succeeded.
            this.sheet.getContainer().getApplication().getDocumentManager().refresh();
            if(document == null) {
               return null;
            }
         }

         return document.getWorkbook();
      }
   }

   public Workbook getOwnerBook() {
      return this.sheet;
   }

   public Object clone() {
      // Adds a new record with its own handle. Path, names and the hidden flag are not carried
      // over. The whole-sheet flag is copied from this reference.
      SheetRangeRef copy = new SheetRangeRef(this.sheet, this.sheetId, this.getSheetIndex(), this.getMinRow(), this.getMaxRow(), this.getMinCol(), this.getMaxCol(), this.isDirty(), this.isVisible());
      copy.rowCount = this.rowCount;
      copy.columnCount = this.columnCount;
      copy.sheetId = this.sheetId;
      // Needed because the constructor writes TRUE to the new record's whole-sheet slot.
      copy.setWholeSheet(this.isWholeSheet());
      return copy;
   }

   public void release() {
      // After removal the handle no longer names a record, so slot accessors must not be used on
      // this object again.
      this.sheet.removeRecord(this.sheetId, this.handle);
   }

   // The names the consolidation code (app.sheet.merge) uses for the record slots above: text is
   // the path slot, book path the display name slot, local the dirty flag, valid the whole-sheet
   // flag (a ref with coordinates), named the hidden flag, embedded the visible flag, sheet id the
   // sheet index, id the handle.
   public String getText() { return this.getPath(); }
   public void setText(String text) { this.setPath(text); }
   public String getBookPath() { return this.getDisplayName(); }
   public void setBookPath(String path) { this.setDisplayName(path); }
   public boolean isLocal() { return this.isDirty(); }
   public void setLocal(boolean local) { this.setDirty(local); }
   /**
    * Negation of the dirty flag, so a reference counts as external exactly when resolveSheet looks
    * beyond its own workbook.
    */
   public boolean isExternal() { return !this.isDirty(); }
   public boolean isValid() { return this.isWholeSheet(); }
   public void setValid(boolean valid) { this.setWholeSheet(valid); }
   public boolean isNamed() { return this.isHidden(); }
   public void setNamed(boolean named) { this.setHidden(named); }
   /**
    * Reads the same hidden slot as isNamed.
    */
   public boolean isQualified() { return this.isHidden(); }
   public void setEmbedded(boolean embedded) { this.setVisible(embedded); }
   public int getSheetId() { return this.getSheetIndex(); }
   public void setSheetId(int index) { this.setSheetIndex(index); }
   public int getId() { return this.handle; }
   public String getPrefix() { return this.getSheetName(); }
   /**
    * Can open the referenced book, like resolveSheet.
    */
   public Workbook getWorkbook() { return this.resolveSheet(); }
   public boolean isBookOpen() { return this.hasSheet(); }
   public int getStartRow() { return this.getMinRow(); }
   public int getEndRow() { return this.getMaxRow(); }
   public int getStartColumn() { return this.getMinCol(); }
   public int getEndColumn() { return this.getMaxCol(); }
   public void setStartRow(int row) { this.setMinRow(row); }
   public void setEndRow(int row) { this.setMaxRow(row); }
   public void setStartColumn(int column) { this.setMinCol(column); }
   public void setEndColumn(int column) { this.setMaxCol(column); }
}
