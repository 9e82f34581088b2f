/*
 * Holds one stored database query: a title, the SQL text, a connector together with its display
 * name and kind code, and a DoorGroup of range settings. It persists in two forms. One is a
 * stream, written by writeTo and read by readFrom in the same field order. The other is a row of a
 * workbook table, written by saveToSheet, read by the table constructor and removed by release or
 * clearFromSheet. In that row, columns 4 and 6 hold the row indexes where the settings and the
 * connector are stored. A rowIndex of 0 means no row exists yet.
 */
package app.datasource;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.io.input.DataReader;
import app.persist.DataStream;
import doors.persist.DoorGroup;
import emo.doors.CellData;
import emo.doors.StorableObject;

public class QueryDefinition implements StorableObject {

	private String title;
	/**
	 * Not part of Java serialization; writeTo and saveToSheet store the connector explicitly
	 * instead.
	 */
	private transient DbConnector connector;
	private DoorGroup settings;

	private String sql;

	/**
	 * Table row of this definition; 0 until saveToSheet adds one, and reset to 0 by release and by
	 * clone.
	 */
	private int rowIndex;

	private String connectionName;
	// 连接对象为 LocalConnector 时为 "1"，否则为 "2"
	private String kind;

	private SheetModel sheet;
	private boolean modified;

	private String[] columns;

	QueryDefinition() {

	}

	/**
	 * 构造一个查询定义对象。
	 * 
	 * @param title
	 *            查询区域名称。
	 * @param connector
	 *            数据库连接对象。
	 * @param sql
	 *            执行的SQL查询。
	 * @param settings
	 *            查询区域属性对话框数据。
	 */
	public QueryDefinition(String title, DbConnector connector, String sql, DoorGroup settings) {

		// Called first because the default title for a null or blank title is built from the
		// connector's text.
		setQuery(connector);
		if (title == null || title.trim().equals("")) {

			title = "查询来自 " + connector.toString();
		}
		this.title = title;
		this.sql = sql;
		this.settings = settings;
	}

	/**
	 * 返回该查询定义中所使用的数据库连接对象。
	 * 
	 * @throws DbException
	 *             如果数据库连接对象为<code>null</code>。
	 */
	public DbConnector getQuery() throws DbException {

		if (connector == null) {
			throw new DbException(4);
		}

		return connector;
	}

	/**
	 * 设置该查询定义所使用的数据库连接对象。
	 * <p>
	 * 
	 * @param connector
	 *            此查询定义所使用的数据库连接对象。
	 */
	public void setQuery(DbConnector connector) {

		// The name is recorded here because readFrom later rebuilds a NamedConnector from it.
		connectionName = connector.toString();
		kind = connector instanceof LocalConnector ? "1" : "2";
		this.connector = connector;
	}

	/**
	 * 返回该查询定义的名称。
	 */
	String getTitle() {
		return title;
	}

	/**
	 * 设置(或改变)该查询定义的名称。
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 返回该查询定义的名称。
	 */
	@Override
	public String toString() {
		return title;
	}

	/** Sets the query's statement (edited by the query dialog). */
	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * 该查询定义中执行的SQL查询。
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * 获取该查询定义的存储属性对象。
	 */
	public DoorGroup getSettings() {
		return settings;
	}

	/**
	 * 从输入流中读取数据以恢复该查询定义对象。
	 * 
	 * @param in
	 *            数据输入流。
	 * @return 被恢复的查询定义对象。
	 * @throws IOException
	 *             如果在输入过程中发生了错误。
	 */
	public QueryDefinition readFrom(DataReader in) throws IOException {

		// The read order must match writeTo field for field.
		title = in.readString();
		kind = in.readString();
		connectionName = in.readString();
		sql = in.readString();

		settings = new DoorGroup().readFrom(in);

		// The flag written by writeTo selects the connector type; a NamedConnector is created from
		// the name read above.
		if (in.readBoolean()) {
			connector = new LocalConnector().readFrom(in);
		}
		else {
			connector = new NamedConnector(connectionName).readFrom(in);
		}

		return this;
	}

	public void writeTo(DataStream out) throws IOException {

		out.writeString(title);
		out.writeString(kind);
		out.writeString(connectionName);
		out.writeString(sql);

		settings.writeTo(out);

		out.writeBoolean(connector instanceof LocalConnector);
		connector.writeTo(out);
	}

