/*
 * Maps numbered menu commands and special requests onto spreadsheet work: sorting and filtering,
 * table layout, print dialogs, media insertion, text formatting inside edited shapes, page breaks,
 * comments, charts, hyperlinks, name dialogs and status-bar functions. perform and doSpecial are
 * the entry points and dispatch to the other methods, which reach the workbook through the
 * inherited mainControl's binder and model. Many methods branch on state-manager flags (65536,
 * 16384, 81920) to choose between acting on the selected shapes or their text view and acting on
 * the active cell. dispatchEditEvent routes edit events to the active document view's handler and
 * handles barcode objects through the shape mediator.
 */
package app.chart.menu;

import app.cell.comment.CellCommentMediator;
import app.chart.dialog.function.FunctionCatalog;
import app.cellnames.DefineNameDialog;
import app.chart.dialog.names.NameManagerDialog;
import app.cellnames.NameRangeDialog;
import app.cellnames.PasteNameDialog;
import app.chart.formula.link.FormulaLinks;
import app.conditional.PictureInserter;
import app.conditional.TextInputHandler;
import app.chart.ops.pagebreak.PageBreakOverlay;
import app.print.action.PageSetupAction;
import app.clip.paste.PasteHandler;
import app.formula.ui.FormulaBar;
import app.chart.util.FunctionTypes;
import app.chart.util.ProtectionUtil;
import app.input.AttributeController;
import app.input.SheetView;
import app.data.command.target.CommandTarget;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.dialog.FileOpenDialog;
import app.dialog.lookup.LookupDialog;
import app.chart.dialog.common.SortDialog;
import app.doc.DocumentUtil;
import app.link.dialog.LinkActions;
import app.model.ModelEvents;
import app.model.edit.DeleteLinkEdit;
import app.quick.status.calc.StatusCalc;
import app.range.shape.RangeMediator;
import app.ss.util.ChartUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ImageUtil;
import app.ss.util.PrintDialogs;
import app.ss.util.ShapeFilter;
import app.ss.util.barcode.ObjectData;
import app.ss.link.BrowserUtil;
import app.common.link.Hyperlink;
import app.ss.util.hyperlink.HyperlinkDialog;
import app.media.insert.MediaInserter;
import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import app.text.names.ref.NameCatalog;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartRegistry;
import emo.chart.dialog.wizard.ChartWizardBuilder;
import emo.chart.dialog.wizard.WizardHelper;
import emo.commonkit.font.FontSizeUtil;
import emo.doors.DocumentModel;
import emo.doors.FontConstants;
import emo.doors.undo.ChangeList;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.ss1.check.EditChecks;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.clipart.ClipArtActions;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Commands that perform does not recognise return false; doSpecial numbers it does not handle go
 * to ClipArtActions.doSpecial.
 */
public class SheetActions extends ClipArtActions implements CommandTarget{
	public void openSortDialog() {
		// The dialog is created for the frame and workbook and is not kept; this method does
		// nothing else.
		new SortDialog(mainControl.getFrame(), mainControl.getBinder().getModel().getWorkbook());
	}

	public void setFilterEnabled(){	   
    	// Reached from command 87, which calls it only when the workbook is not read-only.
    	mainControl.getBinder().getModel().getWorkbook().setFilter(false, true);
	}
	
	public void clearFilter(){
		mainControl.getBinder().getModel().getWorkbook().removeFilter(false, false);
	}

	/**
	 * Returns without action when no sheet is active; otherwise reapplies the table layout over
	 * the active sheet's table range. perform uses it for filterMode 3 and 4.
	 */
	public void updateTableLayout() {
		Workbook workbook = this.mainControl.getBinder().getModel().getWorkbook();
		SheetModel sheet = workbook.getActiveSheet();
		if (sheet == null)
			return;
		PasteHandler.applyTableLayout(workbook, sheet, sheet.getTableRange());
	}

	/**
	 * Same steps as updateTableLayout; perform uses it for filterMode 5 and 6.
	 */
	public void updateTableLayoutAgain() {
		Workbook workbook = this.mainControl.getBinder().getModel().getWorkbook();
		SheetModel sheet = workbook.getActiveSheet();
		if (sheet == null)
			return;
		PasteHandler.applyTableLayout(workbook, sheet, sheet.getTableRange());
	}
	
	public void showPrintDialog(){
		 // When this mode check holds, the print dialog opens with mode argument 0; otherwise the
		 // inherited printDocument runs.
		 if(FontConstants.isMode(1, 0, null)){
			 DocumentModel  model = mainControl.getBinder().getModel();
		  	 PrintDialogs.show(mainControl.getFrame(),
		  	 			mainControl.getActiveView(),model, 0,0,false);
		 }else
				printDocument();
	}
  
	@Override
	public void insertPictures(int pictureType) {
		new PictureInserter().insertPictures(mainControl.getBinder().getModel()
				.getWorkbook(), mainControl.getActiveView(),
				mainControl.getFrame(), pictureType);
	}
	

