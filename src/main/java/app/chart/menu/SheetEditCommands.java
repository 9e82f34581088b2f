/*
 * Handles the sheet editor's edit-menu commands. perform maps numeric command ids onto private
 * helpers, onto dialogs and onto workbook, view and sheet-tab calls. Several helpers check their
 * targets in a fixed order. An active array-formula edit (select size 1, select equation not -1,
 * array editor active) goes to the array editor. A single selected embedded object with content
 * type above 10000 that is editing gets the same id through IPlugins.doAction. Anything else acts
 * on the active workbook's active sheet and its selected ranges, mostly through PasteHandler. The
 * cut and paste overrides mark the copy region first and send same-application cell clips to
 * CellPasteTask before the inherited behaviour runs.
 */
package app.chart.menu;

import app.text.view.DocumentView;
import app.text.edit.EditorRefresher;
import app.input.SheetView;
import app.input.AttributeController;
import app.chart.dialog.common.SheetPropertiesDialog;
import app.chart.dialog.common.DialogHelper;
import app.formula2.RandomFillDialog;
import app.chart.dialog.common.SheetViewDialog;
import app.chart.dialog.common.SortDialog;
import app.chart.dialog.common.StyleDialogs;
import app.formula2.UnhideSheetDialog;
import app.formula2.SheetOrderDialog;
import app.chart.dialog.common.CellPasteTask;
import app.formula.ui.FormulaBar;
import app.sheet.layout.CellUtil;
import app.chart.util.LayoutChecks;
import app.sheet.edit.SheetOps;
import app.clip.paste.PasteHelper;
import app.clip.paste.PasteHandler;
import app.autofill.CellTextReflow;
import app.chart.edit.cells.CellAlignment;
import app.conditional.PictureInserter;
import app.hyperlink.LinkUtil;
import app.chart.input.link.LinkEditor;
import app.cell.comment.DocFlags;
import app.sheet.text.edit.TextCursor;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.SelectionUtil;
import app.ss.util.ValueUtil;
import app.ss.util.ObjectFactory;
import app.model.sheet.ActiveEditor;
import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.formula.ui.CellTextField.TextCaret;
import app.model.media.data.MediaObjectData;
import app.shape.fill.FillTask;
import app.text.ObjectFinder;
import app.formula.array.MenuUtil;
import app.graphics.EditableView;
import app.event.StateEvents;
import app.dialog.remove.SheetDialog;
import app.dialog.cell.CellDialog;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartFactory;
import emo.doors.DocumentModel;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeRecord;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.file.io.newbook.NewDialog;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.plugin.IPlugins;
import emo.system.MessageBox;
import emo.system.action.ClipartCommands;
import emo.system.link.ClipItem;
import app.util.ShapeUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Every command here works through the inherited mainControl, reading the active view, document
 * manager, input manager and state manager afresh on each call rather than caching them.
 */
