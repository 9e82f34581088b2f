package app.pivot.field;

import emo.doors.CellData;
import app.model.sheet.Formula;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.datasource.DbException;
import app.datasource.QueryDefinition;
import app.sheet.formula.FormulaEvaluator;
import emo.doors.value.CellValue;
import app.office.formula.engine.token.IndexCellValue;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.layout.SheetHitUtil;
import app.style.CellStyle;
import app.style.IndexList;
import app.calc.cell.FormulaCell;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.ss.util.SortComparator;
import app.ss.util.ValueUtil;
import app.util.base.DateUtil;
import app.util.base.EvaluationException;

import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.doors.value.ErrorValue;
import emo.sheet.PivotContainer;
import emo.sheet.SheetTable;
import emo.system.MessageBox;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Data table behind pivot tables and charts: the distinct values of each
 * dimension and, for each record, the index of its value.
 */
public class ChartDataSet implements Cloneable {
/**
 * Data source types.
 */
   public static final int SOURCE_RANGE     = 0;
   /**
    * getSourceType also returns 2 or 3 for sources built from several ranges, and -1 when there is
    * no source.
    */
   public static final int SOURCE_DATABASE  = 1;
/**
 * Reference to data storage key.
 */
   public int handle;
/**
 * Column titles. The indexes of these dimension of pivot cache.
 */
   private String[] columnNames;
/**
 * Distinct values of each dimension.
 */
   private Object[][] cellValues;
/**
 * Associates the index within any dimension with the corresponding value.
 */
   private int[][]    valueIndexes;
/**
 * Number of base dimensions. Dimensions beyond this count are derived ones.
 */
   private int rowCount;
/**
 * Saves the index of corresponding base dimension of each derived dimension.
 */
   private int[] baseRowIndexes;
/**
 * Saves the mapping from the index of dimensions in current column of the
 * value of each derivative dimension index.
 */
   private int[][] derivedColumnMaps;
/**
 * Grouping parameters of each derived dimension: start value, end value and
 * block size, and for date groups the grouping mode at [3].
 */
   private double[][] groupParams;
/**
 * Source query, when the source is a database.
 */
   private QueryDefinition query;
/**
 * When SOURCE_RANGE
 */
   private CellAddress sourceRange;
/**
 * Source built from several ranges.
 */
   private PivotCache chartSource;
/**
 * The handle of the calculated field formulas.
 */
   private int formatRulesHandle = -1;
/**
 * The handle of the calculated item formulas.
 */
   private int filterRulesHandle = -1;
/**
 * Formulas of the calculated fields.
 */
   private Formula[] formatRules;
/**
 * Formulas of the calculated items.
 */
   private Formula[] filterRules;
/**
 * Solve order of the calculated items.
 */
   private int[] groupOrder;
/**
 * Cache the last calculated value for the case without updating PivotView.
 */
   private Hashtable cachedValues;
/**
 * All pivot tables which including this dataset.
 */
   private Vector listeners = new Vector();
/**
 * Compares values while sorting.
 */
   private SortComparator comparator = new SortComparator();
/**
 * Last date set on the shared calendar.
 */
   private static double lastDate;
/**
 * Creates the dataset using a rectangular region of a sheet.
 */
   public ChartDataSet(SheetModel sm, CellAddress range) {
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int startCol = range.getStartColumn();
      int endCol = range.getEndColumn();
      sourceRange = range;
// Retrieve the referred workbook, different from the current one.
      DocumentModel mdlDoc = range.getBookName() == null ? null : sm.getBinder().getMainControl().getDocumentManager().findDocument(range.getBookName());
      SheetModel sheet = sm;
      Workbook workbook;
      if (mdlDoc == null) {
         workbook = sheet.getWorkbook();
      } else {
         workbook = mdlDoc.getWorkbook();
         sheet = workbook.getSheet(range.getSheetName(workbook.getBinder().getMainControl()));
      }
      int columnCount = endCol-startCol + 1;
      // refresh and the wizard's range step find the source sheet of this book by its id (a sheet
      // inserted before it or a new name moves it), of another book by its name
      if (mdlDoc == null)
         range.setSheetId(sheet.getSheetId());
      else if (range.getSheetName()==null || range.getSheetName().length()==0)
         range.setSheetName(sheet.getName());

// Read the column titles
      columnNames = readHeaderNames(sheet, endCol, startCol, startRow);
// scans until the last non-blank row.
// In order to reduce memory usage, the till-end rows are ignored
      int safeEndRow = sheet.getLastRow();
      if (endRow>safeEndRow)
         endRow = safeEndRow;
      safeEndRow = endRow;
      // Scans up from the end for the last row with a cell inside the column range. When one is
      // found, one more row is kept if the range has it. Example: header at row 0, range to row
      // 100, last filled row 10: endRow becomes 11, and rows 1..11 are read as 11 records.
      for (; endRow>=startRow; endRow--)
         if (sheet.getRowCellCount(endRow)>0) {
            boolean hit = false;
            for (int col=startCol; col<=endCol; col++) {
               if (sheet.getCell(endRow, col)!=null) {
                  hit = true;
                  break;
               }
            }
            if (hit) {  // retreat to the last
               if (endRow<safeEndRow)
                  endRow++;
               break;
            }
         }
      // Records are the rows after the header, endRow-startRow of them. startRow is moved past the
      // header below.
      Object[][] tempValues = new Object[columnCount][endRow-startRow];
// Read the contents of all cells
      Object value;
      startRow++;
      for (int col=startCol, col2=0; col<=endCol; col++, col2++)
         for (int row=startRow, row2=0; row<=endRow; row++, row2++)  {
// Convert to simple type.
            value = toCellValue(workbook, sheet.getCell(row, col));
            tempValues[col2][row2]= value;
         }
      // valueIndexes is sized from column 0, so at least one column is required.
      valueIndexes = new int[tempValues.length][tempValues[0].length];
      cellValues = compactAll(tempValues, valueIndexes);
      // At first every source column is a base dimension.
      rowCount = tempValues.length;
   }

/**
 * Creates the dataset from the result of a database query.
 */
   public ChartDataSet(QueryDefinition query, Workbook workbook, IndexList columnTypes)
                                                        throws DbException, SQLException {
      this.query = query;
      Connection con = null;
      try {
         // The connection is closed in finally, and a failing close is ignored.
         con = query.getQuery().getConnection(workbook);
         String source = query.getSql();
         Statement stmt = con.createStatement();
         ResultSet result = stmt.executeQuery(source);
         columnNames = readColumnNames(result);
         Object[][] tempValues = readRows(result, columnNames.length, columnTypes);
         valueIndexes = new int[tempValues.length][tempValues[0].length];
         cellValues = compactAll(tempValues, valueIndexes);
         rowCount = tempValues.length;
      } finally {
         if (con!=null)
            try {
               con.close();
            } catch(Exception e) {
         }
      }
   }
/**
 * Creates a new chart data set using the specified ranges.
 */
   public static ChartDataSet fromRanges(SheetModel sm, CellAddress[] refs,
                                         String[][] sheets, boolean singleValue) {
      PivotCache cache = new PivotCache(refs, sheets, singleValue);
      Object[] data = cache.buildTables(sm.getWorkbook());
      if (data==null)
         return null;
      // buildTables returns values, record indexes and names in slots 0, 1 and 2. Null means no
      // dataset is made.
      ChartDataSet ds = new ChartDataSet((Object[][])data[0], (int[][])data[1], (String[])data[2]);
      ds.chartSource = cache;
      return ds;
   }

/**
 * Creates the data set using the specified data.
 */
   private ChartDataSet(Object[][] cellValues, int[][] valueIndexes, String[] names) {
      this.cellValues = cellValues;
      this.valueIndexes = valueIndexes;
      this.columnNames = names;
      // Every column from buildTables is a base dimension.
      rowCount = names.length;
   }
/**
 * Creates a dataset object using a valid stored table.
 */
   public ChartDataSet(int handle, Workbook workbook) {
      this.handle = handle;
      // Stored layout, as written by save: [0] own handle, [1] valueIndexes, [2] handle of the
      // value arrays, [3] names, [4] source range, [5] query handle, [7] rowCount, [8]
      // baseRowIndexes, [9] derivedColumnMaps, [10] groupParams, [11] pivot cache handle, [12] and
      // [13] rule handles, [14] solve order.
      Object[] vals = workbook.getStoredArray(0, handle);
// Structure list stores data more cell indexes, refer to PivotCache.buildTables
      if (vals[1] instanceof int[][])
         valueIndexes = (int[][])vals[1];
      if (vals[2] instanceof Integer) {  // Each dimension cache
         Object[] items = workbook.getStoredArray(0, ((Integer)vals[2]).intValue());
         cellValues = new Object[items.length][];
         for (int i=items.length; i-->0; )   // Skip entries of the wrong type
            if (items[i] instanceof Object[])
               cellValues[i] = (Object[])items[i];
      }
      if (vals[3] instanceof String[])
         columnNames = (String[])vals[3];
      // A source that fails to load is dropped without notice, so the dataset still opens with its
      // cached values.
      try {
         if (vals[4] instanceof CellAddress) {
            sourceRange = (CellAddress)vals[4];
            // The book name is compared by value with this workbook's name. On a match it is
            // cleared so the range reads as local.
            if (sourceRange.getBookName()!=null && sourceRange.getBookName().equals(workbook.getName()))
               sourceRange.setBookName(""); // Source in the same workbook
         }
         if (vals[5] instanceof Integer && ((Integer)vals[5]).intValue()>0)
            query = new QueryDefinition(workbook, 0, ((Integer)vals[5]).intValue());
      } catch (Exception e) {
      }

      // Shorter stored arrays lack the later slots, so each slot past 6 is read only when present.
      int i = vals.length;
      if (i>7 && vals[7] instanceof Integer)
         rowCount = ((Integer)vals[7]).intValue();
      // A stored rowCount of 0 makes every column a base dimension.
      if (rowCount==0)
         rowCount = columnNames.length;  // For compatibility
      if (i>8 && vals[8] instanceof int[])
         baseRowIndexes = (int[])vals[8];
      if (i>9 && vals[9] instanceof int[][])
         derivedColumnMaps = (int[][])vals[9];
      if (i>10 && vals[10] instanceof double[][])
         groupParams = (double[][])vals[10];
      if (i>11 && vals[11] instanceof Integer && ((Integer)vals[11]).intValue()>0)
         chartSource = new PivotCache(workbook, ((Integer)vals[11]).intValue());
// Calculated field and calculated item formulas
      if (i>12 && vals[12] instanceof Integer) {
         formatRulesHandle = ((Integer)vals[12]).intValue();
         Object[] objects = workbook.getStoredArray(0, formatRulesHandle);
         if (objects != null && objects.length > 0) {
            formatRules = new Formula[objects.length];
            for (int k = objects.length; --k >= 0; )
               if (objects[k] instanceof Formula)
                  formatRules[k] = (Formula)objects[k];
         }
      }
      if (i>13 && vals[13] instanceof Integer) {
         filterRulesHandle = ((Integer)vals[13]).intValue();
         Object[] objects = workbook.getStoredArray(0, filterRulesHandle);
         if (objects != null && objects.length > 0) {
            filterRules = new Formula[objects.length];
            for (int k = objects.length; --k >= 0; )
               if (objects[k] instanceof Formula)
                  filterRules[k] = (Formula)objects[k];
         }
      }
      if (i>14 && vals[14] instanceof int[])
         groupOrder = (int[])vals[14];
      if (growValueArrays()) // Store the repaired arrays.
         save(workbook);
   }
/**
 * Grows the value arrays where valueIndexes point past their end or hold -1.
 * @return true if any array was changed.
 */
   private boolean growValueArrays() {
      // Every dimension is assumed to have as many records as dimension 0.
      int length = valueIndexes[0].length;
      boolean updated = false;
      for (int i=cellValues.length; i-->0; )
         if (cellValues[i]!=null&&valueIndexes[i]!=null) {
            int to = 0;
            boolean corrupt = false;
            int len1 = cellValues[i].length;
            for (int j = length; j-->0; ) {
               // A -1 index is pointed at a new empty slot at the old end. Example: 3 values with
               // indexes [0,-1,5] become [0,3,5], and the values grow to 6 with slots 3..5 null.
               if (valueIndexes[i][j]==-1) {
                  corrupt = true;
                  valueIndexes[i][j] = len1;
               } else if (valueIndexes[i][j]>to)
                  to = valueIndexes[i][j];
            }
            if (corrupt) {
               Object[] temp = new Object[len1+1];
               System.arraycopy(cellValues[i], 0, temp, 0, len1);
               cellValues[i] = temp;
               updated = true;
            }
            if (to>=len1) {
               Object[] temp = new Object[to+1];
               System.arraycopy(cellValues[i], 0, temp, 0, len1);
               cellValues[i] = temp;
               updated = true;
            }
         }
      return updated;
   }
/**
 * Returns a titles from the specified result set.
 */
   private String[] readColumnNames(ResultSet result) throws SQLException {
      ResultSetMetaData meta = result.getMetaData();
      int columnCount = meta.getColumnCount();
      String[] colNames = new String[columnCount];
      // JDBC columns are numbered from 1. Names are trimmed before duplicates are renamed.
      for (int i = 1; i <= columnCount; i++)
         colNames[i - 1] = meta.getColumnName(i).trim();
      return uniqueNames(colNames);
   }

/**
 * Reads rows from a result set.
 */
   private Object[][] readRows(ResultSet result, int columnCount, IndexList types)
                                                         throws SQLException {
      int row = 0;
      boolean fetchType = true;
      // Each column starts with two record slots. setValue doubles them on demand, and the tail is
      // trimmed below. Example: 5 records grow 2, 4, 8 and are trimmed to 5.
      Object[][] tempValues = new Object[columnCount][2];
      ResultSetMetaData meta = result.getMetaData();
      int[] colTypes = new int[columnCount];
      while (result.next()) {
         for (int col=1; col<=columnCount; col++) {
            // Column types are read with the first record only. With no records every type stays
            // 0.
            if (fetchType)
               colTypes[col - 1] = meta.getColumnType(col);
            tempValues = setValue(tempValues, row, col-1,
                                  readValue(result, col, colTypes[col-1]));
         }
         fetchType = false;
         row++;
      }
// Save the type of each column stored in IndexList.
      if (types != null)
         for (int i=0; i< columnCount; i++)
            types.add(colTypes[i]);
      // With no records each column becomes an empty array.
      if (row<tempValues[0].length) {
         for (int i=0; i<tempValues.length; i++) {
            Object[] temp = new Object[row];
            System.arraycopy(tempValues[i], 0, temp, 0, row);
            tempValues[i] = temp;
         }
      }
      return tempValues;
   }

/**
 * Ensure all elements of an array of strings does not have the same name, <br>
 * If found the same, then automatically add a number suffix ensure uniqueness.
 */
   private String[] uniqueNames(String[] columns) {
      int length = columns.length;
      String[] result = new String[length];
      boolean notDone = false;
// Count the earlier occurrences of each name.
      for (int i=0; i<length; i++) {
         // Example: [A,A,A] becomes [A,A2,A3]. [A,A,A2] becomes [A,A2,A2] and then, on the repeat
         // pass, [A,A2,A22]. Comparison is case-sensitive.
         int same = 1;
         for (int j=i; j-->0; )
            if (columns[i].equals(columns[j]))
               same++;
         if (same==1)
            result[i] = columns[i];
         else {
            notDone = true;
            result[i] = columns[i] + same;
         }
      }
      if (notDone)  // Repeat until all names differ
         result = uniqueNames(result);
      return result;
   }
/**
 * Gets a value from a result set.
 */
   private Object readValue(ResultSet result, int col, int type) {
      try {
         if (type==Types.TIMESTAMP) {
            // getTime()/86400000.0 keeps the time of day as the fraction of the day number before
            // conversion.
            Timestamp date = result.getTimestamp(col);
            if (date != null)   // Value in days
               return IntKeys.fromDateTime(date.getTime()/86400000.0);
            else
               return null;
         } else if (type==Types.DATE) {
            Date date = result.getDate(col);
            if (date != null)
               return IntKeys.fromDate(date.getTime()/86400000L);
            else
               return null;
         } else if (type==Types.INTEGER || type==Types.BIGINT || type==Types.SMALLINT) {
            // Integer columns go through text and IntKeys.parse, so SQL NULL stays null instead of
            // becoming the 0 that getInt returns.
            String temp = result.getString(col);
            return temp==null ? null : IntKeys.parse(temp);
         }
         Object object = result.getObject(col);
         // The cache holds Long, Double, Boolean and String. Integer widens to Long, and Float
         // widens to Double. BigInteger over 63 bits and BigDecimal outside double range become
         // text.
         if (object instanceof Integer)
            object = Long.valueOf(((Integer)object).longValue());
         else if (object instanceof BigInteger) {  // Too large for a long is kept as text
            if (((BigInteger)object).bitLength()>63)
               object = object.toString();
            else
               object = Long.valueOf(((BigInteger)object).longValue());
         } else if (object instanceof BigDecimal) {
            double effective = ((BigDecimal)object).doubleValue();
            object = Double.isInfinite(effective) ? (Object)object.toString() : Double.valueOf(effective);
         } else if (object instanceof Float)
            object = Double.valueOf(((Float)object).doubleValue());
         else if (object!=null&&!(object instanceof String)
               &&!(object instanceof Number)&&!(object instanceof Boolean))
            object = object.toString();  // Other types are kept as text
         return object;
      } catch (SQLException exception) {
         // A column that fails to read becomes an empty value.
         return null;
      }
   }
/**
 * Gets all column titles from a rectangular region in the sheet. Set any
 * column header is empty, return null.
 */
   private String[] readHeaderNames(SheetModel sheet, int endCol, int startCol, int headerRow) {
      String[] columns = new String[endCol-startCol+1];
      int i = 0;
      Workbook workbook = sheet.getWorkbook();
      for (int col = startCol; col<=endCol; col++) {
         String temp = ValueUtil.toText(workbook, sheet.getCell(headerRow, col),
                                      sheet.getCellAttribute(headerRow, col));
         // An empty header anywhere makes the whole result null. refresh reports this, while the
         // range constructor keeps the null.
         if (temp.length()==0)
            return null;
         columns[i++] = temp;
      }
// Ensure the same name is not used
      return uniqueNames(columns);
   }

/**
 * Puts a value in the matrix, just extends the capacity when necessary. 
 */
   private Object[][] setValue(Object[][] array, int row, int column, Object value) {
      if (array[column].length<=row) {
         // Arrays start with 2 slots, so growth only happens from row 2 on and row*2 is never 0.
         // All columns grow together and keep the same length.
         Object[][] temp = new Object[array.length][row*2];
         for (int i=array.length; i-->0; )
            System.arraycopy(array[i], 0, temp[i], 0, array[i].length);
         array = temp;
      }
      array[column][row] = value;
      return array;
   }
/**
 * Convert an object of the input into a table cell can be stored, no matter
 * Whether the input is cell value, internal cache is retained only simple types, such as: <br>
 * numerical or text.
 */
   static Object toCellValue(Workbook workbook, Object content) {
      // Formulas are unwrapped to their value recursively. Error values become upper-case text.
      if (content instanceof CellData)  // the sheet hands the cell; its value is what counts
         return toCellValue(workbook, ((CellData)content).getValue());
      if (content instanceof Number)
         return content;
      else if (content instanceof Boolean)
         return content;
      else if (content instanceof Formula)
         return toCellValue(workbook, ((Formula)content).getValue());
      else if (content instanceof ErrorValue)
         return ((ErrorValue)content).toString().toUpperCase();
      else if (content==null)
         return null;
      else {
         String temp;
         if (content instanceof FormulaCell)
            temp = ValueUtil.fieldText((FormulaCell)content);
         else  // Text
            temp = ValueUtil.toText(workbook, content, null);
         if (temp.length()>255) // Limit to 255 characters
            temp = temp.substring(0, 255);
// Must replace control characters
         return temp.replace('\r', ' ').replace('\n', ' ');
      }
   }
/**
 * Updates values of this dataset, according to its source range or query.
 */
   public boolean refresh(Workbook workbook) {
      // A locked workbook is left unchanged.
      if (workbook.isLocked())
         return false;
      String[] columns;
      Object[][] rowValues;
      // The range wins over the query, and the query over the pivot cache.
      if (sourceRange==null) {
         if (query!=null) {
            Connection con = null;
            try {
               con = query.getQuery().getConnection(workbook);
               Statement stmt = con.createStatement();
               ResultSet result = stmt.executeQuery(query.getSql());
               columns = readColumnNames(result);
               rowValues = readRows(result, columns.length, null);
            } catch (Exception exception) {
               MessageBox.warn("w11037");
               return false;
            } finally {
               if (con!=null)
                  try {
                     con.close();
                  } catch(Exception e) {
               }
            }
         } else if (chartSource!=null) {
            Object[] data = chartSource.buildTables(workbook);
            if (data==null) {
               MessageBox.warn("W10939");
               return false;
            }
            columns = (String[])data[2];
            // The first min(new, old) names are replaced by the current names, so current titles
            // carry over by position.
            int cutIndex = Math.min(columns.length, columnNames.length);
// Keep the existing column names
            System.arraycopy(columnNames, 0, columns, 0, cutIndex);
            int[][] copies = (int[][])data[1];
            rowValues = new Object[copies.length][copies[0].length];
            // buildTables gives distinct values plus per-record indexes. They are expanded below
            // to one value per record so mergeColumns can compact them again. An index outside the
            // values leaves the record null.
            Object[][] rawValues = (Object[][])data[0];
// Map back to the original mode: the (value, index) mode
            for (int i=copies.length; i-->0; ) {
               int[] colIndexes = copies[i];
               for (int j=colIndexes.length; j-->0; )
                  if (colIndexes[j]>=0 && colIndexes[j]<rawValues[i].length)
                     rowValues[i][j] = rawValues[i][colIndexes[j]];
            }
         } else {
            MessageBox.warn("W10939");
            return false;
         }
      } else {
         String sheetName = sourceRange.getBookName();
         SheetModel sheet;
         // A range with a book name is read from that open document. A missing book or sheet ends
         // the refresh with a warning.
         if (sheetName!=null && sheetName.length()>0) {
            DocumentModel module = workbook.getBinder().getMainControl().getDocumentManager().findDocument(sheetName);
            if (module==null) {  // Source book not found
               MessageBox.warn("W10939");
               return false;
            }
            sheet = module.getSheet(sourceRange.getSheetName(module));
         } else
            sheet = workbook.getSheet(sourceRange.getSheetName(workbook.getBinder().getMainControl()));
         if (sheet==null) {  // Sheet not found
            MessageBox.warn("W10939");
            return false;
         }
         int startRow = sourceRange.getStartRow();
         int endRow = sourceRange.getEndRow();
         int startCol = sourceRange.getStartColumn();
         int endCol = sourceRange.getEndColumn();
         columns = readHeaderNames(sheet, endCol, startCol, startRow);
         if (columns==null) {  // Designated header cells are empty
            MessageBox.warn("w11038");
            return false;
         }
         int columnCount = endCol-startCol+1;
         int safeEndRow = sheet.getLastRow();
         if (endRow>safeEndRow)
            endRow = safeEndRow;
         safeEndRow = endRow;
         for (; endRow>=startRow; endRow--)
            if (sheet.getRowCellCount(endRow)>0) {
               boolean hit = false;
               for (int col=startCol; col<=endCol; col++) {
                  if (sheet.getCell(endRow, col)!=null) {
                     hit = true;
                     break;
                  }
               }
               if (hit) {  // retreat to the last
                  if (endRow<safeEndRow)
                     endRow++;
                  break;
               }
            }
         rowValues = new Object[columnCount][endRow-startRow];
         Object value;
         startRow++;
         for (int col=startCol, col2=0; col<=endCol; col++, col2++)
            for (int row=startRow, row2=0; row<=endRow; row++, row2++) {
               value = toCellValue(workbook, sheet.getCell(row, col));
               rowValues[col2][row2] = value;
            }
      }
// The new data must have values and at least the current number of columns.
      if (rowValues.length==0||rowValues[0].length==0||rowValues.length<rowCount) {
         MessageBox.warn("W10939");
         return false;
      }
      for (int i=columns.length; i-->0; )
         if (columns[i]==null||columns[i].length()==0) {
            MessageBox.warn("W11038");
            return false;
         }
      // Views are updated from the merge before the result is stored.
      applyData(workbook, columns, rowValues, new Vector());
      save(workbook);
      return true;
   }
/**
 * Prepare this data to switch to the new from the specified rows. The old and
 * new columns will be merged, and the fields of all referring views updated.
 */
   private void applyData(Workbook workbook, String[] columns, Object[][] rowValues, Vector indexMap) {
      int oldRowCount = rowCount;
      int[] oldBases = baseRowIndexes;
      // oldParents2New maps each old dimension to its new index or -1. mergeColumns has already
      // replaced the arrays, the names and rowCount.
      int[] oldParents2New = mergeColumns(columns, rowValues, indexMap);
      int length = oldParents2New.length;
      // An old derived dimension goes with its dropped base.
      for (int i=length; i-->0; ) {
         if (oldParents2New[i]<0)
            for (int j=oldRowCount; j<length; j++)
               if (oldBases[j-oldRowCount]==i)
                  oldParents2New[j] = -1;
      }
// Number of base dimensions after the merge.
      int oldCellCount = rowCount;
      Vector dataViews = findViews(workbook, this);
      for (int k=dataViews.size(); k-->0; ) {
         CellStyleFactory style = (CellStyleFactory)dataViews.get(k);
         CellSet cells = style.getFilterState();
         // lastDims is indexed by new dimension index, and each surviving field is moved to its
         // new slot.
         PivotField lastDims[] = new PivotField[cellValues.length];
         Object[][] lastItems = cells.getGridValues();
         Object[][] visibleItems = null;
         if (lastItems!=null)
            visibleItems = new Object[cellValues.length][];
         Vector bodyCells = cells.getBodyCells();
         Vector footerCells = cells.getFooterCells();
         Vector headerCells = cells.getHeaderCells();
         Vector rowCells = cells.getRowCells();
         int alterCount = 0;
         for (int j=length; j-->0; ) {
            if (oldParents2New[j]>=0) {
               if (j>=oldCellCount)
                  alterCount++;
               PivotField dim = cells.getCellById(j);
               if (dim!=null && !dim.isHidden()) {
// The field may lack items for values that are new in the data
                  dim.addMissingItems(
                          getRowValueIndexes(dim.getCacheIndex()),
                          cellValues[dim.getCacheIndex()]);
                  lastDims[oldParents2New[j]] = dim;
                  // Shown-item lists move to the new index and are padded with null when the new
                  // value list is longer.
                  if (lastItems!=null && lastItems.length>j && lastItems[j]!=null) {
                     int cacheLength0, cacheLength1;
                     cacheLength0 = cellValues[oldParents2New[j]]==null?
                                    0 : cellValues[oldParents2New[j]].length;
                     cacheLength1 = lastItems[j].length;
                     if (cacheLength0>cacheLength1) {
                        Object[] array = new Object[cacheLength0];
                        System.arraycopy(lastItems[j], 0, array, 0, cacheLength1);
// New generated cache may be longer than the old, should extends.
                        visibleItems[oldParents2New[j]] = array;
                     } else
                        visibleItems[oldParents2New[j]] = lastItems[j];
                  }
               }
               continue;
            }
// The column is gone: discard its field
            PivotField oldDim = cells.getCellById(j);
            if (oldDim==null)
               continue;
            // A field whose column has no match is taken out of the body, footer, header and row
            // lists and then discarded.
            bodyCells.remove(oldDim);
            footerCells.remove(oldDim);
            headerCells.remove(oldDim);
            oldDim.discard(style.getSheet());
            for (int m=rowCells.size(); m-->0; )
               if (rowCells.get(m)==oldDim) {
                  rowCells.remove(m);
                  // With at most one row field left, the merge area is taken out of the lists as
                  // well.
                  if (rowCells.size()<=1) {
                     bodyCells.remove(cells.getMergeArea());
                     footerCells.remove(cells.getMergeArea());
                     headerCells.remove(cells.getMergeArea());
                  }
               }
            oldDim = null;
         }
         cells.setGridValues(visibleItems);
// Then update dimension cache indexes.
         for (int i=lastDims.length; i-->0; )
            if (lastDims[i]!=null)
               lastDims[i].setCacheIndex(i);
// A dimension without data is removed from the fields.
            else if (cellValues[i]==null) {
               // Slots are walked from the top, so removing slot i only shifts slots already
               // visited.
               PivotField[] temp = new PivotField[lastDims.length-1];
               System.arraycopy(lastDims, 0, temp, 0, i);
               System.arraycopy(lastDims, i+1, temp, i, temp.length-i);
               lastDims = temp;
            } else {
               // A new base slot that is the base of a derived dimension takes over that
               // dimension's field, found by cache index rowCount+j. The field's old slot is then
               // dropped. Any other new slot gets a fresh field.
               int mergeAt = -1;
               if (baseRowIndexes!=null)
                  for (int j=baseRowIndexes.length; j-->0; )
                     if (baseRowIndexes[j]==i) {
                        mergeAt = j + rowCount;
                        break;
                     }
               if (mergeAt>=0) {
// Use the field of the derived dimension and drop its old slot
                  int removeAt = i;
                  for (int m=lastDims.length; m-->0; )
                     if (lastDims[m] !=null && lastDims[m].getCacheIndex()==mergeAt) {
                        lastDims[i] = lastDims[m];
                        removeAt = m;
                        break;
                     }
                  PivotField[] temp = new PivotField[lastDims.length-1];
                  System.arraycopy(lastDims, 0, temp, 0, removeAt);
                  if (removeAt<lastDims.length-1)
                     System.arraycopy(lastDims, removeAt+1, temp, removeAt, temp.length-removeAt);
                  lastDims = temp;
               } else  // A new column gets a new field
                  lastDims[i] = new PivotField(workbook.getBinder().getMainControl(), i, cells);
            }
         // Hidden fields count as calculated fields, and up to one per stored formula is appended
         // after the data fields. When the view has none, the formulas are dropped and slot 12 of
         // the stored entry is cleared.
         if (formatRules!=null) {
// Count the calculated field formulas
            int count = 0;
            for (int i=formatRules.length; --i>=0; )
               if (formatRules[i]!=null)
                  count++;
            if (count>0) {
// Count the calculated fields of the view
               PivotField[] original = cells.getCellArray();
               int hiddenCount = 0;
               for (int i=0; i<original.length; i++)
                  if (original[i]!=null && original[i].isHidden())
                     hiddenCount++;
               int realMax = Math.min(hiddenCount, count);
               if (realMax>0) {
                  PivotField[] temp4 = lastDims;
                  lastDims = new PivotField[temp4.length+realMax];
                  System.arraycopy(temp4, 0, lastDims, 0, temp4.length);
                  for (int i=0, j=temp4.length; i<original.length; i++)
                     if (original[i]!=null && original[i].isHidden() && j<lastDims.length)
                        lastDims[j++] = original[i];
               } else { // No calculated field left, drop the formulas
                  formatRules = null;
                  workbook.setStoredItem(0, handle, 12, null);
                  workbook.removeStored(0, formatRulesHandle);
                  formatRulesHandle = -1;
                  if (cachedValues!=null)
                     cachedValues.clear();
               }
            }
         }
         cells.setCells(lastDims);
         cells.getMergeArea().setRows(cells.getRowCells());
      }
   }

/**
 * Merges the data set with the specified rows.
 * @return for each old dimension the index of its new row, or -1.
 */
   private int[] mergeColumns(String[] names, Object[][] rowValues, Vector indexMap) {
      int[] realFields  = new int[cellValues.length];
      for (int i=realFields.length; --i>=0; )
         realFields[i] = -1;
      int count = 0;
      // There is room for every new column plus every old derived dimension. Derived dimensions
      // keep their offset after the base columns.
      int maxCount = cellValues.length-rowCount+rowValues.length;
      Object[][] tempValues = new Object[maxCount][];
      int[][] tempIndexes = new int[maxCount][];
      for (int i=names.length; --i>=0;) {
         boolean notFound = true;
         // Names match old base dimensions without case. A matched column keeps its old values
         // first, so existing indexes into them stay valid.
         for (int j=0; j<rowCount; j++)
            if (names[i].equalsIgnoreCase(columnNames[j])) {
               notFound = false;
               tempIndexes[i] = new int[rowValues[0].length];
               tempValues[i] = mergeRow(rowValues[i], tempIndexes[i], j, indexMap);
               realFields[j] = i;
               count++;
               break;
            }
         if (notFound) { // A new column
            tempIndexes[i] = new int[rowValues[0].length];
            tempValues[i] = mergeRow(rowValues[i], tempIndexes[i], -1, indexMap);
         }
      }
// Derivative dimensions need to be re-ordered
      int[] newBaseRowIndexes = null;
      if (baseRowIndexes!=null) {
         newBaseRowIndexes = new int[baseRowIndexes.length];
         for (int i=newBaseRowIndexes.length; i-->0; )
            newBaseRowIndexes[i] = -1;
         int oldLength = names.length;
         String[] originals = new String[tempValues.length];
         // names is widened to hold the derived names after the new columns.
         System.arraycopy(names, 0, originals, 0, oldLength);
         names = originals;
         // Old dimensions that are neither matched nor rebuilt as derived ones are cleared.
         for (int i=0; i<realFields.length; i++) {
            if (realFields[i]>=0)
               copyDerivedColumn(i, realFields[i], newBaseRowIndexes, tempValues, tempIndexes, names, oldLength, realFields);
            else
               clearRow(i);
         }
      }
      cellValues = tempValues;
      valueIndexes = tempIndexes;
      baseRowIndexes = newBaseRowIndexes;
      columnNames = names;
      // From here the base count is the new column count.
      rowCount = rowValues.length;
      return realFields;
   }
/**
 * Merges a row of new data with a column from the current data set nominally
 * refers to the same fields. Duplicate values will be removed.
 */
   private Object[] mergeRow(Object[] rowValues, int[] indexes, int oldColumn,
                             Vector indexMap) {
// A new column is compacted on its own; an old column keeps its values first
      Object[] original = oldColumn>=0? cellValues[oldColumn]: null;
      if (original==null)
         return compactRow(rowValues, indexes, indexMap);

      // Example: old values [a,b] and new column [b,c,a] are compacted as [a,b,b,c,a] into
      // [a,b,c]. The last three indexes, [1,2,0], belong to the new records.
      int length = original.length;
      Object[] tempValues = new Object[length+rowValues.length];
      System.arraycopy(original, 0, tempValues, 0, length);
      System.arraycopy(rowValues, 0, tempValues, length, rowValues.length);
      int[] tempIndexes = new int[indexes.length+length];
      Object[] result = compactRowWith(tempValues, original, tempIndexes, indexMap);
// Keep only the indexes of the new values.
      System.arraycopy(tempIndexes, length, indexes, 0, indexes.length);
      return result;
   }
/**
 * Rebuilds the derivative dimensions of a base dimension using the new data.
 * @param srcBase index of the old base dimension.
 * @param srcRow  index of its row in the new data.
 */
   private void copyDerivedColumn(int srcBase, int srcRow, int[] newBaseRowIndexes,
                                  Object[][] tempValues, int[][] tempIndexes,
                                  String[] names, int oldLength, int[] realFields) {
      // Old derived slots are counted from rowCount, the old base count, and move after oldLength,
      // the new column count. refresh lets only data with at least rowCount columns get here.
      for (int i=cellValues.length; i-->rowCount; ) {
         int start = i - rowCount; // Derivative dimension.
         if (baseRowIndexes[start] !=srcBase)
            continue;
         if (groupParams!=null && groupParams.length>start && groupParams[start]!=null) {
// Regroup with the saved grouping parameters
            int[] indexes = new int[tempIndexes[srcRow].length];
            System.arraycopy(tempIndexes[srcRow], 0, indexes, 0, indexes.length);
            // A regrouped dimension needs numbers. One non-numeric value drops the derived
            // dimension together with its parameters.
            boolean hasText = false;
            Object[] srcItems = tempValues[srcRow];
            for (int j=srcItems.length; j-->0; )
               if (!(srcItems[j] instanceof Number)){
                  cellValues[i] = null;
                  baseRowIndexes[start] = -1;
                  realFields[i] = -1;
                  groupParams[start] = null;
                  hasText = true;
                  break;
               }
            if (hasText)
               continue;
            // Four parameters make a date group, with the mode at [3] and the block size at [2].
            // Three make numeric blocks.
            if (groupParams[start].length==4)
               tempValues[oldLength+start] = buildDateGroups(srcItems, indexes,
                     (int)groupParams[start][3], (int)groupParams[start][2],
                     groupParams[start]);
            else
               tempValues[oldLength+start] = buildNumericGroups(srcItems, indexes,
                     groupParams[start]);
            tempIndexes[oldLength+start] = indexes;
         } else {
// Merge the two value sets
            Object[] oldArray = cellValues[i];
            int[]  oldIndexes = derivedColumnMaps[start];
            Object[] newArray = tempValues[srcRow];
            int[] newIndexes = tempIndexes[srcRow];
            int[] tiPairs = new int[newIndexes.length];
// The stored map is extended for the new values
            if (oldIndexes.length < newArray.length) {
               // The map is extended for base values that are new since it was built, and each
               // gets its own new derived value. Example: map [0,0,1] over 2 derived values with 5
               // base values becomes [0,0,1,2,3].
               int[] temp = new int[newArray.length];
               System.arraycopy(oldIndexes, 0, temp, 0, oldIndexes.length);
               int next = oldArray.length;
               for (int j = oldIndexes.length; j < newArray.length; j++)
                  temp[j] = next++;
               derivedColumnMaps[start] = temp;
            }
            // concatRow is given the map as it was before the extension.
            tempValues[oldLength+start] =
                  concatRow(oldArray, oldIndexes, newArray, newIndexes, tiPairs);
            tempIndexes[oldLength+start] = tiPairs;
         }
         // The derived name and base link move with the derived slot.
         names[oldLength+start] = columnNames[i];
         newBaseRowIndexes[start] = srcRow;
         realFields[i] = oldLength+start;
      }
   }
/**
 * Merges the two value sets, removing duplicate values.
 * @param leftPair maps the leading values of right to values of left.
 * @param rightPair indexes of the new records into right.
 * @param tiPairs receives the indexes of the new records into the result.
 */
   private Object[] concatRow(Object[] left, int[] leftPair, Object[] right,
                              int[] rightPair, int[] tiPairs) {
      // left holds the old derived values, and leftPair maps each old base value to one of them.
      // The first leftPair.length values of right must be those same base values in the same
      // order, which mergeRow keeps by placing old values first. Only the base values after them
      // are appended.
      int oldLeft = left.length;
      int newLeft = leftPair.length;
      int oldRight = right.length;
      // Example: left [G1,G2], leftPair [0,0,1] and right [a,b,c,d,e] give [G1,G2,d,e]. delta is
      // 3-2=1, so a record on e (4) maps to 3, and a record on b maps to leftPair[1]=0.
      Object[] result = new Object[oldLeft+oldRight - newLeft];
      System.arraycopy(left, 0, result, 0, oldLeft);
      System.arraycopy(right, newLeft, result, oldLeft, oldRight - newLeft);
      int delta = newLeft - oldLeft;
      for (int i=0, n=rightPair.length, m=newLeft; i<n; i++)
         if (rightPair[i] >= m || rightPair[i]==-1)
            tiPairs[i] = rightPair[i] - delta;
         else // Same value: use the old index
            tiPairs[i] = leftPair[rightPair[i]];
      return result;
   }

/**
 * Returns the pivot tables (listening cache) using this dataset.
 */
   public static Vector findViews(Workbook workbook, ChartDataSet cache) {
      Vector result = new Vector();
      Vector datas = workbook.getPivotContainers();
      for (int i=datas.size(); i-->0; ) {
         PivotContainer container = (PivotContainer)datas.get(i);
         PivotItem[] idList = container.getPivotItems();
         if (idList==null)
            continue;
         // Views are matched by dataset handle, not by object, so another dataset with the same
         // handle also matches.
         for (int j=idList.length; j-->0; )
            if (((CellStyleFactory)idList[j]).getFilterState().getSource().handle==cache.handle)
               result.add(idList[j]);
      }
      return result;
   }
/**
 * Returns the date grouping modes of the derivative dimensions of the base
 * dimension of the specified row.
 * @return null if there are no grouping parameters.
 */
   public int[] getDerivedRows(int rowIndex) {
      if (groupParams==null)
         return null;
// If it is a derivative dimension, use its base dimension
      if (rowIndex>=rowCount)
         rowIndex = baseRowIndexes[rowIndex-rowCount];

      IndexList created = new IndexList();
      for (int i=baseRowIndexes.length; i-->0; )
         if (baseRowIndexes[i]==rowIndex && i<groupParams.length) {
            double[] params = groupParams[i];
            // Only date groups (four parameters) are reported; numeric groups are skipped.
            if (params==null || params.length!=4)
               continue;
            created.add((int)params[3]);
         }
      return created.toArray();
   }
/**
 * Gets all column dimensions of data sets. Careful handling with such arrays. It is not recommended
 * To change its internal value.
 */
   String[] getColumnNames() {
      return columnNames;
   }
/**
 * Deletes the rows of  duplicate values , and set the indexes.
 * @param indexes receives for each record the index of its value.
 */
   private Object[][] compactAll(Object[][] rawValues, int[][] indexes) {
      Object[][] result = new Object[rawValues.length][];
      Vector common = new Vector();
      for (int i=rawValues.length; --i>=0; )
         result[i] = compactRow(rawValues[i], indexes[i], common);
      return result;
   }
/**
 * Given a set of values,remove duplicate entries, all repeat the array return
 * Only the first occurrence.
 * @param values set of values to compress .
 * @param indexes cited array, to save the indexes the new set items     values.
 * @param common buffer set of values is arbitrary.
 */
   private Object[] compactRow(Object[] values, int[] indexes, Vector common) {
      int length = values.length;
      // Zero or one value needs no sorting. The array is returned as it is, and indexes keep their
      // default 0, which is right for a single value.
      if (length<=1)
         return values;
      int[] ixes2Values = new int[length];
      for (int i=length; --i>=0; )
         ixes2Values[i] = i;
      // Records are sorted through a permutation, so values stays in record order while equal
      // values become neighbours.
      quickSort(ixes2Values, values, 0, length-1);
// Collect the distinct values in sorted order
      common.removeAllElements();
      // common is a shared buffer: it is cleared first and comes back holding this column's
      // values. The smallest value always becomes index 0, and its record keeps the default 0 in
      // indexes.
      common.add(values[ixes2Values[0]]);
      int indexLength = indexes.length;
      // Neighbours are compared with valuesEqual, so null and "" share one slot, numbers compare
      // as doubles and text ignores case. The first value of each run in sorted order is the one
      // kept.
      for (int i=1; i<length; i++)
         if (!valuesEqual(values[ixes2Values[i-1]], values[ixes2Values[i]])) {
            // Positions at or beyond indexes.length get no index, and a new run starting there is
            // not added to the distinct values.
            if (ixes2Values[i]<indexLength) {
               indexes[ixes2Values[i]] = common.size();
               common.add(values[ixes2Values[i]]);
            }
         } else if (ixes2Values[i]<indexLength)
            indexes[ixes2Values[i]] = indexes[ixes2Values[i-1]];
      return common.toArray();
   }

/**
 * Compressed before appending the value of the row. Prefix prefix on the array is already
 * Get rid of duplicates. Non-repeated items appended after the array.
 */
   private Object[] compactRowWith(Object[] grouped, Object[] prefix,
                                   int[] indexes, Vector common) {
      int length = grouped.length;
      if (length<=1)
         return grouped;
      int[] ixes2Values = new int[length];
      for (int i=length; --i>=0; )
         ixes2Values[i] = i;
      quickSort(ixes2Values, grouped, 0, length-1);
      common.removeAllElements();
      // Old values keep positions 0..prefix.length-1, so existing record indexes into them stay
      // valid.
      for (int i=0; i<prefix.length; i++) {
         common.add(prefix[i]);
         indexes[i] = i;
      }
      // Only the first value of each sorted run is looked up; later values in the run copy its
      // index. The lookup uses indexOf, which compares with equals rather than valuesEqual.
      int index = common.indexOf(grouped[ixes2Values[0]]);
      if (index<0) {
         indexes[ixes2Values[0]] = common.size();
         common.add(grouped[ixes2Values[0]]);
      } else
         indexes[ixes2Values[0]] = index;
      for (int i=1; i<length; i++)
         if (!valuesEqual(grouped[ixes2Values[i-1]], grouped[ixes2Values[i]])) {
            index = common.indexOf(grouped[ixes2Values[i]]);
            if (index<0) {
               indexes[ixes2Values[i]] = common.size();
               common.add(grouped[ixes2Values[i]]);
            } else
               indexes[ixes2Values[i]] = index;
         } else
            indexes[ixes2Values[i]] = indexes[ixes2Values[i-1]];
      return common.toArray();
   }
/**
 * Sorts the indexes by the values they refer to using quick sort.
 */
   private void quickSort(int[] ixes2Values, Object[] values, int left, int right) {
      if (left>=right)
         return;
      int i = left, j = right;
      int framedIndex = (i+j)/2;
      // The pivot moves. A left element larger than the pivot is swapped with it, and the pivot
      // position follows, until i and j meet at the pivot, which is then in its final place. Equal
      // values may end on either side.
      while (i<j) {
         for (; i<framedIndex; i++) {
            int compared = comparator.compare(values[ixes2Values[i]],
                                                       values[ixes2Values[framedIndex]]);
            if (compared!=0 && compared>0) {
               int temp = ixes2Values[i];
               ixes2Values[i] = ixes2Values[framedIndex];
               ixes2Values[framedIndex] = temp;
               framedIndex = i;
               break;
            }
         }
         for (; framedIndex<j; j--) {
            int compared = comparator.compare(values[ixes2Values[framedIndex]],
                                                       values[ixes2Values[j]]);
            if (compared!=0 && compared>0) {
               int temp = ixes2Values[j];
               ixes2Values[j] = ixes2Values[framedIndex];
               ixes2Values[framedIndex] = temp;
               framedIndex = j;
               break;
            }
         }
      }
      quickSort(ixes2Values, values, left, framedIndex-1);
      quickSort(ixes2Values, values, framedIndex+1, right);
   }
/**
 * It compares whether two values are equal.
 */
   static boolean valuesEqual(Object left, Object right) {
      // Null and "" equal each other. Numbers compare by double value across types, so Long 1
      // equals Double 1.0. Text ignores case. Boolean compares by identity, so only the same
      // instances match.
      if (left==right)
         return true;
      else if (left==null || (left instanceof String&&((String)left).length()==0))  // Equal to null string
         return right==null || (right instanceof String&&((String)right).length()==0);
      else if (left instanceof Number)
         return (right instanceof Number)
               &&((Number)left).doubleValue()==((Number)right).doubleValue();
      else if (left instanceof String)
         return (right instanceof String)
               &&((String)left).equalsIgnoreCase((String)right);
      else if (left instanceof Boolean)
         return (right instanceof Boolean)
               &&left==right;
      return false;
   }

/**
 * Get the value at the specified row and column.
 * @param rowIndex dimension index.
 * @param colIndex index of the value within the dimension.
 * @return returns an empty string if an error occurs.
 */
   public Object getValue(int rowIndex, int colIndex) {
      // Out-of-range positions and null values both give "", so callers never see null.
      if (rowIndex<0||rowIndex>=cellValues.length||
            colIndex<0||colIndex>=cellValues[rowIndex].length)
         return "";
      return cellValues[rowIndex][colIndex]==null? "" :
            cellValues[rowIndex][colIndex];
   }
/**
 * Checks whether all values of the specified dimension are numbers.
 */
   public boolean isNumericRow(int rowIndex) {
      if (rowIndex<0||rowIndex>=cellValues.length||cellValues[rowIndex]==null)
         return false;
      for (int i=cellValues[rowIndex].length; i-->0; )
         if (!(cellValues[rowIndex][i] instanceof Number))
            return false;
      return true;
   }
/**
 * Checks whether the specified dimension holds values that are not all numbers (texts, blanks).
 */
   public boolean isTextRow(int rowIndex) {
      return !isNumericRow(rowIndex);
   }
/**
 * Returns the number of values set in the specified index.
 */
   public int getRowLength(int rowIndex) {
      return cellValues[rowIndex].length;
   }
/**
 * Returns that derivative index corresponding grouping parameters. This parameter
 * Description of grouping of the number set, refer to ChartDataSet.buildNumericGroups
 * Function. Return null if rowIndex correspond to the base dimension.
 */
   public double[] getRowRange(int rowIndex) {
      if (rowIndex>=rowCount && groupParams!=null
                     &&rowIndex-rowCount<groupParams.length)
          return groupParams[rowIndex-rowCount];
      return null;
   }
/**
 * Returns the distinct value indexes used by the records of a dimension.
 */
   int[] getRowValueIndexes(int rowIndex) {
      return uniqueIndexes(valueIndexes[rowIndex]);
   }
/**
 * Returns the indexes without duplicates, in the order of their first occurrence.
 */
   int[] uniqueIndexes(int[] indexes) {
      // Example: [2,0,2,1] gives [2,0,1]. The cost is quadratic in the record count. When all
      // indexes are distinct, the working array itself is returned.
      int[] temp = new int[indexes.length];
      int count = 0;
      for (int i=0; i<indexes.length; i++) {
         boolean notFound = true;
         for (int j=0; j<i; j++)
            if (indexes[i]==indexes[j]) {
               notFound = false;
               break;
            }
         if (notFound)
            temp[count++] = indexes[i];
      }
      if (count!=indexes.length) {
         int[] result = new int[count];
         System.arraycopy(temp, 0, result, 0, count);
         return result;
      }
      return temp;
   }

/**
 * Returns the column title of the specified index.
 */
   public String getColumnName(int i) {
      // A cleared dimension has a null name.
      if (i>=columnNames.length)
         return "";
      return columnNames[i];
   }
/**
 * Returns the access dimension of the cache set.
 */
   public int[][] getValueIndexes() {
      return valueIndexes;
   }
/**
 * Returns the source range.
 */
   public CellAddress getSourceRange() {
      return sourceRange;
   }
/**
 * Returns the number of base dimensions.
 */
   public int getRowCount() {
      return rowCount;
   }
/**
 * Stores this dataset. If there isn't one associate with the dataset, create a new one.
 */
   public int save(Workbook workbook) {
      // Rule handles are refreshed first, so slots 12 and 13 hold current values.
      syncRuleHandles(workbook);
      if (handle>0) {
         // Slot 2 holds the handle of the stored value arrays. They are replaced in place, or
         // stored fresh when missing.
         Object temp = workbook.getStoredItem(0, handle, 2);
         if (temp!=null)
            workbook.replaceStored(0, ((Integer)temp).intValue(), cellValues);
         else
            temp = workbook.store(0, cellValues);
         // Slot 6 stays null; the stored constructor never reads it.
         Object[] vals = new Object[15];
         vals[0] = handle;
         vals[1] = valueIndexes;
         vals[2] = temp;
         vals[3] = columnNames;
         vals[4] = sourceRange;
         vals[5] = query==null ? 0 : query.saveToSheet(workbook, 0);
         vals[7] = rowCount;
         vals[8] = baseRowIndexes;
         vals[9] = derivedColumnMaps;
         vals[10] = groupParams;
         vals[11] = chartSource==null ? 0 : chartSource.save(workbook);
         vals[12] = formatRulesHandle;
         vals[13] = filterRulesHandle;
         vals[14] = groupOrder;
         workbook.replaceStored(0, handle, vals);
      } else {
         Object[] vals = new Object[15];
         vals[0] = 0;
         vals[1] = valueIndexes;
         vals[2] = workbook.store(0, cellValues);
         vals[3] = columnNames;
         vals[4] = sourceRange;
         vals[5] = query==null ? 0 : query.saveToSheet(workbook, 0);
         vals[7] = rowCount;
         vals[8] = baseRowIndexes;
         vals[9] = derivedColumnMaps;
         vals[10] = groupParams;
         vals[11] = chartSource==null ? 0 : chartSource.save(workbook);
         vals[12] = formatRulesHandle;
         vals[13] = filterRulesHandle;
         vals[14] = groupOrder;
         // The handle is known only after storing, so slot 0 is filled in afterwards.
         handle = workbook.store(0, vals);
         workbook.setStoredInt(0, handle, 0, handle);
// Register the new dataset with the workbook
         SheetHitUtil.registerField(workbook, this);
      }
      return handle;
   }
/**
 * Stores a copy of the dataset.
 * @param target the workbook that receives the copy.
 * @param source the workbook holding the rule formulas of this dataset.
 */
   public int copyTo(Workbook target, Workbook source) {
      CellAddress range = null;
      if (sourceRange!=null) {
         range = ValueUtil.deepCopy(sourceRange);
         // A range without a book name referred to the source workbook. The copy records that
         // book's path and title so it still points there from target.
         if (range.getBookName()==null||range.getBookName().length()==0) {
            range.setBookPath(source.getPath());
            range.setBookName(source.getTitle());
         }
      }
      int handle1 = -1;
// Copying calculated field formulas
      if (formatRulesHandle!=-1) {
         // Rule formulas are deep-copied into target under new handles, which go into slots 12 and
         // 13.
         Object[] rules = (Object[]) ValueUtil.deepCopy(source.getStoredArray(
               0, formatRulesHandle));
         handle1 = target.store(0, rules);
      }
      int handle2 = -1;
// Copying calculated item formulas
      if (filterRulesHandle!=-1) {
         Object[] rules = (Object[]) ValueUtil.deepCopy(source.getStoredArray(
               0, filterRulesHandle));
         handle2 = target.store(0, rules);
      }
      Object[] vals = new Object[15];
      // Slot 0 holds 0 until the store call returns the handle.
      vals[0] = 0;
      vals[1] = ValueUtil.deepCopy(valueIndexes);
      vals[2] = target.store(0, ValueUtil.deepCopy(cellValues));
      vals[3] = ValueUtil.deepCopy(columnNames);
      vals[4] = ValueUtil.deepCopy(range);
      vals[5] = query==null ? 0 : ((QueryDefinition)query.clone()).saveToSheet(target, 0);
      vals[7] = rowCount;
      vals[8] = ValueUtil.deepCopy(baseRowIndexes);
      vals[9] = ValueUtil.deepCopy(derivedColumnMaps);
      vals[10] = ValueUtil.deepCopy(groupParams);
      vals[11] = chartSource==null ? 0 : chartSource.save(target);
      vals[12] = handle1;
      vals[13] = handle2;
      vals[14] = groupOrder!=null?groupOrder.clone():null; // Copy the group order
      int result = target.store(0, vals);
      target.setStoredInt(0, result, 0, result);
      return result;
   }
/**
 * Gets the source type.
 * @return SOURCE_RANGE, SOURCE_DATABASE, 2 or 3 for a source built from
 *    several ranges, or -1.
 */
   public int getSourceType() {
      // The pivot cache is tested first, so a dataset that has one reports 2 or 3 even if a range
      // or query is also set.
      if (chartSource != null)
         return chartSource.singleValue ? 2 : 3;
      else if (query != null)
         return SOURCE_DATABASE;
      else if (sourceRange!=null)
         return SOURCE_RANGE;
      else
         return -1;
   }
/**
 * Returns the reference to the dataset.
 */
   public int getHandle() {
      return handle;
   }
/**
 * Returns the source query, only valid for a database source.
 */
   public QueryDefinition getQuery() {
      return query;
   }
/**
 * Update the contents of a row. Updates can not handle the base line, for
 * these lines use group functions.
 * @param rowIndex is specified as an updated row.
 * @return returns 2 if changed, 1 if the line was deleted. Otherwise return 0.
 */
   public int updateRow(Workbook workbook, int rowIndex, int[] oldPairs) {
      if (rowIndex<rowCount)
         return 0;
// Get the corresponding column map derived dimensions.
      int[] indexPairs = null;
      if (derivedColumnMaps!=null && derivedColumnMaps.length>rowIndex-rowCount)
         indexPairs = derivedColumnMaps[rowIndex-rowCount];
      // Without a value map the dimension is a range or date group, which cannot be split value by
      // value.
      if (indexPairs==null) {
         int baseIndex = baseRowIndexes[rowIndex-rowCount];
         if (baseIndex<0)  // When it has been deleted
            return 0;
// Another derivative dimension of the same base: just delete this row
         for (int i=0, count=0; i<baseRowIndexes.length; i++)
            if (baseRowIndexes[i]==baseIndex) {
               // The count includes this dimension, so more than one means another derived
               // dimension shares the base.
               if (++count>1) {
                  clearRow(rowIndex);
                  return 1;
               }
            }
// Point the fields of this dimension back to the base dimension
         Vector dimensions = findViews(workbook, this);
         // As the only derived dimension of its base, its fields in every view are pointed back at
         // the base before it is cleared.
         for (int i=dimensions.size(); i-->0; ) {
            PivotField field = ((CellStyleFactory)dimensions.get(i)).getFilterState().getCellById(rowIndex);
            if (field==null) continue;
            field.setCacheIndex(baseIndex);
            field.resetItems();
         }
         clearRow(rowIndex);
         return 2;
      }
      int baseIndex = baseRowIndexes[rowIndex-rowCount];
      // mergeValueRows changes the stored map in place.
      cellValues[rowIndex] = mergeValueRows(cellValues[rowIndex], indexPairs,
            oldPairs, cellValues[baseIndex], valueIndexes[rowIndex], valueIndexes[baseIndex]);
      if (cellValues[rowIndex]==null) {
         clearRow(rowIndex);  // No longer involved in the data set, you should delete
         return 1;
      }
      return 2;
   }
/**
 * Set derivative values on a line all empty. Does not reduce the actual rows.
 */
   private void clearRow(int rowIndex) {
      // The slot stays in the arrays as a free slot, with values null and base -1, which
      // addValueRow can reuse.
      if (rowIndex>=cellValues.length)
         return;
      cellValues[rowIndex] = null;
      columnNames[rowIndex] = null;
      valueIndexes[rowIndex] = null;
      if (baseRowIndexes!=null&&rowIndex>=rowCount) {
         baseRowIndexes[rowIndex-rowCount] = -1;
         if (groupParams!=null && rowIndex-rowCount<groupParams.length)
            groupParams[rowIndex-rowCount] = null;
         if (derivedColumnMaps!=null && rowIndex-rowCount<derivedColumnMaps.length)
            derivedColumnMaps[rowIndex-rowCount] = null;
      }
   }
/**
 * Groups the values of a dimension by numeric ranges. A derived dimension is
 * regrouped in place, for a base dimension a new derived dimension is created.
 * @param group start value, end value and block size.
 * @return the index of the grouped dimension.
 */
   public int addGroupRow(int rowIndex, double[] group) {
      int baseRow = rowIndex;
      if (rowIndex>=rowCount)
         baseRow = baseRowIndexes[rowIndex-rowCount];
      Object[] items = cellValues[baseRow];
      // The record indexes are copied because buildNumericGroups overwrites them with group
      // numbers. Every base value must be a Number, which isNumericRow tells.
      int[] indexes = new int[valueIndexes[baseRow].length];
      System.arraycopy(valueIndexes[baseRow], 0, indexes, 0, indexes.length);
      String[] values = buildNumericGroups(items, indexes, group);
      // A derived dimension is regrouped in place and keeps its slot; groupParams must already
      // exist then.
      if (rowIndex>=rowCount) { // Currently derived dimensions
         cellValues[rowIndex] = values;
         valueIndexes[rowIndex] = indexes;
         groupParams[rowIndex-rowCount] = group;
         return rowIndex;
      }
      int row = addValueRow(rowIndex, values, indexes, columnNames[rowIndex]);
      cellValues[row] = values;
      valueIndexes[row] = indexes;
      // addValueRow grows only values, indexes and names, so baseRowIndexes and groupParams are
      // grown here.
      ensureCapacity(row, true, false, true, false);
      baseRowIndexes[row-rowCount] = rowIndex;
      groupParams[row-rowCount] = group;
      return row;
   }
/**
 * Groups the values of a dimension by dates, one derived dimension per grouping mode.
 * @param groupIndexes the grouping modes.
 * @return the created dimensions and the removed ones.
 */
   public int[][] splitGroups(int rowIndex, double[] group, int[] groupIndexes) {
      int baseRow;
      if (rowIndex>=rowCount)
         baseRow = baseRowIndexes[rowIndex-rowCount];
      else
         baseRow = rowIndex;
      boolean changed = false;
      if (groupParams!=null) {
// For a base dimension, check whether a derived dimension already uses one
// of the requested modes
         if (rowIndex<rowCount) {
            // With group parameters present, a derived rowIndex always counts as changed. A base
            // one counts only when one of its date groups already uses a requested mode.
            outer: for (int j=groupParams.length; j-->0; )
               if (baseRowIndexes[j]==rowIndex&&groupParams[j]!=null&&
                                                  groupParams[j].length==4) {
                  int label = (int)groupParams[j][3];
                  for (int h=groupIndexes.length; h-->0; )
                     if (groupIndexes[h]==label) {
                        changed = true;
                        break outer;
                     }
               }
         } else
            changed = true;
      }
      IndexList oldDeriveds = new IndexList(groupIndexes.length);
      if (changed) {
// Existing date groups of the base are kept when their mode is requested
// again, otherwise removed
         for (int i=groupParams.length; i-->0; ) {
            if (baseRowIndexes[i]==baseRow
                   &&groupParams[i]!=null&&groupParams[i].length==4) {
               boolean notFound = true;
               int label = (int)groupParams[i][3];
               for (int j=groupIndexes.length; j-->0; ) {
                  if (groupIndexes[j]==label) {
                     notFound = false;
                     // A kept mode is marked as -2-mode (mode 3 becomes -5), so the loop below
                     // skips it and the existing dimension stays as it is. The caller's
                     // groupIndexes array is changed in place.
                     groupIndexes[j] = -2-groupIndexes[j]; // Tagging the processed
                     break;
                  }
               }
               // Date groups of the base whose mode is not requested again are cleared and
               // reported as removed.
               if (notFound){
                  oldDeriveds.add(i+rowCount);
                  clearRow(i+rowCount);
               }
            }
         }
      }
      IndexList newDeriveds = new IndexList(groupIndexes.length);
      for (int i=0; i<groupIndexes.length; i++) {
         boolean forBase = groupIndexes[i]<0;
         int cloneLabel = -2 - groupIndexes[i];
         int srcLabel = groupIndexes[i];
         if (!forBase) {
// Create a derivative dimension with its own group parameters
            int[] clonePairs = new int[valueIndexes[baseRow].length];
            System.arraycopy(valueIndexes[baseRow], 0, clonePairs, 0, clonePairs.length);
            double[] groups = new double[4];
            // Start, end and block size are copied, and slot 3 holds the mode. Four entries are
            // what mark a date group.
            System.arraycopy(group, 0, groups, 0, 3);
            groups[3] = srcLabel;
            String columnName;
            // The first new dimension takes the base name, and the others get a fixed label for
            // their mode. A mode outside 0..6 creates nothing.
            if (i==0)
               columnName = columnNames[baseRow];
            else
               switch (srcLabel) {
               case 0:
                  columnName = "\u79d2";
                  break;
               case 1:
                  columnName = "\u5206";
                  break;
               case 2:
                  columnName = "\u5c0f\u65f6";
                  break;
               case 3:
                  columnName = "\u65e5";
                  break;
               case 4:
                  columnName = "\u6708";
                  break;
               case 5:
                  columnName = "\u5b63\u5ea6";
                  break;
               case 6:
                  columnName = "\u5e74";
                  break;
               default: continue;
               }
            String[] derivedValues = buildDateGroups(cellValues[baseRow], clonePairs,
                  srcLabel, (int)group[2], group);
            int row;
            if (groupIndexes[i]>=0)
               row = addValueRow(rowIndex, derivedValues, clonePairs, columnName);
            else {
               row = rowIndex;
               cellValues[row] = derivedValues;
               valueIndexes[row] = clonePairs;
               if (i==0) {
                  if (row>=rowCount)
                     columnNames[row] = columnNames[baseRowIndexes[row-rowCount]];
                  else
                     columnNames[row] = columnName;
               }
            }
            newDeriveds.addUnique(row);
            // addValueRow may reuse a slot cleared above, so that slot is taken off the removed
            // list.
            oldDeriveds.removeValue(row);
            ensureCapacity(row, true, false, true, true);
            groupParams[row-rowCount] = groups;
            if (rowIndex>=rowCount) {
               // For a derived rowIndex the new dimension takes the same base. A freed base (-1)
               // falls back to baseRow.
               baseRowIndexes[row-rowCount] = baseRowIndexes[rowIndex-rowCount];
               if (baseRowIndexes[row-rowCount]<0)
                  baseRowIndexes[row-rowCount] = baseRow;
            } else
               baseRowIndexes[row-rowCount] = rowIndex;
         }
      }
      // results[0] lists the created dimensions, and results[1] lists the removed ones.
      int[][] results = new int[2][];
      results[0] = newDeriveds.toArray();
      results[1] = oldDeriveds.toArray();
      return results;
   }

/**
 * Splits merged values of a derivative dimension back into the values of its base.
 * @param baseValues current values of the derivative dimension.
 * @param oldPairs maps each base value to its value in the derivative dimension.
 * @param baseIndexes values of the derivative dimension to split.
 * @param rawValues values of the base dimension.
 * @param newPairs receives the value index of each record.
 * @param rawIndexes value indexes of the records in the base dimension.
 * @return the new values, or null if no merged value is left.
 */
   private Object[] mergeValueRows(Object[] baseValues, int[] oldPairs,
                                   int[] baseIndexes, Object[] rawValues,
                                   int[] newPairs, int[] rawIndexes) {
      Object[] newValues = new Object[rawValues.length];
      int currentLength = baseValues.length;
      Object[] tempValues = new Object[rawValues.length];
      System.arraycopy(baseValues, 0, tempValues, 0, currentLength);
      // Split slots are taken from the end of baseIndexes. With ascending indexes, each expansion
      // shifts only slots above the ones still to be split. Example: base values [a,b,c] with map
      // [0,0,1] and derived values [G,c]. Splitting slot 0 gives [a,b,c] and the map becomes
      // [0,1,2].
      for (int i=baseIndexes.length; i-->0; ) {
         int aIndex = baseIndexes[i];
         currentLength = expandValueSlot(tempValues, currentLength, aIndex,
                                         oldPairs, rawValues, newValues, newPairs);
         System.arraycopy(newValues, 0, tempValues, 0, currentLength);
      }
      // Each record's new value index is read through the updated map, which is indexed by the
      // record's base value index.
      for (int i=newPairs.length; i-->0; )
         newPairs[i] = oldPairs[rawIndexes[i]];
      // When every base value has its own slot again, the derived dimension no longer differs from
      // its base. Null tells updateRow to clear it.
      if (currentLength==rawValues.length)
         return null;
      Object[] result = new Object[currentLength];
      System.arraycopy(newValues, 0, result, 0, currentLength);
      return result;
   }
/**
 * Replaces the value at aIndex by the base values mapped to it, and shifts the
 * indexes in indexes1 accordingly.
 * @return the new number of values.
 */
   private int expandValueSlot(Object[] u_existing, int length, int aIndex,
                               int[] indexes1, Object[] values22, Object[] newValues,
                               int[] indexes2) {
      // Base values are collected in ascending base order. The remap loop below walks the map in
      // the same order with j, so the i-th collected value gets slot aIndex+i.
      Vector toAdd = new Vector();
      for (int i=0; i<indexes1.length; i++)
         if (indexes1[i]==aIndex)
            toAdd.add(values22[i]);
      Object[] oldAY = toAdd.toArray();
      int k = toAdd.size();
      System.arraycopy(u_existing, 0, newValues, 0, aIndex);
      System.arraycopy(oldAY, 0, newValues, aIndex, k);
      System.arraycopy(u_existing, aIndex+1, newValues,
                             k+aIndex, length-aIndex-1);
      // From here k is the net growth, since k values replace one slot. If no base value maps to
      // aIndex, k becomes -1 and the slot is removed.
      k--; // Number of values added.
      // Slots above aIndex move up by k, and entries equal to aIndex spread over aIndex, aIndex+1
      // and so on. Example: map [0,0,1] with aIndex 0 becomes [0,1,2].
      for (int i=0, j=0; i<indexes1.length; i++)
         if (indexes1[i]>aIndex)
            indexes1[i] += k;
         else if (indexes1[i]==aIndex)
            indexes1[i] += j++;
      return k + length;
   }

/**
 * Merges values of a dimension into one group.
 * @param indexes2 indexes of the values to merge, in ascending order.
 * @param split whether a new derivative dimension is created.
 * @return the index of the grouped dimension.
 */
   public int insertRowGroup(int rowIndex, int[] indexes2, boolean split) {
      int baseRow = rowIndex < rowCount ? rowIndex : getBaseRow(rowIndex);
      // A base dimension is never changed itself; its groups always go into a new derived
      // dimension.
      if (rowIndex < rowCount)
          split = true;
      int[] indexes1 = null;
      if (rowIndex >= rowCount)
         indexes1 = getDerivedColumnMap(rowIndex);
      // Without a stored map the dimension's values map to themselves: [0,1,2,...].
      if (indexes1==null) {
// The first change dimension element, it should begin with the starting index1
         indexes1 = new int[cellValues[rowIndex].length];
         for (int i=indexes1.length; i-->0; )
            indexes1[i] = i;
      } else
          indexes1 = indexes1.clone();
      Object[] newValGroup = mergeRowValues(cellValues[rowIndex], indexes1, indexes2);
      int resultIndex;
      if (split) {
          // Every array grows by one row, and the new dimension goes at the end rather than into a
          // free slot.
          ensureCapacity(cellValues.length, true, true, false, true);
          resultIndex = cellValues.length-1;
          columnNames[resultIndex] = uniqueName(columnNames[baseRow], columnNames, 1);
          baseRowIndexes[resultIndex-rowCount] = baseRow;
      } else
          resultIndex = rowIndex;
// Value index of each record in the new dimension.
      int[] indexes = new int[valueIndexes[baseRow].length];
      // The map is indexed by base value, so each record is mapped from its base value index.
      for (int i=0; i<indexes.length; i++)
         indexes[i] = indexes1[valueIndexes[baseRow][i]];
      cellValues[resultIndex] = newValGroup;
      valueIndexes[resultIndex] = indexes;
      derivedColumnMaps[resultIndex-rowCount] = indexes1;
      return resultIndex;
   }
/**
 * Merges the specified values into one group value.
 * @param oldPairs value map, remapped to the merged values.
 * @param merges indexes of the values to merge.
 */
   private Object[] mergeRowValues(Object[] rawValues, int[] oldPairs, int[] merges) {
      // Example: identity map [0,1,2,3,4] with merges [1,3] becomes [0,1,2,1,3]. Entries equal to
      // a merged index go to merges[0]. The rest drop by the number of merged indexes after
      // merges[0] that lie below them.
      for (int i=0; i<oldPairs.length; i++) {
         boolean notFound = true;
         for (int j=merges.length; j-->0; )
            if (oldPairs[i]==merges[j]) {
               notFound = false;
               oldPairs[i] = merges[0]; // Remap to the first
               break;
            }
         if (notFound) // The following elements should move forward the number of merged
            oldPairs[i] -= findSegment(oldPairs[i], merges);
      }
      // The result has a single slot for the whole group in place of the merged values. For
      // example, 5 values with 2 merged give 4: [a,b,c,d,e] becomes [a,group,c,e].
      Object[] values = new Object[rawValues.length-merges.length+1];
      int j = 0;
      // r starts at 1, so merges[0] keeps its slot and is overwritten with the group name below.
      // The skip test relies on merges being ascending.
      for (int i=0, r=1; i <rawValues.length; i++)
         if (r<merges.length && i==merges[r])
            r++;
         else
            values[j++] = rawValues[i];
      // The group value is a fixed text made unique among the current values with a number suffix
      // starting at 1.
      values[merges[0]] = uniqueName("\u6570\u636e\u7ec4", values, 1);
      return values;
   }
/**
 * Returns how many merged values, apart from the first, lie before the index.
 */
   private int findSegment(int index, int[] markers) {
      // Markers must be ascending. With markers [1,3], index 2 gives 0 and index 4 gives 1.
      for (int i=1; i<markers.length; i++)
         if (markers[i]>index)
            return i-1;
      return markers.length-1;
   }
/**
 * Grows the selected arrays so that they can hold the specified row.
 */
   private void ensureCapacity(int row, boolean baseMap, boolean derivedMap, boolean params, boolean content) {
      // Derived dimension k sits at row rowCount+k and uses entry k of baseRowIndexes,
      // derivedColumnMaps and groupParams. Those arrays therefore need row+1-rowCount entries.
      int baseLength = row+1;
      if (baseMap) {
         // A new baseRowIndexes starts with 0 in every entry, while grown entries start at -1
         // (free). The callers here set the entry for row right after.
         if (baseRowIndexes==null)
            baseRowIndexes = new int[baseLength - rowCount];
         else if (baseRowIndexes.length<baseLength-rowCount) {
            int[] tempBases = new int[baseLength - rowCount];
            for (int i=baseRowIndexes.length; i<baseLength-rowCount; i++)
               tempBases[i] = -1;
            System.arraycopy(baseRowIndexes, 0, tempBases, 0, baseRowIndexes.length);
            baseRowIndexes = tempBases;
         }
      }
      if  (derivedMap) {
         if (derivedColumnMaps==null)
            derivedColumnMaps = new int[baseLength - rowCount][];
         else if (derivedColumnMaps.length<baseLength-rowCount) {
            int[][] array = new int[baseLength - rowCount][];
            System.arraycopy(derivedColumnMaps, 0, array, 0, derivedColumnMaps.length);
            derivedColumnMaps = array;
         }
      }
      if (params) {
         if (groupParams==null)
            groupParams = new double[baseLength - rowCount][];
         else if (groupParams.length<baseLength-rowCount) {
            double[][] array = new double[baseLength - rowCount][];
            System.arraycopy(groupParams, 0, array, 0, groupParams.length);
            groupParams = array;
         }
      }
      if (content) {
         int currentLength = cellValues.length;
         if (currentLength<baseLength) {
            Object[][] tempValues = new Object[baseLength][];
            System.arraycopy(cellValues, 0, tempValues, 0, currentLength);
            cellValues = tempValues;
         }
         if (valueIndexes.length<baseLength) {
            int[][] tempIndexes = new int[baseLength][];
            System.arraycopy(valueIndexes, 0, tempIndexes, 0, valueIndexes.length);
            valueIndexes = tempIndexes;
         }
         if (columnNames.length<baseLength) {
            String[] tempColumns = new String[baseLength];
            System.arraycopy(columnNames, 0, tempColumns, 0, columnNames.length);
            columnNames = tempColumns;
         }
      }
   }
/**
 * Finds the derivative dimension to group the specified values in.
 * @return for a derivative dimension itself, or the next derivative dimension of
 *    the same base when one of the values is already merged; for a base
 *    dimension its last derivative dimension; otherwise -1.
 */
   public int findDerivedColumn(int baseRow, int[] indexes2) {
      if (baseRowIndexes==null)
         return -1;
      if (baseRow>=rowCount) {
// It is a derivative dimension
         int list[] = derivedColumnMaps[baseRow-rowCount];
         int base = baseRowIndexes[baseRow-rowCount];
         for (int i=indexes2.length; i-->0; ) {
            int index = indexes2[i];
            int count = 0;
            for (int j=list.length; j-->0; ) {
               // A value index that appears more than once in the map is already part of a group.
               // The next derived dimension of the same base, if any, takes the new group.
               if (list[j] == index && ++count>1) { // Value already merged
                  for (int h=baseRow-rowCount+1; h<baseRowIndexes.length; h++)
                     if (baseRowIndexes[h]==base)
                        return h + rowCount;
                  return -1;
               }
            }
         }
         return baseRow;
      }
      for (int i=baseRowIndexes.length; i-->0; )
         if (baseRowIndexes[i]==baseRow)
            return rowCount + i;
      return -1;
   }
/**
 * Stores the values of a derivative dimension in the first free row, or in a new row.
 * @param base rows of a derivative dimension or the basic size.
 * @param rawValues the values of the new dimension
 * @param indexes value index of each record
 * @param name on behalf of the name of the new dimension, if not provided, the derivation of the presentation name
 */
   private int addValueRow(int base, Object[] rawValues, int[] indexes,
                           String name) {
      int newIndex = -1;
      // The first cleared derived slot is reused before the arrays grow by one.
      for (int i=rowCount; i<cellValues.length; i++)
         if (cellValues[i]==null) {
            newIndex = i;
            break;
         }
      if (newIndex<0) {
         Object[][] temp = new Object[cellValues.length + 1][];
         int[][] indexes11 = new int[valueIndexes.length + 1][];
         String[] names = new String[columnNames.length + 1];
         System.arraycopy(columnNames, 0, names, 0, columnNames.length);
         System.arraycopy(cellValues, 0, temp, 0, cellValues.length);
         System.arraycopy(valueIndexes, 0, indexes11, 0, valueIndexes.length);
         newIndex = cellValues.length;
         cellValues = temp;
         valueIndexes = indexes11;
         columnNames = names;
      }
      cellValues[newIndex] = rawValues;
      valueIndexes[newIndex] = indexes;
      // A generated name is the base name with a number from 2, for example "Price" becomes
      // "Price2".
      if (name==null)
         columnNames[newIndex] = uniqueName(getColumnNameOf(base), columnNames, 2);
      else
         columnNames[newIndex] = name;
      return newIndex;
   }
/**
 * Appends a number suffix to the name, such as: A should be changed to A2.
 */
   private String uniqueName(String oldName, Object[] names, int startVal) {
      String oldName2 = oldName;
      // oldName must not be empty. A trailing digit gets "_" first, so "Q1" becomes "Q1_1" rather
      // than "Q11".
      char endChar = oldName2.charAt(oldName2.length()-1);
      if (endChar>='0'&&endChar<='9')
         oldName2 += "_" + startVal;
      else
         oldName2 += startVal;
      // A taken name retries with the next number, so "A2" taken gives "A3".
      for (int i=names.length; i-->0; )
         if (oldName2.equals(names[i]))
            return uniqueName(oldName, names, startVal+1);
      return oldName2;
   }
/**
 * Returns the name of a dimension.
 */
   private String getColumnNameOf(int row) {
      if (row>=rowCount)  // Is already a derivative dimension
         return getColumnNameOf(baseRowIndexes[row-rowCount]);
      return columnNames[row];
   }
/**
 * Returns the base row corresponding to a derivative dimension index. If the line
 * It is already the base, it returns itself.
 */
   public int getBaseRow(int rowIndex) {
      if (rowIndex<rowCount)
         return rowIndex;
      // Base links are followed until a base dimension. A freed derived dimension (-1) yields -1.
      return getBaseRow(baseRowIndexes[rowIndex-rowCount]);
   }
/**
 * Get the value map of a derivative dimension. Returns null for a base dimension.
 */
   public int[] getDerivedColumnMap(int rowIndex) {
      if (rowIndex<rowCount||derivedColumnMaps==null||derivedColumnMaps.length<=rowIndex-rowCount)
         return null;
      return derivedColumnMaps[rowIndex-rowCount];
   }
/**
 * Returns the first derivative dimension of the specified base dimension, or
 * baseRow itself if there is none.
 */
   public int findDerivedRow(int baseRow) {
      if (baseRowIndexes!=null) {
          for (int i=0; i<baseRowIndexes.length; i++)
             if (baseRowIndexes[i]==baseRow)
                 return i + rowCount;
          return baseRow;
      }
      return baseRow;
   }

/**
 * Releases the dataset and removes its stored data from the workbook.
 */
   public void release(Workbook workbook) {
      // Handle 0 marks a dataset that was never saved or is already released.
      if (handle==0)
         return;
      valueIndexes = null;
      cellValues = null;
      sourceRange = null;
      if (query!=null)
         query.release(workbook.getStorage(0));
      query = null;
      if (chartSource!=null)
         chartSource.release(workbook, 0);
      chartSource = null;
      Object obj;
      if ((obj=workbook.getStoredItem(0, handle, 2)) instanceof Integer && ((Integer)obj).intValue()>0)
         workbook.removeStored(0, ((Integer)obj).intValue());
      workbook.removeStored(0, handle);
      if (cachedValues!=null) {
         cachedValues.clear();
         cachedValues = null;
      }
      Vector caches = ((SheetTable)workbook).getSelection();
      if (caches!=null)
         caches.remove(this);
// Remove this dataset from the registered list of the workbook
      Object inval = workbook.getStoredItem(0, 11, 6);
      // Slot 6 of stored entry 11 holds the int[] of registered dataset handles, and this handle
      // is cut out of it.
      if (!(inval instanceof int[])) return;
      int[] inarray = (int[])inval;
      for (int i=inarray.length; i-->0; )
         if (inarray[i]==handle) {
            if (inarray.length == 1) workbook.setStoredItem(0, 11, 6, null);
            int[] outarray = new int[inarray.length-1];
            System.arraycopy(inarray,0,outarray,0,i);
            System.arraycopy(inarray,i+1,outarray,i,inarray.length-i-1);
            workbook.setStoredItem(0, 11, 6, outarray);
            break;
          }
      // Reset so a second call returns at once.
      handle = 0;
 }

/**
 * Returns a copy of the dataset.
 */
   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (Exception neverHappen) {
         return null;
      }
   }