	/**
	 * Does nothing when the document cannot be edited; otherwise pastes clipboard content of kind
	 * 3 into the active view. Reached by command 692.
	 */
	public void insertFiles() {
		if (!mainControl.canEdit())
			return;
		MediaInserter.pasteFromClipboard((byte) 3, mainControl
				.getActiveView());
	}

	/**
	 * Opens the media insert dialog with kind 1 for the active view; command 130 with option 1
	 * routes here.
	 */
	public void onClearFormat() {
		if (!mainControl.canEdit())
			return;
		MediaInserter.insertFromDialog((byte) 1, mainControl.getActiveView());
	}

	/**
	 * Same as onClearFormat but with kind 2; command 130 with option 3 routes here.
	 */
	public void pasteFilesFromClipboard() {
		if (!mainControl.canEdit())
			return;
		MediaInserter.insertFromDialog((byte) 2, mainControl.getActiveView());
	}


	/**
	 * Starts media playback with the index passed as command 559's option.
	 */
	public void clearCellFormat(int styleIndex) {
		if (!mainControl.canEdit())
			return;
		MediaInserter.startPlayback(styleIndex,
				mainControl.getFrame(), mainControl.getBinder().getModel().getWorkbook());
	}

	/**
	 * Closes the current media on the active sheet; reached by command 560.
	 */
	public void refreshCellView() {
		MediaInserter.closeCurrentMedia(mainControl.getBinder().getModel()
				.getWorkbook().getActiveSheet());
	}

	public void showBarCodeDialog() {
		mainControl.getShapeMediator().showBarCodeDlg(this);
	}

	/**
	 * Uses the same print dialog as showPrintDialog but with mode argument 1; when the mode check
	 * fails, shows a message whose key depends on UIConstants.OS.
	 */
	public void openImportWizard() {
		if (!mainControl.canEdit())
			return;
		if (FontConstants.isMode(1, 0, null)) {
			DocumentModel model = mainControl.getBinder().getModel();
			PrintDialogs.show(mainControl.getFrame(), mainControl.getActiveView(),
					model, 1, 0, false);
		} else {
			if (UIConstants.OS == 1) {
				MessageBox.show("w11546");
			} else {
				MessageBox.show("w10602");
			}
		}
	}    

	

	public void importFromFile() {
		if (!mainControl.canEdit())
			return;
		Workbook book = mainControl.getBinder().getModel().getWorkbook();
		// Row and column are read before the dialog opens, so the file goes to the cell that was
		// active when the command was issued.
		int r = book.getActiveRow();
		int c = book.getActiveColumn();
		FileOpenDialog fd = new FileOpenDialog(
				mainControl.getFrame(), true);
		boolean cancel = fd.cancelled;
		// A file is inserted only when the dialog was approved and not cancelled and a file name
		// came back.
		if (!cancel && fd.approved) {
			String fileName = fd.getFileName();
			File f = null;
			if (fileName != null) {
				f = new File(fileName);
			}
			if (f != null) {
				MediaInserter.insertFiles(new File[] { f },
						book.getActiveSheet(), r, c, (byte) 2);
			}
		}
	}

	public void openCellEditor() {
		DocumentView view = DocumentUtil
				.getActiveView(mainControl);
		// No active document view means nothing to edit, so the call is ignored.
		if (view == null)
			return;
		view.showCellEditor(mainControl, this);
	}

	public void applyFormulaFill() {
		// Acts only in state 65536, when there is a selection and either the view is in edit mode
		// 1 or its first selected object is non-null; the fill uses mode 2.
		if (mainControl.getStateManager().isState(65536)) {
			// 当前选择的对象
			IShapeMediator m = mainControl.getShapeMediator();
			ISolidObject[] selectionObjects = m
					.getSelectedObjects();

			if (selectionObjects != null
					&& (m.getView().getEditMode() == 1 || selectionObjects[0] != null)) {
				DocumentView docView = DocumentUtil
						.findView(selectionObjects);
				if (docView != null)
					docView.fillFormula(mainControl, this, 2);
			}
		}
	}

	public void applyNumberFormat() {
		// Like applyFormulaFill, but passes the selection to findView without a null or edit-mode
		// check.
		if (mainControl.getStateManager().isState(65536)) {
			ISolidObject[] selectionObjects = mainControl.getShapeMediator()
					.getSelectedObjects();
			DocumentView docView = DocumentUtil
					.findView(selectionObjects);
			if (docView != null)
				docView.applyNumberFormat(mainControl, this);
		}
	}

