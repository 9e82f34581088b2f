/*
 * Runs step two of the pivot table wizard when the data comes from an external query. The next and
 * finish buttons stay disabled until a QueryDefinition is present, either passed to the
 * constructor or delivered later to applyFetchedData while ExternalDataWizard runs. Next converts
 * the query into a CellSet and hands it to step three. Finish builds the pivot on a newly inserted
 * sheet. Back reopens step one.
 */
package emo.ss.dialog.pivot;

import app.sheet.data.source.DropdownPanel;
import app.datasource.QueryDefinition;
import app.sheet.data.source.ExternalDataWizard;
import app.input.SheetView;
import app.shape.SheetTableView;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;

import app.core.event.callback.DataReceiver;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.system.AppContext;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PivotGuideTwoExternalDialog extends EDialog implements ActionListener, DataReceiver
{

    public AppContext getIMainControl() {
        return this.mainControl;
    }

    /**
     * The value returned by init is stored here and passed back on the next construction, so it is
     * shared by every instance of this dialog.
     */
    private static int initState;

    private AppContext mainControl;

    private Frame parentFrame;

    private EButton finishButton;

    private EButton backButton;

    private ELabel statusLabel;

    /**
     * Layout cursor shared by addLabels and layoutButtons; buttonY only grows as rows are added.
     */
    private int buttonX;

    private int buttonY;

    private QueryDefinition source;

    private SheetView context;
    
    private EButton fetchButton;
    
    private SheetTableView guideData;

    public PivotGuideTwoExternalDialog(Frame frame, SheetView context, QueryDefinition source, SheetTableView guideData)
    {
        super(frame, true);
        this.parentFrame = frame;
        this.source = source;
        this.guideData = guideData;
        this.mainControl = context.getMainControl();
        setTitle("数据透视表向导--3 步骤之 2 (外部数据源)");
        this.context = context;
        // The order matters: addLabels moves buttonY down one row, and layoutButtons puts the
        // fetch button on that row and the command buttons 28 below it.
        createButtons();
        initState = init(initState, 320, 72);
        addLabels();
        layoutButtons();
    }

    private void addLabels()
    {
        new ELabel("外部数据的存放位置:").added(panel, buttonX, buttonY);

        statusLabel = new ELabel(source == null ? "未检索到数据字段。" : "已经检索到数据字段。");
        // The status text sits right of the fetch button column: 111 for the fetch button width
        // plus an 8 gap.
        ELabel.add(panel, statusLabel, buttonX + 111 + 8, buttonY += 20, 220, 20);
    }

    private void createButtons()
    {
        cancel = new EButton("取消");
        ok = new EButton("下一步(N) >", 'N');
    }

    private void layoutButtons()
    {
        int BW = 74;
        fetchButton = new EButton("获取数据(G)...", 'G', panel, buttonX, buttonY, 111, this);
        cancel.added(panel, buttonX, buttonY += 28, BW, this);
        // Each step is the 74 button width plus a 7 gap, so the buttons land at buttonX, +81, +162
        // and +243.
        buttonX += 81;
        backButton = new EButton("< 上一步(B)", 'B', panel, buttonX, buttonY, BW, this);
        buttonX += 81;
        ok.added(panel, buttonX, buttonY, BW, this);
        buttonX += 81;
        finishButton = new EButton("完成(F)", 'F', panel, buttonX, buttonY, this);
        // Without a query there is nothing to convert yet; applyFetchedData enables both buttons
        // once one arrives.
        ok.setEnabled(source != null);
        finishButton.setEnabled(source != null);
        ok.addActionListener(this);
        finishButton.addActionListener(this);
        fetchButton.addActionListener(this);
        backButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        // This local shadows the source field, so the query is reached below as this.source.
        Object source = e.getSource();

        if(source == backButton)
        {
        	saveLocation();
			close();
			new PivotGuideOneDialog(mainControl.getFrame(), context, 3, guideData).setVisible(true);
        }
        else if(source == fetchButton)
        {
        	saveLocation();
        	// The receiver is set just around the wizard call and reset to null once it returns,
        	// so this dialog is registered only while the wizard is open.
        	DropdownPanel.activeReceiver = this;
            ExternalDataWizard.open(context.getWorkbook(), parentFrame, true);
            DropdownPanel.activeReceiver = null;
        }
        else if(source == ok)
        {
			close();
			CellSet cellSet = CellStyleFactory.fromDataSource(this.source, context.getWorkbook());
			// A null CellSet ends the step with no further dialog, since this dialog is already
			// closed.
			if(cellSet == null)
				return;
			CellStyleFactory.assignName(context.getActiveSheet(), cellSet);
			new PivotGuideThreeDialog(mainControl.getFrame(), cellSet, context, 3, guideData).setVisible(true);
        }
        else if(source == finishButton)
        {
        	// The CellSet is built and named before close, so a null result returns with this
        	// dialog still open.
        	Workbook workbook = context.getWorkbook();
			CellSet cellSet = CellStyleFactory.fromDataSource(this.source, workbook);
			if(cellSet == null)
				return;
			CellStyleFactory.assignName(workbook.getActiveSheet(), cellSet);
			close();
			// After the new sheet is inserted, the active sheet is read again and becomes the
			// sheet the pivot is placed on.
			context.insertSheet(workbook.getActiveSheet());

			SheetModel model = workbook.getActiveSheet();
			PivotItem pivotItem = new CellStyleFactory(cellSet, model);
	        // Only if the model was applied is the pivot panel attached and its range selected.
	        if(((CellStyleFactory)pivotItem).applyModel(cellSet, model))
	        {
	        	((CellStyleFactory)pivotItem).getPanel().attach(context);
	        	context.selectRange(pivotItem.getRange());
	        }
        }
    }

    /**
     * Anything that is null or not a QueryDefinition is ignored. The method always returns null.
     */
    public Object applyFetchedData(Object data, int type, int formatType)
    {
    	if(data != null && data instanceof QueryDefinition)
        {
        	source = (QueryDefinition)data;
        	statusLabel.setText("已经检索到数据字段。");
            ok.setEnabled(true);
            finishButton.setEnabled(true);
        }
        return null;
    }

    /**
     * Drops the references to the extra buttons, the status label and the view.
     */
    @Override
    protected void extraAction()
    {
        finishButton = null;
        backButton = null;
        fetchButton = null;
        statusLabel = null;
        context = null;
    }
}
