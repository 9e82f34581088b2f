package emo.sheet;

import app.calc.Calculator;
import app.draw.layer.ShapeLayers;
import app.draw.security.RangePasswordCache;
import app.format.CellFormatter;
import app.range.RangeRegistry;
import app.shape.anchor.AnchorDragCache;
import app.shape.mediator.BasicMediator;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.SheetRanges;
import app.sheet.edit.area.CellHandler;
import app.sheet.edit.cache.ImportCache;
import app.sheet.edit.outline.OutlineButtons;
import app.ui.pagenav.OutlineHelper;
import app.sheet.edit.overlay.SheetOverlay;
import app.overlay.PrintRangeManager;
import app.cell.comment.DocFlags;
import app.calc.cell.FormulaCell;
import app.sheet.model.LockState;
import app.sheet.model.PrintTemplate;
import app.model.sheet.SheetListener;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.sheet.range.RangeEditHelper;
import app.input.SheetView;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.ss.util.SheetDrawable;
import app.ss.util.ValueUtil;
import app.ss.util.cache.SharedCache;
import app.ss.util.listener.SheetListeners;
import app.style.CellStyle;
import app.ui.panel.PanelManager;
import emo.doors.CellData;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.FontConstants;
import emo.doors.IntMap;
import emo.doors.address.CellAddress;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.file.print.PrintJob;
import emo.file.print.PrintStyle;
import emo.interfaces.graphics.IShapeMediator;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.EditorContextAccess;
import emo.ss1.shape.ShapeStateEdit;
import emo.system.AppContext;
import java.awt.Font;
import java.util.Vector;

public class SheetTable extends SheetBase implements Disposable, Workbook
{
	private PrintTemplate layout;
	private DocumentModel document;
	private CellData controller;
	public StyleTable calcEngine;
	private Vector columns = new Vector<>(0, 1);
	private IntMap cellMap;
	private Vector auxShapes;
	private SheetModel activeCell;
	private CellHandler[] cellHandlers;
	public CellStyle cursor;
	public int activeIndex = -1;
	private CellStyle context;
	private SheetListener listener;
	private CellFormatter formatter;
	private int activeIndex2;
	private int activeIndex3;
	private boolean frozen;
	private PrintJob printJob;
	private Calculator calculator;
	private SheetOverlay overlay;
	private LockState lockState;

	public String getFirstLabel()
	{
		return FontConstants.firstLabel;
	}

	public String getSecondLabel()
	{
		return FontConstants.secondLabel;
	}

	public Font getTitleFont()
	{
		return FontConstants.titleFont;
	}

	public Font getCellFont()
	{
		return FontConstants.cellFont;
	}

	/**
	 * 应用区域并刷新所有图形
	 * @param range
	 */
	public void paintRange(CellStyle range)
	{
		paintRangeWithFlags(range, 0);
	}

	public Change paintRangeWithFlags(CellStyle range, int flags)
	{
		if (this.cursor == null)
		{
			this.cursor = new CellStyle(this);
		}
		ChangeList reader = null;
		// Flag bit 4 asks for the per-shape changes to be collected for undo. Without it the
		// method returns null.
		if ((flags & 4) != 0)
		{
			reader = new ChangeList();
		}
		this.cursor.copyFrom(range);
		this.activeIndex = this.calcEngine.indexOf(this.cursor);
		setIntProperty(0, 1, 2, this.activeIndex);
		// Suspension is lifted for the update and the caller's state is restored in the finally
		// block, even if the update throws.
		boolean oldFlag = isSuspended();
		setSuspended(false);
		try
		{
			int count = 0;
			((DefaultStyleTable) this.calcEngine).prepare();
			// Only row or column mode rebuilds the table and pushes the update to every shape over
			// rows 0 to 1048575.
			if (this.cursor.isRowMode() || this.cursor.isColumnMode())
			{
				((DefaultStyleTable) this.calcEngine).rebuild();
				initDimensions();
				count = columns != null ? columns.size() : 0;
				for (int i = 0; i < count; ++i)
				{
					Change ru = ((SheetModel) columns.get(i)).updateRange(0, 1048575, flags);
					if (reader != null)
					{
						reader.add(ru);
					}
				}
			}
			markChanged(this, 1L);
			if (range.refreshViews)
			{
				SheetHelper.repaintAll(this.document.getApp());
			}
			if (reader != null)
			{
				// The change list is ended before it is returned, so the caller receives a
				// finished unit.
				reader.end();
			}
			this.startUpdate();
			return reader;
		}
		finally
		{
			this.setSuspended(oldFlag);
		}
	}

	/**
	 * 返回工作表在样式表中的索引
	 */
	public int getSheetId()
	{
		return this.activeIndex;
	}

