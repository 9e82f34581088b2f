/*
 * Static helpers for stored query definitions. loadQueries, saveQueries, saveQuery and queryExists
 * delegate to JdbcStore under the "query" key and wrap each IOException in a DbException with code
 * 1. The other methods scan the RegionData items from a definition's settings.
 */
package app.datasource;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

import emo.system.AppContext;

public class QueryUtils {

	/**
	 * 从给定的存储根目录对象中检索出所有保存的查询定义对象。
	 * 
	 * @param root
	 *            系统存储根目录对象。
	 * @return 存储{@link QueryDefinition}的列表。
	 * @throws DbException
	 *             如果在读取数据的过程中发生错误。
	 */
	public final static Vector loadQueries(AppContext root) throws DbException {

		try {
			return JdbcStore.loadObjects(root, "query");
		}
		catch (IOException e) {
			throw new DbException(e, 1);
		}
	}

	/**
	 * 保存查询定义列表。
	 * 
	 * @param queries
	 *            要保存的查询定义对象列表。
	 * @param overwrite
	 *            覆盖标志。
	 * @throws DbException
	 *             如果在保存数据的过程中发生错误。
	 */
	public final static void saveQueries(Vector queries, boolean overwrite) throws DbException {
		try {
			JdbcStore.saveObjects("query", queries, overwrite);
		}
		catch (IOException e) {

			throw new DbException(e, 1);
		}
	}

	/**
	 * 保存单个查询定义对象。
	 * 
	 * @param query
	 *            要保存的查询定义对象。
	 * @throws DbException
	 *             如果在保存数据的过程中发生错误。
	 */
	public final static void saveQuery(QueryDefinition query) throws DbException {

		try {
			Vector queries = new Vector();
			queries.add(query);
			// A single query is saved as a one-element list without overwrite.
			JdbcStore.saveObjects("query", queries, false);
		}
		catch (IOException e) {

			throw new DbException(e, 1);
		}
	}

	public final static boolean queryExists(String name) throws DbException {
		try {

			return JdbcStore.queryExists(name);
		}
		catch (IOException e) {

			throw new DbException(e, 1);
		}
	}

	public static Vector getQueryRows(QueryDefinition query) {
		return query.getSettings().getItems();
	}

	/**
	 * Scans the items from last to first and keeps the first column seen for each name. For items
	 * with columns A, B, A, the result is [A from the last item, B], in reverse order. The scan is
	 * quadratic in the number of items.
	 */
	public static Vector getDistinctColumns(QueryDefinition query) {
		Vector rds = query.getSettings().getItems();

		Vector distinctColumns = new Vector();
		int i = rds.size();
		while (i-- > 0) {
			QueryColumn column = ((RegionData) rds.get(i)).getColumn();
			boolean isdistinct = false;
			int j = distinctColumns.size();
			while (j-- > 0) {
				if (column.getName().equals(((QueryColumn) distinctColumns.get(j)).getName())) {
					isdistinct = true;
					break;
				}
			}
			if (!isdistinct) {
				distinctColumns.add(column);
			}
		}
		return distinctColumns;
	}

	/**
	 * Same scan as getDistinctColumns, applied to a list the caller supplies.
	 */
	public static Vector getDistinctItems(Vector rds) {

		Vector distinctColumns = new Vector();
		int i = rds.size();
		while (i-- > 0) {
			QueryColumn column = ((RegionData) rds.get(i)).getColumn();
			boolean isdistinct = false;
			int j = distinctColumns.size();
			while (j-- > 0) {
				if (column.getName().equals(((QueryColumn) distinctColumns.get(j)).getName())) {
					isdistinct = true;
					break;
				}
			}
			if (!isdistinct) {
				distinctColumns.add(column);
			}
		}
		return distinctColumns;
	}

	/**
	 * Matches by column name only. Results come back in reverse item order, and an empty list
	 * means no item uses the column.
	 */
	public static Vector filterRowsByColumn(QueryDefinition query, QueryColumn c) {

		Vector rds = query.getSettings().getItems();

		Vector rows = new Vector();
		int i = rds.size();
		while (i-- > 0) {
			RegionData region = (RegionData) rds.get(i);
			if (region.getColumn().getName().equals(c.getName())) {
				rows.add(region);

			}
		}
		return rows;
	}

	public static int[] getRowCounts(QueryDefinition query) throws DbException, SQLException {

		return new int[1];
	}
}
