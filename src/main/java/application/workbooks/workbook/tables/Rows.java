/*
 * Wraps a table and a cell range, and offers row-level operations on the rows that range covers:
 * indexing, inserting, deleting, sizing, header and page-break flags, borders and shading. Row
 * positions are always taken from the range's start and end rows, so every lookup is relative to
 * the range start. Per-row settings go through a Cells view built over the same range, and each
 * change is written back through that view. Once removeRow has emptied the collection, the range
 * is set to null, and from then on every public method except toString throws through checkIsNull.
 */
package application.workbooks.workbook.tables;

import application.exceptions.MacroRunException;
import application.workbooks.workbook.style.border.BorderAttribute;
import application.workbooks.workbook.style.border.ShadingAttribute;

import engine.util.UnitConverter;
import engine.doc.attribute.FillTask;
import app.sheet.data.source.DropdownPanel;
import engine.doc.table.TableModel;
import engine.doc.table.CellFormat;
import engine.doc.table.CellRange;

/**
 * 
 * @功能 包含<code>Table</code>对象中特定范围内的所有行。
 */
public class Rows {
	private Table table;
	/**
	 * Bounds of the rows this collection covers; it becomes null only when removeRow finds the
	 * count has reached zero.
	 */
	private CellRange mcellrange;
	
	public Rows(Table table, CellRange mcellrange){
		this.table = table;
		this.mcellrange = mcellrange;
	}
	
	/**
	 * 获取行
	 * @return
	 */
	CellRange getMRows() {
		return mcellrange;
	}
	
	/**
	 * 
	 * @功能 添加行
	 * @param beforeRow Row 必选参数。
	 * @param where 规定在哪里添加行，取值为 0 或 1。
	 * @return 此方法返回一个 <code>Row</code> 对象, 它代表新添加的行。如果未能添加，则返回null。
	 */
	public Row addRow(Row beforeRow, int where) {
		checkIsNull();
		if (beforeRow == null)
			throw new MacroRunException("参数不能为空: beforeRow");
		
		if (!(where >= 0 && where <= 1))
			throw new MacroRunException("常量不存在: " + where);
		
		// The insertion goes into beforeRow's own table model, and the span of the new row comes
		// from beforeRow's range.
		TableModel mtable = beforeRow.getTable().getMTable();
		
		// A where of 0 passes true as the below flag to insertRow, and 1 passes false.
		boolean belowrow = false;
		if (where == 0)
			belowrow = true;
		
		CellRange mrow = beforeRow.getMRow();
		CellRange mnewrow = mtable.insertRow(belowrow, mrow.getStartRow(), mrow.getStartColumn(), mrow.getEndRow(), mrow.getEndColumn());
		// A null from the model means nothing was inserted, and that null is handed back to the
		// caller.
		if (mnewrow == null) 
			return null;
		return new Row(table, mnewrow);
	}

    /**
     * 
     * @功能 返回指定索引 的项目。
     * @param index int 索引号
     * @return 索引 为specifiedIndex 的 Row 对象。
     */
	public Row getRow(int index) {
		checkIsNull();
		if (!(index >= 0 && index <= getCount() - 1))
			throw new MacroRunException("参数越界: " + index);
		
		//重定位
		int b = mcellrange.getStartRow() + index;
		CellRange mrs = table.getMTable().getRowRange(b);
		// The model gives no single-row range when vertically merged cells cross that row, so this
		// is reported as a precondition failure.
		if (mrs == null)
			throw new MacroRunException("必须满足前置条件：无法访问此集合中单独的行，因为表格中有纵向合并的单元格");
		
		return new Row(table, mrs);
	}
	
	/**
	 * 
	 * @param rowNumber int 行号，下标从1开始。
	 * @return 行号为 rowNumber 的 Row 对象。
	 */
	public Row getRowByIndex(int rowNumber) {
		checkIsNull();
		if (!(rowNumber >= 1 && rowNumber <= getCount()))
			throw new MacroRunException("参数越界: " + rowNumber);
		
		//重定位
		int b = mcellrange.getStartRow() + (rowNumber - 1);
		CellRange mrs = table.getMTable().getRowRange(b);
        if (mrs == null)
    		throw new MacroRunException("必须满足前置条件：无法访问此集合中单独的行，因为表格中有纵向合并的单元格");

		return new Row(table, mrs);
	}
	
