/*
 * Runs step two of the pivot table wizard when the source is a worksheet range. setup computes the
 * width, calls init, then lays out the range field before the buttons. While the field is laid
 * out, resolveSourceRange prefills it and selects the range in the view. It starts from the
 * current selection, or from the source of an existing pivot table when one was passed in. Next
 * and finish both parse the field with parseRangeFormula, find the workbook and sheet, and build a
 * CellSet with CellStyleFactory.buildPivot. Next passes it on to step three, while finish places
 * the pivot on a newly inserted sheet.
 */
package emo.ss.dialog.pivot;

import app.formula.FormulaCalculator;
import app.formula2.ReferenceInput;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.pivot.layout.CellStyleFactory;
import app.input.SheetView;
import app.shape.SheetTableView;
import app.shape.ShapeList;
import app.pivot.field.CellSet;
import app.ss.util.EmbedSSUtil;
import app.ss.util.TextMetrics;
import app.ss.util.ValueUtil;

import app.ref.CellRef;
import app.model.sheet.Formula;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.sheet.layout.CellArrayUtil;
import emo.system.MessageBox;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class PivotGuideTwoRangeDialog extends EDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * The value returned by init is stored here and passed back on the next construction, so every
     * instance shares it.
     */
    private static int initState;

    private SheetTableView guideData;
    
    private SheetView context;
	
	private ERange rangeField;
	
	private EButton backButton;
	
	private EButton finishButton;
	
	private int buttonX, buttonY;
	
	/**
	 * Text prefilled into the range field; it stays null when no usable range is found.
	 */
	private String sourceText;
    
    /**
     * Set only by the four-argument constructor. When it is present, resolveSourceRange starts
     * from this table's recorded source instead of from the selection.
     */
    private CellSet existingTable;
    
    private int buttonWidth;

    public PivotGuideTwoRangeDialog(Frame frame, SheetView iv, SheetTableView guideData)
	{
		super(frame, true);
        setup(iv, guideData);
	}
    
    public PivotGuideTwoRangeDialog(Frame frame, SheetView iv, CellSet table, SheetTableView guideData)
	{
		super(frame, true);
		this.existingTable = table;
        setup(iv, guideData);
	}
    
    private void setup(SheetView iv, SheetTableView guideData)
    {
        this.context = iv;
        this.guideData = guideData;
		setTitle("数据透视表向导--3 步骤之 2");
		createButtons();
		
		final String str = "请键入或选定要建立数据透视表的数据源区域:";
		// The dialog is the prompt width plus a 7 margin on each side, but never less than 317; a
		// 280-wide prompt gives 294, raised to 317.
		int width = TextMetrics.stringWidth(str);
		width += 7 + 7;
		width = width > 317 ? width : 317;
		
        initState = init(initState, width, 72);
		// The range field row must come first, because layoutButtons places the buttons 28 below
		// the buttonY it leaves.
		layoutRangeField();
        layoutButtons();
    }

    /**
     * 初始化范围原型
     */
    private void resolveSourceRange()
    {
    	CellRange r = null;
        if(existingTable == null)
        {
            // Only a single selected area is used; with none or several, the field starts empty.
            if (context.getSelectedRanges().size() == 1)
            {
                r = (CellRange)context.getSelectedRanges().get(0);
                try{
                	// A table handed in by the wizard wins over the selection. Its range without
                	// the total row and its own reference text are used.
                	if(guideData != null)
                	{
                		r = guideData.getRangeWithoutTotalRow();
                		sourceText = guideData.getRangeText();
                	}
                	else
                	{
                		r = expandRange(context.getActiveSheet(), r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
                		sourceText = ValueUtil.toReferenceText(r.getEndColumn(), r.getEndRow(), r.getStartColumn(), r.getStartRow(),
	                        r.getReferenceMode(), r.getReferenceStyle(), true, EmbedSSUtil.supported);
                	}
                }
                catch(Exception e)
                {
                	// The key "w10928" comes from expandRange when it finds no data, and then no
                	// text is offered. Any other failure, such as the "w10927" thrown for a single
                	// row, falls back to the text of r as it stands.
                	if(e.getMessage().equals("w10928"))
                		sourceText = null;
                	else
                		sourceText = ValueUtil.toReferenceText(r.getEndColumn(), r.getEndRow(), r.getStartColumn(), r.getStartRow(),
  	                        r.getReferenceMode(), r.getReferenceStyle(), true, EmbedSSUtil.supported);
                }
            }
            else
                sourceText = null;
            
            // The range is selected in the view only when text was produced for it.
            if(sourceText != null && r != null)
            	context.selectRange(r);
        }
        else
        {
        	CellAddress address = existingTable.getSourceInfo();
        	String source = address.getBookName();
        	Workbook wb = null;
        	if(source != null)
        	{
        		// A named book must already be open. If it is not, the method returns with
        		// sourceText still null.
        		DocumentModel doModel = context.getMainControl().getDocumentManager().findDocument(source);
        		if(doModel == null)
        			return;
        		wb = doModel.getWorkbook();
        	}
			int sheetIndex = address.getSheetIndex(context.getMainControl());
        	SheetModel sourceModel = null;
			// A sheet index (the first sheet is 0) resolves a sheet. Otherwise sourceModel stays
			// null, so no table lookup and no sheet switch happen.
			if(sheetIndex >= 0)
			{
				sourceModel = wb == null ? context.getWorkbook().getSheetAt(sheetIndex)
						: wb.getSheetAt(sheetIndex);
			}
        	
        	// From here on, wb is non-null only for a different workbook. That choice decides both
        	// the reference text and whether the range is selected at the end.
        	if(wb == context.getWorkbook())
        		wb = null;
        	int row1 = address.getStartRow();
        	int col1 = address.getStartColumn();
        	int row2 = address.getEndRow();
        	int col2 = address.getEndColumn();
        	if(sourceModel != null)
        	{
	        	// This looks up a table in the source sheet's "LIST" extension and overwrites
	        	// guideData with it, or with null.
	        	ShapeList shapeTable = (ShapeList)sourceModel.getParent().getExtension("LIST"); 
	        	
	        	guideData = shapeTable != null ? shapeTable.findFirst(sourceModel, row1, col1, row2, col2): null;
        	}
        	boolean generate = true;
        	// If the table's body without the header covers exactly the source rectangle, the
        	// table's own reference text is used instead of a plain cell reference.
        	if(guideData != null && guideData.getRangeWithoutHeader().equalsRange(row1, col1, row2, col2))
        	{
        		r = guideData.getRangeWithoutHeader();
        		sourceText = guideData.getRangeText();
        		generate = false;
        	}
        	
        	if(generate)
        	{      	
        		r = new CellRange(address.getStartRow(), address.getStartColumn(), address.getEndRow(), address.getEndColumn());
                Vector ranges = new Vector();
                ranges.add(r);
                // The reference text is built from the plain rectangle, qualified with wb and
                // sourceModel.
                sourceText = ReferenceInput.buildRefList(wb, sourceModel, ranges, 0, 0, true, EmbedSSUtil.supported);
        	}
        	
        	// A source in another workbook is not selected in this view. Otherwise the source
        	// sheet is activated before selecting, so the selection lands on that sheet.
        	if(wb != null)
        		return;
        	if(sourceModel != null && sourceModel != context.getActiveSheet())
        		context.activateSheetAt(sourceModel.getIndex());
        	context.selectRange(r);
        }
    }
    
    // 将区域收缩到包含数据的行和列
    private static CellRange expandRange(SheetModel model, int startRow, 
    		int startColumn, int endRow, int endColumn) throws Exception
    {
    	// A single cell grows to its current region and is then trimmed of empty top and bottom
    	// rows. A larger selection is only checked for an empty first row. In both cases the
    	// columns are trimmed using the start row alone.
    	boolean expand = false;
    	if(endRow == startRow && endColumn == startColumn)
    	{
    		CellRange c = CellArrayUtil.getCurrentRegion(model, startRow, startColumn);
    		startRow = c.getStartRow();
    		startColumn = c.getStartColumn();
    		endRow = c.getEndRow();
    		endColumn = c.getEndColumn();
    		expand = true;
    	}
    	if(endRow == startRow && endColumn == startColumn)
    	{
    		throw new Exception("w10928");
    	}
    	
    	// This check runs before trimming, so a range of exactly one row fails with "w10927".
    	if(endRow - startRow == 0)
    		throw new Exception("w10927");
    	
    	if(expand)
    	{
	    	// Each empty row at the top moves startRow down by one; the scan stops at the first
	    	// row that has any cell.
	    	topScan:
	    	for(int i=startRow; i<=endRow; i++)
	    	{
	    		for(int j=startColumn; j<=endColumn; j++)
	    		{
	    			if(model.getCell(i, j) != null)
	    			{
	    				break topScan;
	    			}
	    		}
	    		startRow ++;
	    	}
	    	
	    	bottomScan:
	    	for(int i=endRow; i>=startRow; i--)
	    	{
	    		for(int j=startColumn; j<=endColumn; j++)
	    		{
	    			if(model.getCell(i, j) != null)
	    			{
	    				break bottomScan;
	    			}
	    		}
	    		endRow --;
	    	}
    	}
    	else
    	{
    		// Only the first row of a user selection is checked; if every cell in it is empty, the
    		// range is rejected.
    		int i = startRow;
    		if(i <= endRow)
        	{
        		boolean f = true;
        		for(int j=startColumn; j<=endColumn; j++)
        		{
        			if(model.getCell(i, j) != null)
        			{
        				f = false;
        				break;
        			}
        		}
        		if(f)
        			throw new Exception("w10928");
        	}
    	}
    	
    	// The columns are trimmed to the first and last non-empty cells of the start row. For
    	// example, rows 2..9 and columns 0..3, with start-row cells only in columns 1 and 2, give
    	// rows 2..9 and columns 1..2.
    	for(int i=startColumn; i<=endColumn; i++)
    	{
    		if(model.getCell(startRow, i) != null)
    		{
    			startColumn = i;
    			break;
    		}
    	}
    	for(int i=endColumn; i>=startColumn; i--)
    	{
    		if(model.getCell(startRow, i) != null)
    		{
    			endColumn = i;
    			break;
    		}
    	}
    	
    	return new CellRange(startRow, startColumn, endRow, endColumn);
    }
    
    private void layoutRangeField()
    {
        new ELabel("请键入或选定要建立数据透视表的数据源区域:").added(panel, buttonX, buttonY);
        
        // resolveSourceRange must run here, before the field is created from sourceText.
        resolveSourceRange();

        rangeField = new ERange(sourceText, 236, false);
        // The field sits one 20-unit row below the prompt, and buttonY advances with it.
        rangeField.added(panel, buttonX, buttonY += 20, new ELabel("选定区域(R):", 'R'), 80, this);
    }

    /**
     * 下一步， 上一步， 完成和取消外部接口
     */
    private void createButtons()
    {
    	cancel = new EButton("取消");
    	ok = new EButton("下一步(N) >", 'N');
    	backButton = new EButton("< 上一步(B)", 'B');
    	finishButton = new EButton("完成(F)", 'F');
    }

    private void layoutButtons()
    {
    	buttonWidth = 74;
    
    	// The buttons are right-aligned to 317 in steps of 81 (a width of 74 plus a 7 gap): finish
    	// at 243, next at 162, back at 81 and cancel at 0.
    	buttonX = 317 - buttonWidth;
    	finishButton.added(panel, buttonX, buttonY += 28, buttonWidth, this);
    	buttonX -= buttonWidth + 7;
    	ok.added(panel, buttonX, buttonY, buttonWidth, this);
    	buttonX -= buttonWidth + 7;
    	backButton.added(panel, buttonX, buttonY, buttonWidth, this);
    	buttonX -= buttonWidth + 7;
    	cancel.added(panel, buttonX, buttonY, buttonWidth, this);
    	
    	ok.addActionListener(this);
    	finishButton.addActionListener(this);
    	backButton.addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	if(e.getSource() == ok)
    	{
    		saveLocation();
    		// Relative references are resolved against the active sheet and its active cell.
    		CellAddress address = parseRangeFormula(rangeField.getText(), this.context.getActiveSheet());
    		if(address == null)
    		{
				MessageBox.showMessage(this, "w10928");
    			rangeField.editor.requestFocus();
				return;
    		}
			String externalName = address.getBookName();
			DocumentModel externalDoc = externalName != null && externalName.length() > 0 ?
					this.context.getMainControl().getDocumentManager().findDocument(externalName) : null;
			// A book name that is given but belongs to no open document is rejected the same way
			// as unparsable text.
			if(externalName != null && externalName.length() > 0 && externalDoc == null)
			{
				MessageBox.showMessage(this, "w10928");
				rangeField.editor.requestFocus();
				return;
			}
			Workbook externalWorkbook = externalDoc != null ? externalDoc.getWorkbook() : this.context.getWorkbook();
			// A sheet index (the first sheet is 0) picks that sheet; otherwise the workbook's
			// active sheet is used.
			SheetModel model = address.getSheetIndex(this.context.getMainControl()) >= 0 ? 
					externalWorkbook.getSheetAt(address.getSheetIndex(this.context.getMainControl())) : externalWorkbook.getActiveSheet();
			// A null CellSet keeps the dialog open and returns focus to the range field.
			CellSet cellSet = CellStyleFactory.buildPivot(model, address);
			if(cellSet == null)
			{
				rangeField.editor.requestFocus();
				return;
			}
			CellStyleFactory.assignName(model, cellSet);
			// close() clears the fields, so they are read first
			SheetView context = this.context;
			CellSet existingTable = this.existingTable;
			close();
    		
    		// When an existing pivot is being redefined, the new CellSet takes over its view. The
    		// view switches to that pivot's sheet if it is not the active sheet of the source
    		// workbook.
    		if(existingTable != null)
    		{
    			PivotItem pi = existingTable.getView();
    			if(pi != null)
    			{
    				cellSet.setView(pi);
    				if(externalWorkbook.getActiveSheet() != pi.getSheet())
    					context.activateSheetAt(pi.getSheet().getIndex());
    			}
			}
			new PivotGuideThreeDialog(context.getMainControl().getFrame(), cellSet, context, 1, guideData).setVisible(true);
    	}
    	else if(e.getSource() == backButton)
    	{
    		saveLocation();
    		SheetView context = this.context;
    		close();
    		new PivotGuideOneDialog(context.getMainControl().getFrame(), context, 1, guideData).setVisible(true);
    	}
    	else if(e.getSource() == finishButton)
    	{
    		// Finish repeats the parsing and workbook lookup done for next, but does not save the
    		// dialog location.
    		CellAddress address = parseRangeFormula(rangeField.getText(), this.context.getActiveSheet());
    		if(address == null)
    		{
				MessageBox.showMessage(this, "w10928");
    			rangeField.editor.requestFocus();
				return;
    		}
			String externalName = address.getBookName();
			DocumentModel externalDoc = externalName != null && externalName.length() > 0 ?
					this.context.getMainControl().getDocumentManager().findDocument(externalName) : null;
			if(externalName != null && externalName.length() > 0 && externalDoc == null)
			{
				MessageBox.showMessage(this, "w10928");
				rangeField.editor.requestFocus();
				return;
			}
			Workbook externalWorkbook = externalDoc != null ? externalDoc.getWorkbook() : this.context.getWorkbook();
			// A locked workbook closes the dialog before the alert is shown, and the wizard ends.
			if(externalWorkbook.isEditLocked())
			{
				close();
				MessageBox.showAlert("w11414");
				return;
			}
			SheetModel model = address.getSheetIndex(this.context.getMainControl()) >= 0 ? 
					externalWorkbook.getSheetAt(address.getSheetIndex(this.context.getMainControl())) : externalWorkbook.getActiveSheet();
			CellSet cellSet = CellStyleFactory.buildPivot(model, address);
			if(cellSet == null)
			{
				rangeField.editor.requestFocus();
				return;
			}
			SheetView context = this.context;
			close();
			// The pivot goes on the sheet that is active after insertSheet, not on the source
			// sheet.
			context.insertSheet(model);
			
			model = context.getActiveSheet();
	        PivotItem pivotItem = new CellStyleFactory(cellSet, model);
	        if(((CellStyleFactory)pivotItem).applyModel(cellSet, model))
	        {
	        	((CellStyleFactory)pivotItem).getPanel().attach(context);
	        	context.selectRange(pivotItem.getRange());
	        }
    	}
    }
    
    /**
     * Turns user text into one rectangular address by evaluating it as a formula. A missing
     * leading '=' is added, so "A1:C10" is evaluated as "=A1:C10", while empty text stays empty.
     * The result is null when the text is not a formula or does not evaluate to exactly one
     * non-null reference. A sheet bound that resolves to -1 falls back to the reference sheet's
     * own index.
     */
    public static CellAddress parseRangeFormula(String formulaText, SheetModel referenceModel)
    {
    	if(formulaText.length() > 0 && formulaText.charAt(0) != '=')
    	{
    		formulaText = new StringBuilder().append('=').append(formulaText).toString();
    	}
		int ir = referenceModel.getActiveRow();
		int ic = referenceModel.getActiveColumn();
		Object formula = FormulaEvaluator.instance.evaluateText(formulaText, referenceModel, ir, ic);
		if(!(formula instanceof Formula))
			return null;
		CellRef[] refs = FormulaCalculator.evaluateArray((Formula)formula, referenceModel, ir, ic);
		if(refs != null && refs.length == 1 && refs[0] != null)
		{
			int startSheet = refs[0].getStartSheet(referenceModel.getDocument().getApp().getFilterContext());
			if(startSheet == -1) startSheet = referenceModel.getIndex();
			int endSheet = refs[0].getEndSheet(referenceModel.getDocument().getApp().getFilterContext());
			if(endSheet == -1) endSheet = referenceModel.getIndex();
			return new CellAddress(startSheet, endSheet, refs[0].startRow,
					refs[0].startColumn, refs[0].endRow, refs[0].endColumn,
					refs[0].attributes, refs[0].options);
		}
		return null;
    }
    
    /**
     * Clears the dialog's references; guideData is not cleared.
     */
    @Override
    protected void extraAction()
    {
    	finishButton = null;
    	backButton = null;
    	rangeField = null;
    	context = null;
    	sourceText = null;
    	existingTable = null;
    }
}