/**
 * Copies the dataset.
 */
   public ChartDataSet copy(Workbook workbook) {
      // clone is shallow. Fields not replaced below, such as listeners, groupOrder, query and
      // comparator, stay shared with this dataset.
      ChartDataSet dest = (ChartDataSet)clone();
      if (dest==null)
         dest = new ChartDataSet(handle, workbook);
      dest.valueIndexes = ValueUtil.deepCopy(valueIndexes);
      dest.cellValues = ValueUtil.deepCopy(cellValues);
      dest.columnNames = new String[columnNames.length];
      System.arraycopy(columnNames, 0, dest.columnNames, 0, columnNames.length);
      dest.rowCount = rowCount;
      if (derivedColumnMaps!=null)
         dest.derivedColumnMaps = ValueUtil.deepCopy(derivedColumnMaps);
      if (baseRowIndexes!=null)
         dest.baseRowIndexes = ValueUtil.deepCopy(baseRowIndexes);
      if (groupParams!=null)
         dest.groupParams = ValueUtil.deepCopy(groupParams);
      if (sourceRange!=null) {
         dest.sourceRange = (CellAddress)sourceRange.clone();
         // A range without a book id is tied to workbook by its name.
         if (dest.sourceRange.getBookId()==null||dest.sourceRange.getBookId().length()==0)
            dest.sourceRange.setBookName(workbook.getName());
      }
      if (chartSource!=null)
         dest.chartSource = chartSource.copyWith(workbook.getName());
      if (cachedValues!=null)
         dest.cachedValues = ValueUtil.deepCopy(cachedValues);
      if (formatRules!=null)
         dest.formatRules = ValueUtil.deepCopy(formatRules);
      if (filterRules!=null)
         dest.filterRules = ValueUtil.deepCopy(filterRules);
      // The copy has no stored entry yet, and save gives it a new handle.
      dest.handle = 0;
      return dest;
   }
