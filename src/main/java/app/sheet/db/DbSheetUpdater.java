/*
 * Writes rows that a user added, edited or removed in a sheet range back to the database table
 * behind a query. canUpdate checks whether there is anything to write and whether a connection can
 * be obtained. update sorts the edited rows into insert and update lists held in fields, validates
 * each cell against its column definition through checkValue and checkType, probes the table by
 * key, and shows a ResultDialog with the counts. applyChanges then deletes the removed keys and
 * runs updateRows and insertRows. The two row lists are only created in update, so applyChanges
 * expects update to have run first on the same instance.
 */
package app.sheet.db;

import doors.persist.DialogMessages;
import app.sheet.data.dialog.MessageDialog;
import app.sheet.data.dialog.ResultDialog;
import app.datasource.ColumnDef;
import app.datasource.DbConnector;
import app.datasource.DbException;
import app.datasource.FilterItem;
import app.datasource.QueryDefinition;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.calc.cell.FormulaCell;
import app.ss.util.ValueUtil;

import emo.doors.typeregistry.ClassIdRegistry;
import emo.doors.value.CellValue;
import emo.system.MessageBox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

//把工作表区域中新增、修改、删除的行写回数据库表
public class DbSheetUpdater {

	/**
	 * Source of every input: the query definition, range bounds, per-row states, key values,
	 * removed keys, sheet model and owning document.
	 */
	private FilterItem context;
	/**
	 * Sheet row indexes whose state is 3; update moves any row whose key is not found in the table
	 * into rowsToInsert, and updateRows consumes what remains.
	 */
	private Vector rowsToUpdate;
	/**
	 * Sheet row indexes whose state is 1, plus state-3 rows whose key was missing from the table;
	 * insertRows consumes them.
	 */
	private Vector rowsToInsert;
	
	/**
	 * Table name parsed from the key column's full name during update; null until update reaches
	 * that step.
	 */
	private String tableName;

	/**
	 * Instances come only from create or forItem.
	 */
	private DbSheetUpdater(FilterItem context) {
		this.context = context;
	}

	public static DbSheetUpdater create(FilterItem context) {
		return new DbSheetUpdater(context);
	}

	/** The names PivotMenuHandler uses for {@link #create} and {@link #canUpdate}. */
	public static DbSheetUpdater forItem(FilterItem context) {
		return create(context);
	}

	public boolean needsUpdate() {
		return canUpdate();
	}

	/**
	 * Returns true only when the query is marked modified, key values and row states exist, at
	 * least one row state is non-zero or some key was removed, and the connector yields a non-null
	 * connection. Any exception while connecting is swallowed and reported as false, so a failing
	 * connection simply disables the update.
	 */
	public boolean canUpdate() {
		boolean can = context.getQueryDefinition().isModified();
		if (!can)
			return false;
		
		String[] keys = context.getKeyValues();
		if(keys == null || keys.length == 0)
			return false;
				
		int[] colTypes = context.getRowStates();
		if(colTypes == null || colTypes.length == 0)
			return false;
		
		Vector remRowKeys = context.getRemovedKeys();
		boolean allUnchanged = true;
		
		// A state of 0 marks an unchanged row; one non-zero entry is enough to go on.
		for(int i=colTypes.length; --i>=0; ) {
			if(colTypes[i] != 0) {
				allUnchanged = false;
				break;
			}
		}
		
		// Removed keys alone still justify an update even when every row state is 0.
		if(allUnchanged && (remRowKeys == null || remRowKeys.size() == 0 ))
			return false;
		
		QueryDefinition queryDef = context.getQueryDefinition();
		if (queryDef == null)
			return false;

		try {
			DbConnector connector = queryDef.getQuery();
			if (connector == null)
				return false;

			// Only whether a connection comes back matters here.
			Connection conn = connector.getConnection(context.getDocument());
			
			if (conn != null)
				return true;
		} catch (Exception e) {

		}

		return false;
	}
	
