/*
 * Runs step two of the pivot table wizard when the data comes from another pivot table. loadTables
 * walks every sheet of the workbook and fills two vectors in step: candidates holds each table's
 * CellSet and the list shows the matching name. Next and finish build a fresh CellSet from the
 * selected candidate's source info. Next opens step three, while finish places the pivot either on
 * a newly inserted sheet or at the active cell. Back reopens step one.
 */
package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import app.input.SheetView;
import app.shape.SheetTableView;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import app.ss.util.TextMetrics;

import emo.doors.CellRange;
import emo.sheet.PivotContainer;
import emo.sheet.layout.CellArrayUtil;
import emo.system.MessageBox;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class PivotGuideTwoTableDialog extends EDialog implements ActionListener
{
	
	private EList tableList;
	
	/**
	 * The value returned by init is stored here and passed back on the next construction, so every
	 * instance shares it.
	 */
	private static int initState;
	
	private EButton finishButton, backButton;
	
	private int buttonX, buttonY;
	
	private SheetView context;
	
	private SheetTableView guideData;
	
	/**
	 * Runs parallel to the list entries: list index i shows the name of candidates.get(i).
	 */
	private Vector candidates;
	
	public PivotGuideTwoTableDialog(Frame fram, SheetView iv, SheetTableView guideData)
	{
		super(fram, true);
		setTitle("数据透视表向导--3 步骤之 2 (另一数据透视表)");
		this.context = iv;
		this.guideData = guideData;
		createNavButtons();
        initState = init(initState, 317, 118);
        // The list must be laid out before the buttons, which are placed 96 below the buttonY it
        // starts from.
        loadTables();
        layoutButtons();
	}

	private void loadTables()
	{
		Vector pes = context.getWorkbook().getSheets();
		Vector values = new Vector();
		candidates = new Vector();
		SheetModel sourceModel = context.getActiveSheet();
		SheetModel m;
		for(int i=0; i<pes.size(); i++)
    	{
			m = (SheetModel)pes.get(i);
			// Each sheet is also cast to PivotContainer; sheets that return null have no tables
			// and add nothing.
			PivotItem[] tables = ((PivotContainer)pes.get(i)).getPivotTables();
			if(tables != null)
			{
				for(int j=0; j<tables.length; j++)
				{
					CellSet cellSet = ((CellStyleFactory)tables[j]).getFilterState();
					candidates.add(cellSet);
					String name = cellSet.getLabel();
					// A missing label shows as an empty name. Tables on other sheets get a sheet
					// prefix, so "Pivot1" on sheet "Data" shows as "Data!Pivot1" while another
					// sheet is active.
					if(name == null) name = "";
					if(sourceModel != m)
					{
						name = m.getName().concat("!").concat(name);
					}
					values.add(name);
				}
			}
    	}
		// The list is as wide as its label text, but never narrower than 317.
		int width = Math.max(317, TextMetrics.stringWidth("请选定包含所需数据的数据透视表(W):"));
		tableList = new EList(values, width, 70, true);
		
		tableList.added(panel, buttonX, buttonY, 
				new ELabel("请选定包含所需数据的数据透视表(W):", 'W'), -1, this);
	}
	
	
	@Override
	protected void extraAction()
	{
		tableList = null;
		backButton = null;
    	finishButton = null;
    	candidates.removeAllElements();
    	candidates = null;
    	context = null;
    }
	
	private void createNavButtons()
	{
    	cancel = new EButton("取消");
    	ok = new EButton("下一步(N) >", 'N');
    }
    
    private void layoutButtons()
    {
    	// The buttons step left by 81 from 243, giving 243, 162, 81 and 0, one row below the
    	// 70-high list.
    	buttonX = 243;
    	finishButton = new EButton("完成(F)", 'F', panel, buttonX, buttonY += 96, this);
    	buttonX -= 81;
    	ok.added(panel, buttonX, buttonY, 74, this);
    	buttonX -= 81;
    	backButton = new EButton("< 上一步(B)", 'B', panel, buttonX, buttonY, 74, this);
    	buttonX -= 81;
    	cancel.added(panel, buttonX, buttonY, this);
    	
    	ok.addActionListener(this);
    	finishButton.addActionListener(this);
    	backButton.addActionListener(this);
    }

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == backButton)
		{
			close();
			new PivotGuideOneDialog(context.getMainControl().getFrame(), context, 2, guideData).setVisible(true);
		}
		else if(e.getSource() == ok)
		{
			close();
			// The new CellSet is built from the selected table's source info, not from that
			// table's own CellSet.
			CellSet cellSet = new CellSet(context.getMainControl(), 
					( (CellSet) ( candidates.get(tableList.getSelectedIndex()) ) ).getSourceInfo());
			CellStyleFactory.assignName(context.getActiveSheet(), cellSet);
			new PivotGuideThreeDialog(context.getMainControl().getFrame(), cellSet, context, 2, guideData).setVisible(true);
		}
		else if(e.getSource() == finishButton)
		{
			try
			{
				Workbook workbook = context.getWorkbook();
				SheetModel sheetModel = workbook.getActiveSheet();
				CellSet cellSet = new CellSet(context.getMainControl(), 
						((CellSet) ( candidates.get(tableList.getSelectedIndex()) )).getSourceInfo());
				CellStyleFactory.assignName(sheetModel, cellSet);
				int activeRow = context.getActiveRow();
				int activeColumn = context.getActiveColumn();
				CellRange range = null;
				PivotItem pivotItem;
				CellRange region = CellArrayUtil.getCurrentRegion(context.getActiveSheet(), 
						activeRow, activeColumn);
				// 活动单元格周围的区域含多个单元格时，切换到工作簿的活动工作表放置数据透视表
				if((region.getEndRow() != -1 && region.getStartRow() != region.getEndRow()
						|| region.getEndColumn() != -1 && region.getStartColumn() != region.getEndColumn()) )
				{
					// After insertSheet, the workbook's active sheet is read again and used as the
					// target, and range stays null.
					context.insertSheet(sheetModel);
					sheetModel = workbook.getActiveSheet();
				}
				else
					range = region;
				// The dialog closes only after the CellSet and the target sheet are settled, and
				// before the model is applied.
				close();	
				pivotItem = new CellStyleFactory(cellSet, sheetModel);
				if(((CellStyleFactory)pivotItem).applyModelAt(cellSet, sheetModel, range))
				{
					((CellStyleFactory)pivotItem).getPanel().attach(context);
					context.selectRange(pivotItem.getRange());
				}
			}
			catch(Exception ex)
			{
				// Any exception from building or placing the pivot is shown as a message, with
				// this dialog as its parent.
				MessageBox.showMessage(this, ex.getMessage());
			}
		}
	}
}