	public void applyDateFormat() {

		if (mainControl.getStateManager().isState(65536)) {
			ISolidObject[] selectionObjects = mainControl.getShapeMediator()
					.getSelectedObjects();
			DocumentView docView = DocumentUtil
					.findView(selectionObjects);
			if (docView != null)
				docView.applyDateFormat(mainControl, this);
		}
	}

	
	/**
	 * Reached by command 110 with the option as fontSize. A non-zero size is applied to whatever
	 * is being edited; zero instead opens a LookupDialog aimed at the current editing target.
	 */
	private void applyFontSize(int fontSize){
		AppContext appContext = this.mainControl;
		if(fontSize!= 0){
			// In edit mode 2 the size is typed into the equation editor as text rather than set as
			// a style.
			if(appContext.getShapeMediator().getView().getEditMode() == 2){
				appContext.getEquationEditor().insertText(FontSizeUtil.toSizeString(fontSize, false),
						UIConstants.FONT_SCHEME[0]);
			}else{
				DocumentView dv = PrintSettings.getEditingView(appContext);
				if(dv!= null){
					dv.getHandler().setFontSize(dv, fontSize);
					String data = dv.getText();
					// Drops the final character of the view's text before copying it to the
					// formula bar, so a 4-character text shows as its first 3.
					data = data.substring(0, data.length()-1);
					if(appContext.inputBar.formulaField.isEnabled()){
						appContext.inputBar.setTextField(data);
						 appContext.inputBar.formulaField.getStyle().setFontSize((int) dv.getStyle().getFontSize());					
					}
					return;
				}
				// Reached only when no editing view exists; the size is inserted as a number
				// through the text input handler.
				new TextInputHandler(appContext).insertNumber(fontSize);
			}
			return;
		}
		
		// With one selected equation under edit the dialog targets the equation editor; with
		// another selection it opens only in state 65536; with no selection it targets a new
		// TextInputHandler.
		if(appContext.getSelection().selectSize > 0){
			if(appContext.getSelection().selectSize == 1 &&
					appContext.getSelection().selectEquation != -1 && appContext.getEquationEditor().isEditing())
				new LookupDialog(appContext.getFrame(), true, appContext.getEquationEditor());
			else{
				if (appContext.getStateManager().isState(65536))
					new LookupDialog(appContext.getFrame(), true, DocumentUtil.getActiveView(appContext));
			}
		}else{
			new LookupDialog(appContext.getFrame(), true, new TextInputHandler(appContext));
		}
		
	}
 
	/**
	 * Records one PageSetupAction per selected sheet into a single ChangeList and embeds it as one
	 * undo step, then either resets all breaks or toggles the row and column break at the active
	 * cell on every selected sheet.
	 */
	public void togglePageBreak() {

		DocumentModel docModel = this.mainControl.getBinder()
				.getModel();
		Workbook workbook = docModel.getWorkbook();
		// Called before the undo records are built.
		workbook.preparePageBreaks();
		ChangeList changes = new ChangeList();
		int[] index = workbook.getSelectedSheetIndexes();
		for (int i = 0; i < index.length; i++) {
			changes.add(
					new PageSetupAction(workbook, index[i]));
		}
		// The list is closed before EmbedSSUtil.embedCell receives it.
		changes.end();
		AttributeController ctr = (AttributeController) mainControl
				.getStateManager().getController(null, 0);
		// The undo label is chosen from modeFlag as it stands before this call changes it: 2 and 1
		// each pick their own label, any other value keeps the default.
		String undoName = "插入分页符";
		if (ctr.modeFlag == 2) {
			undoName = "重置所有分页符";
		} else if (ctr.modeFlag == 1) {
			undoName = "取消分页符";
		}
		EmbedSSUtil.embedCell(changes, workbook,
				undoName);
		// modeFlag 2 resets every break through the workbook overlay and skips the per-cell
		// toggle.
		if(ctr.modeFlag == 2){
			PageBreakOverlay overlay = PageBreakOverlay.forWorkbook(workbook);
			overlay.reset();
			return;
		}
		SheetModel sheet = workbook.getActiveSheet();
		int cur = sheet.getIndex();
		PageBreakOverlay overlay = PageBreakOverlay.forSheet(sheet,
				sheet.getActiveRow(), sheet.getActiveColumn());
		// Whether the active sheet has a break at its active cell decides the action for all
		// selected sheets; e.g. with sheets 0 and 2 selected and a break at sheet 0's cell, both
		// sheets lose their row and column breaks there.
		boolean clear = overlay.hasPageBreak();
		if (clear) {
			overlay.removeRowBreak();
			overlay.removeColumnBreak();
			// Afterwards modeFlag is 1 if breaks were removed and 0 if they were inserted.
			ctr.modeFlag = 1;
		} else {
			overlay.insertRowBreak();
			overlay.insertColumnBreak();
			ctr.modeFlag = 0;
		}
		for (int j = 0; j < index.length; j++) {
			// The active sheet was already handled above, so it is skipped here; the other sheets
			// use the workbook's active row and column.
			if (cur != index[j]) {
				overlay = PageBreakOverlay.forSheet(workbook.getSheet(index[j]),
						workbook.getActiveRow(), workbook.getActiveColumn());
				if (clear) {
					overlay.removeRowBreak();
					overlay.removeColumnBreak();
				} else {
					overlay.insertRowBreak();
					overlay.insertColumnBreak();
				}
			}
		}

	}

	/**
	 * Reached by command 114 when no comment is being edited; enables actions 114, 393 and 391 and
	 * sets state 8388608 after removing the comment with flag true.
	 */
	public void enableCommentEdit() {
		SheetView sp = this.mainControl.getActiveView();
		sp.getCommentManager().removeComment(true, sp);
		mainControl.getActionManager().setEnabled(114, true);
		mainControl.getActionManager().setEnabled(393, true);
		mainControl.getActionManager().setEnabled(391, true);
		mainControl.getStateManager().setState(8388608);
	}