	/**
	 * Validates the pending edits and builds the row lists, running only select probes against the
	 * table. It returns early, usually after a message dialog, on the first problem, which can
	 * leave the lists partly built.
	 */
	public void update() {
		
		Vector removedRows = context.getRemovedKeys();
		int[] colTypes = context.getRowStates();
		
		//没有修改过的行，也没有需要删除的行，则没有可更新的数据
		if((colTypes == null || colTypes.length == 0) && 
				(removedRows == null || removedRows.size() == 0)) {
			MessageDialog msgDlg = new MessageDialog(context.getDocument().getApplication().getMainWindow()
					.getFrame(), "没有可更新的数据", "");
			msgDlg.show();
			return;
		}
		
		//区域修改的行分类
		this.rowsToUpdate = new Vector();
		this.rowsToInsert = new Vector();
	
		// The range array is used as follows: element 0 is the row holding column names and the
		// row that state index 0 maps to, element 1 is the first column, element 3 is the column
		// count, and updateRows reads element 2 as the row count.
		int[] regIndex = context.getRange();
		
		int startRow = regIndex[0];
		
		//1 为新增的行，3 为修改的行
		for(int i = colTypes == null ? 0 : colTypes.length; --i>=0; ) {
			
			int colType = colTypes[i];
			
			if(colType == 1) {
				rowsToInsert.addElement(startRow + i);
			} else if(colType == 3) {
				rowsToUpdate.addElement(startRow + i);
			}
			
		}
		
		
		QueryDefinition queryDef = context.getQueryDefinition();
		final Vector columns = queryDef.getSettings().getColumns();
		int index = columns.size();
		ColumnDef lastColDef = null;
		
		// Scans from the last column backwards, so when several columns are keys the last one in
		// the settings wins.
		while (--index >= 0) {
			lastColDef = (ColumnDef) columns.elementAt(index);

			if (lastColDef != null && lastColDef.isKey()) {
				break;
			}
		}
		
		if (lastColDef == null || !lastColDef.isKey()) {
			MessageDialog msgDlg = new MessageDialog(context.getDocument().getApplication().getMainWindow()
					.getFrame(), "没有关键字段，无法对数据库表进行更新", "关键字段");
			msgDlg.show();
			return;
		} else {
			// The full name is read as a quoted table, a dot and a quoted column. For "T"."C" the
			// dot is at 3, so es becomes C (chars 5 to 6) and key becomes T (chars 1 to 2), both
			// without quotes.
			String key = lastColDef.getFullName();
			int dotIndex = key.indexOf('.');
			String es = key.substring(dotIndex + 2, key.length() - 1);
			key = key.substring(1, dotIndex - 1);
			
			
			this.tableName = key;
			
			SheetModel sheetModel = context.getSheetModel();

			//列名和其列索引的映射
			HashMap indexMap = new HashMap();
			//列索引和列定义的映射
			HashMap colDefMap = new HashMap();
			
			
			// Despite the names, the header row is passed as the row argument and n walks columns.
			// getCellValue takes the row first, as the later calls with row and j show.
			int keyColumnIndex = regIndex[0];
			int startRowIndex = regIndex[1];
			int endRowIndex = regIndex[1] + regIndex[3] - 1;
			
			int targetColumnIndex = -1;
			
			//生成快速查询的Map
			for (int n = startRowIndex; n <= endRowIndex; n++) {
				final Object value = sheetModel.getCellValue(keyColumnIndex, n);
				if (value != null && value.toString().length() != 0) {
					final String columnName = value.toString();
					
					//需要得到关键字段的列位置
					if(targetColumnIndex == -1 && es.equalsIgnoreCase(columnName))
						targetColumnIndex = n;
						
					// A repeated header text overwrites the earlier index, so the last such column
					// wins in indexMap.
					indexMap.put(columnName, n);
					final String quotedName = "\"" + columnName + "\"";
					for (int t = columns.size(); --t>=0; ) {
						final ColumnDef columnDef2 = (ColumnDef) columns.elementAt(t);
						if (columnDef2 != null && quotedName.equalsIgnoreCase(columnDef2.getQuotedName())) {
							colDefMap.put(n, columnDef2);
							break;
						}
					}
				}
			}
			
			///如果没有关键字段映射的列，抛弃
			if(targetColumnIndex < 0) {
				MessageDialog msgDlg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(),
						"没有关键字对应的列", "关键字段");
				msgDlg.show();
				
				return;
			}
			
			// Rows marked as edited are looked up in the table, so that edits to records that are
			// not there can be turned into inserts.
			if (rowsToUpdate.size() > 0) {
				try {
					Connection conn = context.getQueryDefinition().getQuery().getConnection(context.getDocument());
					Statement st = conn.createStatement();
					
					try {
					boolean isSave = false;
					
					// Walking backwards lets the loop remove element i from rowsToUpdate without
					// shifting the indexes still to be visited.
					for(int i=rowsToUpdate.size(); --i>=0; ) {
						
						final int row = (Integer) rowsToUpdate.elementAt(i);
						
						// Every column of the row is validated first, and one failing cell aborts
						// the whole update. checkValue has already shown a dialog for that cell
						// before this general one.
						for(int j=startRowIndex; j<=endRowIndex; ++j) {
							boolean pass = this.checkValue(sheetModel, sheetModel.getCellValue(row, j), 
									(ColumnDef)colDefMap.get(j), row, j);
							if(! pass) {
								MessageDialog msgDlg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(),
										"单元格值类型与数据库表字段类型不一致，不能进行更新。", "单元格值类型");
								msgDlg.show();
								return;
							}
						}
						
						final Object value = sheetModel.getCellValue(row, targetColumnIndex);
						if (value == null || value.toString().length() == 0) {
							String error = "第 "+row+" 行的关键字段为空或者长度为0，不能作为关键字段";
                            MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), error, "关键字段");
                            msg.show();
                            return;
                        }
						
						// The key value is embedded as a quoted literal with single quotes doubled
						// by escapeSql, so O'Neil becomes 'O''Neil'.
						String query = "select " + ((ColumnDef)colDefMap.get(targetColumnIndex)).getFullName() +" From "+ key +" where " + es + "='" +escapeSql(value.toString())+"'";
						try {
							final ResultSet result = st.executeQuery(query);
							if(!result.next()) {
								// The confirmation is asked at most once per update call. A result
								// of 1 cancels everything; any other answer converts this row and
								// every later missing row without asking again.
								if(! isSave) {
									 int dialogResult = MessageBox.showConfirm(context.getDocument().getApplication().getMainWindow().getFrame(), "c51595", Integer.toString(row), "");
									
									if(  dialogResult == 1) {
										//取消此次修改
										return;
									}
									
									isSave = true;
								}
								
								//数据库表中不存在该记录，只能作为新增行插入
								rowsToInsert.addElement(row);
								// Vector.removeElement removes the first element equal to the
								// boxed row, which is element i itself when rows are unique.
								rowsToUpdate.removeElement(row);
							} 
							
						} catch (Exception e) {
							// A failing probe leaves the row in rowsToUpdate and moves on to the
							// next one.
							continue;
						}
							
					    
					}
					  
					
				} finally {
					// The statement is closed whether the loop finished or returned early.
					st.close();
				}
				} catch (DbException e) {
					DialogMessages.showResult(e, null);
					return;
				} catch (SQLException se) {
					// Raw SQL errors are wrapped with code 2 before display, the same wrapping
					// that showError uses.
					DialogMessages.showResult(new DbException(se, 2), null);
					return;
				} 
			}
			
			
			try {
				// Rows reaching this point include both state-1 rows and rows converted from the
				// update list.
				if(rowsToInsert.size() > 0) {
					Connection conn = context.getQueryDefinition().getQuery().getConnection(context.getDocument());
					Statement st = conn.createStatement();
					
					try {
					// The select is used only for its metadata: the table's column count must
					// equal the range's column count.
					ResultSet tableMeta = st.executeQuery("select * from " + key);
			        int realCount = tableMeta.getMetaData().getColumnCount();
			        
					
			        //数据库表的列数必须与工作表区域的列数一致
			        if(realCount != regIndex[3]) {
			        	MessageDialog msgDlg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(),
								"工作表区域的列与数据库表的列数量不一致，不能更新。", "");
						msgDlg.show();
						return;
			        } else {
			        	
						for(int i=rowsToInsert.size(); --i>=0; ) {
							
							final int row = (Integer) rowsToInsert.elementAt(i);
							
							for(int j=startRowIndex; j<=endRowIndex; ++j) {
								boolean pass = this.checkValue(sheetModel, sheetModel.getCellValue(row, j), 
										(ColumnDef)colDefMap.get(j), row, j);
								if(! pass) {
									MessageDialog msgDlg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(),
											"单元格值类型与数据库表字段类型不一致，不能进行更新。", "单元格值类型");
									msgDlg.show();
									return;
								}
							}
							
							final Object value = sheetModel.getCellValue(row, targetColumnIndex);
							if (value == null || value.toString().length() == 0) {
								String error = "第 "+( row + 1 )+"行的关键字段为空或者长度为 0，不能作为关键字段";
	                            MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), error, "关键字段");
	                            msg.show();
	                            return;
	                        }
							
							String query = "select " + ((ColumnDef)colDefMap.get(targetColumnIndex)).getFullName() +" From "+ key +" where " + es + "='" +escapeSql(value.toString())+"'";
							try {
								ResultSet result = st.executeQuery(query);
								// An existing record with the same key stops the whole update,
								// since inserting it would duplicate the key.
								if(result.next()) {
									
									String error = "第 "+ row +"行的关键字段与数据库表中的关键字段重复。";
		                            MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), error, "关键字段");
		                            msg.show();
		                            
		                            return;
								}
							} catch (Exception e) {
								
							}
							
						}
			        }
					} finally {
						st.close();
					}
				}
				
				// Counts are passed as removed, inserted and updated, in that order, and the
				// dialog also receives this updater.
				ResultDialog resultDialog = new ResultDialog(this, new int[] { 
						removedRows == null ? 0 : removedRows.size(),
						rowsToInsert.size(), rowsToUpdate.size()});
				
				resultDialog.show();
				
			} catch (DbException e) {
				DialogMessages.showResult(e, null);
			} catch (SQLException se) {
				DialogMessages.showResult(new DbException(se, 2), null);
			} 
				 
		
		} // end else
	}
	
	/**
	 * Returns true when the cell may be written to the column. It returns false after showing a
	 * dialog that names the cell, which every false path does, when it may not. The
	 * ClassIdRegistry id of the value's class chooses the path: some ids are checked as raw
	 * values, some through their text, formula values are unwrapped and checked again recursively,
	 * and empty cells or unknown classes are accepted only for columns that are not required.
	 */
	private boolean checkValue(SheetModel sm, final Object value, ColumnDef colDef, int row, int col) {
		if (colDef == null)
			return true;
	            
		// A null value gets id 0 and so takes the empty-cell branch.
		final int actionId = (value == null) ? 0 : ClassIdRegistry.idOfClass(value.getClass());
		switch (actionId) {
		case 0:
		{
			//该列要求有值时，空单元格不能更新
			boolean allowSet = colDef.isRequired();
			if(allowSet) {
				String range = ValueUtil.getRangeName(row, col, row, col);
                String message = "单元格" + range + "数据不能为空，且必须与当前数据列相同数据类型。";
                MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), message, "单元格值");
                msg.show();
                return false;
			} else
				return true;
		}
		case -1879048210:
		case -1879048209:
		case -1879048208:
		case -1879048207:
			// These ids pass the value itself with isRaw true, so FLOAT and NUMERIC columns accept
			// it without parsing.
			return this.checkType(sm, value, true, colDef, row, col);
		case -1879048203:
			// This id is accepted without any type check.
			return true;
		case -1879048201:
			return this.checkType(sm, value.toString(), false, colDef, row, col);
		case 2752512:
			return this.checkType(sm, ((CellValue)value).toString(), false, colDef, row, col);
		case 2883584:
		{
	            // The formula's result goes through the same checks as a plain cell value.
	            return this.checkValue(sm, ((Formula)value).getResult(), colDef, row, col);
		}
		case 995328:
		{
			return this.checkType(sm, ValueUtil.getText(((FormulaCell)value)), false, colDef, row, col);
		}
		// Any other class is rejected only when the column is required.
		default:
			boolean allowSet = colDef.isRequired();
			if(allowSet) {
				String range = ValueUtil.getRangeName(row, col, row, col);
                String message = "单元格" + range + "数据不能被数据库表接受，请修改，且必须与当前数据列相同数据类型。";
                MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), message, "单元格值");
                msg.show();
                return false;
			} else
				return true;
		}
	}
	
	/**
	 * Checks one value against the JDBC type of colDef. When isRaw is true the value is the cell's
	 * own object; when false it is text that the sheet model parses for this cell. Types not
	 * listed here, such as DATE or BOOLEAN, are always accepted, and each rejection shows a dialog
	 * naming the cell address from ValueUtil.getRangeName.
	 */
	private boolean checkType(SheetModel sm, Object value, boolean isRaw, ColumnDef colDef, int row, int col) {
		int colType = colDef.getType();
		
		switch(colType) {
		//字符类型，不超过设置的值即可
		case Types.VARCHAR:
		{
			// Length is counted in Java chars, and a value of exactly maxLen characters is
			// accepted.
			int maxLen = colDef.getLength();
			if(value.toString().length() > maxLen) {
				String range = ValueUtil.getRangeName(row, col, row, col);
				String message = "单元格"+range+"对应数据库表列是字符类型，当前单元格字符长度超出了数据库表设计的字段长度。";
	            MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), message, "单元格值");
	            msg.show();
	            return false;
			}
		}
		break;
		case Types.FLOAT:
		{
			if(isRaw)
				return true;
			
			// Raw values have already returned true above, so only text reaches the parse.
			Object result = isRaw ? value : sm.parseValue(value.toString(), row, col);
			
			if(!(result instanceof Number)) {
				String range = ValueUtil.getRangeName(row, col, row, col);
				String message = "单元格"+range+"对应数据库表列是浮点类型，当前单元格值不是浮点类型。";
	            MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), message, "单元格值");
	            msg.show();
	            return false;
			}
		}
		break;
		// 数字类型
		case Types.NUMERIC:
		{
			if(isRaw)
				return true;
			
			Object result = isRaw ? value : sm.parseValue(value.toString(), row, col);
			
			if(!(result instanceof Number)) {
				String range = ValueUtil.getRangeName(row, col, row, col);
				String message = "单元格"+range+"对应数据库表列是数字类型，当前单元格值不是数字类型。";
	            MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), message, "单元格值");
	            msg.show();
	            return false;
			}
		}
		break;
		case Types.INTEGER: 
		{
			// The number must lie within int range and have no fraction. 12 passes; 3.5 fails
			// because 3.5 - 3 = 0.5; text that does not parse to a Number fails as well.
			Object result = isRaw ? value : sm.parseValue(value.toString(), row, col);
			float number;
			 if(result instanceof Number) {
				 number = ((Number) result).floatValue();
			 	if (number > Integer.MAX_VALUE
						|| number < Integer.MIN_VALUE) {
					String range = ValueUtil.getRangeName(row,
							col, row, col);
					String message = "单元格" + range
							+ "对应数据库表列是短整型类型，当前单元格值是长整型类型。";
					MessageDialog msg = new MessageDialog(
							context.getDocument().getApplication().getMainWindow()
									.getFrame(), message, "单元格值");
					msg.show();
					return false;
				}
			 } else {
				 String range = ValueUtil.getRangeName(row,
							col, row, col);
					String message = "单元格" + range
							+ "对应数据库表列是短整型类型，当前单元格值不是短整型类型。";
					MessageDialog msg = new MessageDialog(
							context.getDocument().getApplication().getMainWindow()
									.getFrame(), message, "单元格值");
					msg.show();
				 return false;
			 }
			
			 if (number - (long) number != 0) {
				String range = ValueUtil.getRangeName(row,
						col, row, col);
				String message = "单元格" + range
						+ "对应数据库表列是短整型类型，当前单元格值是长整型类型。";
				MessageDialog msg = new MessageDialog(
						context.getDocument().getApplication().getMainWindow()
								.getFrame(), message, "单元格值");
				msg.show();
				return false;
			 }
		}
			break;
		case Types.DOUBLE:
		{
			Object result = isRaw ? value : sm.parseValue(value.toString(), row, col);
			
			if(!(result instanceof Number)) {
				String range = ValueUtil.getRangeName(row, col, row, col);
				String message = "单元格"+range+"对应数据库表列是双精度类型，当前单元格值不是双精度类型。";
	            MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), message, "单元格值");
	            msg.show();
	            return false;
			}
			
			float d = ((Number)result).floatValue();
			if(d > Double.MAX_VALUE || d < -Double.MAX_VALUE) {
				String range = ValueUtil.getRangeName(row, col, row, col);
				String message = "单元格"+range+"对应数据库表列是双精度类型，当前单元格值不是双精度类型。";
	            MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), message, "单元格值");
	            msg.show();
	            return false;
			}
		}
		break;
		}
		
		return true;
	}
	
	/**
	 * Performs the writes that update prepared. It deletes each removed key, then updates and
	 * inserts the rows in the two lists, each step under its own error handling, so a failing
	 * delete loop does not stop the updates and a failing update does not stop the inserts. It
	 * reads rowsToUpdate and rowsToInsert, which only update creates. If connecting fails or no
	 * key column exists, it returns without writing.
	 */
	public void applyChanges() {
		Connection conn;
		Statement st = null;
		
		QueryDefinition queryDef = context.getQueryDefinition();

		try {
			conn = queryDef.getQuery().getConnection(context.getDocument());
			st = conn.createStatement();
		} catch (DbException e) {
			DialogMessages.showResult(e, null);
			return;
		} catch (SQLException se) {
			DialogMessages.showResult(new DbException(se, 2), null);
			return;
		}
		
		Vector removedRows = context.getRemovedKeys();
		
		final Vector columns = queryDef.getSettings().getColumns();
		int index = columns.size();
		ColumnDef lastColDef = null;

		// Uses the same backward key search as update, so both methods agree on the key column.
		while (--index >= 0) {
			lastColDef = (ColumnDef) columns.elementAt(index);

			if (lastColDef == null)
				continue;

			if (lastColDef.isKey()) {
				break;
			}
		}
 
		if (lastColDef == null || !lastColDef.isKey()) {
			closeStatement(st);
			return;
		} else {
			String key = lastColDef.getFullName();
			int dotIndex = key.indexOf('.');
			String es = key.substring(dotIndex + 2, key.length() - 1);
			key = key.substring(1, dotIndex - 1);
			
			// Each removed key becomes its own delete statement with the key as a quoted, escaped
			// literal. The first failure ends the loop, leaving later keys undeleted, and is shown
			// once.
			if (removedRows != null) {
				// delete
				String prefix = "delete from " + key + " where " + es + " = '";
				try {

					for (int i = removedRows.size(); --i >= 0;) {
						String key3 = prefix + escapeSql((String) removedRows.elementAt(i)) + "'";
						st.execute(key3);
					}
				} catch (Exception e2) {
					showError(e2);
				}
			}
			//更新和插入的时候优化索引查询匹配，不需要每次都从头查由一次
			final int[] array2 = context.getRange();
			final SheetModel sheetModel = context.getSheetModel();
			int columnIndex = array2[0];
			int startRowIndex = array2[1];
			int endRowIndex = array2[1] + array2[3] - 1;
			
			//列名和其列索引的映射
			HashMap indexMap = new HashMap();
			// Maps header text to column index as update does, so updateRows and insertRows can
			// find a column by name without rescanning the header.
			for (int n = startRowIndex; n <= endRowIndex; n++) {
				final Object value = sheetModel.getCellValue(columnIndex, n);
				if (value != null && value.toString().length() != 0) {
					final String columnName = value.toString();
					indexMap.put(columnName, n);
				}
			}
			
			if (this.rowsToUpdate.size() > 0) {
				try {
					this.updateRows(st, sheetModel, key, indexMap, columns, es);
				} catch (Exception ex) {
					showError(ex);
				}
			}
			if (this.rowsToInsert.size() > 0) {
				try {
					this.insertRows(st, sheetModel, key, indexMap, columns);
			    } catch (Exception ex2) {
			    	showError(ex2);
			    }
			}
			closeStatement(st);
		}
	}
	
	//字符串常量中的单引号需要转义
	private static String escapeSql(String s) {
		// Doubles each single quote so the text stays inside a quoted literal: it's becomes it''s.
		// null passes through as null.
		return s == null ? null : s.replace("'", "''");
	}
	
	/**
	 * Close failures are ignored so cleanup never throws.
	 */
	private static void closeStatement(Statement st) {
		try {
			st.close();
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Shows a DbException as it is and wraps an SQLException with code 2. For any other exception
	 * it shows the message text, which reads null when the exception has none.
	 */
	private void showError(Exception e) {
		if (e instanceof DbException) {
			DialogMessages.showResult((DbException) e, null);
		} else if (e instanceof SQLException) {
			DialogMessages.showResult(new DbException((SQLException) e, 2), null);
		} else {
			MessageDialog msg = new MessageDialog(context.getDocument().getApplication().getMainWindow().getFrame(), String.valueOf(e.getMessage()), "");
			msg.show();
		}
	}
	
	/**
	 * Builds one parameterised update per row in rowsToUpdate. It sets every non-key column whose
	 * name appears in the header and whose cell is non-empty, and matches the record by the key
	 * column. Values are bound with setObject using each column's JDBC type, so the driver
	 * converts the cell text. The first exception propagates to applyChanges and skips the
	 * remaining rows.
	 */
	private void updateRows(Statement st, SheetModel sheetModel,
			String tableName, HashMap indexMap, Vector columns, String es) throws Exception {
		
		String[] values = this.context.getKeyValues();
		
		String prefix = "update " + tableName + " set ";
	
		final int[] array2 = context.getRange();
		
		for(int n = rowsToUpdate.size(); --n>=0; ) {
			//表格中第row行的记录更新
			int row = (Integer) rowsToUpdate.elementAt(n);
			
			String key2 = prefix;
			//语句参数值及其类型
			Vector params = new Vector();
			Vector paramTypes = new Vector();
			//关键字段的类型
			int colType = Types.VARCHAR;
			for (int t = columns.size(); --t >= 0;) {
				final ColumnDef columnDef2 = (ColumnDef) columns.elementAt(t);
				if (columnDef2 == null)
					continue;
				
				// The key column is never assigned, only recorded for its type.
				if (columnDef2.isKey()) {
					colType = columnDef2.getType();
					continue;
				}
				final String key3 = columnDef2.getQuotedName();
				// Strips the surrounding quotes so the name can be looked up in the header map and
				// written into the set clause.
				final String key4 = key3.substring(1, key3.length() - 1);
				
				//工作表区域中没有该列，跳过
				if (indexMap.get(key4) == null) {
					continue;
				}
				
				final Object value = sheetModel
						.getCellValue(row, (Integer) indexMap
								.get(key4));
				
				//空单元格不更新
				if (value == null || value.toString().length() == 0) {
					// Empty cells leave the stored value unchanged rather than clearing it.
					continue;
				} else {
					if (columnDef2.getType() == Types.BOOLEAN) {
						// Boolean columns are written as the literal 1 for the text true in any
						// case and 0 for anything else, with no parameter.
						if ("true".equalsIgnoreCase(value.toString())) {
							key2 = key2 + key4 + " = 1";
						} else {
							key2 = key2 + key4 + " = 0";
						}
					} else if (columnDef2.getType() == Types.VARCHAR) {
						key2 = key2 + key4 + " = ?";
						params.addElement(value.toString());
						paramTypes.addElement(Types.VARCHAR);

					} else {
						key2 = key2 + key4 + " = ?";
						params.addElement(value.toString());
						paramTypes.addElement(columnDef2.getType());
					}
				}
			
				// A comma follows each assignment except one from column 0, and a trailing comma
				// is trimmed below. For columns A, B, C with B skipped, the loop from C to A gives
				// C = ?,A = ?.
				if (t != 0) {
					key2 += ",";
				}
			
			}
			
			if (key2.endsWith(",")) {
				key2 = key2.substring(0, key2.length() - 1);
			}
			
			key2 = key2 + " where " + es + " = ?";
			
			
			int startRow = array2[0];
			// The where value comes from the context's key values at offset row - startRow, not
			// from the cell, so the record is found by its stored key; element 2 bounds the
			// search.
			for(int i=0, count=array2[2]; i<count; ++i) {
				if(i+startRow != row) continue;
				
				params.addElement(values[i]);
				paramTypes.addElement(colType);
				
				break;
			}
			
			PreparedStatement ps = st.getConnection().prepareStatement(key2);
			try {
				for (int p = 0; p < params.size(); p++) {
					ps.setObject(p + 1, params.elementAt(p), (Integer) paramTypes.elementAt(p));
				}
				ps.execute();
			} finally {
				ps.close();
			}
		
		}
		
	}
	
	/**
	 * Builds and runs one literal insert per row in rowsToInsert. It lists every column whose name
	 * appears in the header, the key column included, with values in single quotes escaped by
	 * escapeSql. Empty cells are written as the empty string. Columns are emitted from the last
	 * definition to the first, and the first exception propagates to applyChanges, skipping the
	 * remaining rows.
	 */
	private void insertRows(Statement st, SheetModel sheetModel, String tableName, HashMap indexMap, Vector columns) throws Exception {
		String prefix = "insert into "+tableName+" ";
		
		for(int n=rowsToInsert.size(); --n>=0; ) {
			//第row条记录需要插入
			int row = (Integer) rowsToInsert.elementAt(n);
			
			//插入语句
			String key2 = prefix;
			//列名列表
			String key3 = "(";
			//值列表
			String key4 = " values(";
			for (int t = columns.size(); --t >= 0;) {
				final ColumnDef columnDef2 = (ColumnDef) columns.elementAt(t);
				if (columnDef2 == null)
					continue;
				final String key5 = columnDef2.getQuotedName();
				final String key6 = key5.substring(1, key5.length() - 1);
				if (indexMap.get(key6) == null) {
					continue;
				}
				
				final Object value = sheetModel
						.getCellValue(row, (int)indexMap
								.get(key6));
				
				key3 += key6;
				if (value != null && value.toString().length() != 0) {
					key4 += "'"+escapeSql(value.toString())+"'";
					// Commas follow the same rule as in updateRows, and both lists get the same
					// separators, so names and values stay aligned after the trailing comma is
					// trimmed.
					if (t != 0) {
						key3 += ',';
						key4 += ',';
					}
				} else {
					//空单元格插入空字符串
					key4 += "''";
					if (t != 0) {
						key3 += ',';
						key4 += ',';
					}
					
				}
			}
			
			if (key3.endsWith(",")) {
				key3 = key3.substring(0, key3.length() - 1);
				key4 = key4.substring(0, key4.length() - 1);
			}
			key3 += ')';
			key4 += ')';
			
			
			key2 = key2 + key3 + key4;
			st.execute(key2);
		}
	}

	/**
	 * Returns the filter item given at creation.
	 */
	public FilterItem getContext() {
		return context;
	}

	/**
	 * null until update has parsed the key column's full name.
	 */
	public String getTableName() {
		return tableName;
	}

}