	/**
	 * 获取cursor对象
	 *
	 * @return cursor对象
	 */
	public CellStyle getCursor()
	{
		return this.cursor;
	}

	/**
	 * 设置标志字节的第一位
	 * @param is 设置
	 */
	public void setFlagBitOne(boolean is)
	{
		Object flag = getProperty(0, 2, 6);
		// A missing or non-numeric stored value counts as 0. Only the low byte of a number is
		// kept.
		byte worksheetIsd = 0;
		if (flag instanceof Number)
		{
			worksheetIsd = ((Number) flag).byteValue();
		}
		if (is)
		{
			worksheetIsd = (byte) (worksheetIsd | 0x01);
		}
		else
		{
			// The mask 0xfe clears bit one and keeps every other bit. For example, 0x03 becomes
			// 0x02.
			worksheetIsd = (byte) (worksheetIsd & 0xfe);
		}
		setIntProperty(0, 2, 6, worksheetIsd);
	}

	/**
	 * 判断标志字节的第一位
	 * @return true/false
	 */
	public boolean isFlagBitOne()
	{
		Object flag = getProperty(0, 2, 6);
		byte worksheetIsd = 0;
		if (flag instanceof Number)
		{
			worksheetIsd = ((Number) flag).byteValue();
		}
		return (worksheetIsd & 0x01) != 0;
	}

	/**
	 * 设置标志字节的第二位
	 * @param is 设置
	 */
	public void setFlagBitTwo(boolean is)
	{
		Object flag = getProperty(0, 2, 6);
		byte worksheetIsd = 0;
		if (flag instanceof Number)
		{
			worksheetIsd = ((Number) flag).byteValue();
		}
		if (is)
		{
			worksheetIsd = (byte) (worksheetIsd | 0x02);
		}
		else
		{
			// The mask 0xfd clears bit two and keeps every other bit. For example, 0x03 becomes
			// 0x01.
			worksheetIsd = (byte) (worksheetIsd & 0xfd);
		}
		setIntProperty(0, 2, 6, worksheetIsd);
	}

	/**
	 * 判断标志字节的第二位
	 * @return true/false
	 */
	public boolean isFlagBitTwo()
	{
		Object flag = getProperty(0, 2, 6);
		byte worksheetIsd = 0;
		if (flag instanceof Number)
		{
			worksheetIsd = ((Number) flag).byteValue();
		}
		return (worksheetIsd & 0x02) != 0;
	}

	/**
	 * 设置当前工作表是否从右向左显示
	 * @param on true从右向左；false从左向右
	 * @param app AppContext对象
	 */
	public void showReadingOrder(boolean on, AppContext app)
	{
		SheetModel cur = getCurrent();
		if(cur == null)
			return;
		ChangeList cl = new ChangeList();
		// The state edit is added before setRightToLeft, so it holds the state from before the
		// change and undo can restore it.
		cl.add(new ShapeStateEdit(cur));
		cur.setRightToLeft(on);
		IShapeMediator media = app.getShapeMediator();
		// A BasicMediator is swapped for the active view's mediator when a view exists; otherwise
		// the application mediator is used.
		if(media instanceof BasicMediator)
		{
			SheetView sv = (SheetView)app.getActiveView();
			if(sv!=null)
				media=sv.getMediator();
		}
		DocFlags df = (DocFlags)cur.getShapeLayer();
		cl.add(df.applyMediator(media));
		cl.end();
		// The undo description depends on the direction that was chosen.
		String addInfo = (on) ? "\u4ece\u53f3\u5411\u5de6\u67e5\u770b\u5de5\u4f5c\u8868" : "\u4ece\u5de6\u5411\u53f3\u67e5\u770b\u5de5\u4f5c\u8868";
		EmbedSSUtil.postEdit(cl, this, addInfo);
	}
	/**
	 * 当前文档是否处于激活状态。
	 * @return true,是
	 */
	public boolean isDocumentActive()
	{
		return getModel().getApp().getDocumentManager().isActive(document);
	}
	/**
	 * 当前工作表是否从右向左显示
	 * @return true,是
	 */
	public boolean isShapeLocked()
	{
		// Returns false when there is no current shape.
		SheetModel cur = getCurrent();
		if (cur != null)
			return cur.isRightToLeft();
		else
			return false;
	}

	/**
	 * 返回工作表保护属性
	 *
	 * @return 是否是工作表保护
	 */
	public boolean isProtected()
	{
		Object value = getProperty(0, 1, 6);
		// A stored value that is not a Boolean is removed, and the default protection setting is
		// returned instead.
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		else if (value != null)
		{
			setProperty(0, 1, 6, null);
		}
		return EmbedSSUtil.defaultProtection;
	}

