package app.sheet.pivot.layout;

import app.pivot.field.CellSet;
import app.pivot.field.PivotField;
import app.sheet.pivot.field.PivotItem;
import app.ss.util.ValueUtil;
import app.ss.util.number.RangeWriter;
import app.sheet.model.BaseField;
import app.table.model.TableComponent;

import emo.doors.CellRange;
import emo.doors.Disposable;
import java.util.Vector;

public class CellStyleFactory implements Disposable, TableComponent {

	private CellRange dimensions, bodyBounds, extent, origin, cellBounds, bounds;
	
	private int[] range = new int[2];

	private PivotLayout layout;

	private int[][] cellFlags;
	
	private int activeIndex;// 当前字段索引
	
	public static Vector allViews = new Vector();

	private CellSet model;// 存放CellSet引用


	/**
	 * 根据指定的左顶点坐标，调整范围大小
	 * 
	 * @param flag
	 *            分区类型
	 * @param index
	 *            字段索引
	 * @param leftTopPoint
	 *            左顶点坐标，高4字节与低4字节各存一个坐标；为-1时使用当前范围
	 * @return 调整后的范围，高4字节与低4字节各存一个坐标
	 */
	public long adjustRange(int flag, int index, long leftTopPoint) {
		int ss = range[0], ee = range[1];
		int sr, sc, er, ec;
		if (leftTopPoint == -1) {
			sr = range[0];
			sc = range[1];
		} else {
			// The point is packed with the row in the high 32 bits and the column in the low 32.
			// The mask keeps a negative column from filling the high word, so row 3, column 5
			// packs to 12884901893.
			sr = (int) (leftTopPoint >>> 32);
			sc = (int) (leftTopPoint & 0xffffFFFFL);
		}
		if (index == -1) {
			// An index of -1 returns the start point unchanged, without consulting the cell flags.
			return ((long) sr << 32) | (sc & 0xffffFFFFL);
		}
		if (sc >= 0) {
			er = sr + partitionColumn(cellFlags, flag, sr, sc, index) - 1;
		} else {
			er = sc;
		}
		int[] i = findRange(cellFlags, sr, er, index, flag);
		if (i == null) {
			ec = er + 1;
		} else {
			ec = i[0];
			er = i[1];
		}
		range[0] = ss;
		range[1] = ee;
		// The result packs the end column in the high word and the end row in the low word.
		return ((long) ec << 32) | (er & 0xffffFFFFL);
	}

	/**
	 * 获取指定索引处里的值
	 * 
	 * @param index
	 *            位置索引，高4字节与低4字节各为一个坐标
	 * @return
	 */
	public Object getValueAt(long index) {
		int f = ((PivotField) model.getRowCells().get(activeIndex)).getCacheIndex();
		return collectValues(index, f);
	}

	/**
	 * 获取指定索引处里的值
	 * 
	 * @param index
	 *            位置索引，高4字节与低4字节各为一个坐标
	 * @param f
	 *            指定字段索引
	 * @return
	 */
	public Object collectValues(long index, int f) {
		// allViews is static, so it is shared by every instance and cleared on each call. Results
		// from an earlier call do not survive the next one.
		allViews.removeAllElements();
		int r = (int) (index >>> 32);
		int c = (int) (index & 0xffffFFFFL);
		return evaluateRange(cellFlags, r, c, f, 0, true, allViews);
	}