	public void disableCommentEdit() {
		SheetView sp = this.mainControl.getActiveView();
		// Uses flag false, unlike enableCommentEdit, and also cancels any pending paste.
		sp.getCommentManager().removeComment(false, sp);
		PasteHandler.cancelPaste(mainControl);
	}

	

	public void showCommentSelector() {
		this.mainControl.getActiveView().getCommentManager()
				.showSelectComment();
	}

	public void hideComments() {
		// Makes the same call that command 114 makes while a comment is already being edited.
		this.mainControl.getActiveView().getCommentManager()
				.beginEditComment();
	}
	
	public void openChartWizard() {
		// Command 120 with option 0 opens this wizard.
		new ChartWizardBuilder(
				mainControl, mainControl.getFrame(), false);
	}

	public void insertHyperlink() {
		// In state 81920 the dialog (mode 0) targets the text view found among the filtered
		// selected shapes, or the shape itself in state 16384; otherwise the active cell is used.
		if (mainControl.getStateManager().isState(81920)) {
			IShapeMediator mediator = mainControl.getShapeMediator();
			DocumentView view = DocumentUtil.findView(ShapeFilter.filter(mediator.getSelectedObjects()));
			if (view != null || mainControl.getStateManager().isState(16384)) {
				LinkActions.showHyperlinkDialog(mainControl, view, 0, this, mediator);
			}
		} else {
			Workbook workbook = mainControl.getBinder().getModel().getWorkbook();
			if (!EditChecks.canEdit(workbook))
				return;
			// A modal browser dialog already showing blocks a second hyperlink dialog.
			if (BrowserUtil.isDialogShowing() && BrowserUtil.isDialogModal())
				return;
			PasteHandler.cancelPaste(mainControl);
			SheetModel sheet = workbook.getActiveSheet();
			int row = sheet.getActiveRow();
			int column = sheet.getActiveColumn();
			Hyperlink link = sheet.getHyperlink(row, column);
			String text = "";
			boolean editable = true;
			// An empty cell gives empty, editable display text; a string value is used as is; any
			// other value, e.g. the number 42, gives a fixed placeholder text and makes it
			// read-only.
			Object value = sheet.getCellValue(row, column);
			if (value instanceof String) {
				text = (String) value;
			} else if (value != null) {
				text = "<<在文档中选定的内容>>";
				editable = false;
			}
			// Only locked cells on a protected sheet are checked: a null result shows message
			// w11392 and stops, and a first element of -1 stops without a message.
			if (sheet.isProtected() && sheet.getCellProtection(row, column).locked) {
				Vector result = ProtectionUtil.checkProtection(sheet, row, column, true);
				if (result == null) {
					MessageBox.show("w11392");
					return;
				}
				if (((Integer) result.get(0)).intValue() == -1)
					return;
			}
			new HyperlinkDialog(mainControl.getFrame(), true, 0, link, sheet.getOwner(), text, editable);
		}
	}

	/**
	 * Action 1 edits, 2 opens, 3 to 6 do nothing, and any other value removes the link; e.g.
	 * command 136 with option 4 does nothing, while command 135 passes 7 and removes.
	 */
	private void handleHyperlink(int action) {
		if (action == 1) {
			if (mainControl.getStateManager().isState(81920)) {
				IShapeMediator mediator = mainControl.getShapeMediator();
				DocumentView view = DocumentUtil.findView(mediator.getSelectedObjects());
				if (view != null || mainControl.getStateManager().isState(16384)) {
					LinkActions.showHyperlinkDialog(mainControl, view, 1, this, mediator);
				}
			} else {
				// Outside state 81920 editing a cell link reuses the insert path, which preloads
				// the cell's existing link.
				insertHyperlink();
			}
		} else if (action == 2) {
			ISolidObject[] objects = ShapeFilter.filter(mainControl.getShapeMediator().getSelectedObjects());
			if (mainControl.getStateManager().isState(16384)) {
				// In state 16384 a link is opened only when exactly one shape is selected.
				if (objects != null && objects.length == 1) {
					BrowserUtil.open((Hyperlink) objects[0].getHyperLinkByPointer());
					return;
				}
			} else if (mainControl.getStateManager().isState(65536)) {
				DocumentView view = DocumentUtil.findView(objects);
				if (view != null)
					view.getHandler().openHyperlink(view);
			} else {
				SheetModel sheet = mainControl.getActiveView().getSheet();
				int row = sheet.getActiveRow();
				int column = sheet.getActiveColumn();
				Hyperlink link = sheet.getHyperlink(row, column);
				if (link != null) {
					BrowserUtil.open(link);
					link.setVisited(true);
				} else {
					// Without an explicit link, a Formula value with flag 2 and a resolvable link
					// address is opened and then gets flag 16 set.
					Object value = sheet.getValue(row, column);
					if (value instanceof Formula) {
						Formula formula = (Formula) value;
						String address = FormulaLinks.getLinkAddress(formula, sheet, row, column);
						if (formula.hasFlag(2) && address != null) {
							BrowserUtil.openAddress(sheet, address);
							formula.setFlag(true, 16);
						}
					}
				}
			}
		} else if (action != 3 && action != 4 && action != 5 && action != 6) {
			IShapeMediator mediator = mainControl.getShapeMediator();
			ISolidObject[] objects = ShapeFilter.filter(mediator.getSelectedObjects());
			if (mainControl.getStateManager().isState(16384)) {
				if (objects != null && objects.length == 1) {
					// The undo edit is built before the pointer is set to -1, so it is constructed
					// while the shape still carries its link; then it is posted and a
					// hyperlinkChanged event follows.
					DeleteLinkEdit edit = new DeleteLinkEdit(mediator, objects, 2);
					objects[0].setHyperLinkPointer(-1);
					mediator.fireUndoableEditUpdate(edit, "删除超链接");
					mediator.getModel().fireStateChangeEvent(
							ModelEvents.hyperlinkChanged(mediator.getView(), objects[0]));
				}
			} else if (mainControl.getStateManager().isState(65536)) {
				DocumentView view = DocumentUtil.findView(objects);
				if (view != null)
					view.getHandler().removeHyperlink(view);
			} else {
				// For cells the workbook removes the hyperlink and any pending paste is cancelled.
				mainControl.getBinder().getModel().getWorkbook().removeHyperlink();
				PasteHandler.cancelPaste(mainControl);
			}
		}
	}