	/**
	 * 设置工作表保护属性
	 *
	 * @param protect
	 *            是否是工作表保护
	 */
	public void setProtected(boolean protect)
	{
		setBooleanProperty(0, 1, 6, protect);
		SheetModel cur = getCurrent();
		if (cur != null)
		{
			cur.invalidate(16777216L);
		}
	}

	/**
	 * 设置窗口标志
	 * 
	 * @param flag
	 *            标志
	 */
	public void setWindowFlag(boolean flag)
	{
		SheetRanges.setWindowFlag(getModel().getApp(), flag);
	}

	/**
	 * 设置视图缩放比例参数。
	 *
	 * @param scale
	 *            缩放比例
	 */
	public void setViewScale(int scale)
	{
		setIntProperty(0, 1, 7, scale);
	}

	/**
	 * 获取视图缩放比例参数。
	 * 
	 * @return 视图缩放比例参数。
	 */
	public int getViewScale()
	{
		Object scale = getProperty(0, 1, 7);
		if (scale instanceof Integer)
		{
			return ((Integer) scale).intValue();
		}
		// 存储的值类型不对时清除它
		else if (scale != null)
		{
			setProperty(0, 1, 7, null);
		}
		// When no scale is stored, the result is 0.
		return 0;
	}

	/**
	 * 设置sheet新索引
	 *
	 * @param id
	 */
	public void setSheetIndex(int id)
	{

		// Setting the same id again does nothing, so activeIndex2 keeps the last different index.
		if (this.activeIndex3 == id)
		{
			return;
		}
		this.activeIndex2 = this.activeIndex3;
		this.activeIndex3 = id;
		// 将 sheet 索引值保存到存储当中
		this.setIntProperty(0, 1, 8, id);
		// The active cell is looked up again from the shape of the active view area.
		CellHandler ha = getActiveViewArea();
		if (ha != null)
		{
			this.activeCell = this.getItem(ha.getShapeId());
		}
	}

	/**
	 * 获取sheet索引
	 *
	 * @return
	 */
	public int getSheetIndex()
	{
		return this.activeIndex3;
	}

	/**
	 * 设置冻结属性
	 *
	 * @param frozen
	 */
	private void setFrozen(boolean frozen)
	{
		// The field and the stored property are updated together, so isFrozen matches what is
		// saved.
		this.frozen = frozen;
		this.setBooleanProperty(0, 1, 10, frozen);
	}

	/**
	 * 获取冻结属性
	 *
	 * @return
	 */
	public boolean isFrozen()
	{
		return this.frozen;
	}

	/**
	 * 返回比所有图形id都大的下一个id，最小为1。
	 *
	 * @return 下一个序号。
	 */
	public int nextShapeId()
	{
		// The result is one above the largest shape id and never below 1. For example, ids {3, 7,
		// 5} give 8, and no shapes give 1.
		int n = 1;
		for (int i = (columns != null ? columns.size() : 0) - 1; i >= 0; i--)
		{
			SheetModel shape = (SheetModel) columns.get(i);
			int shapeId = shape.getId();
			if (n <= shapeId)
				n = shapeId + 1;
		}
		return n;
	}

	/**
	 * 返回辅助图形的下一个可用id，最小为465537。
	 *
	 * @return 图形下一个序号。
	 */
	public int nextAuxId()
	{
		// Aux shape ids never go below 465537. The result is one above the largest existing aux
		// id.
		int n = 465537;
		for (int i = (auxShapes != null ? auxShapes.size() : 0) - 1; i >= 0; i--)
		{
			SheetModel shape = (SheetModel) auxShapes.get(i);
			int shapeId = shape.getId();
			if (n <= shapeId)
				n = shapeId + 1;
		}
		return n;
	}

	/**
	 * 返回下一个未使用的区域id，最小为65537。
	 * @return id
	 */
	public int nextRangeId()
	{
		// Range ids never go below 65537. For example, keys {65537, 70000} give 70001.
		int start = 65537;
		int numRanges = cellMap != null ? cellMap.size() : 0;
		if (numRanges == 0)
			return start;
		int[] ids = cellMap.keys();
		for (int i = numRanges - 1; i >= 0; i--)
		{
			if (start <= ids[i])
				start = ids[i] + 1;
		}
		return start;
	}

