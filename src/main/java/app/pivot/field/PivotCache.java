/*
 * Describes where pivot source data lives: a list of ranges, each with a row of column headers, a
 * column of row headers and a body of values, plus an optional row of page items per range.
 * buildTables reads every range into deduplicated row, column, value and page lists, each paired
 * with an index list that has one entry per body cell. save stores the ranges and page items as
 * one workbook entry in table 0, and the second constructor reads the same layout back.
 * clearHandle and release remove that entry.
 */
package app.pivot.field;

import app.style.IndexList;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.ValueUtil;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;

import java.util.Vector;

public class PivotCache {
	
    /**
     * Each range's first row holds column headers and its first column holds row headers; the rest
     * is the body.
     */
    private CellAddress cacheFields[];
    /**
     * Row i holds range i's page items, with column k feeding page k; the page count comes from
     * row 0.
     */
    private String fieldItems[][];
    boolean singleValue;
    private int handle;

    public PivotCache(CellAddress adds[], String items[][], boolean value) {
        cacheFields = adds;
        fieldItems = items;
        singleValue = value;
    }

    public PivotCache(Workbook sheetBook, int id) {
    	this.handle = id;
        
    	// Layout: [flag, range count, ranges..., page-row count, page rows...]. With two ranges
    	// and two page rows, the page rows sit at indexes 5 and 6. fieldItems stays null when the
    	// page-row count is 0.
    	Object obs[] = sheetBook.getEntry(0, id);
    	// 单数字段标志
    	singleValue = ((Boolean) obs[0]).booleanValue();
    	// 字段cache 中的ItemsArr的大小
    	int cacheItemsSize = ((Integer) obs[1]).intValue();
    	
    	cacheFields = new CellAddress[cacheItemsSize];
    	for(int i = 2; i < cacheItemsSize + 2; i++) {
    		cacheFields[i - 2] = (CellAddress) obs[i];
    	}
    	
    	int fieldItemSize = ((Integer) obs[cacheItemsSize + 2]).intValue();
    	if(fieldItemSize > 0) {
	    	fieldItems = new String[fieldItemSize][];
	    	for(int i = cacheItemsSize + 3; i < cacheItemsSize + 3 + fieldItemSize; i++) {
	    		fieldItems[i - cacheItemsSize - 3] = (String[]) obs[i];
	    	}
    	}
    }