/**
 * Creates grouping labels for numeric values.
 * @param group start value, end value and block size.
 */
   private String[] buildNumericGroups(Object[] items, int[] indexes,
                                       double[] group) {
      double startValue = group[0];
      double endValue = group[1];
      double blockSize = group[2];
      boolean asInteger = startValue-(int)startValue==0&&
            endValue-(int)endValue==0&&
            blockSize-(int)blockSize==0;
      // One segment per whole block plus one for the end value, or one more when the range does
      // not divide evenly. Example: 0 to 100 by 10 gives 10+1=11, and 0 to 95 by 10 gives 9+2=11.
      int segmentCount = (int)((endValue-startValue)/blockSize)+
                         (((endValue-startValue)%blockSize==0)?1 : 2);
// Values below the start get 0, values above the end the last group.
      for (int i=0, n=indexes.length; i<n; i++) {
         // Every item must be a Number. With 0 to 100 by 10: 55 gives 6 (label 50-59), 100 gives
         // segmentCount-1=10, and 101 gives 11.
         double value = ((Number)items[indexes[i]]).doubleValue();
         if (value<startValue)
            indexes[i] = 0;
         else if (value==startValue)
            indexes[i] = 1;
         else if (value>endValue)
            indexes[i] = segmentCount;
         else if (value==endValue)
            indexes[i] = segmentCount-1;
         else
            indexes[i] = (int)((value-startValue)/blockSize)+1;
      }
      // Labels are one longer than segmentCount. Slot 0 is below the start, slots
      // 1..segmentCount-1 are the blocks, and slot segmentCount is above the end.
      String[] group2Labels = new String[segmentCount+1];
      if (asInteger) {
         int blockUnit = (int)blockSize;
         int labelStart = (int)startValue;
         group2Labels[0] = "<" + labelStart;
         // Integer labels end one before the next block (0-9, 10-19 and so on). The last inner
         // label ends at the end value, for example 90-100.
         for (int i=1, m = group2Labels.length-2; i<m; i++) {
            group2Labels[i] = labelStart + "-"
               + (labelStart + blockUnit -1);
            labelStart += blockUnit;
         }
         group2Labels[group2Labels.length-2] =
            labelStart + "-" + (int)endValue;
         group2Labels[group2Labels.length-1] = ">" + (int)endValue;
         return group2Labels;
      }
      group2Labels[0] = "<" + startValue;
      double start = startValue;
// Round to the decimals of the block size to avoid accumulated errors.
      String st = Double.toString(blockSize);
      // Block 0.1 prints as "0.1", giving 1 digit. So the third bound shows 0.3 rather than
      // 0.30000000000000004.
      int pos = st.lastIndexOf('.');
      int digitCount = st.length()-pos - 1;
      for (int i=1, n = group2Labels.length - 2; i<n; i++) {
         group2Labels[i] = start + "-" +
            (start=roundTo(start + blockSize, digitCount));
      }
      group2Labels[group2Labels.length-2] =
            start + "-" + endValue;
      group2Labels[group2Labels.length-1] = ">" + endValue;
      return group2Labels;
   }