	/**
	 * Creates a type 15 shape, ties it to the workbook name, sheet id and sheet view id, centres a
	 * 311.81 by 113.39 box on the mediator's bounds, adds it with undo and opens it for editing.
	 */
	@Override
	public void insertTextBox() {
		IShapeMediator mediator = this.mainControl.getShapeMediator();
		ISolidObject solidObject = mediator
				.getSolidObject(15);
		Workbook wb = this.mainControl.getBinder().getModel().getWorkbook();
		IBaseShape shape = solidObject
				.getShapeByPointer();
		shape.setBookName(wb.getName());
		shape.setSheetID(wb.getSheetId());
		shape.setSheetViewID(wb.getSheetViewId());
		float width = 311.81f;
		float height = 113.39f;
		SheetModel sp = wb.getActiveSheet();
		Rectangle2D cellBounds = null;
		// Comment mediators supply the editor bounds and range mediators the visible bounds.
		if (mediator instanceof CellCommentMediator) {
			CellCommentMediator commentMediator = (CellCommentMediator) mediator;
			cellBounds = commentMediator.getEditorBounds();

		} else if (mediator instanceof RangeMediator) {
			RangeMediator rangeMediator = (RangeMediator) mediator;
			cellBounds = rangeMediator.getVisibleBounds();
		}
		float centerX = (float) (cellBounds.getX() + cellBounds.getWidth() / 2.0);
		float centerY = (float) (cellBounds.getY() + cellBounds.getHeight() / 2.0);
		solidObject.setChangeContent(false);
		// Example: bounds x 100, width 200 give centerX 200 and x 44.095; bounds x 0, width 100
		// give x -105.905, which is clamped to 0 below.
		float x = centerX - width / 2.0f;
		float y = centerY - height / 2.0f;
		if (x <= 0)
			x = 0;
		if (y <= 0)
			y = 0;
		// Right-to-left sheets mirror the position: page width 600 and x 44.095 give 600 - 44.095
		// - 311.81 = 244.095.
		if (sp.isRightToLeft())
			x = sp.getPageWidth() - x - width;
		solidObject.setBounds(x, y, width, height);
		solidObject.setChangeContent(true);
		// The new box becomes the only selection and the state is synced before it is added under
		// its description and opened for text editing.
		mediator.deSelectAll();
		mediator.select(solidObject, false);
		mediator.synchronizeState(solidObject);

		String descri = ImageUtil.getDescription(solidObject);
		mediator.fireUndoableEditUpdate(mediator.addObject(solidObject), descri);
		mediator.getView().beginEdit(solidObject);

	}

	@Override
	public void applyCustomFormat(String typeName) {
		// Only in state 65536 with a text view found; commands 97 to 99 pass the menu action
		// command as the format name.
		if (mainControl.getStateManager().isState(65536)) {
			ISolidObject[] seloRects = mainControl.getShapeMediator()
					.getSelectedObjects();
			DocumentView mEdit = DocumentUtil
					.findView(seloRects);
			if (mEdit != null)
				mEdit.getHandler().applyFormat(mEdit, typeName);

		}
	}