public class SheetEditCommands extends ClipartCommands
{
    /**
     * Inserts rowNum rows along one of two paths. If a cell or an object's cell is being edited,
     * or a FillTask's view is editing, the insert goes through change record kind 2 and the
     * formula bar is resynced with the in-cell text editor. Otherwise it goes through the embedded
     * undo manager, ends object and cell editing first, then refreshes the views and restores
     * focus.
     */
    private void insertRows(int rowNum) {

		SheetView sheetView = this.mainControl.getActiveView();
        if (sheetView == null) {
            return;
        }
        // isEratorEditing becomes false, and selectObject true, only when the active mediator is a
        // FillTask. Any other mediator, or none, leaves both at their defaults.
        IShapeMediator m = sheetView.getActiveMediator();
        boolean isEratorEditing = true;
        boolean selectObject    = false;
        if(m != null){
            if(m instanceof FillTask){
                if(m.getView() != null && m.getView().isEditing())
                    isEratorEditing = false;
                // A non-null selection array counts as a selection here, even if it is empty.
                if(m.getSelectedObjects() != null)
                    selectObject = true;
            }
        }
        // An active LinkEditor does not count as cell editing, so a hyperlink being edited takes
        // the graphic path below.
        boolean isCellEditing2 = (sheetView.isEditing() && !(sheetView.getCellEditor() instanceof LinkEditor)) || (sheetView.getObjectEditor() != null && sheetView.getObjectEditor().isCellEditing());
        if (isCellEditing2 || !isEratorEditing) {
            //在单元格模式下输入插入单元格命令
            ChangeRecord record = (ChangeRecord)this.mainControl.getUndoManager().getRecord(2, null);
            // begin must come before insertRows and commitRows after it, so the change is recorded
            // as one step in the undo manager's record.
            record.begin();
            record.insertRows(rowNum);
            record.commitRows();
			// Updating the state manager right after the commit lets command states reflect the
			// sheet after the insert.
			this.mainControl.getStateManager().update();
            //当本来模式为编辑模式时,在公式栏上选中该单元
            ActiveEditor editor = this.mainControl.getInputManager().getActiveEditor();
            // Only a TextCursor editor has a DocumentView whose text and selection can be copied
            // into the formula bar. Other editor kinds skip the resync.
            if (editor != null && editor instanceof TextCursor) {
                DocumentView docView = ((TextCursor)editor).getView();
                String text = docView.getText();
                sheetView.getInputArea().clearHighlight();
                // The caret position is read before the text is trimmed. It is set on the formula
                // bar unchanged, so a caret at the end of "=A1\r" (position 4) is still set to 4
                // against the three-character "=A1".
                int index = (int)docView.getCaret().getPosition();
                // The view's text can end with a carriage return, which the formula bar must not
                // show. "=SUM(A1)\r" becomes "=SUM(A1)".
                if (text != null && text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                this.mainControl.formulaBar.setText(text);
                TextCaret edx = this.mainControl.formulaBar.formulaField.getCaret();
                if (edx != null) {
                    edx.setPosition(index);
                }
                // Selection bounds are long in the document view and are narrowed to int for the
                // formula bar.
                this.mainControl.formulaBar.setSelection((int)docView.getSelectionStart(), (int)docView.getSelectionEnd());
                ((TextCursor)editor).refresh();
				// When a formula is being edited but the input area holds an empty, non-null
				// entries array, updateInput is called for the active sheet with 0 before the hint
				// is refreshed.
				if (this.mainControl.getInputManager().isFormulaEditing() && sheetView.getInputArea().getEntries() != null && sheetView.getInputArea().getEntries().length == 0) {
					this.mainControl.getInputManager().updateInput(sheetView.getActiveSheet(), 0);
				}
                if (this.mainControl.getInputManager().isFormulaEditing() && this.mainControl.formulaBar != null) {
					this.mainControl.formulaBar.refreshFormulaHint();
                }
            }
            return;
        }
        //在图形模式下插入单元格命令
        EmbedSSUtil.getActiveUndoManager(this.mainControl).begin();
        // Chart editing is stopped only when the FillTask check found no selected objects.
        if (!selectObject && sheetView.getObjectEditor() != null) {
            //clear editing
            sheetView.getObjectEditor().stopChartEdit();
        }
        sheetView.getObjectMediator().removeBean();
        if (sheetView.getBeanManager().getHyperlinkTip() != null) {
            // The hover tip for hyperlinks is hidden with code 6 so it does not float over rows
            // that have moved.
            sheetView.getBeanManager().getHyperlinkTip().hide(6);
        }
        // In-cell editing is stopped before the insert unless the editor component is a
        // ChartControl, which keeps its edit.
        if (sheetView.isEditing() && !(this.mainControl.getInputManager().getEditorComponent() instanceof ChartControl)) {
            sheetView.stopCellEdit();
        }
        EmbedSSUtil.getActiveUndoManager(this.mainControl).insertRows(sheetView.getWorkbook(), rowNum);
        // The active view is fetched again after the insert, and the rest is skipped if there is
        // none.
        sheetView = this.mainControl.getActiveView();
        if (sheetView != null) {
            // A selected object editor leaves object edit mode. Its mediator's state is resynced
            // from the current selection unless the edit mode is 1.
            if (sheetView.getObjectEditor() != null && sheetView.getObjectEditor().isSelected()) {
                sheetView.endObjectEdit();
                if (sheetView.getObjectEditor().getEditMode() != 1) {
                    sheetView.getObjectMediator().synchronizeState(sheetView.getObjectMediator().getSelectedObjects());
                }
            }

            sheetView.updateView();
            // The cell lock is released only after updateView has run on the new layout.
            sheetView.getWorkbook().getCellLock().release();
            EmbedSSUtil.repaintViews(this.mainControl);
            // View types from 465537 to 475536 inclusive get an extra direct repaint on top of
            // repaintViews.
            if (sheetView.getViewType() >= 465537 && sheetView.getViewType() <= 475536) {
                sheetView.repaint();
            }

            // Focus is returned to the sheet only when the sheet is not locked, no object is
            // selected, and command state 360 is not set.
            if (!sheetView.getActiveSheet().isLocked() && (sheetView.getObjectEditor() == null || !sheetView.getObjectEditor().isSelected()) && !this.mainControl.getCommandStates().isSelected(360)) {
                this.mainControl.getStateManager().restoreFocus();
            }
            // The sheet attachment's target is cleared after every graphic-path insert.
            DocFlags docFlags = sheetView.getActiveSheet().getAttachment();
            docFlags.setTarget(null);
        }
    }


    /**
     * Mirrors insertRows for colNum columns, with four differences. The cell path updates command
     * state after the formula bar resync. It hides the document caret in array mode. The graphic
     * path opens with beginColumns. After the insert the graphic path resyncs the formula bar from
     * any TextCursor editor.
     */
    private void insertColumns(int colNum)  {
		SheetView sheetView = this.mainControl.getActiveView();
        if (sheetView == null) {
            return;
        }
        // Same FillTask check as in insertRows: only a FillTask mediator can clear isEratorEditing
        // or set selectObject.
        IShapeMediator mediator = sheetView.getActiveMediator();
        boolean isEratorEditing = true;
        boolean selectObject    = false;
        if(mediator != null){
            if(mediator instanceof FillTask){
                if(mediator.getView() != null && mediator.getView().isEditing())
                    isEratorEditing = false;
                if(mediator.getSelectedObjects() != null)
                    selectObject = true;
            }
        }
        boolean isCellEditing = (sheetView.isEditing() && !(sheetView.getCellEditor() instanceof LinkEditor)) || (sheetView.getObjectEditor() != null && sheetView.getObjectEditor().isCellEditing());
        if (isCellEditing || !isEratorEditing) {
            //在单元格模式下输入插入单元格命令
            ChangeRecord record = (ChangeRecord)this.mainControl.getUndoManager().getRecord(2, null);
            record.begin();
            record.insertColumns(colNum);
            record.commitColumns();
            //公式栏上选中该单元
            ActiveEditor editor = this.mainControl.getInputManager().getActiveEditor();
            if (editor != null && editor instanceof TextCursor) {
                DocumentView docView = ((TextCursor)editor).getView();
                String text = docView.getText();
                sheetView.getInputArea().clearHighlight();
                // As with rows, the caret index comes from the untrimmed text and is applied
                // unchanged after a trailing carriage return is dropped.
                int index = (int)docView.getCaret().getPosition();
                if (text != null && text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                this.mainControl.formulaBar.setText(text);
                TextCaret edx = this.mainControl.formulaBar.formulaField.getCaret();
                if (edx != null) {
                    edx.setPosition(index);
                }
                // Both bounds are copied from the document view's selection, narrowed from long to
                // int.
                int step = (int)docView.getSelectionStart();
                int invadeEdge = (int)docView.getSelectionEnd();
                this.mainControl.formulaBar.setSelection(step, invadeEdge);

                ((TextCursor)editor).refresh();

                // In array mode the document caret is hidden, leaving the formula bar's selection
                // as the visible one.
                if (this.mainControl.formulaBar.isArrayMode()) {
                    docView.getCaret().setVisible(false);
                }

                if (this.mainControl.getInputManager().isFormulaEditing() && this.mainControl.formulaBar != null) {
					this.mainControl.formulaBar.refreshFormulaHint();
                }
            }

            // The state update here comes after the formula bar work, unlike insertRows, which
            // updates before it.
            this.mainControl.getStateManager().update();


            return;
        }
        //在图形模式下插入单元格命令
        EmbedSSUtil.getActiveUndoManager(this.mainControl).beginColumns();
        // Assigned only when the refreshed view is non-null below.
        DocFlags docFlags;
        if (!selectObject && sheetView.getObjectEditor() != null) {
            //clear editing
            sheetView.getObjectEditor().stopChartEdit();
        }
        sheetView.getObjectMediator().removeBean();
        if (sheetView.getBeanManager().getHyperlinkTip() != null) {
            sheetView.getBeanManager().getHyperlinkTip().hide(6);
        }
        if (sheetView.isEditing() && !(this.mainControl.getInputManager().getEditorComponent() instanceof ChartControl)) {
            sheetView.stopCellEdit();
        }
        // The workbook comes from the view fetched at entry. The active view is fetched again
        // right after.
        EmbedSSUtil.getActiveUndoManager(this.mainControl).insertColumns(sheetView.getWorkbook(), colNum);
        sheetView = this.mainControl.getActiveView();
        if (sheetView != null) {
            if (sheetView.getObjectEditor() != null && sheetView.getObjectEditor().isSelected()) {
                sheetView.endObjectEdit();
                if (sheetView.getObjectEditor().getEditMode() != 1) {
                    sheetView.getObjectMediator().synchronizeState(sheetView.getObjectMediator().getSelectedObjects());
                }
            }
            sheetView.updateView();
        }
        // After a graphic-path insert, a TextCursor editor's text and caret are copied back into
        // the formula bar, with the trailing carriage return removed. The formula hint refresh
        // runs for any non-null active editor while a formula is being edited.
        if (this.mainControl.getInputManager().getActiveEditor() != null) {
            if (this.mainControl.getInputManager().getActiveEditor() instanceof TextCursor) {
                DocumentView docView = ((TextCursor)this.mainControl.getInputManager().getActiveEditor()).getView();
                String text = docView.getText();
                int index = (int)docView.getCaret().getPosition();
                if (text != null && text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                this.mainControl.formulaBar.setText(text);
                TextCaret edx = this.mainControl.formulaBar.formulaField.getCaret();
                if (edx != null) {
                    edx.setPosition(index);
                }
            }
            if (this.mainControl.getInputManager().isFormulaEditing() && this.mainControl.formulaBar != null) {
				this.mainControl.formulaBar.refreshFormulaHint();
            }
        }
        // All views are repainted even if no active view remains after the insert.
        EmbedSSUtil.repaintViews(this.mainControl);
        if (sheetView != null) {
            // Same focus rule as for rows: unlocked sheet, no selected object editor, and command
            // state 360 not set.
            if (!sheetView.getActiveSheet().isLocked() && (sheetView.getObjectEditor() == null || !sheetView.getObjectEditor().isSelected()) && !this.mainControl.getCommandStates().isSelected(360)) {
                this.mainControl.getStateManager().restoreFocus();
            }
            docFlags = sheetView.getActiveSheet().getAttachment();
            docFlags.setTarget(null);
        }
    }


    /**
     * Fills upward. The target is tried in order: an active array formula edit gets the array
     * editor's fillUp, then a single editing plugin object gets action 20, then the active sheet's
     * selected ranges go to PasteHandler.cutSelection. A missing document, workbook or sheet makes
     * it return without effect.
     */
    public void fillUp()	{
        // 如果是编辑数组 返回编辑数组公式的填充
        if (mainControl.getSelectionInfo().selectSize == 1 && mainControl.getSelectionInfo().selectEquation!=-1 && mainControl.getArrayEditor().isActive()) {
            mainControl.getArrayEditor().fillUp(mainControl);
            return;
        }

		SheetView sheetview=mainControl.getActiveView();
        if(sheetview != null && sheetview.getObjectMediator() != null){
            ISolidObject[] obj = sheetview.getObjectMediator().getSelectedObjects();
            if(obj != null && obj.length == 1){
                // A content type above 10000 is handled as a plugin. The cast to IPlugins assumes
                // that data object implements it, and action 20 matches perform's id for this
                // command.
                if(obj[0].getDataByPointer() != null && obj[0].getDataByPointer().getContentType() > 10000 && obj[0].getDataByPointer().isEditing()){
                    ((IPlugins)obj[0].getDataByPointer()).doAction(20);    // 向上填充
                    return;
                }
            }
        }
		// Reached only when neither the array editor nor a plugin object took the command.
		DocumentModel model = this.mainControl.getDocumentManager().getActiveDocument();
        if (model == null) {
            return;
        }
        Workbook book = model.getWorkbook();
        if (book == null) {
            return;
        }
		SheetModel sheet = book.getActiveSheet();
        if (sheet == null) {
            return;
        }
        Vector<CellRange> vector = sheet.getSelectedRanges();
		PasteHandler.cutSelection(book, sheet, vector);
    }
    /**
     * Fills downward with the same routing as fillUp: array editor fillDown, plugin action 21,
     * then PasteHandler.cutAtIndex with index 1 on the selected ranges.
     */
    public void fillDown()	{
        // 如果是编辑数组 返回编辑数组公式的填充
        if (mainControl.getSelectionInfo().selectSize == 1 && mainControl.getSelectionInfo().selectEquation!=-1 && mainControl.getArrayEditor().isActive()) {
            mainControl.getArrayEditor().fillDown(mainControl);
            return;
        }

		SheetView sheetview=mainControl.getActiveView();
        if(sheetview != null && sheetview.getObjectMediator() != null){
            ISolidObject[] obj = sheetview.getObjectMediator().getSelectedObjects();
            if(obj != null && obj.length == 1){
                if(obj[0].getDataByPointer() != null && obj[0].getDataByPointer().getContentType() > 10000 && obj[0].getDataByPointer().isEditing()){
                    ((IPlugins)obj[0].getDataByPointer()).doAction(21);    // 向下填充
                    return;
                }
            }
        }

        DocumentModel model = this.mainControl.getDocumentManager().getActiveDocument();
        if (model == null) {
            return;
        }
        Workbook book = model.getWorkbook();
        if (book == null) {
            return;
        }
		SheetModel sheet = book.getActiveSheet();
        if (sheet == null) {
            return;
        }
		Vector<CellRange> vector = sheet.getSelectedRanges();
		// The ranges are read just before the call, so the fill uses the selection as it is at
		// this moment.
		PasteHandler.cutAtIndex(book, sheet, vector, 1);
    }
    /**
     * Deletes cells. Array editing goes to deleteArray and an editing plugin object gets action
     * 22. Otherwise the selected sheet indexes and ranges go to PasteHandler.pasteAt with mode -1,
     * and the active view and any object editor are refreshed afterwards.
     */
    public void deleteCells(){
        // 如果是编辑数组 返回编辑数组公式的处理
        if (mainControl.getSelectionInfo().selectSize == 1 && mainControl.getSelectionInfo().selectEquation!=-1 && mainControl.getArrayEditor().isActive()) {
            mainControl.getArrayEditor().deleteArray(mainControl);
            return;
        }

		SheetView sheetview = this.mainControl.getActiveView();
        if(sheetview != null && sheetview.getObjectMediator() != null){
            ISolidObject[] obj = sheetview.getObjectMediator().getSelectedObjects();
            if(obj != null && obj.length == 1){
                if(obj[0].getDataByPointer() != null && obj[0].getDataByPointer().getContentType() > 10000 && obj[0].getDataByPointer().isEditing()){
                    ((IPlugins)obj[0].getDataByPointer()).doAction(22);    // 删除单元格
                    return;
                }
            }
        }

        DocumentModel model = this.mainControl.getDocumentManager().getActiveDocument();
        if (model == null) {
            return;
        }
        Workbook book = model.getWorkbook();
        if (book == null) {
            return;
        }
		SheetModel sheet = book.getActiveSheet();
        if (sheet == null) {
            return;
        }
		// The selected sheet indexes are passed along with the active sheet's ranges, so pasteAt
		// receives the whole sheet selection and not only the active sheet.
		int[] insertIndexes = book.getSelectedIndexes();
        Vector<CellRange> vector = sheet.getSelectedRanges();
        // The cell lock is released before pasteAt changes cells.
        book.getCellLock().release();
		PasteHandler.pasteAt(book, sheet, insertIndexes, vector, -1);
        // The view is fetched again after the delete, and refreshView is given its view type.
        SheetView sv1 = this.mainControl.getActiveView();
        if (sv1 != null) {
            sv1.getWorkbook().refreshView(sv1.getViewType());
            if (sv1.getObjectEditor() != null) {
                sv1.getObjectEditor().refresh();
            }
        }
	}
    /**
     * Runs the same pasteAt delete as deleteCells, but with a caller-chosen mode (perform passes
     * its action value for id 339). There is no array or plugin routing and no view refresh
     * afterwards.
     */
    public void deleteCellsByMode(int mode){
		Workbook book = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
        if (book == null) {
            return;
        }
		SheetModel sheet = book.getActiveSheet();
        if (sheet == null) {
            return;
        }
		int[] insertIndexes = book.getSelectedIndexes();
        Vector<CellRange> vector = sheet.getSelectedRanges();
        // As in deleteCells, the cell lock is released before pasteAt.
        book.getCellLock().release();
        PasteHandler.pasteAt(book, sheet, insertIndexes, vector, mode);
    }

    /**
     * Starts editing. In state 65536 with a non-zero edit mode on the active mediator's view, it
     * tries to open text editing on the selected object, and only in edit mode 1. Otherwise it
     * starts cell editing on the workbook. In the object state, any other edit mode or a selection
     * with no document view does nothing.
     */
    private void startCellEdit(Workbook book) {
        if(this.mainControl.getStateManager().isState(65536) && this.mainControl.getActiveView().getActiveMediator().getView().getEditMode() != 0){
            // 对象编辑
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            if (mediator != null && mediator.getView().getEditMode() == 1) {
                // filterSelection narrows the mediator's selection. Only its first element is
                // checked before the document view is searched.
                ISolidObject[] selected = SelectionUtil.filterSelection(mediator.getSelectedObjects());
                if (selected[0] != null) {
                    DocumentView doc = ObjectFinder.find(selected);
                    if (doc != null) {
                        doc.getActions().startEdit(doc);
                        return;
                    }
                }
            }
        } else {
            book.startEdit();
        }
    }

    /**
     * Handles the edit key by trying cases in order. A focused name box ends its own edit. State
     * 65536 with a non-zero shape edit mode clears an array edit or ends the object's text edit.
     * Cell or input-area work comes when neither state 16384 nor an object state with edit mode 0
     * applies. Otherwise the active mediator's content is cleared.
     */
    private void handleEditKey(){
        // 检查名称框
        if (this.mainControl.formulaBar.nameEditor.getEditor().isFocusOwner()) {
            app.formula.ui.CellTextField active = this.mainControl.formulaBar.nameEditor.getEditor();
			active.endEdit(active);
            return;
        }

        // The edit mode is read from the shape mediator's view here. The next branch reads it from
        // the active view's object editor.
        if (this.mainControl.getStateManager().isState(65536) && this.mainControl.getShapeMediator().getView().getEditMode() != 0) {
            // 如果是编辑数组 清除编辑数组公式
            if (mainControl.getSelectionInfo().selectSize == 1 && mainControl.getSelectionInfo().selectEquation!=-1 && mainControl.getArrayEditor().isActive()) {
                this.mainControl.getArrayEditor().clearArray();
            } else {
                IShapeMediator mediator = this.mainControl.getShapeMediator();
                if (mediator != null) {
                    int editMode = mediator.getView().getEditMode();
                    if(editMode == 1) {
                        // A null or empty-first-slot filtered selection means no object is being
                        // edited, so nothing happens.
                        ISolidObject[] obj = SelectionUtil.filterSelection(mediator.getSelectedObjects());
                        // 对象被选中,对象编辑
                        if (obj == null || obj[0] == null) {
							return;
                        }
                        DocumentView dv = ObjectFinder.find(obj);
                        if (dv != null) {
                            dv.getActions().endEdit(dv);
                            // After ending the object's text edit, only the selected objects are
                            // repainted.
                            mediator.getView().repaint(obj, false);
                        }
                    }else if(editMode == 4){
                        // Edit mode 4 clears the content of the object being edited instead of
                        // ending a text edit.
                        mediator.getView().getEditObject().getDataByPointer().clearContent();
                    }
                }
            }
        } else if (!this.mainControl.getStateManager().isState(16384)
                   && (!this.mainControl.getStateManager().isState(65536)
                       || this.mainControl.getActiveView().getObjectEditor().getEditMode() != 0)) {
            // 输入区或单元格被选中
			SheetView sheetView = this.mainControl.getActiveView();
            // While a cell is being edited, the editor component decides the action: text view,
            // chart, or hyperlink editor.
            if (sheetView.isEditing()) {
                // 单元输入状态
                Component editor = this.mainControl.getInputManager().getEditorComponent();
                if (editor instanceof DocumentView) {
                    // 文字输入
                    DocumentView doc = (DocumentView)editor;
					// start and curend are the document selection. caret is the text start for
					// curend, and last adds the text length to it. The block below runs only while
					// curend is not past last.
					long	start			= doc.getSelectionStart();
                    long	curend			= doc.getSelectionEnd();
                    long	caret			= TextCursor.getTextStart(curend);
                    long	last			= doc.getText().length() + caret;
                    // A collapsed selection moves only the formula bar caret. A range is copied as
                    // a selection.
                    if (doc.getSelectionStart() == doc.getSelectionEnd()) {
                        this.mainControl.formulaBar.formulaField.getCaret().setPosition((int)doc.getCaret().getPosition());
                    } else {
                        this.mainControl.formulaBar.setSelection((int)start, (int)curend);
                    }
                    if (curend <= last) {
                        if (doc.getSelectionStart() == curend && curend != last) {
                            curend++;
                        }
                        // Any exception thrown in this block is dropped, and the formula hint
                        // refresh after it still runs.
                        try {
                            ActiveEditor cur = sheetView.getCellEditor();
                            DocumentView input = ((TextCursor)cur).getView();
                            boolean flag = input.getCaret().isVisible();
                            // Formula bar positions are mapped back into the cell editor's view by
                            // adding the TextCursor offset. With offset 2 and a bar selection of 1
                            // to 3, the view selects 3 to 5.
                            input.select(this.mainControl.formulaBar.getSelectionStart() + ((TextCursor)cur).getOffset(),
                                     this.mainControl.formulaBar.getSelectionEnd() + ((TextCursor)cur).getOffset());
                            // Caret visibility is saved before endEdit and restored after it, so
                            // ending the edit leaves the caret as it was.
                            input.getActions().endEdit(input);
                            input.getCaret().setVisible(flag);
                            String text = input.getText();
                            if (text.endsWith("\r")) {
                                text = text.substring(0, text.length() - 1);
                            }
                            app.formula.ui.CellTextField document = this.mainControl.formulaBar.formulaField;
							// The formula field's edit is ended, then it selects the same range
							// the cell view now holds.
							document.endEdit(document);
							document.select((int)input.getSelectionStart(), (int)input.getSelectionEnd());
                            // Keyboard focus goes back to the formula field only if it had formula
                            // focus before.
                            if (this.mainControl.getInputManager().isFormulaFocused()) {
                                document.requestFocusInWindow();
                            }
                            // While reference editing, the input area is committed before the
                            // cursor is refreshed.
                            if(this.mainControl.getInputManager().isReferenceEditing()){
                                sheetView.getInputArea().commit();
                            }
                            ((TextCursor)cur).refresh();
                        } catch (Exception e) {
                        }
                        if (this.mainControl.getInputManager().isFormulaEditing() && this.mainControl.formulaBar != null) {
                            this.mainControl.formulaBar.refreshFormulaHint();
                        }
                    }
                } else if (editor instanceof ChartControl) {
                    // 图表被编辑
					ChartControl cc = (ChartControl)editor;
                    // Chart edits are committed first. With a non-zero selection type the key
                    // toggles title editing: it ends an active title edit or starts one. With type
                    // 0 the chart cell edit is ended instead.
                    cc.commitEdit();
                    if (cc.getSelectionType() != 0) {
                        if (cc.isTitleEditing()) {
                            // 标题正处于编辑状态
							cc.getTitleEditor().getActions().endEdit(cc.getTitleEditor());
                        } else {
                            // 标题未处于编辑状态
                            ChartFactory.startTitleEdit((ChartControl)editor);
                        }
                    } else {
                        sheetView.stopCellEdit();
                        sheetView.updateView();
                        this.mainControl.getDocumentManager().getActiveDocument().getWorkbook().endEdit();
                    }
                } else if (this.mainControl.getInputManager().getActiveEditor() instanceof LinkEditor) {
                    // 超链接
                    SheetView linkView = this.mainControl.getActiveView();
                    linkView.stopCellEdit();
					linkView.updateView();

                    this.mainControl.getDocumentManager().getActiveDocument().getWorkbook().select(linkView.getActiveRow(),
                                                     linkView.getActiveColumn(), 1, 1);

					linkView.setCursor(CellUtil.defaultCursor);
                }
            } else {
                // 单元选择状态
                this.mainControl.getDocumentManager().getActiveDocument().getWorkbook().endEdit();
				SheetView view = this.mainControl.getActiveView();
                view.getActiveSheet().getSelectedRanges();
                // The screen-space pointer location is converted into this view's coordinates
                // before it is tested against the cell bounds.
                Point point = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen(point, view);
                if(view.getCellBounds(view.getSheetIndex(), view.getActiveRow(), view.getActiveColumn(), true).contains(point.x, point.y)){
                	view.setCursor(CellUtil.defaultCursor);
                }
            }
        } else {
            // 输入区被选中
            IShapeMediator mediator = this.mainControl.getActiveView().getActiveMediator();
            if(mediator != null && mediator instanceof FillTask)
                ((FillTask) mediator).clearContent();
            else
                this.mainControl.getActiveView().getObjectMediator().clearContent();
        }
    }
    /**
     * Clears the notes in the workbook selection. SheetOps.applyAll builds a single Change. When
     * it is non-null it is wrapped in a ChangeList, locked, and embedded under the given undo
     * label. cancelPaste runs even when no change was produced, but not when there was no
     * selection.
     */
    private void clearCellNotes(){
		Workbook book = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
        Vector notes = book.getSelection();
        if (notes == null) {
            return;
        }
        ChangeList changes = new ChangeList();
        Change change = SheetOps.applyAll(book, notes);
        if (change != null) {
            changes.add(change);				// 添加命令
            // The list is locked before embedding, after its one change has been added.
            changes.lock();		// 锁定命令
            EmbedSSUtil.embedCell(changes, book, "清除单元格批注");
        }
        PasteHandler.cancelPaste(mainControl);
    }
    /**
     * Select All depends on state. Nothing happens while the name box is editing. In state 65536
     * an active array edit is selected, or the text of an object in edit mode 1. In state 16384
     * with edit mode 0, an editing chart title or the mediator's objects are selected. Otherwise
     * every cell of the active sheet view is selected.
     */
    private void selectAllCells(){
        if (this.mainControl.formulaBar.nameEditor.isEditing()) {
            return;
        }
        if (this.mainControl.getStateManager().isState(65536)) {
            // 如果是编辑数组 选中编辑数组
            if (mainControl.getSelectionInfo().selectSize == 1 && mainControl.getSelectionInfo().selectEquation!=-1 && mainControl.getArrayEditor().isActive()) {
                MenuUtil.selectArray(mainControl);
                return;
            }

            IShapeMediator mediator = this.mainControl.getShapeMediator();
            if (mediator != null && mediator.getView().getEditMode() == 1) {
                ISolidObject[] obj = SelectionUtil.filterSelection(mediator.getSelectedObjects());
				// 对象被选中,对象编辑
                if (obj[0] == null) {
					return;
                }

                DocumentView dv = ObjectFinder.find(obj);
                if (dv != null) {
					dv.getActions().selectAll(dv);
                }
            }
        } else if (this.mainControl.getStateManager().isState(16384)) {
            // 输入区被选中
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            if(((EditableView)mediator.getView()).getEditMode() == 0){
                // With a chart being edited, selection goes to the title text. Objects are
                // selected only when there is no chart or its selection type is negative.
                ChartControl control = ObjectFactory.findActiveObject(mainControl, false, false);
                if(control != null && control.isTitleEditing()){
					DocumentView doc = control.getTitleEditor();
                    if(doc != null)
						doc.getActions().selectAll(doc);
                }else if(control == null || control.getSelectionType() < 0){
                    // A FillTask mediator selects all only when it already has a non-null
                    // selection. Other mediators always do.
                    if(mediator instanceof FillTask){
                        if(mediator.getSelectedObjects() != null)
                            mediator.selectAll();
                    }else
                        mediator.selectAll();
                }
            }
        }else{
            SheetView activeSheet = this.mainControl.getActiveView();
            activeSheet.selectAll();
        }
    }
    /**
     * quick inserts a sheet straight through the sheet tabs. Otherwise a NewDialog is opened with
     * the insert-sheet title. perform sets quick for source index 176 or 8242.
     */
    public void insertSheet(boolean quick) {
        if (quick) {
			SheetView sv = this.mainControl.getActiveView();
            sv.getSheetTabs().insertSheet();
            return;
        }

        new NewDialog(this.mainControl, this.mainControl.getFrame(), true, "插入工作表");
    }
    /**
     * Ends object editing on the active view before the sheet tabs start a rename. perform calls
     * this for id 42 when action is not 0.
     */
    public void undoLastEdit() {
		SheetView sheetview=this.mainControl.getActiveView();
        sheetview.endObjectEdit();
        sheetview.getSheetTabs().renameSheet();
    }
    public void showFormatDialog() {
		// A fresh PictureInserter is used for each call. The choice between choosing and removing
		// is made from the active sheet's current background.
		PictureInserter inserter = new PictureInserter();
		SheetView sv = this.mainControl.getActiveView();
		Workbook book = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
        // With no background on the active sheet, the dialog picks one. Otherwise the
        // background is removed.
        if (book.getActiveSheet().getBackgroundImage() == null) {
			inserter.chooseBackgroundImage(sv, book, this.mainControl.getFrame());
        } else {
			inserter.removeBackgroundImage(sv, book);
        }
    }


    /**
     * Moves the active view to the next sheet tab.
     */
    public void repeatLastAction(){
		this.mainControl.getActiveView().getSheetTabs().selectNextSheet();
    }

	/**
	 * Only an exact match on the "other sheets" label opens SheetOrderDialog. Any other string is
	 * passed on as a sheet name to select.
	 */
	public void handleMenuCommand(String s){
        if (s.equals("其他工作表(O)...")) {
			new SheetOrderDialog(this.mainControl.getFrame(), this.mainControl.getDocumentManager().getActiveDocument().getWorkbook());
        } else {
            this.mainControl.getActiveView().getSheetTabs().selectSheet(s);
        }
    }

    /**
     * Moves the active view to the previous sheet tab.
     */
    public void stopEditing() {
		this.mainControl.getActiveView().getSheetTabs().selectPreviousSheet();
    }

    /**
     * Links are updated only when both the active view and its workbook exist.
     */
    public void updateLinks(){
        Workbook book = mainControl.getDocumentManager().getActiveDocument().getWorkbook();
        SheetView sv = mainControl.getActiveView();
        if (sv == null || book == null) {
            return;
        }
        LinkUtil.updateLinks(mainControl);
    }


    /**
     * 剪贴 , Do cut action.
     */
    @Override
    protected void cut() {
        // A selected media object has its content marked for copy. Otherwise only the first
        // selected range is passed to the copy marker, even when several ranges are selected.
        // super.cut runs in either case.
        Workbook book = mainControl.getDocumentManager().getActiveDocument().getWorkbook();
        SheetView sv = mainControl.getActiveView();
        ISolidObject s = ShapeUtil.getActiveObject(mainControl);
        if (s != null) {
            ((MediaObjectData)s.getDataByPointer()).getContent().markCopy();
        } else if (sv != null && book != null) {
            SheetModel sm = sv.getActiveSheet();
            Vector<CellRange> v = sm.getSelectedRanges();
            // Requires a non-empty range list with a non-null first entry. Its start and end row
            // and column give the marked block.
            if (v != null && v.size() > 0 && v.get(0) != null) {
                book.getCopyMarker().mark(sm, v.get(0).getStartRow(), v
                         .get(0).getStartColumn(), v.get(0).getEndRow(), v.get(0).getEndColumn());
            }
        }

        super.cut();
    }

    /**
     * 粘贴. Paste action.
     */
    @Override
    protected void paste() {
		// Falls back to an OLE clip from the system clipboard when the application clip is missing
		// or has no data binder, and returns if neither yields an item.
		DocumentModel doc = this.mainControl.getDocumentManager().getActiveDocument();
        ClipItem item = this.mainControl.getClipboard().getClip(mainControl);

        if (item == null || item.getDataBinder() == null) {
            if (mainControl.getClipboard().hasOleObjectInSystem()) {
                item = mainControl.getClipboard().getOleClipItem(mainControl);
            } else {
                return;
            }

            if (item == null) {
                return;
            }
        }

        // Item不为空时，检查是否需要初始化Assistant
        if (item.getAssistant() == null) {
            // PasteHelper.pasteFromClip is called first when the item has no assistant, since the
            // condition below casts that assistant.
            PasteHelper.pasteFromClip(mainControl, item);
        }

		SheetView sv = this.mainControl.getActiveView();
        // CellPasteTask takes the paste only for a clip from this same mainControl whose source
        // application type is not -1, whose source object type is 0, and whose content is not
        // shape content, with no object text editor open. Everything else goes to the inherited
        // paste.
        if (item.getMainControl() == this.mainControl
                && item.getSourceApplicationType() != -1
                && item.getSourceObjectType() == 0
                && !((Assistant)item.getAssistant()).isShapeContent()
                && (sv == null || sv.getObjectEditor() == null || sv.getObjectEditor().getEditor() == null)) {
            new CellPasteTask(this.mainControl.getFrame(), doc.getWorkbook());
        } else {
            super.paste();
        }
    }

    @Override
	public Object handleInvocation(Object invocation, int cmd, int id) {
        switch (cmd) {
        case 43: {
			SheetView sv = this.mainControl.getActiveView();
			Workbook book = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
			SheetModel sheet = book.getActiveSheet();
            if (sv != null && sv.getObjectEditor() != null && sv.getObjectEditor().getEditor() != null) {
                // Inside an object editor, an equation selection other than -1 deletes the array
                // instead of pasting.
                if (sv.getMainControl().getSelectionInfo().getSelectEquation() != -1) { //判断是否在编辑公式数组
                    mainControl.getArrayEditor().deleteArray(mainControl);
                } else {
                    // 不是在编辑公式数组
					DocumentView dv = sv.getObjectEditor().getEditor();
                    // The edited document is flushed and then refreshed before pasteSpecial, so
                    // the paste works on current content.
                    EditorRefresher.flush(dv.getDocument());
                    EditorRefresher.refresh(dv.getDocument());
					dv.getActions().pasteSpecial(dv, sv.getObjectMediator(), invocation);
                }
            } else if (sheet != null && sv != null) {
                // In the cell case, invocation must be a Vector whose first two elements are
                // Integers. Both are unboxed as the last two arguments of pasteSelective.
                Vector<Object> v = (Vector<Object>)invocation;
				int[] inserted = book.getSelectedIndexes();
                Vector<CellRange> ranges = sheet.getSelectedRanges();
				PasteHandler.pasteSelective(book, sv.getObjectMediator(), sheet, inserted, ranges,
                                                 (Integer)v.get(0), (Integer)v.get(1));
            }
            break;
        }
        case 58:
            // Filter ids 41, 42 and 43 are passed to applyFilter. Other ids apply no filter but
            // still fire the selection event below.
            if (id == 42) {
                ShapeUtil.applyFilter(this.mainControl, invocation, 42);
            } else if (id == 41) {
                ShapeUtil.applyFilter(this.mainControl, invocation, 41);
            } else if (id == 43) {
                ShapeUtil.applyFilter(this.mainControl, invocation, 43);
            }
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ISolidObject[] sos = mediator.getSelectedObjects();
            if(sos != null){
                // A selection event is fired only when objects are selected, so listeners refresh
                // for the filtered shapes.
                mediator.getModel().fireStateChangeEvent(StateEvents.selectionEvent(mediator.getView(), sos));
            }
            break;
        default:
            break;
        }
        return null;
    }

    @Override
	public Object doSpecial(int command, int param, Object invocation) {

		switch (command) {
            case 47: {
				// A DocumentModel passed as invocation picks the workbook. Anything else falls
				// back to the active document's workbook.
				Workbook book = (invocation instanceof DocumentModel ?
                        ((DocumentModel)invocation).getWorkbook() :
                        this.mainControl.getDocumentManager().getActiveDocument().getWorkbook());
                // The unhide dialog opens only when the workbook has at least one hidden sheet.
                if (book.getHiddenSheets().length > 0) {
                    new UnhideSheetDialog(this.mainControl.getFrame(), book.getHiddenSheets(), book, this.mainControl);
                }
                return this;
            }
		}

        return null;
    }

    /**
     * Fill-down used when perform gets id 21 with action 3. Routing matches fillDown, but the
     * sheet step calls executePaste with index 1 and true. Afterwards, in state 16384 with a
     * non-empty selection and an unlocked sheet, selected objects get toggle event 101 and a state
     * sync.
     */
    private void fillDownSelection() {
        // 如果是编辑数组 返回编辑数组公式的填充
        if (mainControl.getSelectionInfo().selectSize == 1 && mainControl.getSelectionInfo().selectEquation!=-1 && mainControl.getArrayEditor().isActive()) {
            mainControl.getArrayEditor().fillDown(mainControl);
            return;
        }

        // 向图表对象填充
        if(mainControl.getActiveView() != null && this.mainControl.getActiveView().getObjectMediator() != null){
            ISolidObject[] obj = mainControl.getActiveView().getObjectMediator().getSelectedObjects();
            if(obj != null && obj.length == 1){
                if(obj[0].getDataByPointer() != null && obj[0].getDataByPointer().getContentType() > 10000 && obj[0].getDataByPointer().isEditing()){
                    ((IPlugins)obj[0].getDataByPointer()).doAction(21);    // 向下填充
                    return;
                }
            }
        }

        // The document is checked before its workbook is read, so a missing document ends the
        // command quietly.
        if(this.mainControl.getDocumentManager().getActiveDocument() == null) {
            return;
        }

        Workbook book = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
        if (book == null) {
            return;
        }

		SheetModel sheet = book.getActiveSheet();
        if (sheet == null) {
            return;
        }

		Vector<CellRange> v = sheet.getSelectedRanges();
        PasteHandler.executePaste(book, sheet, v, 1, true);

        // The post-fill object refresh is skipped when the selection size is 0.
        if(mainControl.getSelectionInfo().getSelectSize() > 0){
            if(this.mainControl.getStateManager().isState(16384)){
                // 对象编辑
                if(!sheet.isLocked())	{
                    IShapeMediator m = this.mainControl.getShapeMediator();
                    // The toggle event is fired before synchronizeState, so the mediator's state
                    // is synced after listeners have seen the event.
                    m.getModel().fireStateChangeEvent(StateEvents.toggleEvent(m.getView(), m.getSelectedObjects(), true, 101));
                    m.synchronizeState(m.getSelectedObjects());
                }
            }
        }
    }

    /**
     * 执行编辑状态相应命令. Do edit state command.
     *
     * @param id int    命令对应的id。
     * @param index int 执行命令的对象标识。
     * @param source EMenuItem  执行该命令时的菜单项。
     * @param action int    命令发出动作号。
     * @param state int 命令使用状态信息。
     * @return boolean 返回命令执行成功（true）标识，若命令不相关则返回false。
     */
    @Override
    public boolean perform(int id, int index, EMenuItem source, int action, int state){
        // book stays null when there is no active document. The view, frame and book are read once
        // and shared by the cases below.
        Frame frame = mainControl.getFrame();
		SheetView sheet = mainControl.getActiveView();
		DocumentModel doc = this.mainControl.getDocumentManager().getActiveDocument();
		Workbook book = null;
        if (doc != null) {
            book = doc.getWorkbook();
        }
        switch (id) {
            case 18:				//插入行
                // state is used as the count only when positive: state 3 inserts 3 rows, and 0 or
                // a negative value inserts 1. Id 19 does the same for columns.
                insertRows(state > 0 ? state : 1);
                return true;
            case 19:			//插入列
                insertColumns(state > 0 ? state : 1);
                return true;
            case 20:					//向上填充
                fillUp();
                return true;
            case 21:				//向下填充
                // Action 3 selects the fill-down variant that also refreshes selected objects.
                if(action != 3){
                    fillDown();
                }else{
                    fillDownSelection();
                }
                return true;
            case 22:              //删除单元格
                deleteCells();
                return true;
            case 25:               //粘贴链接
				LinkUtil.pasteLink(book, sheet.getObjectMediator(), book.getActiveSheet(), -1, "粘贴链接");
                return true;
            case 26:             //更新链接
                updateLinks();
                return true;
            case 28:
				// Ids 28 to 31 map to alignment codes 0 to 3. On a right-to-left sheet, ids 29 and
				// 31 swap codes 1 and 3.
				CellAlignment.setAlignment(book, 0);
                return true;
            case 29:
                if(sheet.isRightToLeft()){
					CellAlignment.setAlignment(book, 3);
                    return true;
                }
				CellAlignment.setAlignment(book, 1);
                return true;
            case 30:
				CellAlignment.setAlignment(book, 2);
                return true;
            case 31:
                if(sheet.isRightToLeft()){
					CellAlignment.setAlignment(book, 1);
                    return true;
                }
				CellAlignment.setAlignment(book, 3);
                return true;
            case 32:
                new SheetPropertiesDialog(frame, book);
                return true;
            case 33:
                DialogHelper.show(frame, book, null);
                return true;
            case 34:
                new CellTextReflow().reflowActiveSelection(book);
                return true;
            case 35:
                new RandomFillDialog(frame, book);
                return true;
            case 36:
				// The selection is rebuilt from the active cell and the current selection, then
				// the default cursor is set.
				book.selectCells(book.getActiveCell(), book.getSelection());
                sheet.setCursor(CellUtil.defaultCursor);
                return true;
			case 37:
                startCellEdit(book);
                return true;
            case 38:                      //处理编辑键
                // In input mode 2 the prompt is cleared before the edit key is handled.
                if (this.mainControl.getInputManager().getInputMode() == 2) {
                    this.mainControl.getInputManager().setPrompt("");
                }
                handleEditKey();
                return true;
            case 39:                            //清除单元格批注
                clearCellNotes();
                return true;
            case 40:                                 //全选
                selectAllCells();
                return true;
            case 41:
                {
                    // the controller's selection kind is taken from the selection as it is now
                    CellRange[] selected = sheet.getSelector().getRanges();
                    ((AttributeController)mainControl.getStateManager().getController(null, 0)).updateStyleFlags(selected, selected.length);
                    int anObjType =
                        ((AttributeController)mainControl.getStateManager().getController(null, 0)).selectionKind;
                    if (book.isReadOnly()) {
                        return true;
                    }
                    // Kind 0 opens the delete dialog, 1 deletes whole rows and 2 whole columns. A
                    // protected sheet whose layout check also reports protection shows a warning
                    // instead. Any other kind does nothing.
                    if (anObjType == 0) {
                        new SheetDialog(book, frame, true);
                    } else if (anObjType == 1) { // 删除整行
                        if (book.getActiveSheet().isProtected() &&
                                LayoutChecks.isProtected(book)) {
                            MessageBox.show("w11394", "行", "");
                            return true;
                        }
                        book.deleteLines(false, true);
                    } else if (anObjType == 2) { // 删除整列
                        if (book.getActiveSheet().isProtected() &&
                                LayoutChecks.isProtected(book)) {
                            MessageBox.show("w11394", "列", "");
                            return true;
                        }
                        book.deleteLines(false, false);
                    }
                    return true;
                }
            case 42:
                // Action 0 opens the cell dialog if the active sheet is editable. Any other action
                // calls undoLastEdit.
                if(action != 0){
                    undoLastEdit();
                }else{
                    SheetModel ms = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet();
                    if(ValueUtil.isEditable(ms)) {
                        new CellDialog(mainControl, mainControl.getFrame(), ms, false);
                    }
                }
                return true;
            case 43:
                // Source indexes 176 and 8242 insert a sheet directly. Other sources open the
                // dialog.
                insertSheet(index == 176 || index == 8242);
                return true;
            case 44:
                sheet.getSheetTabs().deleteSheet();
                return true;
            case 45:
                new SortDialog(frame, book);
                return true;
            case 46:
                sheet.getSheetTabs().hideSheet();
                return true;
            case 47:
                doSpecial(47, 0, null);
                return true;
            case 48:
                showFormatDialog();
                return true;
            case 49: case 50:
                {
                    // Action 40 clears the color (null). Otherwise the low six bits of action plus
                    // 0x100 form the lookup key: action 5 gives 261, and action 70 gives 70 & 63 =
                    // 6, so 262. Id 50 sets the font color and id 49 the fill color.
                    Color obj = (action == 40) ? null :
                        (Color)EShortcut.checkObject(
                                null, (action & 0x3f) + 0x100, null);
                    if(id == 50){
                        sheet.setFontColor(obj);
                    }else{
                        sheet.setFillColor(obj);
                    }
                    return true;
                }
            case 51:
                StyleDialogs.showStyleDialog(frame, sheet);
                return true;
            case 52:
                StyleDialogs.showBorderDialog(frame, sheet);
                return true;
            case 53:
                StyleDialogs.showPatternDialog(frame, sheet);
                return true;
            case 338:
				PasteHandler.pasteAllClips(book);
                return true;
            case 339:
                // action is passed on as the pasteAt mode, unlike id 22, which always uses -1.
                deleteCellsByMode(action);
                return true;
            case 705:
                return true;
            case 706:
                // whole lines are deleted: the selection is taken to its whole rows (columns) first
                sheet.getSelector().selectRows();
                book.deleteLines(false, true);
                return true;
            case 707:
                sheet.getSelector().selectColumns();
                book.deleteLines(false, false);
                return true;
            case 708:
                {
                    // The workbook's "LIST" extension is cast to ShapeList. With no list, or no
                    // table under the cursor, the command does nothing and still returns true.
                    ShapeList shapes = (ShapeList)book.getExtension("LIST");
					SheetTableView tv = (shapes != null ?
										  shapes.findAtCursor(book) : null);
                    if (tv != null) {
                        tv.insertAtSelection(5);
                        // the rows below move up: shown at once, as after Insert Rows
                        sheet.updateView();
                    }
                    return true;
                }
            case 709:
                {
                    ShapeList shapes = (ShapeList)book.getExtension("LIST");
					SheetTableView tv = (shapes != null ?
										  shapes.findAtCursor(book) : null);
                    if (tv != null) {
                        // Id 709 inserts with code 4 and does not call updateView, unlike id 708
                        // with code 5.
                        tv.insertAtSelection(4);
                    }
                    return true;
                }
            case 822:
				// The dialog is built for the current active view and shown at once.
				new SheetViewDialog(
						mainControl.getFrame(),
						mainControl.getActiveView(), true).show();
                return true;
            default:
                return false;
        }
    }
}