/**
 * Rounded to specify the number of decimal places.
 */
   private double roundTo(double value, int digitCount) {
      // Example: 0.30000000000000004 with 1 digit has k=10, and (long)(3.0000000000000004+0.5)=3
      // gives 0.3. Adding 0.5 before truncating rounds half up for non-negative values.
      long k = (long)Math.pow(10.0, digitCount);
      return (long)(value*k+0.5) *1.0/k;
   }
/**
 * Creates grouping labels for date values.
 * @param groupMode 0 seconds, 1 minutes, 2 hours, 3 days, 4 months, 5 quarters, 6 years.
 * @param blockSize number of days per group for day grouping.
 * @param group start and end date of the groups.
 * @return the labels, the first for values before the start, the last for values after the end.
 */
   private String[] buildDateGroups(Object[] items, int[] indexes,
               int groupMode, int blockSize, double[] group) {
      // Day numbers carry the time of day as their fraction. The sub-day modes scale them by 86400
      // to seconds.
      String start = "<" + formatDate(group[0]);
      String end = ">" + formatDate(group[1]);
      int length = indexes.length;
      String[] labels;
      long startTime, endTime;
      switch (groupMode) {
      case 0:
         labels = new String[62];
         for (int i=0; i<60; i++)
            labels[i+1] = i + "\u79d2";
         startTime = (long)(group[0]*86400);
         endTime = (long)(group[1]*86400);
         for (int i=0; i<length; i++) {
            // Item times add 0.5 to round to the nearest second, while the bounds above are
            // truncated. Slot 0 is before the start, 61 is after the end, and 1..60 hold seconds
            // 0..59.
            long time = (long)(((Number)items[indexes[i]]).doubleValue()*86400+0.5);
            if (time<startTime)
               indexes[i] = 0;
            else if (time>endTime)
               indexes[i] = 61;
            else
               indexes[i] = (int)secondPart(time)+1;
         }
         break;
      case 1:
         labels = new String[62];
         for (int i=0; i<60; i++)
            labels[i+1] = i + "\u5206";
         startTime = (long)(group[0]*86400);
         endTime = (long)(group[1]*86400);
         for (int i=0; i<length; i++) {
            long time = (long)(((Number)items[indexes[i]]).doubleValue()*86400+0.5);
            if (time<startTime)
               indexes[i] = 0;
            else if (time>endTime)
               indexes[i] = 61;
            else
               indexes[i] = (int)minutePart(time)+1;
         }
         break;
      case 2:
         labels = new String[26];
         for (int i=0; i<24; i++)
            labels[i+1] = i + "\u5c0f\u65f6";
         startTime = (long)(group[0]*86400);
         endTime = (long)(group[1]*86400);
         for (int i=0; i<length; i++) {
            long time = (long)(((Number)items[indexes[i]]).doubleValue()*86400+0.5);
            if (time<startTime)
               indexes[i] = 0;
            else if (time>endTime)
               indexes[i] = 25;
            else
               indexes[i] = (int)hourPart(time)+1;
         }
         break;
      case 3:
         // There are 368 labels: 0 before the start, 1..366 for every day of a leap year, and 367
         // after the end. dayOfYear keeps 29 February at slot 60 in every year.
         if (blockSize==1) {  // One label per day of the year
            labels = new String[368];
            int j = 1;
            for (int month=1; month<=12; month++) {
               int dayCount;
               if (month==1||month==3||month==5||month==7||month==8||month==10||month==12)
                  dayCount = 31;
               else if (month==2)
                  dayCount = 29;
               else
                  dayCount = 30;
               for (int day=1; day<=dayCount; day++)
                  labels[j++] = month + "\u6708" + day + "\u65e5";
            }
            for (int i=0; i<length; i++) {
               double temp = ((Number)items[indexes[i]]).doubleValue();
               if (temp<group[0])
                  indexes[i] = 0;
               else if (temp>group[1])
                  indexes[i] = 367;
               else
                  indexes[i] = dayOfYear(temp);
            }
            break;
         }
         // Example: days 100 to 129 in blocks of 7 give 30/7+3=7 labels. These are slot 0, four
         // full blocks 100-106 to 121-127, slot 5 for 128-134, and slot 6 after the end; day 129
         // gets 29/7+1=5. When the span divides evenly, slot labelSize-2 names a block past the
         // end that no day reaches.
         int labelSize = ((int)group[1]-(int)group[0]+1)/blockSize+3;
         labels = new String[labelSize];
         int first = (int)group[0];
         for (int i=1, m = labelSize-2; i<m; i++) {
            labels[i] = formatDate(first) + " - "
               + formatDate(first+blockSize-1);
            first += blockSize;
         }
         labels[labelSize-2] =
               formatDate(first) + " - " + formatDate(first+blockSize-1);
         int startDay = (int)group[0];
         for (int i=0; i<length; i++) {
            // Days are truncated to whole days by intValue before the block division.
            int day = ((Number)items[indexes[i]]).intValue();
            if (day<startDay)
               indexes[i] = 0;
            else if (day>group[1])
               indexes[i] = labels.length-1;
            else
               indexes[i] = (day-startDay)/blockSize+1;
         }
         break;
      case 4:
         labels = new String[14];
         for (int i=1; i<13; i++)
            labels[i] = i + "\u6708";
         // Calendar.MONTH is 0-based, so month slots are 1..12, with 0 and 13 for values outside
         // the range. The year is ignored, so the same month in different years shares a slot.
         for (int i=0; i<length; i++) {
            double temp = ((Number)items[indexes[i]]).doubleValue();
            if (temp<group[0])
               indexes[i] = 0;
            else if (temp>group[1])
               indexes[i] = 13;
            else
               indexes[i] = monthOf(temp)+1;
         }
         break;
      case 5:
         labels = new String[6];
         labels[1] = "\u7b2c\u4e00\u5b63\u5ea6";
         labels[2] = "\u7b2c\u4e8c\u5b63\u5ea6";
         labels[3] = "\u7b2c\u4e09\u5b63\u5ea6";
         labels[4] = "\u7b2c\u56db\u5b63\u5ea6";
         // Quarters use slots 1..4 for months 0-2, 3-5, 6-8 and 9-11. Like months, they are merged
         // across years.
         for (int i=0; i<length; i++) {
            double temp = ((Number)items[indexes[i]]).doubleValue();
            if (temp<group[0])
               indexes[i] = 0;
            else if (temp>group[1])
               indexes[i] = 5;
            else
               indexes[i] = quarterOf(temp)+1;
         }
         break;
      case 6:
         int startYear = yearOf(group[0]);
         // Example: 2000 to 2002 gives 2002-2000+3=5 labels: before, 2000, 2001, 2002, after.
         int yearCount = yearOf(group[1]) - startYear + 3;
         labels = new String[yearCount];
         for (int i=1, m = yearCount-1; i<m; i++)
            labels[i] = (startYear + i - 1) + "\u5e74";
         for (int i=0; i<length; i++) {
            double temp = ((Number)items[indexes[i]]).doubleValue();
            if (temp<group[0])
               indexes[i] = 0;
            else if (temp>group[1])
               indexes[i] = yearCount-1;
            else
               indexes[i] = yearOf(temp) - startYear + 1;
         }
         break;
      default:
         // An unknown mode falls back to numeric blocks over the same parameters.
         return buildNumericGroups(items, indexes, group);
      }

      // For every mode, slot 0 and the last slot name the start and end bounds.
      labels[0] = start;
      labels[labels.length-1] = end;
      return labels;
   }