	/**
	 * Reached by doSpecial 110. A String[] holds type at index 0 and name at index 1 and is
	 * inserted as text; any other model places template shapes, inserting them only when the model
	 * is a DocumentModel.
	 */
	private void insertSelectedTemplate(Object model) {
		AppContext ctl = this.mainControl;

		IShapeMediator m = ctl.getShapeMediator();
		if (model instanceof String[]) {
			if (!(ctl.getActionManager().isEnabled(110)))
				return;

			String type = ((String[]) model)[0];

			String name = ((String[]) model)[1];

					
			// A single selected equation under edit takes the text; in state 65536 a shape's
			// editor takes it only while the view is editing; otherwise the text input handler
			// does.
			if (ctl.getSelection().selectSize == 1
					&& ctl.getSelection().selectEquation != -1
					&& ctl.getEquationEditor().isEditing()) {
				ctl.getEquationEditor().insertText(type,
						name);
			} else if (ctl.getStateManager().isState(65536)) {
				if (!(ctl.getActionManager().isEnabled(110)))
					return;
				DocumentView mEdit = null;

				if (m.getView().isEditing())
					mEdit = (DocumentView) m.getView()
							.getEditor();

				if (mEdit != null) {
					mEdit.getHandler().insertFunction(mEdit, name, type,
							false);
				}
			} else {
				new TextInputHandler(ctl).insertText(
						type, name);
			}

		} else if (ctl.getActionManager().isEnabled(103)
				&& (ctl.getSelection().selectSize != 1
						|| ctl.getSelection().selectEquation == -1
						|| !ctl.getEquationEditor().isEditing())) {

			// 当前选择的对象
			ISolidObject[] separator = m.getSelectedObjects();

			SheetView vec = ctl.getActiveView();
			// The shapes to place come from the state manager's doSpecial; a missing or empty
			// array ends the call.
			Object source = ctl.getStateManager().doSpecial(13, 562, 0, null);
			ISolidObject[] selected = source instanceof ISolidObject[]
					? (ISolidObject[]) source : null;
			SheetModel model1 = ctl.getBinder().getModel().getWorkbook().getActiveSheet();
			int pageWidth = model1.getPageWidth();
			float width = 0f;
			float height = 0f;
			if (selected == null || selected.length == 0)
				return;
			for (ISolidObject object : selected) {
				// width becomes the widest template shape and limits how far right it may go.
				width = Math.max(width, object.getWidth());
			}
			double newX;
			double newY;
			// With a selection the new shapes go 10 right and 10 below its smallest x and y; e.g.
			// minimum (50, 80), page width 600, width 120 give (60, 90), while minimum x 500 gives
			// 510, capped to 481.
			if (separator != null && separator.length != 0) {
				// 获得选择的图形对象中x,y最小的值
				double oldX = Double.MAX_VALUE;
				double oldY = Double.MAX_VALUE;
				for (int i = 0; i < separator.length; ++i) {
					Rectangle2D bounds = separator[i]
							.getConnectorBounds();
					if (bounds.getX() < oldX)
						oldX = bounds.getX();
					if (bounds.getY() < oldY)
						oldY = bounds.getY();
				}
				double movedX = oldX + 10.0;
				newY = oldY + 10.0;
				int maxL = pageWidth - (int) width + 1;
				newX = movedX > maxL ? maxL : movedX;
			} else if (m.getView() != null
					&& m.getView().getAppType() == 3) {
				newX = 3.0;
				newY = 3.0;
			} else {
				Rectangle visibleRect = vec.getCellRect(
						vec.getViewIndex(),
						model1.getActiveRow(),
						model1.getActiveColumn(), false);
				// Cell coordinates are divided by the zoom; e.g. zoom 2 and rect x 200 give left
				// 100, and a right-to-left page 600 wide with width 120 then gives x 380, never
				// below 0.
				double left = visibleRect.x / vec.getZoom();
				newY = visibleRect.y / vec.getZoom();
				if (model1.isRightToLeft()) {
					double maxX = pageWidth - left - width;
					newX = maxX < 0.0 ? 0.0 : maxX;
				} else {
					int maxL = pageWidth - (int) width + 1;
					newX = left > maxL ? maxL : left;
				}
			}
			if (model instanceof DocumentModel) {
				// 插入选择的模板
				m.insertTemplate(m.getBaseShape(),
						new Point2D.Double(newX, newY),
						false, selected);
				ctl.refresh();
				return;
			}
			// The input bar refresh runs only when the model is not a DocumentModel and the
			// mediator app type is 0.
			if (m.getAppType() == 0)
				ctl.inputBar.refreshFromSelection(0);
		}

	}

