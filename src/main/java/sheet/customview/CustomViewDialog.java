/*
 * Lets the user show, add and delete named views of a workbook, and also offers these operations
 * by name for callers that never show the dialog. Header row n of the data table holds view n's
 * name and workbook-wide settings in columns 1 to 9. 256-row blocks starting at rows 257 through
 * 3073 hold per-sheet values in column n, one row per sheet id. Rows from 3728 + 256 * (n - 1)
 * hold each sheet's view data. saveView writes this layout and applyView reads it back as one
 * undoable edit; removeViewData and clearViewIndex erase parts of it, and adjustViewArrays
 * realigns stored hidden flags after inserts or deletes.
 */
package sheet.customview;

import app.input.SheetView;
import app.sheet.edit.action.PrintAction;
import app.sheet.edit.view.SheetData;
import app.sheet.edit.view.SheetEditAction;
import app.cell.comment.DocFlags;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.interfaces.ss.ma.RegionData;
import emo.sheet.PivotContainer;
import emo.sheet.SheetTable;
import emo.sheet.layout.CriteriaHelper;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * 自定义视图对话框：显示、添加和删除工作簿中保存的视图。
 * 视图数据保存在工作簿的数据表 600009 中。
 */
public class CustomViewDialog extends EDialog implements ActionListener, RegionData {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 上一次对话框的状态记录
	 */
	private static int savedState;
	private Workbook host;
	private Frame owner;
	private ELabel viewLabel;
	private EButton addButton;
	private EButton deleteButton;
	private EList viewList;
	private ViewNameDialog nameDialog;
	/**
	 * Holds the view names in header-row order; a list index plus one is the view number passed to
	 * saveView, applyView and removeViewData.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	/**
	 * 为 true 时删除视图不再询问
	 */
	private boolean silent = false;
	