/**
 * Returns the second within the minute.
 */
   private long secondPart(long seconds) {
      return seconds % 60;
   }
/**
 * Returns the minute within the hour.
 */
   private long minutePart(long seconds) {
      return (seconds % 3600) / 60;
   }
/**
 * Returns the hour within the day.
 */
   private long hourPart(long seconds) {
      return (seconds % 86400) / 3600;
   }
/**
 * Gets date to the day of the year.
 */
   private int dayOfYear(double date) {
      setCalendarDate(date);
      int day = DateUtil.calendar.get(Calendar.DAY_OF_YEAR);
      // From day 60 on, non-leap years are shifted by one, so 1 March is always slot 61 and
      // matches the 29-day February in the label table. Example: 1 March is day 60 in 2001 and
      // returns 61; in 2000 it is already day 61.
      if (day < 60)
         return day;
      int year = DateUtil.calendar.get(Calendar.YEAR);
      if (year%4==0&&year%100!=0 || year%400==0)
         return day;
      return day + 1;    // Non-leap years skip the slot of Feb. 29
   }
/**
 * Gets date to the month of the year.
 */
   private int monthOf(double date) {
      setCalendarDate(date);
      return DateUtil.calendar.get(Calendar.MONTH);
   }
/**
 * Gets date to the year.
 */
   private int yearOf(double date) {
      setCalendarDate(date);
      return DateUtil.calendar.get(Calendar.YEAR);
   }