	/**
	 * 搜索指定字段名及子项名
	 * 
	 * @param field
	 *            指定的字段索引，或以字段名查找
	 * @param fieldname
	 *            指定字段名，如果为null，则根据指定源索引查找
	 * @param itemname
	 *            指定子项名称
	 * @return
	 */
	public long findCellByName(int field, String fieldname, String itemname) {
		int cid = -1;
		if (fieldname != null && fieldname.length() > 0) {
			PivotField[] fields = model.getCellArray();
			for (int k = fields.length; --k >= 0;) {
				// 判断字段名
				if (fieldname.equals(fields[k].getDisplayName())) {
					cid = fields[k].getCacheIndex();
					break;
				}
			}
			// If the field name is unknown, the call fails when an item name was also given.
			// Otherwise the field name itself is searched as an item name.
			if (cid == -1) {
				if (itemname != null)
					return -1L;// 字段名不存在，返回无效
				itemname = fieldname;
			}
		}
		if (itemname != null && itemname.length() > 0) {
			if (itemname.charAt(0) == '\'' && itemname.charAt(itemname.length() - 1) == '\'')
				itemname = itemname.substring(1, itemname.length() - 1);
			int fid = cid == -1 ? field : cid;
			PivotField pf = model.getCellById(fid);
			if (pf != null) {// 先在确定的字段中查找
				PivotItem[] items = pf.getItems();
				for (int j = items.length; --j >= 0;) {
					Object s = model.getGridValue(fid, items[j].getIndex());
					if (itemname.equals(s)) {
						return ((long) fid << 32) | (items[j].getIndex());
					}
				}
			}
			// 再在 body 与 footer 的字段中查找
			Vector v = model.getBodyCells();
			boolean f = true;
			for (int i = v.size(); --i >= 0;) {
				BaseField cf = (BaseField) v.get(i);
				if (!(cf instanceof PivotField))
					continue;
				pf = (PivotField) cf;
				if (pf.isHidden())
					continue;
				PivotItem[] items = pf.getItems();
				int fId = pf.getCacheIndex();
				for (int j = items.length; --j >= 0;) {
					Object s = model.getGridValue(fId, items[j].getIndex());
					if (itemname.equals(s)) {
						return ((long) fId << 32) | (items[j].getIndex());
					}
				}
				// After the last body field is checked, the scan restarts from the end of the
				// footer fields. The flag makes this switch happen only once.
				if (i == 0 && f) {
					v = model.getFooterCells();
					i = v.size();
					f = false;
				}
			}
		}
		// A known field with no matching item returns the field with an all-ones low word.
		// Anything else returns -1.
		return cid > -1 ? (((long) cid << 32) | 0xffffFFFFL) : -1L;
	}

	/**
	 * 检查指定名称是否为某个字段或某个子项。
	 * 
	 * @param rang
	 *            指定的名称
	 * @param checkField
	 *            检查的类别，true为字段，false为子项
	 * @param field
	 *            如果检查子项时，此参数为指定的字段
	 * @return 0为未找到；名称为字段名时，检查字段返回1，检查子项返回3；名称为子项时，
	 *         所属字段在 body 或 footer 字段中返回2，否则返回4
	 */
	public byte classifyName(String rang, boolean checkField, int field) {
		if (rang == null || rang.length() == 0)
			return 0;
		String s1 = rang;
		if (rang.charAt(0) == '\'' && rang.charAt(rang.length() - 1) == '\'')
			s1 = rang.substring(1, rang.length() - 1);
		PivotField[] fields = model.getCellArray();
		for (int i = fields.length; --i >= 0;) {
			String s = fields[i].getDisplayName();
			if (s1.equals(s)) {
				if (checkField) {// 搜索字段名
					return 1;
				} else {// 检查子项
					return 3;
				}
			}
		}
		if (checkField) // 检查字段时，如果没有找到匹配的字段名，则返回0，表示未知
			return 0;
		// The "field[item]" form needs '[' after the first character and ']' as the last
		// character.
		if (rang.indexOf('[') <= 0 || rang.indexOf(']') != rang.length() - 1) {// 名称不是“字段[子项]”形式
			// 只在确定的字段中查找
			PivotField pf = model.getCellById(field);
			int fid;
			if (pf == null)
				return 0;
			fid = pf.getCacheIndex();
			PivotItem[] items = pf.getItems();
			if (rang.charAt(0) == '\'' && rang.charAt(rang.length() - 1) == '\'')
				rang = rang.substring(1, rang.length() - 1);
			for (int j = items.length; --j >= 0;) {
				Object s = model.getGridValue(fid, items[j].getIndex());
				if (rang.equals(s)) {
					// This returns 2 when the field is a body or footer field, and 4 otherwise.
					return model.getBodyCells().indexOf(pf) < 0 && model.getFooterCells().indexOf(pf) < 0 ? (byte) 4
							: (byte) 2;
				}
			}
			return 0;
		}
		// 去掉末尾的]
		String subItem = rang.substring(0, rang.length() - 1);
		if (subItem.charAt(subItem.length() - 1) == '\'') { // 去掉单引号
			subItem = subItem.substring(0, subItem.length() - 1);
		}
		if (subItem.charAt(0) == '\'') {
			subItem = subItem.substring(1);
		}
		outter: for (int i = fields.length; --i >= 0;) {
			PivotField f1 = fields[i];
			if (f1.isHidden())
				continue;
			String s = f1.getDisplayName();
			if (subItem.startsWith(s) && subItem.charAt(s.length() - 1) != '[') {
				String item = subItem.substring(s.length());
				if (item.charAt(0) == '[') {
					item = item.substring(1);
				}
				if (item.charAt(0) == '\'') {
					item = item.substring(1);
				}
				// 再查找子项是否存在
				PivotItem[] items = f1.getItems();
				int fId = f1.getCacheIndex();
				for (int j = items.length; --j >= 0;) {
					Object s2 = model.getGridValue(fId, items[j].getIndex());
					if (item.equals(s2)) {
						return model.getBodyCells().indexOf(f1) < 0 && model.getFooterCells().indexOf(f1) < 0 ? (byte) 4
								: (byte) 2;
					}
				}
				continue outter;
			}
		}
		return 0;
	}