    /**
     * 构造data table
     * 返回 {output, xys, names}, names = {"行", "列", "值", "页1", "页2", ...}
     */
    @SuppressWarnings("unchecked")
	Object[] buildTables(Workbook sheetBook) {
    	
        Vector rows = new Vector(); // 行数据合并, 但索引由rowXys填充
        Vector cols = new Vector();
		Vector values = new Vector();
		IndexList rowXys = new IndexList(); // 填充行数据的索引
		IndexList colXys = new IndexList();
		IndexList valuesXys = new IndexList();
		IndexList pagesXys[] = null;
        Vector pages[] = null;
        
		// Without single value there is one page column per entry of fieldItems[0], or none when
		// there are no page rows. In single-value mode there is exactly one page column.
		if(!singleValue) {
			if(fieldItems != null && fieldItems.length > 0) {
	        	pagesXys = new IndexList[fieldItems[0].length];
	        	pages = new Vector[pagesXys.length];
	            for(int i = pagesXys.length; i-- > 0;) {
	            	pagesXys[i] = new IndexList();
	            	pages[i] = new Vector();
	            }
	        }
		} else {
			// single value: one page item per range with data; its cells point at that item (a skipped range has none)
			pagesXys = new IndexList[]{new IndexList()};
			pages = new Vector[]{new Vector()};
		}
        
        for(int i = 0; i < cacheFields.length; i++) {
            CellAddress add = cacheFields[i];
            // A range with one row or one column has no body cells, so it is skipped and adds no
            // page item.
            if(add.getRowCount() <= 1 || add.getColumnCount() <= 1) {
                continue;
            }
            
        	String sheetName = add.getSheetName();
        	SheetModel sheet;
        	Workbook wb;
        	
        	// A named sheet is found through the document of that name. A missing document or
        	// sheet makes the whole build return null.
        	if(sheetName != null) {
        		DocumentModel doc = sheetBook.getOwner().getContext().getDocuments().findDocument(sheetName);
        		if(doc == null) {
        			return null;
        		}
        		wb = doc.getWorkbook();
        		// by its id in that book (the context's book is the active one)
        		sheet = add.getSheetId() < 0 ? wb.getSheet(add.getSheetIndex()) : wb.getSheetById(add.getSheetId());
        	} else {
        		wb = sheetBook;
        		sheet = sheetBook.getSheet(add.getSheetIndex(wb.getOwner().getContext()));
        	}
        	
            if(sheet == null) {
                return null;
            }
            
            // 添加该区域后增加的数据项
            int cnt = valuesXys.size();
            collectCells(sheet, add.getStartRow(), add.getStartColumn(), add.getEndRow(), add.getEndColumn(), rows, cols, values, rowXys, colXys, valuesXys);
            cnt = valuesXys.size() - cnt; 
            
            if(pages != null) {
            	// 如果是数据透视的单数据系列下
	        	if(singleValue) {
	        		// Every cell of this range points at the page item about to be appended. The
	        		// item is numbered by range position, skipped ranges included, so a 2 by 3
	        		// body in range 0 adds six entries pointing at "值1".
	        		int index = 0;
	        		for(int n = 0; n < cnt; n++) {
	        			pagesXys[index].add(pages[index].size());
	        		}
	                pages[index].addElement("值" + (i + 1));
	        	} else {
	        		for (int k = 0; k < fieldItems[i].length; k++) {
	                    // internIndex already records one index, so the loop from n = 1 adds the
	                    // remaining cnt - 1. For a body of six cells that is 1 + 5 entries per
	                    // page column.
	                    int j = internIndex(pages[k], pagesXys[k], fieldItems[i][k], wb);
	                    for (int n = 1; n < cnt; n++) {
	                    	pagesXys[k].add(j);
	                    }
	                }
	        	}
            }
        }
        
        Object output[][] = new Object[3 + (pages != null ? pages.length : 0)][];
        // The result is null when any of rows, columns or values collected nothing.
        if(rows.size() == 0 || cols.size() == 0 || values.size() == 0) {
        	return null;
        }
        output[0] = rows.toArray();
        output[1] = cols.toArray();
        output[2] = values.toArray();
        
        int xys[][] = new int[3 + (pages != null ? pages.length : 0)][];
        xys[0] = rowXys.toArray();
        xys[1] = colXys.toArray();
        xys[2] = valuesXys.toArray();
        
        String names[] = new String[3 + (pages != null ? pages.length : 0)];
        names[0] = "行";
        names[1] = "列";
        names[2] = "值";
        
        if(pages != null) {
        	for(int i = 0; i < pages.length; i++) {
        		output[3 + i] = pages[i].toArray();
        		xys[3 + i] = pagesXys[i].toArray();
        		names[3 + i] = "页" + (i + 1);
        	}
        }
        
        return new Object[]{output, xys, names};
    }
    
    /**
     * 填充区域的行、列和值数据及其索引
     */
    @SuppressWarnings("unchecked")
	private void collectCells(SheetModel sheet, int row, int col, int rowEnd, int colEnd, Vector rows, Vector cols, 
    		Vector values, IndexList rowXys, IndexList colXys, IndexList valuesXys) {
    	
    	// The header row is interned once. Those internIndex calls also give colXys its entries
    	// for the first body row, and colsXys keeps them to repeat for later rows. Each body row
    	// adds its row-header index once and repeats it for every further column. With 2 body rows
    	// and 3 body columns, rowXys, colXys and valuesXys each get 6 entries in row-major order.
    	IndexList colsXys = new IndexList();
    	Workbook wb = sheet.getWorkbook();
    	for(int i = col + 1; i <= colEnd; i++) {
    		int index = internIndex(cols, colXys, sheet.getCellValue(row, i), wb);
    		colsXys.add(index);
    	}
    	
    	for(int i = row + 1; i <= rowEnd; i++) {
    		int index = internIndex(rows, rowXys, sheet.getCellValue(i, col), wb);
    		for(int j = col + 1;  j <= colEnd; j++) {
    			if(j > col + 1) {
    				rowXys.add(index);
    			}
    			if(i > row + 1) {
    				colXys.add(colsXys.get(j - col - 1));
    			}
    			internIndex(values, valuesXys, sheet.getCellValue(i, j), wb);
    		}
    	}
    }