	/**
	 * 
	 * @param owner 父窗口
	 * @param host 工作簿
	 * @param silent 为 true 时不显示对话框
	 */
	public CustomViewDialog(Frame owner, Workbook host, boolean silent) {
		super(owner, true);
		this.host = host;
		this.owner = owner;
		initComponents();
		// Must follow initComponents, because reloadViews enables or disables the ok and
		// deleteButton fields that it creates.
		reloadViews();
		// The silent argument only decides whether the dialog is sized and shown; it does not set
		// the silent field, which removeViewNamed sets around deleteView.
		if (!silent) {
			// The value returned by init is kept in the static savedState and passed to the next
			// dialog's init call.
			savedState = init(savedState, 262, 131);
			show();
		}
		first = null;
	}
	/**
	 * 初始化界面组件
	 */
	private void initComponents() {
		
		viewLabel = new ELabel("视图(W):", 'w');
		
		ok = new EButton(" 显示(S)", 'S', panel, 188, 25, this);
		addButton = new EButton(" 添加(A)...", 'A', panel, 188, 81, this);
		cancel = new EButton(" 关闭(C)", 'C', panel, 188, 53, this);
		deleteButton = new EButton(" 删除(D)", 'D', panel, 188, 109, this);
		
		viewList = new EList(listModel, 180, 106, true);
		
		viewList.added(panel, 0, 25);
		viewList.setDialog(this);
		viewLabel.setLabelFor(viewList);
		viewLabel.added(panel, 0, 0);
		setTitle("自定义视图");
		setResizable(false);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		addButton.addActionListener(this);
		deleteButton.addActionListener(this);
	}
	
	
	/**
	 * 从工作簿重新读取视图名称列表
	 */
	private void reloadViews() {
		listModel.removeAllElements();
		CellData viewslist = host.getDataTable(600009);
		
		int q = 0;
		Object obj = null;
		
		// Rows are scanned from 1, because q is pre-incremented, until the first row whose column
		// 1 is null.
		while((obj = viewslist.getValue(++q, 1)) != null) {
			listModel.addElement(obj);
		}
		// With no views, Show and Delete are disabled; otherwise the first view is selected so
		// both buttons have a target.
		if (listModel.getSize() == 0) {
			ok.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		else {
			ok.setEnabled(true);
			deleteButton.setEnabled(true);
			viewList.setSelectedIndex(0);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		// The dialog closes before the view is applied; the selected list index plus one is the
		// header row of the chosen view.
		if (source == ok) {
			close();
			applyView(viewList.getSelectedIndex() + 1);
		}
		else if (source == addButton) {
			addView();
		}
		else if (source == deleteButton) {
			deleteView();
		}
	}
	/**
	 * 询问名称并把当前状态添加为视图
	 */
	private void addView() {
		// The dialog is hidden while the name dialog is up; every branch below ends in close,
		// either inside the duplicate-name branch or at the end of the method.
		setVisible(false);
		nameDialog = new ViewNameDialog(owner, true);
		nameDialog.show();
		
		if (nameDialog.isConfirmed()) {
			String viewName = nameDialog.getViewName();
			
			// An empty name shows a message and asks again by calling addView recursively; after
			// that inner call returns, this outer call still reaches the final close.
			if (viewName.equals("")) {
				MessageBox.showMessage("w10118");
				addView();
			}
			else {
				int viewCount = listModel.getSize();
				
				// A duplicate name prompts the user: option 0 overwrites row index + 1, option 1
				// asks for another name and option 2 just closes; each of them returns without
				// appending.
				if (viewCount != 0 && viewCount < 255) {
					for (int index = 0; index <= viewCount - 1; index++) {
						String item = (String)listModel.get(index);
						
						if (item.equals(viewName)) {
							int option = MessageBox.showConfirm("w60119", viewName, "");
							
							if (option == 0) {
								saveView(index + 1, viewName, nameDialog.isHiddenSettingsIncluded());
								close();
							}
							else if (option == 1) {
								addView();
							}
							else if (option == 2) {
								close();
							}
							
							return;
						}
					}
				}
				// At most 255 views are kept, so at 255 the new name is not stored. Adding the
				// first view re-enables Show and Delete, which reloadViews disabled for the empty
				// list.
				if (viewCount < 255) {
					if (viewCount == 0) {
						ok.setEnabled(true);
						deleteButton.setEnabled(true);
					}
					saveView(viewCount + 1, viewName, nameDialog.isHiddenSettingsIncluded());
					listModel.addElement(viewName);
				}
			}
		}
		close();
	}
	/**
	 * 删除列表中选中的视图
	 */
	public void deleteView() {
		// getSelectedIndex gives -1 when nothing is selected, and the guard rejects it.
		int elementCount = viewList.getSelectedIndex();
		
		if (elementCount < 0 || elementCount > 255) return;
		
		int option = 0;
		
		// silent is set only by removeViewNamed, so deletion by name skips the confirmation and
		// behaves as if option 0 had been chosen.
		if (silent) {
			option = 0;
		}
		else {
			option = MessageBox.showConfirm("c50120", (String)listModel.get(elementCount), "");
		}
		
		if (option == 0) {
			// The stored data is removed before the list entry, so list indexes and header rows
			// stay aligned.
			removeViewData(elementCount + 1);
			listModel.removeElementAt(elementCount);
			int viewSize = listModel.getSize();
			
			if (viewSize <= 0) {
				ok.setEnabled(false);
				deleteButton.setEnabled(false);
			}
			else {
				// Selection stays at the same index, or moves to the new last item when the last
				// one was removed; deleting index 2 of three views leaves two and selects index 1.
				if (elementCount < viewSize) {
					viewList.setSelectedIndex(elementCount);
				}
				else {
					viewList.setSelectedIndex(elementCount - 1);
				}
			}
		}
	}
	
	
	/**
	 * 删除指定视图保存的数据
	 * @param viewNo 视图序号（从 1 开始）
	 */
	private void removeViewData(int viewNo) {
		CellData d = host.getDataTable(600009);
		// These three calls act on header row viewNo, on rows from 257 onward, and on column
		// viewNo from row 258, which are the places where saveView writes view-wide and per-sheet
		// values.
		d.deleteRows(viewNo, 1, 1, 250);
		d.shiftRows(257, 1, 1, 250);
		d.deleteColumns(258, viewNo, 3072, 1);
		
		// For each existing sheet, columns 14 to 17 of its row in this view's data block are read
		// as object ids and released on that sheet, skipping -1. The deleteRows call after the
		// loop removes the very rows read here, so it must come last.
		for (int z = 1; z <= 256; z++) {
			SheetModel s = host.getSheetById(z);
			
			if (s != null) {
				int index = 3728 + (viewNo - 1) * 256 + z - 1;
				
				for (int col = 0; col < 4; col++) {
					Object ref = d.getValue(index, 14 + col);
					
					if (ref != null) {
						Integer rID = (Integer)ref;
						if (rID.intValue() != -1) {
							s.releaseObject(rID);
						}
					}
				}
			}
		}
		d.deleteRows(3728 + (viewNo - 1) * 256, 1, 256, 250);
		host.markModified();
	}
	
	
	
	/**
	 * 把当前状态保存为指定序号的视图
	 * @param viewNo 视图序号（从 1 开始）
	 * @param viewName 视图名称
	 * @param h 是否保存隐藏的行列和筛选设置
	 */
	private void saveView(int viewNo, String viewName, boolean h) {
		CellData d = host.getDataTable(600009);
		AppContext appContext = host.getDocument().getAppContext();
		int id = appContext.getActiveView().getViewId();
		// Column 8 holds the id returned by addSharedObject for the active view's settings, which
		// applyView hands to SheetEditAction.load; column 9 records the view id.
		d.setInt(viewNo, 8, host.addSharedObject(0, ((SheetTable)host).getViewInfo(id).getSettings()));
		d.setInt(viewNo, 9, id);
		
		d.setValue(viewNo, 1, viewName);
		d.setBoolean(viewNo, 2, h);
		d.setValue(viewNo, 3, appContext.getZoom().getValues());
		// size ends as the largest sheet id, or -1 when there are no sheets. It is stored in
		// column 4 as the upper bound that applyView and adjustViewArrays scan.
		int size = -1;
		
		for (int q = 0; q < host.getSheetCount(); q++) {
			int r = host.getSheetIdAt(q);
			if (size < r) {
				size = r;
			}
		}
		
		// 每个工作表占一行，视图 n 的数据从 3728 + 256 * (n - 1) 开始
		int start = 3728 + 256 * (viewNo - 1) - 1;
		
		for (int u = 1; u <= size; u++) {
			SheetModel s = host.getSheetById(u);
			
			if (s != null) {
				// The view data is cloned and flattened. Its length goes in column 0 and element e
				// in column e + 1, which applyView reads back to rebuild the array.
				SheetData sd = (SheetData)s.getViewData(id).clone();
				Object[] array = sd.toArray();
				d.setInt(start + u, 0, array.length);
				
				for (int e = 0; e < array.length; e++) {
					d.setValue(start + u, e + 1, array[e]);
				}
				
				d.setBoolean(257 + u, viewNo, s.isGridVisible());
				d.setBoolean(1793 + u, viewNo, s.isHeadingVisible());
				// Slot 2305 + u holds u itself. applyView and adjustViewArrays take a slot holding
				// its own id as the sign that the sheet was saved in this view, and clearViewIndex
				// nulls it.
				d.setInt(2305 + u, viewNo, u);
				
				int colNum = s.getRowCount();
				int rowNum = s.getColumnCount();
				// A count of -1 from the sheet is stored as 0.
				int readColNum = colNum == -1 ? 0 : colNum;
				int readRowNum = rowNum == -1 ? 0 : rowNum;
				boolean[] columns = (boolean[])null;
				boolean[] rows = (boolean[])null;
				
				// When h is false the flag arrays stay null, but their counts are still stored;
				// applyView reads them only when column 2 is true. columns[r] records whether row
				// r is hidden and rows[c] whether column c is hidden.
				if (h) {
					columns = new boolean[readColNum];
					rows = new boolean[readRowNum];
					
					for (int r = 0; r < readColNum; r++) {
						columns[r] = s.isRowHidden(r);
					}
					
					for (int c = 0; c < readRowNum; c++) {
						rows[c] = s.isColumnHidden(c);
					}
				}
				
				d.setInt(769 + u, viewNo, readColNum);
				d.setInt(1281 + u, viewNo, readRowNum);
				d.setValue(513 + u, viewNo, columns);
				d.setValue(1025 + u, viewNo, rows);
				
				
				FilterSource r = ((PivotContainer)s).getAutoFilter();
				
				// The auto filter is saved as a one-element array holding its index in the sheet's
				// cell data, or as null when the sheet has none.
				if (r != null) {
					d.setValue(1537 + u, viewNo, new int[]{r.getIndex(s.getCellData())});
				}
				else {
					d.setValue(1537 + u, viewNo, null);
				}
				
				Object attr1 = ValueUtil.deepCopy(host.getSheetAttribute(u, 216, 1));
				Object attr0 = ValueUtil.deepCopy(host.getSheetAttribute(u, 216, 0));
				Object attr2 = ValueUtil.deepCopy(host.getSheetAttribute(u, 216, 2));
				
				// Attribute 1 goes to block 2817, attribute 0 to 3073 and attribute 2 to 2561.
				// applyView reads 2561, 2817 and 3073 in that order, so the criteria array it
				// builds is attribute 2, 1, 0.
				d.setValue(2817 + u, viewNo, attr1);
				d.setValue(3073 + u, viewNo, attr0);
				d.setValue(2561 + u, viewNo, attr2);
			}
		}
		
		d.setInt(viewNo, 4, size);
		d.setBoolean(viewNo, 6, host.getDocument().getAppContext().getWindowOptions().isShowFormulas());
		d.setBoolean(viewNo, 7, host.getDocument().getAppContext().getWindowOptions().isAutoCalculate());
		d.setInt(viewNo, 5, host.getActiveSheet().getId());
		host.markModified();
	}
	
	/**
	 * 显示指定序号的视图
	 * @param view 视图序号（从 1 开始）
	 */
	private void applyView(int view) {
		CellData d = host.getDataTable(600009);
		
		boolean h = ((Boolean)d.getValue(view, 6)).booleanValue();
		AppContext appContext = host.getDocument().getAppContext();
		// the view's formulas shown or not (column 6), set as Ctrl+` (KeyDispatcher 704) sets them
		appContext.getSettings().setFlag(251, h);
		appContext.getViewManager().updateFormulaView(appContext, h);
		
		if (!appContext.isNormalMode()) {
			appContext.getModeManager().setMode(0);
		}
		
		boolean autoCalc = ((Boolean)d.getValue(view, 7)).booleanValue();
		host.getCalculation().setAutoCalculate(autoCalc);
		host.getDocument().getAppContext().getWindowOptions().setAutoCalculate(appContext, autoCalc, 0);
		int activeID = (Integer)d.getValue(view, 5);
		
		// A stored active sheet of -1, as set by clearViewIndex, or one that no longer exists,
		// falls back to the current active sheet.
		if (activeID == -1 || host.getSheetById(activeID) == null) activeID = host.getActiveSheet().getId();
		
		int id = host.getCurrentViewId();
		Object ref = d.getValue(view, 8);
		
		// The stored settings are loaded, applied and restored onto the current view id, not onto
		// the view id saved in column 9.
		if (ref instanceof Integer) {
			int areaCount = (Integer)ref;
			SheetEditAction action = new SheetEditAction(host);
			
			action.load(areaCount);
			action.apply();
			action.setViewId(id);
			((SheetTable)host).restoreView(action);
		}
		
		
		((SheetTable)host).getViewInfo(id).setActiveSheetId(activeID);
		int viewIndex = host.getSheetIndex(activeID);
		// selectSheets takes sheet indexes, so the id is converted first.
		host.selectSheets(new int[]{viewIndex});
		int[] zoom = (int[])d.getValue(view, 3);
		appContext.getZoom().setValues(zoom);
		
		// Workbook events stay off while sheets are rewritten and are restored in finally, even if
		// a cast or lookup throws.
		boolean suspend = host.isEventEnabled();
		host.setEventEnabled(false);
		
		try{
			Vector cellrange = new Vector();
			// From here h is the view's hidden-settings flag from column 2.
			h = ((Boolean)d.getValue(view, 2)).booleanValue();
			int size = ((Integer)d.getValue(view, 4)).intValue();
			// All per-sheet changes are gathered into one ChangeList, so the whole view is applied
			// as a single undoable edit.
			ChangeList changeList = new ChangeList();
			int start = 3728 + 256 * (view - 1) - 1;
			boolean qw = false;
			
			
			for (int u = 1; u <= size; u++) {
				SheetModel s = host.getSheetById(u);
				
				if (s != null) {
					Object id1 = d.getValue(2305 + u, view);
					
					// Only sheets whose slot 2305 + u holds u are restored; slots cleared by
					// clearViewIndex or never written are skipped.
					if (id1 != null && ((Integer)id1).intValue() == u) {
						changeList.addEdit(new PrintAction(s, id));
						int index = start + u;
						int colCount = ((Integer)d.getValue(index, 0)).intValue();
						Object[] values = new Object[colCount];
						
						for (int e = 0; e < colCount; e++) {
							values[e] = d.getValue(index, e + 1);
						}
						s.setViewData(values, id);
						int __colCount = ((Integer)d.getValue(769 + u, view)).intValue();
						int __rowCount = ((Integer)d.getValue(1281 + u, view)).intValue();
						s.setGridVisible(((Boolean)d.getValue(257 + u, view)).booleanValue());
						s.setHeadingVisible(((Boolean)d.getValue(1793 + u, view)).booleanValue());
						
						
						// Filters, criteria and hidden rows and columns are restored only when the
						// view was saved with hidden settings.
						if (h) {
							Object ref1 = d.getValue(1537 + u, view);
							Object[] criteria = null;
							
							// qw records that the sheet that ends up active had a saved filter,
							// which adds a bit to the change flags fired at the end.
							if (activeID == u && ref1 != null) {
								qw = true;
							}
							
							if (ref1 != null) {
								int[] updateFlag = (int[])ref1;
								int[] realID = new int[updateFlag.length];
								int sidx = u;
								
								for (int i = 0; i < updateFlag.length; i++) {
									realID[i] = host.resolveObjectId(sidx, updateFlag[i]);
								}
								
								CellData cellData = s.getCellData();
								
								// Any previous filter is detached first. The new source is built
								// from the first resolved id, and the filter set on the sheet is a
								// second instance built from that source's index.
								FilterSource prevFilter = s.getAutoFilter();
								
								if (prevFilter != null) {
									prevFilter.detach(s);
								}
								
								FilterSource filterSource = ClassLoaderUtil.newInstance("b.a2.j.m.b", cellData, realID[0]);
								s.setAutoFilter(ClassLoaderUtil.newInstance("b.a2.j.m.b", cellData, filterSource.getIndex(cellData)));
								host.setSheetAttribute(sidx, 210, 9, realID);
							}
							else {
								s.setAutoFilter(null);
							}
							criteria = new Object[3];
							criteria[0] = ValueUtil.deepCopy(d.getValue(2561 + u, view));
							criteria[1] = ValueUtil.deepCopy(d.getValue(2817 + u, view));
							criteria[2] = ValueUtil.deepCopy(d.getValue(3073 + u, view));
							CriteriaHelper.restoreState(host, s, criteria);
							// Stored flags are compared with the live state, and only rows or
							// columns that differ and have an object produce edits.
							boolean[] allColFlag = (boolean[])d.getValue(513 + u, view);
							boolean[] allRowFlag = (boolean[])d.getValue(1025 + u, view);
							boolean flag = false;
							
							for (int col = 0; col < __colCount; col++) {
								if (s.getRow(col) != null && s.isRowHidden(col) != allColFlag[col]) {
									flag = true;
									cellrange.clear();
									// Each range spans one whole row, columns 0 to 16383; the
									// column loop uses rows 0 to 1048575.
									cellrange.add(new CellRange(col, 0, col, 16383));
									changeList.addEdit(host.setRowsHidden(s, cellrange, allColFlag[col]));
								}
							}
							
							for (int row = 0; row < __rowCount; row++) {
								if (s.getColumn(row) != null && s.isColumnHidden(row) != allRowFlag[row]) {
									flag = true;
									cellrange.clear();
									cellrange.add(new CellRange(0, row, 1048575, row));
									changeList.addEdit(host.setColumnsHidden(new SheetModel[]{s}, cellrange, allRowFlag[row], 4));
								}
							}
							
							int oldColCount = s.getRowCount();
							int oldRowCount = s.getColumnCount();
							
							// Rows and columns beyond the stored counts are unhidden if hidden,
							// because the view saved no flag for them. With 10 saved row flags and
							// 12 rows now, rows 10 and 11 are shown.
							for (int col = __colCount; col < oldColCount; col++) {
								if (s.getRow(col) != null && s.isRowHidden(col)) {
									flag = true;
									cellrange.clear();
									cellrange.add(new CellRange(col, 0, col, 16383));
									changeList.addEdit(host.setRowsHidden(s, cellrange, false));
								}
							}
							for (int row = __rowCount; row < oldRowCount; row++) {
								if (s.getColumn(row) != null && s.isColumnHidden(row)) {
									flag = true;
									cellrange.clear();
									cellrange.add(new CellRange(0, row, 1048575, row));
									changeList.addEdit(host.setColumnsHidden(new SheetModel[]{s}, cellrange, false, 4));
								}
							}
							// The object layer layout is recomputed once per sheet, and only when
							// some row or column changed.
							if (flag) {
								s.getObjectLayer().getLayout().update(null);
								changeList.addEdit(s.getObjectLayer().getLayout().createEdit());
							}
						}
					}
				}
			}
			// The list is ended and fired even when no sheet added an edit.
			changeList.end();
			EmbedSSUtil.fireUndoableEdit(changeList, host, "自定义视图");
			
			SheetView p = appContext.getActiveView();
			p.activateSheet(host.getSheetById(activeID));
			p.setViewState(host.getSheetById(activeID).getViewState(id));
			p.refresh(true, 1, 1);
			p.revalidate();
			// These change flags are fired on the active sheet; a second bit is OR'd in only when
			// qw is set.
			long qwe = 16777216L;
			if (qw) {
				qwe |= 0x800000000L;
			}
			host.getSheetById(activeID).fireChange(qwe);
		}	finally {
			host.setEventEnabled(suspend);
		}
	}
	
	/**
	 * 清除所有视图中指定工作表的数据
	 * @param host 工作簿
	 * @param viewNo 工作表编号
	 */
	public static void clearViewIndex(Workbook host, int viewNo) {
		// viewNo here is a sheet id. It is compared with each view's active sheet in column 5 and
		// used as the slot in every per-sheet block. Afterwards applyView skips that sheet, and
		// falls back to the current active sheet when it was the saved one.
		CellData d = host.getDataTable(600009);
		int viewCount = countViews(host);
		
		for (int z = 1; z <= viewCount; z++) {
			int num = ((Integer)d.getValue(z, 5)).intValue();
			

			if (num == viewNo) {
				d.setInt(z, 5, -1);
			}
			
			// Columns 0 to 249 of that sheet's view-data row in view z are nulled.
			for (int col = 0; col < 250; col++) {
				d.setValue(3728 + (z - 1) * 256 + viewNo - 1, col, null);
			}
			
			d.setValue(257 + viewNo, z, null);
			d.setValue(513 + viewNo, z, null);
			d.setValue(769 + viewNo, z, null);
			d.setValue(1025 + viewNo, z, null);
			d.setValue(1281 + viewNo, z, null);
			d.setValue(1537 + viewNo, z, null);
			d.setValue(1793 + viewNo, z, null);
			d.setValue(2305 + viewNo, z, null);
			d.setValue(2561 + viewNo, z, null);
			d.setValue(2817 + viewNo, z, null);
			d.setValue(3073 + viewNo, z, null);
		}
		host.markModified();
	}
	
	
	/**
	 * 插入或删除行列后调整各视图保存的隐藏标志
	 * @param host 工作簿
	 * @param object 工作表编号
	 * @param api 起始位置
	 * @param v 插入或删除的数量
	 * @param row 为 true 时调整第一组标志，否则调整第二组
	 * @param flag 为 true 表示插入，否则表示删除
	 */
	public static void adjustViewArrays(Workbook host, int object, int api, int v, boolean row, boolean flag) {
		CellData d = host.getDataTable(600009);
		
		int z = 0;
		
		// z stops at the first header row without a name, so views 1 to z - 1 exist; a z of 1
		// means there are none.
		do {
			z++;
		} while (d.getValue(z, 1) != null);
		
		if (z <= 1) return;
		
		for (int e = 1; e < z; e++) {
			// Only views saved with hidden settings carry flag arrays to shift.
			if (((Boolean)d.getValue(e, 2)).booleanValue()) {
				int r = ((Integer)d.getValue(e, 4)).intValue();
				boolean flg = false;
				
				// Because slot 2305 + q stores q, a match means sheet object was saved in this
				// view and is at most the view's stored size.
				for (int q = 1; q <= r; q++) {
					Object sheetRef = d.getValue(2305 + q, e);
					if (sheetRef != null && ((Integer)sheetRef).intValue() == object) {
						flg = true;
						break;
					}
				}
				
				if (flg) {
					int battr = 0;
					
					// When row is true, block 513, filled by saveView from isRowHidden, is shifted
					// and its count at 769 updated; otherwise block 1025 and count 1281 are used.
					if (row) {
						boolean[] columns = (boolean[])d.getValue(513 + object, e);
						boolean[] newColumns;
						
						if (flag) {
							newColumns = insertFlags(api, v, columns);
						}
						else {
							newColumns = deleteFlags(api, v, columns);
						}
						battr = newColumns.length;
						d.setValue(513 + object, e, newColumns);
						d.setInt(769 + object, e, battr);
					}
					else {
						boolean[] rows = (boolean[])d.getValue(1025 + object, e);
						boolean[] newRows;
						
						if (flag) {
							newRows = insertFlags(api, v, rows);
						}
						else {
							newRows = deleteFlags(api, v, rows);
						}
						battr = newRows.length;
						d.setValue(1025 + object, e, newRows);
						d.setInt(1281 + object, e, battr);
					}
				}
			}
		}
	}
	
	/**
	 * 在 start 处插入 count 个标志，新标志取 start 处原来的值
	 */
	private static boolean[] insertFlags(int start, int count, boolean[] flags) {
		int length = flags.length;
		// A start at or past the end returns an unchanged copy, so nothing is ever appended after
		// the last flag.
		if (start >= length) {
			boolean[] result = new boolean[length];
			System.arraycopy(flags, 0, result, 0, length);
			return result;
		}
		int newLength = length + count;
		boolean[] result = new boolean[newLength];
		System.arraycopy(flags, 0, result, 0, start);
		// New flags copy the flag at start; [F,T,F] with start 1 and count 2 becomes [F,T,T,T,F].
		boolean value = flags[start];
		for (int i = start; i < start + count; i++) {
			result[i] = value;
		}
		System.arraycopy(flags, start, result, start + count, newLength - start - count);
		return result;
	}
	
	/**
	 * 从 start 处删除 count 个标志
	 */
	private static boolean[] deleteFlags(int start, int count, boolean[] flags) {
		int length = flags.length;
		if (start >= length) {
			boolean[] result = new boolean[length];
			System.arraycopy(flags, 0, result, 0, length);
			return result;
		}
		boolean[] result;
		// If flags remain after the deleted span, they close the gap: [F,T,F,T] with start 1 and
		// count 2 gives [F,T]. Otherwise the array is cut to its first start flags.
		if (length > start + count) {
			int newLength = length - count;
			result = new boolean[newLength];
			System.arraycopy(flags, 0, result, 0, start);
			System.arraycopy(flags, start + count, result, start, newLength - start);
		}
		else {
			result = new boolean[start];
			System.arraycopy(flags, 0, result, 0, start);
		}
		return result;
	}
	
	
	/**
	 * 按名称保存视图，同名视图被覆盖
	 * @param viewName 视图名称
	 * @param preserve 是否保存隐藏的行列和筛选设置
	 */
	public void addViewNamed(String viewName, boolean preserve) { 
		// The list is rebuilt first, so list indexes match header rows even when the dialog was
		// never shown. An existing name is overwritten in place; otherwise the view is appended
		// while fewer than 255 exist, and the list model is left without the new name.
		reloadViews();
		 int viewCount = listModel.getSize();
		 if (viewCount != 0 && viewCount < 255) {
			 for (int q = 0; q <= viewCount - 1; q++) {
				 String item = (String)listModel.get(q);
				 if (item.equals(viewName)) {
					 saveView(q + 1, viewName, preserve);
					 return;
				 }
			 }
		 }
		 if (viewCount < 255) {
			 saveView(viewCount + 1, viewName, preserve);
		 }
	 }
	
	
	/**
	 * 按名称显示视图
	 * @param viewName 视图名称
	 */
	public void selectView(String viewName) { 
		reloadViews();
		boolean make = false;
		int location = 0;
		int count = listModel.getSize();
		// location ends as the index of the first matching name; with no match, nothing is
		// selected or applied.
		for (int q = 0; q < count; q++) {
			if (viewName.equals(listModel.get(q))) { 
				make = true;
				break;
			} 
			location++;
		}
		if (make) {
			viewList.setSelectedIndex(location);
			applyView(location + 1);
		} 
	}
	
	
	/**
	 * 按名称删除视图，不询问
	 * @param viewName 视图名称
	 */
	public void removeViewNamed(String viewName) { 
		reloadViews();
		boolean make = false;
		int location = 0;
		int count = listModel.getSize();
		for (int q = 0; q < count; q++) {
			if (viewName.equals(listModel.get(q))) { 
				make = true;
				break;
			} 
			location++;
		} 
		
		if (make) {
			viewList.setSelectedIndex(location);
			// silent is raised only for this call, so deleteView skips its confirmation.
			silent = true;
			deleteView();
			silent = false;
		} 
	}
	/**
	 * 删除所有视图
	 */
	public void removeAllViews() { 
		// Names are read before any deletion because each removal shifts later header rows;
		// removeViewNamed reloads the list and looks each name up again.
		String[] storedViewName = getViewNames();
		if (storedViewName.length > 0) {
			for (int q = 0; q < storedViewName.length; q++) {
				removeViewNamed(storedViewName[q]);
			} 
		} 
		
	}
	

	/**
	 * 
	 * @return 视图数量
	 */
	public int getViewCount() { 
		return countViews(host);
	} 

	/**
	 * 
	 * @param host 工作簿
	 * @return 视图数量
	 */
	private static int countViews(Workbook host) { 
		int q = 0;
		int row = 1;
		CellData viewslist = host.getDataTable(600009);
		// Counting stops at the first row with no name, the same rule that reloadViews and
		// adjustViewArrays use.
		Object obj = viewslist.getValue(row, 1);
		while (obj != null) {
			q++;
			row++;
			obj = viewslist.getValue(row, 1);
		} 
		return q;
	} 

	/**
	 * 
	 * @return 所有视图名称
	 */
	public String[] getViewNames() { 
		// The array is sized by the same scan the loop repeats, so each name lands at its header
		// row minus one.
		String[] viewNames = new String[getViewCount()];
		int row = 1;
		
		CellData viewslist = host.getDataTable(600009);
		Object obj = viewslist.getValue(row, 1);
		
		while (obj != null) {
			viewNames[row - 1] = (String)obj;
			row++;
			obj = viewslist.getValue(row, 1);
		} 
		return viewNames;
	} 

}