	/**
	 * 返回指定数组中不存在的字串（不区分大小写），形式为前缀加序号
	 * 
	 * @param strings
	 *            数组，允许为null
	 * @param prefix
	 *            前缀
	 * @return
	 */
	public String uniqueName(String[] strings, String prefix) {
		int count = 1;
		String name = prefix + count;
		if (strings == null)
			return name;
		String n = name;
		L: for (int i = 0, s = strings.length; i < s; i++) {
			if (n.equalsIgnoreCase(strings[i])) {
				count++;
				n = prefix + count;
				// Resetting i restarts the scan, so each new candidate is checked against every
				// string. For example, {"Sum1","sum2"} with prefix "Sum" yields "Sum3".
				i = -1;
				continue L;
			}
		}
		return n;
	}

	/**
	 * 需要时给名称加单引号：名称无效、含空格、为数字或含括号时。
	 * 
	 * @param fieldname
	 * @return
	 */
	public String quote(String fieldname) {
		// 32 is the space character. A valid name without spaces is still quoted if it parses as a
		// number.
		if (ValueUtil.isValidName(fieldname) && fieldname.indexOf(32) <= -1) {
			try {
				if (!Double.isNaN(RangeWriter.toNumber(fieldname))) {
					fieldname = '\'' + fieldname + '\'';
				}
			} catch (Exception ex) {
				// 无法转换为数字，保持原样
			}
		} else {
			fieldname = '\'' + fieldname + '\'';
		}
		// Parentheses force quoting unless the name is already quoted.
		if (fieldname.charAt(0) != '\'' && (fieldname.indexOf('(') >= 0 || fieldname.indexOf(')') >= 0))
			fieldname = '\'' + fieldname + '\'';
		return fieldname;
	}

	public CellRange createBounds() {
		// The range is created once. Later calls update and return the same object.
		if (bounds == null) {
			bounds = new CellRange();
			bounds.setStartRow(origin.getStartRow());
			bounds.setStartColumn(origin.getStartColumn());
		}
		if (extent != null)
			bounds.setStartRow(origin.getStartRow() + extent.getStartRow());
		// The cell bounds take precedence over the dimensions and the body bounds. All offsets are
		// relative to the origin, which must be set.
		if (cellBounds != null) {
			bounds.setEndRow(origin.getStartRow() + cellBounds.getEndRow());
			bounds.setEndColumn(origin.getStartColumn() + cellBounds.getEndColumn());
		} else {
			if (dimensions != null)
				bounds.setEndRow(origin.getStartRow() + dimensions.getEndRow());
			if (bodyBounds != null)
				bounds.setEndColumn(origin.getStartColumn() + bodyBounds.getEndColumn());
		}
		return bounds;
	}
}