	/**
	 * 判断该查询定义中的查询结果是否超出系统设定的列数和行数的上限。
	 * <p>
	 * 
	 * @param includeRownum
	 *            查询结果中是否包含记录号列。
	 * @param includeHeader
	 *            查询结果中是否包含表头。
	 * @param rows
	 *            加到结果行数上的行数。
	 * @param columns
	 *            加到结果列数上的列数。
	 * @param wb
	 *            用于获取数据库连接的电子表格文档。
	 * @return 当该查询中生成的数据集超出系统设定的列数和行数的上限时，返回<code>true</code>。
	 */
	public boolean exceedsLimits(boolean includeRownum, boolean includeHeader, int rows, int columns, Workbook wb) {

		String sql = getSql();

		// Runs the query and counts every row by iterating to the end of the result set.
		try (Statement query = getQuery().getConnection(wb).createStatement();
				ResultSet rs = query.executeQuery(sql)) {

			int l = rs.getMetaData().getColumnCount();
			columns += l;

			int r = 0;
			while (rs.next()) {
				r++;
			}

			if (includeHeader) {
				// 包含表头
				rows += r + 1;
			}
			else {
				// 不包含表头
				rows += r;
			}
			if (includeRownum) {
				// 记录号占一列
				columns += 1;
			}
			// Example: 1000 result rows with a header and rows = 5 gives 1006, well within the
			// limit. 16384 columns in total gives 16383, which is not > 16383 and fits, while
			// 16385 exceeds it. Any failure, including a missing connector, returns false.
			return rows - 1 > 1048575 || columns - 1 > 16383;
		}
		catch (Exception e) {
			// 查询失败时视为未超出上限
		}

		return false;
	}

	public int saveToSheet(Workbook workbook, int table) {

		// Updates its existing row in place, or else appends a new row. The column layout 0 to 6
		// must match what the table constructor reads.
		if (rowIndex > 0) {
			workbook.setString(table, rowIndex, 0, title);
			workbook.setString(table, rowIndex, 1, kind);
			workbook.setString(table, rowIndex, 2, connectionName);
			workbook.setString(table, rowIndex, 3, sql);

			workbook.setInt(table, rowIndex, 4, settings.save(workbook, table));

			workbook.setBoolean(table, rowIndex, 5, connector instanceof LocalConnector);
			workbook.setInt(table, rowIndex, 6, connector.saveToSheet(workbook, table));
		}
		else {

			rowIndex = workbook.addRow(table, new Object[] { title, kind, connectionName, sql, settings.save(workbook, table),
					connector instanceof LocalConnector, connector.saveToSheet(workbook, table) });
		}

		return rowIndex;
	}

	public QueryDefinition(Workbook workbook, int table, int rowIndex) {

		this.rowIndex = rowIndex;

		Object[] data = workbook.getRow(table, rowIndex);
		
		this.title = (String) data[0];
		this.kind = (String) data[1];
		this.connectionName = (String) data[2];
		this.sql = (String) data[3];

		this.settings = new DoorGroup(workbook, table, (int) data[4]);

		if (data[5] == Boolean.TRUE) {
			this.connector = new LocalConnector(workbook, table, (int) data[6]);
		}
		else {
			this.connector = new NamedConnector(workbook, table, (int) data[6]);
		}
	}

	public void release(CellData workbook) {

		// Only acts on a stored definition. It frees the settings and connector data, removes its
		// own record and resets rowIndex, so a second call does nothing.
		if (rowIndex > 0) {

			title = null;
			kind = kind = null;
			sql = null;
			settings.release(workbook);
			settings = null;
			connector.release(workbook);
			connector = null;
			workbook.removeRecord(rowIndex);

			rowIndex = 0;
		}
	}

	/**
	 * 从表中删除指定行保存的查询定义及其属性和连接数据。
	 */
	public static void clearFromSheet(Workbook workbook, int table, int rowIndex) {
		// Removes a stored query without building the object: it returns quietly if the row is
		// missing, has fewer than seven cells, or cells 4 and 6 are not Integers. Otherwise it
		// deletes the settings group, the connector row and then the query row.
		Object[] data = workbook.getRow(table, rowIndex);
		
		if(data == null || data.length < 7 ) {
			return;
		}
		
		if(!(data[4] instanceof Integer) ) {
			return;
		}
		
		if(!(data[6] instanceof Integer) ) {
			return;
		}
		
		DoorGroup.deleteFrom(workbook, table, (Integer)data[4] );
		workbook.removeRow(table, (Integer)data[6]);
		
		workbook.removeRow(table, rowIndex);
	}

	/**
	 * 复制该查询定义，属性对象和连接对象一并复制；副本尚未保存到表中。
	 */
	@Override
	public Object clone() {

		QueryDefinition def = null;
		try {
			// super.clone gives a shallow copy; the settings and the connector are then cloned so
			// the copy does not share them.
			def = (QueryDefinition) super.clone();
		}
		catch (CloneNotSupportedException e1) {
		}

		if (settings != null) {
			def.settings = (DoorGroup) settings.clone();
		}
		def.connector = (DbConnector) connector.clone();

		// With rowIndex 0, saving the copy appends a new row instead of overwriting the
		// original's.
		def.rowIndex = 0;
		return def;
	}

	public SheetModel getSheet() {
		return sheet;
	}

	/** A sheet as the source: it is queried as a table of its own, the whole of it to start with. */
	public void setSheet(SheetModel sheet) {
		this.sheet = sheet;
		// setQuery records the SheetConnector's name and kind "2", and the SQL is replaced by that
		// connector's statement.
		SheetConnector source = new SheetConnector(sheet);
		setQuery(source);
		sql = source.getStatement();
	}

	public void setKind(String type) {
		this.kind = type;
	}

	public String getKind() {
		return kind;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public void setColumns(String[] columns) {
		this.columns = columns;
	}

	public String[] getColumns() {
		return columns;
	}
}