	/**
	 * 
	 * @功能 返回Table对象中行数总和。
	 * @return 一个integer值。
	 */
	public int getCount() {
		checkIsNull();
		int n = mcellrange.getStartRow();
		int m = mcellrange.getEndRow();
		// Both ends are inclusive, e.g. rows 2 to 4 give 4 - 2 + 1 = 3.
		return m - n + 1;
	}

	/**
	 * @功能 选择包含所有 <code>Row</code> 对象的区域。
	 */
	public void select() {
		checkIsNull();
		TableModel mtable = table.getMTable();
		int tb = mcellrange.getStartRow();
		int tc = mcellrange.getEndRow();
		mtable.select(tb, mcellrange.getStartColumn(), tc, mcellrange.getEndColumn());
	}

    /**
     * 
     * @功能 删除表格中的所有行
     */
	public void delete() {
		checkIsNull();

		// The null check has to come first, because removeRow clears the range when the last row
		// goes and getCount would then throw through checkIsNull.
		while (mcellrange != null && getCount() > 0)
			removeRow(0);
	}
	
    /**
     * @功能 删除表格中的所有行
     */
	public void remove() {
		delete();
	}

    /**
     * 
     * @功能 删除第specifiedIndex行
     * @param specifiedIndex int 要删除的行的索引号。索引号从0开始。
     */
	public void removeRow(int specifiedIndex) {
		checkIsNull();
		table.getMTable();
		// The index is zero-based and checked against the current count before the row is resolved
		// and deleted.
		if (!(specifiedIndex >= 0 && specifiedIndex <= getCount() - 1))
			throw new MacroRunException("参数越界: " + specifiedIndex);

		getRow(specifiedIndex).delete();
        // After the last row is deleted, the collection is marked empty by nulling its range.
        if (getCount() == 0)
        	mcellrange = null;
		
	}
	
	/**
	 * 功能 将选定内容或单元格中行的高度设置为各行的平均高度。
	 */
	public void averageRowHeight() {
		checkIsNull();
		TableModel mtable = table.getMTable();
		int t = mcellrange.getStartRow();
		int b = mcellrange.getEndRow();
		mtable.averageRowHeight(true, t, mcellrange.getStartColumn(), b, mcellrange.getEndColumn());
	}
	
	/**
	 * 
	 * @功能 设置单个或所有行的高
	 * @param height
	 */
	public void setRowHeight(float height) {
		checkIsNull();
		// The height must lie between 0 and 1584 inclusive before it is converted.
		if (height < 0 || height > 1584.0F)
			throw new MacroRunException("参数越界: " + height);
			
		table.getMTable();
		int t = mcellrange.getStartRow();
		int b = mcellrange.getEndRow();
		
		//单元格格式
		Cells cells = new Cells(table, mcellrange);
		CellAttribute mcellatt = cells.getCellAttribute();
		
		//参数转换
		float f;
		
		// Each pass stores the converted height for one table row on the shared attribute object,
		// then writes that attribute back to every cell in the range.
		for (int i = t; i <= b; i++) {
			f = UnitConverter.convert(3, height);
			mcellatt.getMCellAttribute().setRowHeight(f, i);
			cells.setCellAttribute(mcellatt);
		}
		
	}
	