	@Override
	public boolean perform(int command, int subCommand, EMenuItem item, int option, int modifiers) {
		// Every handled command returns true, even when a guard skips the work; false lets another
		// target try the command.
		switch (command) {
		case 86: {
			// Read-only or non-filterable workbooks consume command 86 without action.
			if (mainControl.getBinder().getModel().getWorkbook().isReadOnly())
				return true;
			if (!mainControl.getBinder().getModel().getWorkbook().canFilter())
				return true;
			int filterMode = ((AttributeController) mainControl.getStateManager().getController(null, 0)).filterMode;
			// filterMode 0 sorts, 1 and 2 apply the advanced filter with differing second flags, 3
			// and 4 reach the final else, 5 and 6 redo the table layout, other values do nothing.
			if (filterMode == 0) {
				openSortDialog();
			} else if (filterMode == 1) {
				mainControl.getBinder().getModel().getWorkbook().setAdvancedFilter(false, true);
			} else if (filterMode == 2) {
				mainControl.getBinder().getModel().getWorkbook().setAdvancedFilter(false, false);
			} else if (filterMode != 3 && filterMode != 4) {
				if (filterMode == 5 || filterMode == 6)
					updateTableLayoutAgain();
			} else {
				updateTableLayout();
			}
			return true;
		}
		case 87:
			if (!mainControl.getBinder().getModel().getWorkbook().isReadOnly())
				setFilterEnabled();
			return true;
		case 88:
			clearFilter();
			return true;
		case 92:
			openCellEditor();
			return true;
		case 94:
			applyDateFormat();
			return true;
		case 95:
			applyFormulaFill();
			return true;
		case 96:
			applyNumberFormat();
			return true;
		case 97:
		case 98:
		case 99:
			applyCustomFormat(EMenuItem.actionEvent.getActionCommand());
			return true;
		case 105:
			togglePageBreak();
			// Only the active view is repainted after the breaks change.
			mainControl.getActiveView().repaint();
			return true;
		case 106:
			// Options 0, 1 and 4 to 8 refresh the status-bar calculation. Option 2 also starts a
			// range selection.
			if (option == 3) {
				// Option 3 cancels the function without updating the status calculation.
				mainControl.inputBar.cancelFunction();
			} else if (option == 1) {
				mainControl.inputBar.setFunction("COUNT");
				StatusCalc.update();
			} else if (option == 0) {
				mainControl.inputBar.setFunction("SUM");
				StatusCalc.update();
			} else if (option == 4) {
				mainControl.inputBar.setFunction("SUM");
				StatusCalc.update();
			} else if (option == 5) {
				mainControl.inputBar.setFunction("AVERAGE");
				StatusCalc.update();
			} else if (option == 6) {
				mainControl.inputBar.setFunction("COUNTA");
				StatusCalc.update();
			} else if (option == 7) {
				mainControl.inputBar.setFunction("MAX");
				StatusCalc.update();
			} else if (option == 8) {
				mainControl.inputBar.setFunction("MIN");
				StatusCalc.update();
			} else if (option == 2) {
				mainControl.inputBar.setFunction("RANGE");
				mainControl.getRangeSelector().select(true, true, mainControl);
			} else {
				// option encodes the function group in the hundreds and the entry below
				int group = option / 100;
				int index = option % 100;
				if (group == 1) {
					Vector functions = FunctionCatalog.getCustomFunctions(mainControl.getBinder().getEntry(0));
					mainControl.inputBar.insertFunctionName((String) functions.get(index));
				} else {
					FunctionTypes types = new FunctionTypes();
					String[] groups = types.getList("FunctionType");
					String[] names = types.getList(groups[group] + "_Type");
					mainControl.inputBar.insertFunctionName(names[index]);
				}
			}
			return true;
		case 107:
			// Option 0 opens the define-name dialog; any other option opens the name manager.
			if (option == 0) {
				new DefineNameDialog(mainControl.getFrame(), mainControl.getBinder().getModel().getWorkbook());
				return true;
			}
			new NameManagerDialog(mainControl.getFrame(), mainControl.getBinder().getModel().getWorkbook(),
					mainControl.getActiveView());
			return true;
		case 108:
			new PasteNameDialog(mainControl, mainControl.getFrame(), null);
			return true;
		case 109:
			new NameRangeDialog(mainControl.getFrame(), mainControl.getBinder().getModel().getWorkbook());
			return true;
		case 110:
			applyFontSize(option);
			return true;
		case 113:
			showBarCodeDialog();
			return true;
		case 114:
			// While a comment is being edited the command restarts comment editing instead of
			// enabling it.
			if (mainControl.getViewState().editingComment) {
				mainControl.getActiveView().getCommentManager().beginEditComment();
				return true;
			}
			enableCommentEdit();
			return true;
		case 120:
			// Tens minus one give the chart type and units the subtype, e.g. option 23 gives type
			// 1, subtype 3; an edited chart is changed in place, otherwise a new chart goes on the
			// active sheet.
			if (option != 0) {
				if (mainControl.getSelection().isChartEdit()) {
					ChartControl control = (ChartControl) ChartUtil.getChartControl(mainControl, false, false);
					WizardHelper.applyChartType(control, option / 10 - 1, option % 10);
					// The edited chart is flagged for data and layout change, refreshed, updated
					// and reported to the registry.
					control.setDataChanged(true);
					control.setLayoutChanged(true);
					ChartUtil.refresh(control);
					control.update();
					ChartRegistry.getInstance(mainControl).notifyChanged(control);
				} else {
					WizardHelper.insertChart(mainControl.getActiveView().getWorkbook().getActiveSheet(),
							option / 10 - 1, option % 10);
				}
			} else {
				openChartWizard();
			}
			return true;
		case 124:
			showPrintDialog();
			return true;
		case 130:
			// Options other than 1 and 3 do nothing but still consume the command.
			if (option == 1) {
				onClearFormat();
			} else if (option == 3) {
				pasteFilesFromClipboard();
			}
			return true;
		case 131:
			openImportWizard();
			return true;
		case 133:
			importFromFile();
			return true;
		case 134:
			handleHyperlink(2);
			return true;
		case 135:
			handleHyperlink(7);
			return true;
		case 136:
			// Option 0 inserts a link; other options are handed to handleHyperlink as its action.
			if (option == 0) {
				insertHyperlink();
				return true;
			}
			handleHyperlink(option);
			return true;
		case 559:
			clearCellFormat(option);
			return true;
		case 560:
			refreshCellView();
			return true;
		case 692:
			insertFiles();
			return true;
		default:
			return false;
		}
	}