	/**
	 * 编辑状态改变
	 *
	 * @param suspended
	 *            编辑状态标志
	 */
	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
		fireStateChanged(this);
	}

	/**
	 * 返回唯一id指定的存储
	 * 
	 * @param index
	 *            存储的id
	 * @return 对应id的存储
	 */
	public CellData getStoreOf(int index)
	{
		if (index == 0)
			return this.controller;
		SheetModel shape = getItem(index);
		if (shape != null)
			return shape.getStore();
		return document.getStore(index);
	}

	/**
	 * 返回图形的存储对象
	 *
	 * @param shape
	 *            图形
	 * @return store对象
	 */
	public CellData getStoreOfShape(SheetModel shape)
	{
		if (shape != null)
			return shape.getStore();
		return null;
	}

	/**
	 * 设置指定存储中的指定属性。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param key
	 *            属性键
	 * @param v
	 *            属性值
	 */
	public void setBooleanProperty(int index, int sect, int key, boolean v)
	{
		this.setProperty(index, sect, key, v);
	}

	/**
	 * 设置指定存储中的指定属性。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param key
	 *            属性键
	 * @param v
	 *            属性值
	 */
	public void setIntProperty(int index, int sect, int key, int v)
	{
		this.setProperty(index, sect, key, IntKeys.valueOf(v));
	}

	/**
	 * 设置指定存储中的指定属性。
	 *
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param key
	 *            属性键
	 * @param value
	 *            属性值
	 */
	public void setProperty(int index, int sect, int key, Object value)
	{
		this.setPropertyWithFlags(index, sect, key, value, 1);
	}

	public void setPropertyWithFlags(int index, int sect, int key, Object value, int flags)
	{
		if (index == 0) // 工作表
		{
			// Index 0 addresses the sheet's own store. Any other id goes to the matching shape
			// first and only then to a document-level store. The same routing is used by
			// getProperty, replaceArray and removeProperty.
			this.controller.setValue(sect, key, value, flags);

		}
		else
		{
			SheetModel shape = this.getItem(index);
			if (shape != null)
			{
				shape.setProperty(sect, key, value, flags);
			}
			else
			{
				this.getStoreOf(index).setValue(sect, key, value, flags);
			}
		}
	}

	/**
	 * 返回指定存储中的指定属性。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param key
	 *            属性键
	 * @return 指定的属性对象
	 */
	public Object getProperty(int index, int sect, int key)
	{
		if (index == 0)
		{
			return this.controller.getValue(sect, key);
		}
		SheetModel shape = getItem(index);
		if (shape != null)
		{
			return shape.getProperty(sect, key);
		}
		CellData store = this.getStoreOf(index);
		return store == null ? null : store.getValue(sect, key);
	}

	/**
	 * 在指定存储中添加项目。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param item
	 *            特性
	 * @return 新项目的索引。
	 */
	public int appendProperty(int index, Object[] item)
	{
		if (index == 0)
		{
			// Sheet reserves 1-100 numbers for its internal use.
			int key = 101;
			while (controller.getLength(key) != 0) // 查找未使用的键
				key++;
			setPropertyArray(index, key, item);
			return key;
		}
		SheetModel shapes = this.getItem(index);

		if (shapes != null)
		{
			return shapes.appendProperty(item);
		}

		CellData store = this.getStoreOf(index);
		return store.append(item);
	}

	/**
	 * 在指定存储中添加项目。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param key
	 *            节索引
	 * @param item
	 *            特性
	 */
	public void setPropertyArray(int index, int key, Object[] item)
	{
		this.fillPropertyArray(index, key, item, 1);

	}

	/**
	 * 在指定存储中添加项目。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param key
	 *            节索引
	 * @param item
	 *            特性
	 */
	public void fillPropertyArray(int index, int key, Object[] item, int flags)
	{
		CellData store = this.getStoreOf(index);
		int len = item == null ? 0 : item.length;
		int oldLen = store.getLength(key);
		// Slots past the new length are nulled first, so a shorter array leaves no stale values
		// behind. For example, with an old length of 5 and a new length of 3, slots 3 and 4 are
		// cleared. A null item clears every slot.
		if (len < oldLen)
		{
			for (int i = len; i < oldLen; i++)
			{
				store.setValue(key, i, null, flags);
			}
		}
		for (int i = 0; i < len; i++)
		{
			store.setValue(key, i, item[i], flags);
		}
	}

	/**
	 * 替换存储中节数组。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param v
	 *            属性值
	 */
	public void replaceArray(int index, int sect, Object[] v)
	{
		if (index == 0)
		{
			setPropertyArray(index, sect, v);
		}
		else
		{
			SheetModel shape = this.getItem(index);
			if (shape != null)
			{
				shape.replaceArray(sect, v);
			}
			else
			{
				this.getStoreOf(index).replaceArray(sect, v);
			}
		}
	}

	/**
	 * 返回指定存储中节的数组属性。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sec
	 *            节索引
	 * @return 数组的属性
	 */
	public Object[] getPropertyArray(int index, int sec)
	{
		CellData store = this.getStoreOf(index);
		if (store == null)
			return null;
		// On this path a new array is built element by element. An empty section gives null
		// instead of a zero-length array.
		if (checkStyleFlag(index, sec))
		{
			int size = store.getLength(sec);
			if (size <= 0)
				return null;
			Object[] prop = new Object[size];
			for (int i = 0; i < size; i++)
			{
				prop[i] = store.getValue(sec, i);
			}
			return prop;
		}
		return store.getArray(sec);
	}

	/**
	 * 在指定存储中节的数组属性的下一个索引。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sec
	 *            节索引
	 * @return 存储节的下一个索引。找不到对应图形时返回-1。
	 */
	public int getNextIndex(int index, int sec)
	{
		if (index == 0)
		{
			// For the sheet store, the existing section is copied into a newly appended key, and
			// that key is returned.
			return appendProperty(index, getPropertyArray(this.controller.getId(), sec));
		}
		SheetModel shapes = this.getItem(index);
		if (shapes != null)
		{
			return shapes.getNextIndex(sec);
		}
		// Returns -1 when the id matches no shape.
		return -1;
	}

	/**
	 * 在指定存储中删除指定节数组属性的项目。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param key
	 *            节索引
	 */
	public void removeProperty(int index, int key)
	{
		if (index == 0) // 工作表
		{
			this.controller.remove(key);
		}
		else
		{
			SheetModel shapes = this.getItem(index);
			if (shapes != null)
			{
				shapes.removeProperty(key);
			}
			else
			{
				this.getStoreOf(index).remove(key);
			}
		}
	}

	/**
	 * 返回该表中是否有shapes对象。
	 * 
	 * @return true 如果有shapes
	 */
	public boolean hasShapes()
	{
		if (columns != null && columns.size() > 0 || auxShapes != null && auxShapes.size() > 0)
			return true;
		return false;
	}

	/**
	 * 重新加载表格状态。
	 */
	public void refresh()
	{
		if (!this.document.isClosing())
		{
			this.pushFormats();
			this.removeLogSheet();
			updateIndices();
			if (hasShapes())
			{
				OutlineHelper.refresh(this);
			}
			resetHandler();
			releaseUnused();
			attachSheet();
			releaseUnused();
		}
		// Cached data on shapes is cleared even when the document is closing; only the rebuild
		// steps above are skipped.
		this.clearVector(columns);
		this.clearVector(auxShapes);
		this.clearVector(this.getExtras());
		flushPlugins();
	}

	public void refreshLight()
	{
		if (!this.document.isClosing())
		{
			this.pushFormats();
			updateIndices();
		}
		this.clearVector(columns);
		this.clearVector(auxShapes);
		this.clearVector(this.getExtras());
	}

	/**
	 * 释放未用的区域
	 */
	public void releaseUnused()
	{
		// When the registry reports no ids, every range shape is disposed and cellMap is dropped
		// to null. Otherwise, pruning happens only when the count differs from the number of
		// extras.
		int[] indices = RangeRegistry.getIds(document);
		if (indices == null)
		{
			if (cellMap != null)
			{
				Object[] objs = cellMap.values();
				for (int i = 0, size = objs.length; i < size; i++)
				{
					SheetModel shape = (SheetModel) objs[i];
					if (shape != null)
					{
						shape.dispose();
					}
				}
				cellMap.clear();
				cellMap = null;
			}
			return;
		}
		Vector vec = this.getExtras();
		if (vec != null && indices.length != vec.size())
		{
			// The loop walks backwards so that removing entries does not shift the ones still to
			// be visited.
			for (int i = vec.size() - 1; i >= 0; i--)
			{
				boolean curDelete = true;
				int id = ((SheetModel) vec.get(i)).getId();
				for (int j = indices.length - 1; j >= 0; j--)
				{
					if (indices[j] == id)
					{
						curDelete = false;
						break;
					}
				}
				if (curDelete)
				{
					SheetModel sm = this.getItem(id);
					if (sm != null)
					{
						sm.dispose();
					}
					cellMap.remove(id);
				}
			}
		}
	}

	private void updateIndices()
	{
		if (this.cellHandlers == null)
			return;
		int dcount = 0;
		int len = this.cellHandlers.length;
		int[] index = new int[len];
		for (int i = 0; i < len; i++)
		{
			int id = this.cellHandlers[i].getIndex();
			SheetModel shape = this.getItem(cellHandlers[i].getShapeId());
			if (shape == null)
			{
				controller.removeSection(id);
				dcount++;
			}
			else
			{
				// Keys of 101 or more were allocated earlier by appendProperty, so the key is kept
				// and only its contents are replaced. Lower ids get a fresh key and the handler is
				// updated to point to it.
				if (id >= 101)
				{
					// 已分配的索引保持不变
					index[i] = id;
					replaceArray(0, id, cellHandlers[i].getProperties());
				}
				else
				{
					index[i] = appendProperty(0, this.cellHandlers[i].getProperties());
					this.cellHandlers[i].setIndex(index[i]);
				}
			}
		}
		// Handlers whose shape no longer exists have had their section removed and left a 0 in
		// index. Live entries are always at least 101, so "> 0" picks them out. For example, with
		// three handlers and the middle shape gone, {101, 0, 103} becomes {101, 103}.
		if (dcount > 0)
		{
			int[] indices = new int[len - dcount];
			for (int i = 0, j = 0; i < len; i++)
			{
				if (index[i] > 0)
				{
					indices[j++] = index[i];
				}
			}
			index = indices;
		}
		// The list of live section keys is written to section 11, key 1 of the sheet store.
		setProperty(0, 11, 1, index);
	}

	private void clearVector(Vector vec)
	{
		if (vec != null)
		{
			for (int i = vec.size() - 1; i >= 0; i--)
			{
				((SheetModel) vec.get(i)).clearCache();
			}
		}
	}

	public void attachSheet()
	{
		((DefaultStyleTable) this.calcEngine).register(this);
		// Outline buttons are installed only when the sheet has shapes.
		if (hasShapes())
		{
			OutlineButtons.install(this);
		}
	}

	/**
	 * 将工作表从视图中分离。
	 */
	public void detachSheet()
	{
		SheetHelper.deactivate(this, false);
		if (hasShapes())
		{
			SheetDrawable drawable = EmbedSSUtil.getDrawable(getModel().getApp());
			if (drawable != null)
			{
				drawable.removeSheet(getSheetName());
			}
			this.removeViews(this.columns, true);
			this.removeViews(this.auxShapes, true);
			this.notifyShapes(this.columns);
			this.notifyShapes(this.auxShapes);
			ShapeLayers.detach(this);
			SheetHelper.refreshApp(this.document.getApp());
			PanelManager.detach(this);
			AnchorDragCache.update(this.document.getApp(), false);
			ImportCache.clear(this.document.getApp());
			SheetListeners.release(this);
		}
		// The object cell pool is cleared whether or not the sheet has shapes.
		ObjectCellPool.clear();
	}


	private void notifyShapes(Vector shapes)
	{
		if (shapes != null)
			for (int i = shapes.size() - 1; i >= 0; i--)
			{
				((SheetModel) shapes.get(i)).detach();
			}
	}

	private void cleanupSheet()
	{
		if (document == null)
			return;
		document.prepareClose();
		document.getApp().getEventManager().unregister(document, document);

		if (this.columns != null && this.columns.size() > 0)
		{
			SheetModel[] svs = new SheetModel[this.columns.size()];
			columns.toArray(svs);
			this.doRemove(svs);
			this.disposeItems(svs);
		}
		CellData store = this.document.getStore(600009);
		if (store != null)
		{
			this.document.removeStore(store);
		}
		store = this.document.getStore(600010);
		if (store != null)
		{
			this.document.removeStore(store);
		}
		store = this.document.getStore(265537);
		if (store != null)
		{
			this.document.removeStore(store);
		}
		if (this.overlay != null)
		{
			store = this.document.getStore(600007);
			if (store != null)
				this.document.removeStore(store);
		}
		// While aux shapes remain, only view areas with a reference count of zero are removed, and
		// the method returns with cellHandlers still in place. Range shapes alone cause the
		// handlers to be released. With neither, the whole sheet is disposed.
		if ((this.cellMap != null && this.cellMap.size() > 0) || (this.auxShapes != null && this.auxShapes.size() > 0))
		{
			if (this.auxShapes != null && this.auxShapes.size() > 0)
			{
				for (int i = this.cellHandlers.length - 1; i >= 0; i--)
				{
					int id = cellHandlers[i].getViewAreaId();
					if (ValueUtil.getRefCount(id) == 0)
					{
						removeViewArea(id);
					}
				}
				return;
			}
			ValueUtil.release(this.cellHandlers);
			this.cellHandlers = null;
		}
		else
		{
			((DefaultStyleTable) this.calcEngine).register(this);
			document.setWorkbook(null);
			this.dispose();
		}
	}

	/**
	 * 释放表格资源
	 */
	@Override
	public void dispose()
	{
		super.dispose();

		// hasShapes reads columns and auxShapes, so it must be evaluated before those are released
		// and set to null below.
		boolean drawing = this.hasShapes();
		if (this.columns != null)
		{
			ValueUtil.release(this.columns);
			this.columns.removeAllElements();
			this.columns = null;
		}
		if (this.cellMap != null)
		{
			ValueUtil.release(this.cellMap);
			cellMap.clear();
			this.cellMap = null;
		}

		if (this.auxShapes != null)
		{
			ValueUtil.release(auxShapes);
			this.auxShapes.removeAllElements();
			this.auxShapes = null;
		}

		this.activeCell = null;
		ValueUtil.release(this.cellHandlers);
		this.cellHandlers = null;

		this.cursor = null;
		this.context = null;
		this.listener = null;
		this.formatter = null;

		this.lockState = null;
		if (!this.isDocumentOpen() && drawing && !document.isClosing())
		{

			EditorContextAccess.of(document.getApp()).refresh();
		}
		if (this.controller != null)
		{
			this.controller.dispose();
			this.controller = null;
		}
		if (this.calcEngine != null)
		{
			((DefaultStyleTable) this.calcEngine).dispose();
			this.calcEngine = null;
		}
		if (overlay != null)
		{
			overlay.release();
		}
		// The range password cache is cleared only when the sheet had shapes.
		if (drawing)
		{
			// 删除单元格区域密码校验缓存
			RangePasswordCache.clear();
		}
		this.printJob = null;
		this.calculator = null;
		this.disposePlugins();
		boolean isLocked = true;
		// The application is read before document is cleared, because it is still needed for the
		// checks that follow.
		AppContext app = document.getApp();
		document = null;
		if (app == null)
			return;
		// 即将关闭的workbook是否最后一个可用的同Application的workbook
		if (app.getWindowManager() != null)
		{
			Vector ms = app.getWindowManager().getDocuments();
			// ms 中可能有null
			int count = ms == null ? -1 : ms.size() - 1;
			for (int i = count; i >= 0; i--)
			{
				DocumentModel model = (DocumentModel) ms.get(i);
				Workbook sbase = model != null ? model.getWorkbook() : null;
				if (sbase != null && sbase != this)
				{
					isLocked = false;
					break;
				}
			}
		}

		// Shared caches are reset only when no other open document holds a different workbook.
		if (isLocked) // 即将关闭最后一个workbook
		{
			IntKeys.clearCache();
			SharedCache.reset();
		}

		SheetHelper.refreshApp(app);
	}

	/**
	 * 返回打印布局对象，传入打印设定时重新创建。
	 * 
	 * @param style
	 *            打印设定
	 * @return 打印布局
	 */
	public PrintTemplate getPrintLayout(PrintStyle style)
	{
		// A non-null style always creates a new layout. A null style reuses the cached one and
		// creates it only the first time.
		if (style != null)
			layout = (PrintTemplate) ClassLoaderUtil.create("b.a2.m.a.a", style,
					this);
		else if (layout == null)
			layout = (PrintTemplate) ClassLoaderUtil.create("b.a2.m.a.a");
		return layout;
	}

	/**
	 * 返回图形所占的区域索引。
	 */
	public int[] getRangeIndices(Vector shapes, Workbook sb, int index)
	{
		return SheetHelper.getRangeIndices(this, shapes, sb, index);
	}

	/**
	 * 这个表是否允许编辑？
	 * 
	 * @return 是否允许改变
	 */
	public boolean canEditCells()
	{
		return DoorLayoutUtil.canEditCells(this);
	}

	/**
	 * 是否允许排序。
	 * 
	 * @return true,支持.
	 */
	public boolean canSort()
	{
		return DoorLayoutUtil.canSort(this);
	}

	public Change createDrawable(SheetModel shape, int index, int refer, int row, int column, CellStyle range, int flags)
	{
		return CellStyler.createDrawable(this, shape, index, refer, row, column, range, flags);
	}

	/**
	 * 如果表是一个占层。
	 * 
	 * @return true,如果占层。
	 */
	public boolean isSpanning()
	{
		return DoorLayoutUtil.isSpanning(this);
	}

	/**
	 * 获取满足条件的图形区域索引。
	 */
	public int[] findIndices(Vector shape, Workbook book, String name, int index, boolean flag)
	{
		return SheetHelper.findIndices(this, shape, book, name, index, flag);
	}

	/**
	 * 更新当前视图
	 */
	public void refreshView()
	{
		SheetHelper.refreshView(this);
	}

	/**
	 * 设置滚动位置。
	 * 
	 * @param nr
	 *            位置
	 * @param c
	 *            标志
	 */
	public void setScroll(int nr, boolean c)
	{
		SheetHelper.setScroll(this, nr, c);
	}

	/**
	 * 移动图形
	 * 
	 * @param shape
	 *            图形
	 * @param first
	 *            目标表
	 * @param second
	 *            目标图形
	 * @param offset
	 *            标志
	 */
	public void moveShape(SheetModel shape, Workbook first, SheetModel second, boolean offset)
	{
		SheetHelper.moveShape(this, shape, first, second, offset);
	}

	/**
	 * 清除修改后的行，准备下一步的编辑。
	 * 
	 * @param nOldRowCount
	 *            以前的行数。
	 * @param nNewRowCount
	 *            新的行数。
	 */
	public void clearRowRange(int nOldRowCount, int nNewRowCount)
	{
		RangeEditHelper.clearRowRange(nOldRowCount, nNewRowCount);
	}

	/**
	 * 清除列的范围。
	 * 
	 * @param nOldColCount
	 *            以前的列数。
	 * @param nNewColCount
	 *            新的列数。
	 */
	public void clearColumnRange(int nOldColCount, int nNewColCount)
	{
		RangeEditHelper.clearColumnRange(nOldColCount, nNewColCount);
	}

	/**
	 * 应用图形的更改
	 * 
	 * @param shape
	 *            图形
	 * @param redo
	 *            true,如果应该重做。
	 */
	public void applyShapeChange(SheetModel shape, boolean redo)
	{
		RangeEditHelper.applyShapeChange(this, shape, redo);
	}

	/**
	 * 清除选择。
	 */
	public void clearSelection2()
	{
		RangeEditHelper.clearSelection();
	}

	/**
	 * 是否包含公式。
	 * 
	 * @param store
	 *            存储对象。
	 * @return true,如果包含公式。
	 */
	public boolean isFormulaStore(CellData store)
	{
		return RangeEditHelper.isFormulaStore(store);
	}

	/**
	 * 是否具有文本属性。
	 * 
	 * @param store
	 *            存储对象。
	 * @return true,如果有文本属性。
	 */
	public boolean isTextStore(CellData store)
	{
		return RangeEditHelper.isTextStore(store);
	}

	/**
	 * 更改存储的风格。
	 * 
	 * @param store
	 *            存储对象
	 * @param isAscending
	 *            标志
	 * @param ignoreFormat
	 *            标志
	 */
	public void applyStoreStyle(CellData store, boolean isAscending, boolean ignoreFormat)
	{
		RangeEditHelper.applyStoreStyle(store, isAscending, ignoreFormat);
	}

	/**
	 * 返回一个范围内的指定索引样式。
	 * 
	 * @param index
	 *            索引
	 * @return 式
	 */
	public FormulaCell getRangeStyle(int index, String sheetName)
	{
		return PrintRangeManager.getRangeStyle(this, index, sheetName);
	}

	/**
	 * 获取指定形状的边框。
	 * 
	 * @param shape
	 *            图形
	 * @return 边框
	 */
	public CellAddress getShapeBorder(SheetModel shape)
	{
		return PrintRangeManager.getShapeBorder(this, shape);
	}

	/**
	 * 返回指定形状的文本。
	 * 
	 * @param shape
	 *            图形
	 * @return 文本
	 */
	public String getShapeText(SheetModel shape)
	{
		return PrintRangeManager.getShapeText(this, shape);
	}

	/**
	 * 返回指定形状的名称。
	 * 
	 * @param shape
	 *            图形
	 * @return 形状的名字
	 */
	public String getShapeName(SheetModel shape)
	{
		return PrintRangeManager.getShapeName(this, shape);
	}

	/**
	 * 返回指定形状的填充。
	 * 
	 * @param shape
	 *            图形
	 * @return 填充
	 */
	public CellAddress getShapeFill(SheetModel shape)
	{
		return PrintRangeManager.getShapeFill(this, shape);
	}

	/**
	 * 获取指定形状的标签。
	 * 
	 * @param shape
	 *            图形
	 * @return 标签
	 */
	public String getShapeLabel(SheetModel shape)
	{
		return PrintRangeManager.getShapeLabel(this, shape);
	}

	/**
	 * 获取指定形状的字体。
	 * 
	 * @param shape
	 *            图形
	 * @return 字体
	 */
	public CellAddress getShapeFont(SheetModel shape)
	{
		return PrintRangeManager.getShapeFont(this, shape);
	}

	/**
	 * 设置指定的形状的文本。
	 * 
	 * @param shape
	 *            图形
	 * @param text
	 *            文本
	 */
	public void setShapeText(SheetModel shape, String text, boolean saveShareDataNow)
	{
		PrintRangeManager.setShapeText(this, shape, text, saveShareDataNow);
	}

	public void setShapeValues(SheetModel shape, String[] values)
	{
		PrintRangeManager.setShapeValues(this, shape, values);
	}

	/**
	 * 获取所有工作表的名字
	 * 
	 * @return 工作表的名字
	 */
	public String[] getSheetNames()
	{
		return PrintRangeManager.getSheetNames(this);
	}

	/**
	 * 查找命名区域
	 * 
	 * @param range
	 *            名称
	 */
	public CellAddress findNamedRange(String range)
	{
		return PrintRangeManager.findNamedRange(this, range);
	}

	public void registerShapes(Vector shapes)
	{
		RevisionTracker.register(shapes, this);
	}

}