	/**
	 * 
	 * @功能 设置单个或所有行的标尺类型
	 * @param heightRule RuleStyle 常量 <code>atleast</code>指定行的高度会根据所含的最大字号的文本及图形自动调整。该 <code>Row</code> 对象的<code>Height</code>属性是能包含此行最大字符（包括图形）的可调整范围内的最小值。指定高度可以超过最大字号字符所需的高度，但是不能少于此高度。 常量<code>Exactly</code>将行的高度设置为定值。如果此高度值不足以显示最大的一个字符，则字符将被放大。如果在调整这些字符的大小前指定的高度大于或等于字符大小，则字符大小将保持不变。  常量 <code>AutoRule</code>指定高度将能放下所有字符的值已足够。应用垂直跨行的单元格不允许使用此值。
	 */
	public void setRowHeightMeasure(int heightRule) {
		checkIsNull();

		// Only 0, 1 and 2 are accepted.
		if (!(heightRule >= 0 && heightRule <= 2))
			throw new MacroRunException("常量不存在: " + heightRule);
		
		table.getMTable();

		int t = mcellrange.getStartRow();
		int b = mcellrange.getEndRow();

		//单元格格式
		Cells cells = new Cells(table, mcellrange);
		CellAttribute mcellatt = cells.getCellAttribute();
		
		//参数转换
		boolean sure = heightRule == 2;
		boolean autorule = heightRule == 0;
		if (!autorule)
			for (int i = t; i <= b; i++) {
				mcellatt.getMCellAttribute().setExactRowHeight(sure, i);
				cells.setCellAttribute(mcellatt);
			}
		else
			for (int i = t; i <= b; i++) {
				mcellatt.getMCellAttribute().setRowHeight(0.0F, i);
				cells.setCellAttribute(mcellatt);
			}
	}

	/**
	 * 
	 * @功能 设置单个或所有行是否能跨页断开
	 * @param allowbreakAcrossPage 是否能跨页断开
	 */
	public void setAllowRowSpan(boolean allowbreakAcrossPage) {
		checkIsNull();
		
		table.getMTable();

		int t = mcellrange.getStartRow();
		int b = mcellrange.getEndRow();

		//单元格格式
		Cells cells = new Cells(table, mcellrange);
		CellAttribute mcellatt = cells.getCellAttribute();
		
		//参数转换
		boolean allowbreaks = allowbreakAcrossPage;
		// Like the other per-row setters, this sets the flag for row i on the shared attribute and
		// rewrites the whole range each time.
		for (int i = t; i <= b; i++) {
			mcellatt.getMCellAttribute().setAllowBreakAcrossPage(allowbreaks, i);
			cells.setCellAttribute(mcellatt);
		}
	}

	/**
	 * 
	 * @功能 设置单个或所有行是否是标题行
	 * @param isHeader 是否是标题行
	 */
	public void setTitleRow(boolean isHeader) {
		checkIsNull();
		table.getMTable();

		int t = mcellrange.getStartRow();
		int b = mcellrange.getEndRow();

		//单元格格式
		Cells cells = new Cells(table, mcellrange);
		CellAttribute mcellatt = cells.getCellAttribute();
		
		//参数转换
		boolean ishead = isHeader;
		for (int i = t; i <= b; i++) {
			mcellatt.getMCellAttribute().setHeaderRow(ishead, i);
			cells.setCellAttribute(mcellatt);
		}
	}

	/**
	 * 
	 * @功能 获取上一行。如果没有上一行，则返回null。
	 * @return
	 */
	public Row previousRow() {
		checkIsNull();
		int t = mcellrange.getStartRow();
		TableModel mtable = table.getMTable();

		// Navigation starts from the first row of the range and asks the Row for its predecessor;
		// if the model has no single-row range there, the result is null.
		CellRange mrs = mtable.getRowRange(t);
		if (mrs == null)
			return null;

		return new Row(table, mrs).previousRow();
	}

	/**
	 * 
	 * @功能 返回 Row 对象的下一行。如果所代表的对象中没有下一行，则返回null。
	 * @return
	 */
	public Row nextRow() {
		checkIsNull();
		
		int b = mcellrange.getEndRow();
		TableModel mtable = table.getMTable();
		
		// Navigation starts from the last row of the range, so the result is the row after the
		// whole collection, or null as in previousRow.
		CellRange mrs = mtable.getRowRange(b);
		if (mrs == null)
			return null;
		
		return new Row(table, mrs).nextRow();
	}
	