	@Override
	public Object doSpecial(int number, int type, Object param) {
		switch (number) {

		case 110:
			insertSelectedTemplate(param);
			return this;

		case 125:
			onEmptyAction(param);
			return this;

		case 130:
			// Type 164 maps to 1, 166 to 2, and any other type to 3.
			onEmptyEvent(param,
					type == 164 ? (byte) 1
							: (type == 166 ? (byte) 2
									: (byte) 3));
			return this;

		default:
			return super.doSpecial(number, type, param);
		}
	}

	private void onEmptyEvent(Object model, byte source) {
	}

	private void onEmptyAction(Object model) {
	}

	/**
	 * Routes by type and deleOrde to the active view's handler: 22/0 inserts a picture, 17/0 sets
	 * and 17/23 removes a hyperlink, 50/0 inserts a bookmark, 14/0 updates and 14/1 deletes a
	 * comment; then handles name lists and barcodes.
	 */
	public Object dispatchEditEvent(Object param, int type,
			int deleOrde) {

		Vector viewVec = null;

		DocumentView view = DocumentUtil
				.getActiveView(mainControl);

		if (view != null) {

			if (type == 22) {
				if (deleOrde == 0)
					view.getHandler().insertPicture(view, param);

			} else if (type == 17) {

				if (deleOrde == 0) {

					view.getHandler().setHyperlink(view, param);

				} else if (deleOrde == 23)

					view.getHandler().removeHyperlink(view);

			} else if (type == 50) {

				if (deleOrde == 0)
					view.getHandler().insertBookmark(view, param);

			} else if (type == 14) {

				if (deleOrde == 0) {

					view.getHandler().updateComment(view, param);

				} else if (deleOrde == 1) {

					view.getHandler().deleteComment(view, param);

				}
			}
		}

		// deleOrde 33 returns the name list for any type and skips the final names refresh; an
		// empty list gives an empty array.
		if (deleOrde == 33) {
			Vector vector = NameCatalog.getNames(mainControl, false);
			String[] names = new String[vector.size()];
			for (int i = 0, n = vector.size(); i < n; i++) {
				names[i] = vector.get(i).toString();
			}
			return names;
		}

		if (type == 61) {
			IShapeMediator m = mainControl.getShapeMediator();
			DocumentView mEdit = view;
			// The text view's own mediator is used unless the application mediator is a
			// RangeMediator.
			if (mEdit != null && m != null
					&& !(m instanceof RangeMediator))
				m = mEdit.getShapeMediator();
			if (deleOrde == 0) {
				m.insertBarCode(param);
				m.getModel().fireStateChangeEvent(
						ModelEvents.objectsInserted(m.getView(), m.getSelectedObjects(), true));
			} else if (deleOrde == 44)
				m.formatAutoShape();
			else if (deleOrde == 47) {
				// The list holds the edited barcode or null, its data vector, the locked row count
				// and the locked column count, in that order.
				List barcodeList = (List) param;
				ISolidObject editedBarcode = (ISolidObject) barcodeList.get(0);
				viewVec = (Vector) barcodeList.get(1);
				int lockRows = ((Integer) barcodeList.get(2)).intValue();
				int lockColums = ((Integer) barcodeList.get(3)).intValue();
				if (editedBarcode != null) {
					ObjectData editedBarcodeData = (ObjectData) editedBarcode
							.getDataByPointer();
					editedBarcodeData.setData(viewVec);
					editedBarcodeData.layout();

					// Example: lockRows 4 and lockColums 6 allow 16 cells; 5 by 4 = 20 returns a
					// new Object before resizing, while 4 by 4 passes.
					if (editedBarcodeData.getRowCount()
							* editedBarcodeData.getColumnCount() > lockRows
							* (lockColums - 2))
						return new Object();
					editedBarcode.setSize(editedBarcodeData.getWidth(),
							editedBarcodeData.getHeight());
					m
							.getModel()
							.fireStateChangeEvent(
									ModelEvents.objectResized(m
											.getView(),
											editedBarcode, true));
				} else {
					// A new barcode is only measured against the same limit; nothing is inserted
					// on this path.
					ObjectData newBarcodeData = new ObjectData();
					newBarcodeData.setData(viewVec);
					newBarcodeData.measure();
					if (newBarcodeData.getRowCount()
							* newBarcodeData.getColumnCount() > lockRows
							* (lockColums - 2))
						return new Object();
				}
				
			}
		}

		// Every path that reaches the end refreshes the view's names and returns null.
		if (view != null)
			view.getNames().refresh();
		return null;

	}

}