    /**
     * 为了检错重复项
     */
    @SuppressWarnings("unchecked")
	private int internIndex(Vector cells, IndexList record,
			Object value, Workbook workbook) {
		
		// Values are normalized by ChartDataSet.toCellValue before an equality scan. The index is
		// recorded whether the value is found or appended, and the search is linear in the number
		// of distinct values.
		value = ChartDataSet.toCellValue(workbook, value);
		int i = 0;
		while(i < cells.size()) {
			if(ChartDataSet.valuesEqual(cells.get(i), value)) {
				record.add(i);
				return i;
			}
			i++;
		}
		int index = cells.size();
		record.add(index);
		cells.add(value);
		return index;
	}

	public int save(Workbook sheetBook) {
		
		// Mirrors the constructor's layout. Page rows are written only outside single-value mode.
		// With two ranges and three page rows the entry is [flag, 2, a0, a1, 3, r0, r1, r2].
		int n = cacheFields.length + 2;
		int fieldLen = !singleValue && fieldItems != null ? fieldItems.length : 0;
		// 板块数目 + 页数目 + 板块数组值 + 页数组值
		Object[] values = new Object[n + fieldLen + 1];
		// 单数字段是否被选择
		values[0] = singleValue;
		// 保存field项的ItemsArr数组的大小
		values[1] = n - 2;
		// field的ItemsArr多个cellAddr 值
		for(int i = 2; i < n; i++) {
			values[i] = cacheFields[i - 2];
		}
		// 保存透视的页区域
		values[n] = fieldLen;
		if(fieldLen > 0) {
			for(int i = n + 1; i < values.length; i++) {
				values[i] = fieldItems[i - n - 1];
			}
		}
		
		// A handle of 0 adds a new entry; otherwise the existing entry is overwritten in place.
		if(handle == 0) {
			handle = sheetBook.addEntry(0, values);
		} else {
			sheetBook.setEntry(0, handle, values);
		}
		
		return handle;
	}
	
	public PivotCache copyWith(String name) {
		
		// 没有表名的区域设为给定的表名
		CellAddress adds[] = ValueUtil.deepCopy(cacheFields);
		// Ranges without a sheet name get the given name so the copy names its sheet. The copy has
		// handle 0, so its save adds a new entry.
		for(int i = adds.length; i-- > 0;) {
			if(adds[i].getSheetName() == null || adds[i].getSheetName().length() == 0) {
				adds[i].setSheetName(name);
			}
		}
		String items[][] = ValueUtil.deepCopy(fieldItems);
		
		return new PivotCache(adds, items, singleValue);
	}

	public void release(Workbook sheetBook, int flag) {
		clearHandle(sheetBook, flag);
		cacheFields = null;
		fieldItems = null;
	}
	
	/**
	 * 放弃或移除
	 */
	public void clearHandle(Workbook sheetBook, int flag) {
		
		// The entry is removed only when slots 0 and 1 hold a Boolean and an Integer, the shape
		// save writes; otherwise only the handle is forgotten. flag is passed as the table
		// argument of the entry calls.
		if(handle != 0) {
			Object obj = sheetBook.getEntryValue(flag, handle, 0);
			if(!(obj instanceof Boolean)) {
				handle = 0;
				return;
			}
			obj = sheetBook.getEntryValue(flag, handle, 1);
			if(!(obj instanceof Integer)) {
				handle = 0;
				return;
			}
			sheetBook.removeEntry(flag, handle);
		}
		
		handle = 0;
	}

	public boolean isSingleValue() {
		return singleValue;
	}
	
	/**
	 * The internal arrays are returned, not copies.
	 */
	public CellAddress[] getFields() {
		return cacheFields;
	}
	
	public String[][] getFieldItems() {
		return fieldItems;
	}
}