	/**
	 * 
	 * @功能 返回 <code>BorderAttribute</code> 对象，它代表指定的行内容的边框。
	 * @return
	 */
	public BorderAttribute getBorderAttribute() {
		checkIsNull();
		
		TableModel mtable = table.getMTable();
		
		// One cell format is read for the whole rectangle, start row and column to end row and
		// column, and its border is wrapped when one is present.
		CellFormat mcellfmt = mtable
				.getCellFormat(mcellrange.getStartRow(),
						mcellrange.getStartColumn(), 
						mcellrange.getEndRow(),
						mcellrange.getEndColumn());
		
		FillTask mborder = mcellfmt.getBorder();
		
		if (mborder == null) 
			return null;
		else
			 return new BorderAttribute(mborder);
	}
	
	/**
	 * 
	 * @功能 设置此Row对象的BorderAttribute
	 * @param BorderAttr
	 */
	public void setBorderAttribute(BorderAttribute BorderAttr) {
		checkIsNull();
		if (BorderAttr == null)
			throw new MacroRunException("参数不能为空: borderAttribute");
		
		TableModel mtable = table.getMTable();
		
		// The variable names do not match their contents, but the arguments still go to the model
		// in the same start row, start column, end row, end column order that getBorderAttribute
		// uses.
		int trow = mcellrange.getStartRow();
		int tcell = mcellrange.getStartColumn();
		int bcell = mcellrange.getEndRow();
		int brow = mcellrange.getEndColumn();
		
		CellFormat mcellfmt = mtable
				.getCellFormat(trow, tcell, bcell, brow);
		
		FillTask mborder = BorderAttr.getMBorderAttribute();
		// A border type of 0 first gets the default border applied, before the scope is set and
		// the border is stored.
		if (mborder.getBorderType() == 0)
			mborder.applyDefaultBorder();
		mborder.setScope(2);
		// The border is set on the format read for the range, and that whole format is then
		// written back over the same rectangle.
		mcellfmt.setBorder(mborder);

		mtable.setCellFormat(trow, tcell, bcell, brow,
				mcellfmt);
	}
	
	/**
	 * 
	 * @功能 获取此 <code>Row</code> 对象的 <code>ShadingAttribute</code> 对象。
	 * @return
	 */
	public ShadingAttribute getShadingAttribute() {
		checkIsNull();
		
		TableModel mtable = table.getMTable();
		
		CellFormat mcellfmt = mtable
				.getCellFormat(mcellrange.getStartRow(),
						mcellrange.getStartColumn(),
						mcellrange.getEndRow(),
						mcellrange.getEndColumn());

		DropdownPanel mshading = mcellfmt.getShading();
		
		 if (mshading == null)
	         return null;
	     else
	    	 return new ShadingAttribute(mshading);
	}
	
	/**
	 * 
	 * @功能 设置此 <code>Row</code> 对象的 <code>ShadingAttribute</code>
	 */
	public void setShadingAttribute(ShadingAttribute shadingAttr) {
		checkIsNull();
		if (shadingAttr == null)
			throw new MacroRunException("参数不能为空: shadingAttribute");
		
		TableModel mtable = table.getMTable();
		
		int trow = mcellrange.getStartRow();
		int tcell = mcellrange.getStartColumn();
		int bcell = mcellrange.getEndRow();
		int brow = mcellrange.getEndColumn();

		CellFormat mcellfmt = mtable
				.getCellFormat(trow, tcell, bcell, brow);
		
		DropdownPanel mshadeatt = shadingAttr.getMShadingAttribute();
		// As with borders, the scope is set to 2 and the format is written back over the full
		// range.
		mshadeatt.setScope(2);
		mcellfmt.setShading(mshadeatt);
		mtable
				.setCellFormat(trow, tcell, bcell, brow, mcellfmt);
	}
	
	@Override
	public String toString() {
		// Once the collection has been emptied, toString returns null instead of throwing.
		if (mcellrange == null) return null;
		return super.toString();
	}
	
	/**
	 * @功能 判断某些前置条件是否合法
	 */
	private void checkIsNull(){
		//前置条件，行范围必须存在
		if (mcellrange == null)
			throw new NullPointerException();
	}
	
}