/**
 * Gets date to the quarter of the year.
 */
   private int quarterOf(double date) {
      int month = monthOf(date);
      if (month<3)
         return 0;
      else if (month<6)
         return 1;
      else if (month<9)
         return 2;
      else
         return 3;
   }
/**
 * Returns the specified date in a readable format.
 */
   private String formatDate(double date) {
      setCalendarDate(date);
      return DateUtil.calendar.get(Calendar.YEAR) + "-" +
         (DateUtil.calendar.get(Calendar.MONTH)+1) +
         "-" + DateUtil.calendar.get(Calendar.DATE);
   }
/**
 * Sets the shared calendar to the specified day number.
 */
   private void setCalendarDate(double date) {
      // lastDate is static and DateUtil.calendar is shared. This skip is right only while nothing
      // else has moved the calendar since the last call here. Because lastDate starts at 0, a
      // first call with day 0 also skips.
      if (date==lastDate)
         return;
      lastDate = date;
      // The int cast drops the fraction of the day.
      DateUtil.calendar.set(Calendar.DAY_OF_YEAR, (int)date-1);
      DateUtil.calendar.set(Calendar.MILLISECOND, 0);
      DateUtil.calendar.set(Calendar.YEAR, 1900);
      DateUtil.calendar.set(Calendar.MONTH, 0);
      DateUtil.calendar.set(Calendar.HOUR_OF_DAY, 0);
      DateUtil.calendar.set(Calendar.MINUTE, 0);
      DateUtil.calendar.set(Calendar.SECOND, 0);
   }
/**
 * Replaces the source of this dataset.
 * @param object new source.
 * @return the previous source data.
 */
   public Object swapSource(Object object) {
      Object old = null;
      // Only one source is removed, in the order range, query, pivot cache. An object of another
      // type just clears the old one.
      if (sourceRange!=null) {
         old = sourceRange;
         sourceRange = null;
      } else if (query!=null) {
         old = query;
         query = null;
      } else if (chartSource!=null) {
         old = chartSource;
         chartSource = null;
      }
      if (object instanceof CellAddress)
         sourceRange = (CellAddress)object;
      else if (object instanceof QueryDefinition)
         query = (QueryDefinition)object;
      else if (object instanceof PivotCache)
         chartSource = (PivotCache)object;
      return old;
   }
/**
 * Returns the source of the data set.
 * @return can be Object CellAddress , QueryDefinition or PivotCache.
 */
   public Object getSource() {
      if (sourceRange!=null)
         return sourceRange;
      if (query!=null)
         return query;
      if (chartSource!=null)
         return chartSource;
      return null;
   }
/**
 * Tests whether one derivative dimension index corresponds to a base dimension.
 */
   public boolean hasDerivedRow(int rowIndex) {
      if (baseRowIndexes==null)
          return false;
      for (int i = baseRowIndexes.length; i-->0; )
          if (baseRowIndexes[i] == rowIndex)
              return true;
      return false;
   }
/**
 * Adds the specified PivotView listening for data set.
 */
   public void addListener(PivotItem listener) {
      if (!listeners.contains(listener))
         listeners.add(listener);
   }
/**
 * Removes the specified listener. If this object has no more listener, the
 * data cache will be released.
 */
   public void removeListener(PivotItem listener, Workbook workbook) {
      listeners.remove(listener);
      // Releasing on the last listener removes the stored entry and nulls the arrays.
      if (listeners.size()== 0)
         release(workbook);
   }
/**
 * Finds the listening view that uses the specified fields.
 * @return the view, otherwise it returns null.
 */
   public PivotItem findListener(CellSet caches) {
      for (int i=listeners.size(); --i>= 0; ) {
         CellStyleFactory view = (CellStyleFactory)listeners.elementAt(i);
         if (view.getFilterState()==caches)
            return view;
      }
      return null;
   }
/**
 * Verifies the consistency of the data set.
 */
   public void checkConsistency() {
      // Problems are reported only through stack dumps and message boxes; nothing is repaired.
      if (valueIndexes==null||valueIndexes[0]==null)
         Thread.dumpStack();
      if (cellValues==null||cellValues[0]==null)
         Thread.dumpStack();
      if (columnNames==null)
         Thread.dumpStack();
      if (baseRowIndexes==null)
         return;
      for (int i=0; i<baseRowIndexes.length; i++)
         if (baseRowIndexes[i]!=-1) {
            if (baseRowIndexes[i]>cellValues.length) {
               MessageBox.show("Warning", -2, -1, "\u7ec4\u5408\u9519\u8bef, \u8bf7\u8054\u7cfbhelpdesk7");
               Thread.dumpStack();
            }
            if (derivedColumnMaps!=null && i<derivedColumnMaps.length &&
                derivedColumnMaps[i]!=null) {
               // Every index in a derived value map must point inside the derived values.
               int maxIndex = derivedColumnMaps[i][0];
               for (int j=derivedColumnMaps[i].length; j-->0; )
                  maxIndex = Math.max(maxIndex, derivedColumnMaps[i][j]);
               if (maxIndex>=cellValues[i+rowCount].length)
                  MessageBox.show("Warning", -2, -1, "\u7ec4\u5408\u9519\u8bef, \u8bf7\u8054\u7cfbhelpdesk7");
            } else if (groupParams==null || i>=groupParams.length ||
                        groupParams[i]==null) {
               MessageBox.show("Warning", -2, -1, "\u7ec4\u5408\u9519\u8bef, \u8bf7\u8054\u7cfbhelpdesk7");
               Thread.dumpStack();
            }
         }
   }
/**
 * Returns whether the specified row is a derivative dimension without a base.
 */
   public boolean isFreeRow(int row) {
      if (row<rowCount||baseRowIndexes==null)
          return false;
      if (baseRowIndexes.length<=row-rowCount)
          return false;
      return baseRowIndexes[row-rowCount]==-1;
   }
// Calculated fields and calculated items.

// Adds a calculated field to all views of this dataset.
   public boolean addFormatRule(PivotItem pi, String name, String formula, int index) {
      if (name==null||name.length()==0||formula==null||formula.length()==0)
         return false;
      Formula body;
      try {
// Reject formulas with invalid references
         if (checkRuleError(pi, formula, true, index))
            return false;
         FormulaEvaluator evaluator = FormulaEvaluator.instance;
         body = evaluator.evaluateInCell(formula, (CellStyleFactory)pi, index);
      } catch (EvaluationException e) {
         return false;
      }
      if (body==null)
         return false;
      Workbook workbook = pi.getSheet().getWorkbook();
      int valueIndex = 0;
      // The first call allocates the stored rule array and records its handle at slot 12. Later
      // calls reuse the first null slot or append.
      if (formatRulesHandle!=-1) {
         valueIndex = formatRules==null?0:formatRules.length;
         for (int i=0; i<valueIndex; i++)
            if (formatRules[i] == null) {
               valueIndex = i;
               break;
            }
      } else {
         formatRulesHandle = workbook.store(0, null);
         workbook.setStoredInt(0, handle, 12, formatRulesHandle);
      }
      if (formatRules==null) {
         formatRules = new Formula[1];
         formatRules[0] = body;
      } else if (valueIndex>=formatRules.length) {
         Formula[] templine = formatRules;
         formatRules = new Formula[templine.length+1];
         System.arraycopy(templine, 0, formatRules, 0, templine.length);
         formatRules[templine.length] = body;
      } else
         formatRules[valueIndex] = body;
      workbook.setStoredItem(0, formatRulesHandle, valueIndex, body);
      cacheFormatRule(pi, valueIndex);
// First cache index from 256 not used by a field
      int cacheIndex = 256;
      PivotField[] fields = ((CellStyleFactory)pi).getFilterState().getCellArray();
      int i = 0;
      // The scan restarts from the first field after each clash. Example: fields using 0, 1, 256
      // and 257 give 258. Every field entry must be non-null.
      while (i<fields.length) {
         if (fields[i].getCacheIndex()==cacheIndex) {
            i = 0;
            cacheIndex++;
            continue;
         }
         i++;
      }
      Vector views = findViews(workbook, this);
      // The field is added to every view of this dataset, and only pi is marked as the view that
      // asked.
      for (int k=views.size(); --k>=0; ) {
         PivotItem caption = (PivotItem)views.elementAt(k);
         ((CellStyleFactory)caption).getFilterState().addCell(caption.getSheet(), valueIndex, cacheIndex, name, caption==pi);
      }
      save(workbook);
      return true;
   }
   public boolean setFormatRule(PivotItem pi, String name, String formula, int index) {
      if (formula==null||formula.length()==0)
         return false;
      PivotField[] fs = ((CellStyleFactory)pi).getFilterState().getCells();
      if (fs==null||fs.length==0)
         return false;
      // Any field with that display name matches, compared without case. formatRules must already
      // hold its slot.
      PivotField f = null;
      for (int i=fs.length; --i>=0; )
         if (fs[i]!=null&&name.equalsIgnoreCase(fs[i].getDisplayName())) {
            f = fs[i];
            break;
         }
      if (f==null)
         return false;
      Formula body;
      try {
// Reject formulas with invalid references
         if (checkRuleError(pi, formula, true, index))
            return false;
         FormulaEvaluator evaluator = FormulaEvaluator.instance;
         body = evaluator.evaluateInCell(formula, (CellStyleFactory)pi, index);
      } catch (EvaluationException e) {
         return false;
      }
      if (body==null)
         return false;
      Workbook workbook = pi.getSheet().getWorkbook();
      workbook.setStoredItem(0, formatRulesHandle, f.getValueIndex(), body);
      formatRules[f.getValueIndex()] = body;
      cacheFormatRule(pi, f.getValueIndex());
      return true;
   }
   public void removeFormatRule(PivotItem pivot, String name) {
      if (name==null||name.length()==0)
         return;
      CellSet gs = ((CellStyleFactory)pivot).getFilterState();
      PivotField[] fs = gs.getCells();
      if (fs==null||fs.length==0)
         return;
      // Cache indexes are taken before the field is removed from the views.
      int[] itemIndexes = new int[fs.length]; // Cache indexes of the fields
      for (int i = itemIndexes.length; --i>=0; )
         itemIndexes[i] = fs[i].getCacheIndex();
      PivotField f = null;
      for (int i=fs.length; --i>=0; ) {
         f = fs[i];
         // Only a hidden field, that is a calculated field, matches.
         if (name.equalsIgnoreCase(f.getDisplayName()) && f.isHidden())
            break;
         f = null;
      }
      if (f==null || f.getValueIndex()<0)
         return;
      Workbook workbook = pivot.getSheet().getWorkbook();
      // Both the field's own stored entry and its formula slot are removed.
      workbook.removeStored(0, f.getStoreId());
      workbook.setStoredItem(0, formatRulesHandle, f.getValueIndex(), null);
      Vector views = findViews(workbook, this);
      if (cachedValues!=null)
         cachedValues.remove(Integer.valueOf(f.getValueIndex()));
      formatRules[f.getValueIndex()] = null;
      for (int i=views.size(); --i>=0; ) {
         PivotItem view = (PivotItem)views.elementAt(i);
         gs = ((CellStyleFactory)view).getFilterState();
         gs.removeCell(view.getSheet(), f.getCacheIndex());
      }
      save(workbook);
      fs = gs.getCellArray();
      boolean hidden = false;
      int i;
      for (i=fs.length; --i>=0; )
         if (fs[i].isHidden()) {
            hidden = true;
            break;
         }
      if (hidden) {
// Other calculated fields remain: invalidate their references
         for (int k=itemIndexes.length; --k>=0; )
            if (itemIndexes[k]==f.getCacheIndex())
               itemIndexes[k] = -1;
         dropInvalidFormatRules(itemIndexes, pivot);
         return;
      }
      // No calculated field is left in this view, so the rule array and slot 12 are dropped.
      workbook.setStoredItem(0, handle, 12, null);
      formatRules = null;
      workbook.removeStored(0, formatRulesHandle);
      formatRulesHandle = -1;
   }

   public boolean addFilterRule(PivotItem pi, int index, String name, String formula) {
      if (name==null||name.length()==0||formula==null||formula.length()==0)
         return false;
      Formula body;
      try {
         if (checkRuleError(pi, formula, false, index))
            return false;
         FormulaEvaluator evaluator = FormulaEvaluator.instance;
         body = evaluator.evaluateInCell(formula, (CellStyleFactory)pi, index);
      } catch (EvaluationException e) {
         return false;
      }
      if (body==null)
         return false;
      Workbook workbook = pi.getSheet().getWorkbook();
      int valueIndex = 0;
      if (filterRulesHandle!=-1) {
         valueIndex = filterRules==null?0: filterRules.length;
         for (int i=0; i<valueIndex; i++)
            if (filterRules[i] == null) {
               valueIndex = i;
               break;
            }
      } else {
         filterRulesHandle = workbook.store(0, null);
         workbook.setStoredInt(0, handle, 13, filterRulesHandle);
      }
      // Each new item goes to the end of the solve order.
      if (groupOrder==null) { // Save the order of expression list
         groupOrder = new int[1];
         groupOrder[0] = valueIndex;
      } else {
         int[] tempArray = groupOrder;
         int len0 = groupOrder.length;
         groupOrder = new int[len0+1];
         groupOrder[len0] = valueIndex;
         System.arraycopy(tempArray, 0, groupOrder, 0, len0);
      }
      if (filterRules==null) {
         filterRules = new Formula[1];
         filterRules[0] = body;
      } else if (valueIndex==filterRules.length) {
         Formula[] templine = filterRules;
         int len4 = filterRules.length;
         filterRules = new Formula[len4+1];
         System.arraycopy(templine, 0, filterRules, 0, len4);
         filterRules[len4] = body;
      } else
         filterRules[valueIndex] = body;
      workbook.setStoredItem(0, filterRulesHandle, valueIndex, body);
      // The solve order is stored at once under slot 14.
      workbook.setStoredItem(0, handle, 14, groupOrder);
// Add the item to all views of this dataset.
      Vector v = findViews(workbook, this);
      for (int i=v.size(); --i>=0; ) {
         PivotItem caption = (PivotItem)v.elementAt(i);
         if (caption==null)
            continue;
         ((CellStyleFactory)caption).getFilterState().setCellStyle(caption.getSheet(), index, valueIndex, formula);
      }
      // The item name is appended as a new value of dimension index, after the record values.
      Object[] row = cellValues[index];
      Object[] dest = new Object[row.length+1];
      System.arraycopy(row, 0, dest, 0, row.length);
      dest[dest.length-1] = name;
      cellValues[index] = dest;
      save(workbook);
      return true;
   }

/**
 * Stores the rule formulas and updates their handles.
 */
   private void syncRuleHandles(Workbook workbook) {
      if (filterRules!=null) {
         if (filterRulesHandle>0)
            workbook.replaceStored(0, filterRulesHandle, filterRules);
         else
            filterRulesHandle = workbook.store(0, filterRules);
      } else
         filterRulesHandle = -1;
      if (formatRules!=null) {
         if (formatRulesHandle>0)
            workbook.replaceStored(0, formatRulesHandle, formatRules);
         else
            formatRulesHandle = workbook.store(0, formatRules);
      } else
         formatRulesHandle = -1;
   }

   public boolean setFilterRule(SheetModel sm, int index, String name, String formula, PivotItem pi) {
      if (formula==null||formula.length()==0)
         return false;
      RefItem RefItem = findFilterRule(index, name, pi);
      if (RefItem==null)
         return false;
      if (filterRules==null||RefItem.getSourceIndex()>=filterRules.length)
         return false;
      Formula body;
      try {
         if (checkRuleError(pi, formula, false, index))
            return false;
         FormulaEvaluator evaluator = FormulaEvaluator.instance;
         body = evaluator.evaluateInCell(formula, (CellStyleFactory)pi, index);
      } catch (EvaluationException e) {
         return false;
      }
      if (body==null)
         return false;
      int valueIndex = RefItem.getSourceIndex();
      filterRules[valueIndex] = body;
      Workbook workbook = sm.getWorkbook();
      workbook.setStoredItem(0, filterRulesHandle, valueIndex, body);
      return true;
   }

   public void removeFilterRule(int index, String name, PivotItem pivot) {
      if (name==null||name.length()==0)
         return;
      RefItem RefItem = findFilterRule(index, name, pivot);
      if (RefItem==null)
         return;
      int valueIndex = RefItem.getSourceIndex();
      filterRules[valueIndex] = null;
      // With one entry left the order becomes null, whichever entry it held.
      if (groupOrder!=null && groupOrder.length>1) {
         int[] temp = groupOrder;
         int len = groupOrder.length;
         groupOrder = new int[len-1];
         for (int i=0, j=0; i<len; i++)
            if (temp[i]!=valueIndex)
               groupOrder[j++] = temp[i];
      } else
         groupOrder = null;
      Workbook workbook = pivot.getSheet().getWorkbook();
      workbook.setStoredItem(0, handle, 14, groupOrder);
      Vector views = findViews(workbook, this);
      for (int i=views.size(); --i>=0; ) {
         PivotItem caption = (PivotItem)views.elementAt(i);
         if (caption==null)
            continue;
         ((CellStyleFactory)caption).getFilterState().setCellText(caption.getSheet(), index, name);
      }
      workbook.setStoredItem(0, filterRulesHandle, valueIndex, null);
      boolean finish = true;
      for (int i=filterRules.length; --i>=0; )
         if (filterRules[i]!=null) {
            finish = false;
            break;
         }
      if (!finish) {
// Invalidate references to items that no longer exist
         PivotField[] fs = ((CellStyleFactory)pivot).getFilterState().getCellArray();
         // Remaining item formulas have their references to missing items replaced.
         int[] itemIndexes = new int[fs.length];
         for (int i = itemIndexes.length; --i>=0; )
            itemIndexes[i] = fs[i].getCacheIndex();
         dropInvalidFilterRules(itemIndexes, pivot);
      } else { // No calculated item left, drop the formulas and the order.
         // With no item formula left, slots 13 and 14 of the stored entry are cleared.
         workbook.setStoredItem(0, handle, 13, null);
         workbook.setStoredItem(0, handle, 14, groupOrder = null);
         filterRulesHandle = -1;
         filterRules = null;
      }
      // getIndex is the item's position among the values of dimension index. -1 means there is no
      // value to remove.
      int realCount = RefItem.getIndex();
      if (realCount==-1)
         return;
      // Later values move down one place; valueIndexes is not changed here.
      Object[] dest = cellValues[index];
      Object[] row = new Object[dest.length-1];
      for (int i=0, formerIndex = 0; i<dest.length; i++)
         if (i!=realCount)
            row[formerIndex++] = dest[i];
      cellValues[index] = row;
      save(workbook);
   }

/**
 * Finds the calculated item with the specified name in a field.
 */
   private RefItem findFilterRule(int index, String name, PivotItem pi) {
      FieldItem[] itemIndexes = ((CellStyleFactory)pi).getFilterState().getCellArray()[index].getItems();
      CellSet gs = ((CellStyleFactory)pi).getFilterState();
      // Items are matched by shown text without case, starting from the last item, and the match
      // is cast to RefItem.
      for (int j = itemIndexes.length; --j >= 0; ) {
         String str = gs.getFormattedValue(index, itemIndexes[j].getIndex(), true).toString();
         if (name.equalsIgnoreCase(str))
            return (RefItem)itemIndexes[j];
      }
      return null;
   }
/**
 * Replaces references to fields that no longer exist in the calculated field
 * formulas by an error value.
 */
   void dropInvalidFormatRules(int[] itemIndexes, PivotItem pi) {
      if (formatRules==null||formatRules.length==0)
         return;
      for (int i=formatRules.length; --i>=0; ) {
         if (formatRules[i]==null)
            continue;
         CellValue[] vals = formatRules[i].getTokens();
         boolean rebuild = false;
         for (int j=0, n=vals.length; j<n; j++)
            if (vals[j].getType()==2) {
               // A type-2 token holds a reference with the cache index in the high 32 bits; for
               // example (3L<<32)|5 refers to cache index 3. A reference whose cache index is not
               // in itemIndexes becomes PRESETS[4].
               int index = (int)(((IndexCellValue)vals[j]).reference >>> 32);
               boolean found = false;
               if (index>=0)
                  for (int k=itemIndexes.length; --k>=0; )
                     if (itemIndexes[k]==index) {
                        found = true;
                        break;
                     }
               if (!found) {
                  vals[j] = CellValue.PRESETS[4];
                  rebuild = true;
               }
            }
         if (rebuild) {
            formatRules[i].setTokens(vals);
            pi.getSheet().getWorkbook().setStoredItem(0, formatRulesHandle, i, formatRules[i]);
            // The rule's cached values are recomputed.
            cacheFormatRule(pi, i);
         }
      }
   }
/**
 * Replaces references to items that no longer exist in the calculated item
 * formulas by an error value.
 */
   private void dropInvalidFilterRules(int[] itemIndexes, PivotItem pi) {
      if (filterRules==null||filterRules.length==0)
         return;
      for (int i=filterRules.length; --i>=0; ) {
         if (filterRules[i]==null)
            continue;
         CellValue[] vals = filterRules[i].getTokens();
         boolean rebuild = false;
         for (int j=0, n=vals.length; j<n; j++)
            if (vals[j].getType()==2) {
               long value = ((IndexCellValue)vals[j]).reference;
               // Negative references are left as they are.
               if (value<0)
                  continue;
               int cacheIndex = (int)(value >>> 32);
               boolean found = false;
               if (cacheIndex>=0)
                  for (int k = itemIndexes.length; --k >= 0; ) {
                     if (itemIndexes[k]!=cacheIndex)
                        continue;
                     PivotField pivotField = ((CellStyleFactory)pi).getFilterState().getCellById(cacheIndex);
                     // A missing or hidden (calculated) field counts as not found.
                     if (pivotField==null||pivotField.isHidden())
                        break;
                     // The low 32 bits give the item index, so (3L<<32)|5 needs item 5 in field 3.
                     int recordIndex = (int)value;
                     FieldItem[] fs = pivotField.getItems();
                     int m = fs.length;
                     while (--m>=0 && fs[m].getIndex()!=recordIndex);
                     found = m>=0;
                     break;
                  }
               if (!found) {
                  vals[j] = CellValue.PRESETS[4];
                  rebuild = true;
               }
            }
         if (rebuild) {
            filterRules[i].setTokens(vals);
            pi.getSheet().getWorkbook().setStoredItem(0, filterRulesHandle, i, filterRules[i]);
         }
      }
   }
/**
 * Returns the names of all fields of the view.
 */
   public String[] getFormatRuleNames(PivotItem pi) {
      CellSet cs = ((CellStyleFactory)pi).getFilterState();
      PivotField[] fs = cs.getCells();
      String[] names = new String[fs.length];
      for (int i = names.length; --i>=0; )
         names[i] = fs[i].getDisplayName();
      return names;
   }
/**
 * Returns the names of all calculated fields.
 */
   public String[] getEnabledRuleNames(PivotItem pi) {
      CellSet cs = ((CellStyleFactory)pi).getFilterState();
      PivotField[] fs = cs.getCells();
      Vector v = new Vector(fs.length);
      for (int i = fs.length; --i>=0; )
         if (fs[i].isHidden())
            v.addElement(fs[i].getDisplayName());
      return (String[])v.toArray(new String[v.size()]);
   }
/**
 * Finds the calculated field with the specified name.
 */
   public PivotField findEnabledFormatRule(PivotItem pivot, String name) {
      CellSet cs = ((CellStyleFactory)pivot).getFilterState();
      PivotField[] fs = cs.getCells();
      for (int i = fs.length; --i>=0; )
         if (name.equalsIgnoreCase(fs[i].getDisplayName()) && fs[i].isHidden())
            return fs[i];
      return null;
   }
/**
 * Returns the calculated field formula or, if asFormat is false, the calculated item formula.
 */
   public Formula getRule(int handle, boolean asFormat) {
      // handle here is a rule slot; it shadows the dataset handle field.
      if (handle<0)
         return null;
      if (asFormat) {
         if (formatRules==null || formatRules.length==0 || handle>=formatRules.length)
            return null;
         return formatRules[handle];
      } else {
         if (filterRules==null || filterRules.length==0 || handle>=filterRules.length)
            return null;
         return filterRules[handle];
      }
   }
/**
 * Finds the order of execution of the calculated items.
 */
   public int getGroupOrderAt(int index) {
      if (groupOrder==null || index>=groupOrder.length || index<0)
         return -1;
      return groupOrder[index];
   }
/**
 * Gets the whole order of execution of the calculated items.
 */
   public int[] getGroupOrderArray() {
      return groupOrder;
   }
/**
 * Set up the execution order of the calculated items.
 */
   public void setGroupOrder(int[] go, PivotItem pivot) {
      // The array is kept and stored as given.
      groupOrder = go;
      Workbook workbook = pivot.getSheet().getWorkbook();
      workbook.setStoredItem(0, handle, 14, go);
   }
/**
 * Lists the calculated fields and items with their formulas and solve order
 * in a new sheet.
 */
   public void showDialog(PivotItem style) {
      SheetModel sheet = style.getSheet();
      Workbook workbook = sheet.getWorkbook();
      // The listing goes on a new sheet inserted at the pivot sheet's position.
      SheetModel sheet2 = workbook.insertSheet(workbook.indexOfSheet(sheet));
      sheet2.setColumnWidth(0, 105, false);
      int line = 0;
      CellStyle style2 = new CellStyle(workbook.getBinder());
      style2.setBold(true);
      style2.setUnderline(true);
      int styleIndex = workbook.getStyleTable().addStyle(style2);
      // The second style reuses the first, without underline and with wrapping on.
      style2.setUnderline(false);
      style2.wrapText = true;
      style2.horizontalAlignment = 0;
      int styleIndex2 = workbook.getStyleTable().addStyle(style2);
      // Row 11 plus every rule slot and solve entry is the line right after the last note when all
      // slots are filled. Unused slots leave a gap above it.
      int rows = 11;
      if (formatRules!=null)
         rows += formatRules.length;
      if (groupOrder!=null)
         rows += groupOrder.length;
      sheet2.setCellValue(line+rows, 1,
            "\u8bf7\u4f7f\u7528\u201c\u6570\u636e\u900f\u89c6\u8868\u201d\u547d\u4ee4\u680f\u4e2d\u7684\u201c\u6c42\u89e3\u6b21\u5e8f\u201d\u547d\u4ee4\u3002");
      CellData content = ObjectCellPool.create("\u8ba1\u7b97\u5b57\u6bb5", styleIndex);
      sheet2.setCellData(line++, 0, content);
      CellData formulaText = ObjectCellPool.create("\u516c\u5f0f", styleIndex2);
      sheet2.setCellData(line, 2, formulaText);
      CellData orderText = ObjectCellPool.create("\u6c42\u89e3\u6b21\u5e8f", styleIndex2);
      sheet2.setCellData(line, 0, orderText);
      CellData fieldText = ObjectCellPool.create("\u5b57\u6bb5", styleIndex2);
      sheet2.setCellData(line++, 1, fieldText);
      PivotField[] fields = ((CellStyleFactory)style).getFilterState().getCellArray();
      int count, formerIndex;
      if (formatRules!=null&&(count=formatRules.length)>0) {
         formerIndex = 1;
         for (int i=0; i<count; i++) {
            // Fields are listed in rule slot order with a running number, and empty slots are
            // skipped.
            if (formatRules[i]==null)
               continue;
            for (int j=fields.length; --j>=0; ) {
               if (!fields[j].isHidden())
                  continue;
               PivotField f = fields[j];
               if (f.getValueIndex()==i) {
                  sheet2.setCellValue(line, 2, f.formatItemName(formatRules[i], style, f.getCacheIndex()));
                  sheet2.setCellValue(line, 0, formerIndex++);
                  sheet2.setCellValue(line++, 1, f.getDisplayName());
                  break;
               }
            }
         }
      }
      line++;
      CellData itemsText = ObjectCellPool.create("\u8ba1\u7b97\u6570\u636e\u9879", styleIndex);
      sheet2.setCellData(line++, 0, itemsText);
      sheet2.setCellData(line, 2, formulaText);
      sheet2.setCellData(line, 0, orderText);
      sheet2.setCellData(line++, 1, fieldText);
      // Items are listed in solve order, each found through the RefItem whose source index
      // matches.
      if (groupOrder!=null&&(count=groupOrder.length)>0) {
         formerIndex = 1;
         for (int i=0; i<count; i++) {
            boolean ok = false;
            for (int j=fields.length; --j>=0; ) {
               PivotField f = fields[j];
               if (f.isHidden())
                  continue;
               FieldItem[] items = f.getItems();
               for (int k=items.length; --k>=0; ) {
                  if (!(items[k] instanceof RefItem))
                     continue;
                  RefItem RefItem = (RefItem)items[k];
                  if (RefItem.getSourceIndex()==groupOrder[i]) {
                     sheet2.setCellValue(line, 2, RefItem.render(filterRules[groupOrder[i]], style, f.getCacheIndex()));
                     sheet2.setCellValue(line, 0, formerIndex++);
                     String string = f.getDisplayName() + '[';
                     string += ((CellStyleFactory)style).getFilterState().getFormattedValue(f.getCacheIndex(), RefItem.getIndex(), true).toString()+ ']';
                     sheet2.setCellValue(line++, 1, string);
                     ok = true;
                     break;
                  }
               }
               if (ok)
                  break;
            }
         }
      }
      line += 2;
      CellData remarkText = ObjectCellPool.create("\u6ce8\u91ca:", styleIndex);
      sheet2.setCellValue(line, 1,
            "\u5f53\u6709\u591a\u4e2a\u516c\u5f0f\u53ef\u4ee5\u5bfc\u81f4\u5355\u5143\u683c\u88ab\u66f4\u65b0\u65f6\uff0c");
      sheet2.setCellData(line++, 0, remarkText);
      sheet2.setCellValue(line, 1,
            "\u5355\u5143\u683c\u6570\u503c\u53d6\u51b3\u4e8e\u6700\u7ec8\u7684\u6c42\u89e3\u6b21\u5e8f\u3002");
      line += 2;
      sheet2.setCellValue(line, 1, "\u8981\u66f4\u6539\u516c\u5f0f\u6c42\u89e3\u6b21\u5e8f\uff0c");
      sheet2.getBinder().getMainControl().getViewManager().showSheet(workbook.getBinder(), sheet2);
   }

/**
 * Evaluates a calculated field formula and caches its values.
 */
   private void cacheFormatRule(PivotItem pi, int ruleIndex) {
      if (ruleIndex<0 || formatRules==null || ruleIndex>=formatRules.length)
         return;
      Formula r = formatRules[ruleIndex];
      if (r==null)
         return;
      // This always re-evaluates and replaces the cached entry.
      Object[] vals = pi.evaluate(r);
      if (cachedValues==null)
         cachedValues = new Hashtable();
      cachedValues.put(ruleIndex, vals);
   }
/**
 * Returns a cached value of a calculated field, evaluating the formula if
 * it is not cached yet.
 */
   public Object getCachedValue(PivotItem style, int index, int row) {
      if (index<0 || formatRules==null || index>=formatRules.length)
         return "";
      Formula r = formatRules[index];
      if (r==null)
         return "";
      Object[] vals = null;
      // Values are cached per rule slot on first use. Without a style nothing is evaluated and ""
      // is returned.
      if (cachedValues==null) {
         cachedValues = new Hashtable();
         if (style!=null) {
            vals = style.evaluate(r);
            cachedValues.put(index, vals);
         }
      } else {
         vals = (Object[])cachedValues.get(index);
         if (vals==null && style!=null) {
            vals = style.evaluate(r);
            cachedValues.put(index, vals);
         }
      }
      if (vals==null || row>=vals.length || row<0)
         return "";
      return vals[row];
   }

/**
 * Refreshes the display of all views of this dataset.
 */
   public void refreshViews(Workbook workbook) {
      Vector caches = findViews(workbook, this);
      for (int i=caches.size(); --i>=0; ) {
         PivotItem view = (PivotItem)caches.elementAt(i);
         if (view==null) continue;
         ((CellStyleFactory)view).applyModelAt(null, null, null);
      }
   }
/**
 * Checks whether any calculated item exists.
 */
   public boolean hasFilterRules() {
      if (filterRules==null)
         return false;
      for (int i=filterRules.length; --i>=0; )
         if (filterRules[i]!=null)
            return true;
      return false;
   }
// Checks a formula and shows a message when it is invalid.
   private boolean checkRuleError(PivotItem pi, String source, boolean asFormat, int ruleIndex) {
      FormulaEvaluator evaluator = FormulaEvaluator.instance;
      SheetModel sheet = pi.getSheet();
      byte error = evaluator.checkDependency((CellStyleFactory)pi, sheet, source, asFormat, ruleIndex);
      // Zero or below means the formula is accepted. Codes 1 and 2 share a message, and other
      // positive codes reject without one.
      if (error<=0)
         return false;
      switch (error) {
         case 1:
            MessageBox.warn("w11264");
            break;
         case 2:
            MessageBox.warn("w11264");
            break;
         case 3:
            MessageBox.warn("w11266");
            break;
         case 4:
            MessageBox.warn("w11265");
            break;
         default:
            break;
      }
      return true;
   }

/*
 * Derived dimensions (index rowCount and above) as the layout code names them: an alias of its
 * base dimension, grouped by ranges (its group info) or by items (no range info).
 */
/**
 * Whether dimension index is derived from another (a grouping of a base dimension).
 */
   public boolean isAlias(int index) {
      return index>=rowCount && index<rowCount+(baseRowIndexes==null? 0 : baseRowIndexes.length);
   }
/**
 * The base dimension of dimension index (itself for a base dimension).
 */
   public int getSourceIndex(int index) {
      return isAlias(index)? getBaseRow(index) : index;
   }
/**
 * The range grouping of dimension index (start, end and block size; four values for dates), or
 * null when it is not grouped by ranges.
 */
   public double[] getGroupInfo(int index) {
      if (!isAlias(index)||groupParams==null||index-rowCount>=groupParams.length)
         return null;
      return groupParams[index-rowCount];
   }
/**
 * Whether dimension index is grouped by items (a derived dimension without range info), which
 * cannot be grouped by ranges.
 */
   public boolean hasGroupFormula(int index) {
      return isAlias(index)&&getGroupInfo(index)==null;
   }

   private boolean blockMode;
/**
 * Whether the values of a table are filled block by block (item by item down the row area)
 * rather than row by row.
 */
   public boolean isBlockMode() {
      return blockMode;
   }

   public void setBlockMode(boolean blockMode) {
      this.blockMode = blockMode;
   }
}
