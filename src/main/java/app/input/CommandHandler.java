/*
 * Routes integer-coded commands and queries for one sheet view of a workbook. handleCommand
 * performs actions and queryValue answers requests; both pick a case from the low 16 bits of the
 * code, and some cases pick a sub-case from the high 16 bits. Any code neither method handles
 * itself goes to the shared AttributeController through handleAction or queryValue. The view,
 * workbook and sheet index set by a constructor serve most cases, and some commands release the
 * view and leave it null. The tool made by query 31 is kept so that queries 32 and 33 can drive
 * it, and the static dialog flag is shared by all handlers.
 */
package app.input;

import app.graphics.text.TextBoxMediator;
import app.model.sheet.Document2;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.preview.frame.PreviewFrame;
import emo.file.print.PrintSettings;
import app.draw.mediator.MediaAttributes;
import app.datasource.CellFilters;
import app.sheet.data.security.PasswordDialog;
import app.sheet.keys.KeyDispatcher;
import app.border.PrintPreview;
import app.sheet.layout.InputController;
import app.conditional.PictureInserter;
import app.sheet.pivot.layout.PivotDialogRegistry;
import doors.persist.DoorRegistry;
import doors.persist.ImportLauncher;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.media.insert.MediaInserter;
import app.media.player.MediaPlayerSupport;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.ss.ma.MWorksheet;
import emo.ss.dialog.pivot.PivotResultDialog;
import emo.sheet.layout.ValueUtils;
import emo.system.AppContext;
import emo.system.DocumentEvent;
import emo.system.ViewWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.util.Vector;

public class CommandHandler implements DocumentEvent {
    /**
     * The sheet view this handler drives. Commands 9 and 31 dispose or release it and set it to
     * null.
     */
    private SheetView view;
    private Workbook workbook;
    /**
     * Given at construction. Command 10 decrements it, and command 9 closes the sheet with this
     * index.
     */
    private int sheetIndex;
    /**
     * Shared by every handler through setDialogOpen. Query 7 reads it for sub-codes -47 and -39.
     */
    private static boolean dialogOpen = false;
    AppContext context;
    /**
     * Receives every command and query this class does not answer itself; its currentTarget and
     * viewMode fields are also written here.
     */
    AttributeController state;
    /**
     * Tool from query 31, kept so that queries 32 and 33 can pass it further events. Query 33
     * clears it.
     */
    private InputHandler activeTool;

    /**
     * source must be a DocumentModel, whose workbook is used. A mode that is not an
     * AttributeController is replaced by the control manager's controller for (null, 0). Sheet
     * type 0 from ValueUtil builds the SheetView in mode 0, and any other type in mode 1. Unlike
     * the other constructor, this one initialises the clipboard with the context.
     */
    public CommandHandler(Object source, Object mode, int sheetIndex, AppContext context) {
        this.sheetIndex = sheetIndex;
        this.context = context;
        if (!(mode instanceof AttributeController)) {
            mode = context.getControlManager().getController(null, 0);
        }
        this.state = (AttributeController)mode;
        context.getClipboard().init(context);
        if (ValueUtil.getSheetType(sheetIndex) == 0) {
            this.view = new SheetView(this.workbook = ((DocumentModel)source).getWorkbook(), sheetIndex, 0, context);
        } else {
            this.view = new SheetView(this.workbook = ((DocumentModel)source).getWorkbook(), sheetIndex, 1, context);
        }
    }

    /**
     * Chooses the view mode the same way as the other constructor. The workbook is given directly,
     * the controller always comes from the control manager, and the clipboard is not initialised.
     */
    public CommandHandler(Workbook workbook, int sheetIndex, AppContext context) {
        this.sheetIndex = sheetIndex;
        this.context = context;
        this.state = (AttributeController)context.getControlManager().getController(null, 0);
        if (ValueUtil.getSheetType(sheetIndex) == 0) {
            this.workbook = workbook;
            this.view = new SheetView(workbook, sheetIndex, 0, context);
        } else {
            this.workbook = workbook;
            this.view = new SheetView(workbook, sheetIndex, 1, context);
        }
    }

    /**
     * Brings shared UI state in line with the view. The controller's target becomes the view's
     * target at the active cell and print menus are refreshed. The special text of command state
     * 14 becomes the source label in parentheses (label X gives (X)), or null when there is no
     * source info or label.
     */
    public void refreshState() {
        int row = this.view.getActiveRow();
        int col = this.view.getActiveColumn();
        this.state.currentTarget = this.view.getTarget(row, col);
        PrintSettings.updateMenus(this.context, false);
        String special = null;
        if (this.workbook.getSourceInfo() != null) {
            special = this.workbook.getSourceInfo().getLabel();
            if (special != null) {
                special = "(" + special + ")";
            }
        }
        this.context.getCommandState().setText(14, "special", special);
        boolean modified = (this.view == null) ? false : this.view.isModified();
        // Edit state is 1 when the view reports changes and 0 otherwise.
        this.context.getStatus().setEditState(modified ? 1 : 0);
        this.view.refresh();
        // Command 25 is available only when the clipboard can paste a link. Command 80 is always
        // unchecked.
        this.context.getCommandState().setAvailable(25, this.context.getClipboard().canPasteLink());
        this.context.getCommandState().setChecked(80, false);
    }

    /**
     * Stops all media and clears the target, the copy and brush flags and the special text. It
     * also hides pivot dialogs before asking the view to stop editing. viewMode returns to 0 only
     * if the view is no longer editing, so a refused stop leaves it intact; the view's answer is
     * returned.
     */
    public boolean finishEditing() {
        MediaPlayerSupport.stopAll();
        this.state.currentTarget = null;
        this.context.getStatus().copyActive = false;
        this.context.getStatus().brushActive = false;
        this.context.getCommandState().setText(14, "special", null);
        PivotDialogRegistry.hideDialogs(this.view);
        boolean ok = this.view.stopEditing();
        if (!this.view.isEditing()) {
            this.state.viewMode = 0;
        }
        return ok;
    }

    public Document2 getView() {
        return this.view;
    }

    public MediaAttributes getBean() {
        return this.view.getShapeBean();
    }

    /**
     * The low 16 bits choose the case. The high 16 bits carry a sub-code for cases 20, 59 and 61,
     * and case 22 also checks the sign of the whole code. Cases that return end here; case 17 and
     * unmatched codes reach state.handleAction at the end.
     */
    public void handleCommand(int code, Object value) {
        switch (code & 0xFFFF) {
            case 0:
                // State is refreshed only when editing actually stopped.
                if (!this.finishEditing()) {
                    return;
                }
                this.refreshState();
                return;
            case 1:
                this.view.dispatch(code, value);
                return;
            case 2:
                if (this.context.statusPanel != null) {
                    this.context.statusPanel.clear();
                }
                return;
            case 9:
                // Closes the sheet and disposes the view, after which this handler holds no view.
                this.view.closeSheet(this.sheetIndex);
                this.view.dispose();
                this.view = null;
                return;
            case 10:
                // Predecrement lowers the field first and passes the new value, so index 3 becomes
                // 2.
                this.view.setSheetIndex(--this.sheetIndex);
                return;
            case 16:
                // Shows a fixed message for the sheet. If a shape mediator exists, the status
                // panel goes to mode 0, and a second fixed text is set when the shape view's edit
                // mode is non-zero.
                this.workbook.getStatusController().showCellMessage(this.view.getSheet(), "\u5c31\u7eea");
                IShapeMediator object = this.view.getShapeMediator();
                if (object != null) {
                    if (this.context.statusPanel != null) {
                        this.context.statusPanel.setMode(0);
                    }
                    if (object.getView().getEditMode() != 0) {
                        this.workbook.getStatusController().setText("\u7f16\u8f91");
                    }
                    return;
                }
                return;
            case 17:
                if (this.workbook.getStatusController() != null) {
                    this.workbook.getStatusController().repaintStatus();
                }
                // break rather than return, so the controller also handles code 17 after the
                // repaint.
                break;
            case 20: {
                // Before opening value, a DocumentModel, in a new view, this removes the shape
                // bean and disables action 23. It then creates data 22 with kind 1 and a fixed
                // title suffix, and clears the active controller index.
                this.view.getShapeBean().removeBean();
                this.context.actions.setEnabled(23, false);
                DocumentModel docModel = (DocumentModel)value;
                CellData data = docModel.createData(22);
                data.setTitleSuffix("(\u9884\u89c8)");
                data.setKind(1);
                this.context.getControlManager().setActiveIndex(-1);
                ViewWindow window = this.context.getViewManager().openView(docModel, data, false);
                PrintPreview.refreshPrintPreview(docModel, window.getContent());
                // A non-zero high half calls endPrintPreview on the new content; zero calls
                // findPrintPreview.
                if (code >> 16 != 0) {
                    PrintPreview.endPrintPreview(window.getContent());
                } else {
                    PrintPreview.findPrintPreview(window.getContent());
                }
                SheetModel sheet = (docModel.getWorkbook() == null) ? null : docModel.getWorkbook().getActiveSheet();
                boolean hasProtection = (sheet == null) ? false : sheet.isProtected();
                // -1048577 equals ~1048576, every bit except bit 20. A protected active sheet
                // passes bit 20 to mask 574; any other case passes all the other bits.
                this.context.getCommandState().setMask(574, hasProtection ? 1048576 : -1048577);
                PreviewFrame printer = PrintSettings.findFrame(PrintSettings.getFrameKey(this.context));
                if (printer != null) {
                    printer.setMode(1);
                }
                return;
            }
            case 21: {
                // Leaves print preview and restores the normal view for value, then rebuilds the
                // active sheet's page state.
                PrintPreview.exitPrintPreview(this.workbook);
                PrintPreview.cancelPrint(this.context);
                this.context.getViewManager().restoreView(this.workbook.getDocument(), value);
                SheetModel sheet = this.workbook.getActiveSheet();
                String header = sheet.getPageSetup().getHeaderText();
                // The header flag is set only for non-empty header text; null and empty text both
                // clear it.
                if (header != null && header.length() > 0) {
                    sheet.setHasHeader(true);
                } else {
                    sheet.setHasHeader(false);
                }
                // A paginated sheet gets state flag 536870912 (bit 29); an unpaginated one is
                // marked for repagination instead.
                if (sheet.isPaginated()) {
                    sheet.setStateFlag(536870912L);
                } else {
                    sheet.setRepaginate(true);
                }
                PrintSettings.updateMenus(this.context, false);
                PreviewFrame printer = PrintSettings.findFrame(PrintSettings.getFrameKey(this.context));
                if (printer != null) {
                    printer.setMode(0);
                    printer.setDocument(null);
                }
                return;
            }
            case 22: {
                SheetModel sheet = (SheetModel)value;
                DocumentModel docModel = this.workbook.getDocument();
                // A hidden sheet is shown only while the document lock state is 0. Otherwise the
                // method returns and the sheet is not selected.
                if (sheet.isHidden()) {
                    if (docModel.getLockState() != 0) {
                        return;
                    }
                    this.workbook.showSheet(sheet, this.workbook.getActiveSheetIndex(), false);
                }
                SheetView view = (SheetView)this.getView();
                if (view != null) {
                    // With grouped sheets, the tab bar and view manager select the sheet.
                    // Otherwise the cell edit is stopped first, then the view switches and scrolls
                    // to the sheet's index.
                    if (this.context.getStatus().groupCount > 0) {
                        view.getTabBar().selectSheet(sheet);
                        this.context.getViewManager().activateSheet(docModel, sheet);
                    } else {
                        view.getCellEditor().stopEdit();
                        int col = sheet.getSheetIndex();
                        view.setCurrentSheet(col);
                        view.scrollToSheet(col);
                        // A negative code, whose top bit is set, skips the tab state update.
                        if (code >= 0) {
                            sheet.setTabState(1);
                        }
                        // The view manager is told only when the view did not stay in editing.
                        if (!view.isEditing()) {
                            this.context.getViewManager().activateSheet(docModel, sheet);
                        }
                    }
                }
                return;
            }
            case 24:
            case 27:
            case 39:
            case 41:
                // These four codes are forwarded to the view, and only while it exists.
                if (this.view != null) {
                    this.view.dispatch(code, value);
                    return;
                }
                return;
            case 25: {
                // Acts only when the sender is a Dialog: input is cancelled and the status
                // repainted.
                if (value instanceof Dialog) {
                    this.workbook.getInputBar().cancelInput();
                    if (this.workbook.getStatusController() != null) {
                        this.workbook.getStatusController().repaintStatus();
                    }
                    return;
                }
                return;
            }
            case 29: {
                // Action 23 is disabled before the refresh; case 30 disables it the same way, then
                // resumes the view.
                this.context.actions.setEnabled(23, false);
                this.refreshState();
                return;
            }
            case 30: {
                this.context.actions.setEnabled(23, false);
                this.view.resume();
                return;
            }
            // Clears the status panel and hides the pivot result dialog, then releases the view
            // with false where case 32 passes true. The handler then has no view.
            case 31: {
                if (this.context.statusPanel != null) {
                    this.context.statusPanel.setText("");
                    this.context.statusPanel.setHint("");
                    this.context.statusPanel.setState(1);
                }
                PivotResultDialog dialog = PivotDialogRegistry.findDialog(this.view);
                if (dialog != null) {
                    dialog.setVisible(false);
                }
                this.view.release(false);
                this.view = null;
                return;
            }
            case 32:
                this.view.release(true);
                return;
            case 33: {
                CellFilters.handleEvent(this.view, this.workbook);
                // The flag given to bindHandler is whether value is non-null.
                this.state.bindHandler(this.workbook, this, value != null);
                return;
            }
            case 43: {
                // value must be a non-null Boolean. The active view is linked, or this handler's
                // view when there is none. Lock, zoom and the linked flag are synced only when
                // linking succeeds.
                this.context.getCommandState().setChecked(687, (Boolean)value);
                ViewLink link = ViewLink.getInstance();
                SheetView view = this.context.getActiveView();
                if (link.link((view == null) ? this.view : view)) {
                    link.syncLock();
                    link.syncZoom();
                    link.setLinked(true);
                }
                return;
            }
            case 46:
                ViewLink.getInstance().unlink();
                return;
            case 48:
                ViewLink.getInstance().setLinked((Boolean)value);
                return;
            case 54:
                this.view.getTabBar().addTab((SheetModel)value);
                return;
            case 55:
                this.view.getTabBar().updateTab((SheetModel)value, true);
                return;
            case 56:
                this.view.getTabBar().updateTab((SheetModel)value, false);
                return;
            case 57: {
                Object[] arg = (Object[])value;
                // value is an array of a DocumentModel, an Object array and two Integers, passed
                // to FillTask.fill in that order.
                FillTask.fill((DocumentModel)arg[0], (Object[])arg[1], (Integer)arg[2], (Integer)arg[3]);
                return;
            }
            case 59: {
                // Applied only with a workbook and only for sub-code 288.
                if (this.workbook != null && code >> 16 == 288) {
                    this.workbook.applyContext(this.context);
                    return;
                }
                return;
            }
            case 60: {
                if (this.view != null) {
                    ((ViewWindow)value).setOption(0, this.view.getSelectedSheets().length > 1);
                    return;
                }
                return;
            }
            case 61: {
                if (code >> 16 != 13) {
                    return;
                }
                // Only sub-code 13 gets here. Bits 0 to 5 of the stored value check items 0 to 5
                // of command 577, so 5 (binary 101) checks items 0 and 2 and unchecks the rest.
                int cfs = EmbedSSUtil.getStoredInt(this.context);
                for (int i = 0; i < 6; ++i) {
                    this.context.getCommandState().setItemChecked(577, i, (cfs & 1 << i) != 0x0);
                }
                this.workbook.getInputBar().update(false);
                return;
            }
            case 62:
                // Returning keeps code 62 away from the controller.
                return;
            default:
                break;
        }
        // Fallback for case 17 and every unmatched code.
        this.state.handleAction(this.workbook, code, value, this.view);
    }

    /** Property 3 is the view, as queryValue answers it; the others are not kept. */
    public Object getProperty(int id, Object dflt) {
        return id == 3 && this.view != null ? this.view : dflt;
    }

    /**
     * Uses the same low/high 16-bit split as handleCommand. Many cases use a this-or-null result
     * as a flag, and unmatched codes go to state.queryValue.
     */
    public Object queryValue(int code, Object value) {
        switch (code & 0xFFFF) {
            case 0: {
                // With no value and the cell view editing, the editor manager's editor is
                // returned. Otherwise the shape view's editor is returned, or null when there is
                // no shape view.
                if (value == null && this.view.isEditing()) {
                    return this.context.getEditorManager().getEditor();
                }
                IShapeMediator mediator = this.view.getShapeMediator();
                return (mediator == null || mediator.getView() == null) ? null : mediator.getView().getEditor();
            }
            case 1: {
                return this.workbook.getStatusController().statusBar;
            }
            case 2: {
                // A specific undo manager is chosen only for a null value with a view. This
                // applies when the view edits with an undo manager, the cell editor is active or a
                // text box is being edited. Then shape edit mode 2 selects the shape undo manager
                // and any other mode the view's. Every other case falls back to the context's
                // active undo manager.
                if (value == null && this.view != null) {
                    IShapeMediator mediator = this.view.getShapeMediator();
                    boolean noTextEdit = true;
                    if (mediator != null && mediator instanceof TextBoxMediator && mediator.getView() != null && mediator.getView().isEditing()) {
                        noTextEdit = false;
                    }
                    if ((this.view.isEditing() && this.view.getUndoManager() != null) || (this.view.getCellEditor() != null && this.view.getCellEditor().isActive()) || !noTextEdit) {
                        if (mediator != null && mediator.getView() != null && mediator.getView().getEditMode() == 2) {
                            return this.view.getShapeUndoManager();
                        }
                        return this.view.getUndoManager();
                    }
                }
                return EmbedSSUtil.getActiveUndoManager(this.context);
            }
            case 3:
                return this.view;
            case 6: {
                // pairs of panel id, title, (unused), panel class
                return new Object[] { 64, "\u56fe\u8868\u6837\u5f0f", null, "emo.chart.control.ChartTaskPanel", 65, "\u56fe\u8868\u4e09\u7ef4\u89c6\u56fe", null, "emo.chart.control.c" };
            }
            case 7: {
                switch (code >> 16) {
                    // A single range covering exactly one cell yields three ids when the cell's
                    // number has an absolute value in [10000, 1e10). For example, -25000
                    // qualifies, but 9999 and 1e10 do not. More ranges, a larger range or a
                    // non-number give null.
                    case -59: {
                        Vector ranges = this.workbook.getActiveSheet().getRanges(this.view.getSelection());
                        if (ranges.size() == 1) {
                            CellRange range = (CellRange)ranges.get(0);
                            if (range.getStartRow() != range.getEndRow() || range.getStartCol() != range.getEndCol()) {
                                return null;
                            }
                            double val;
                            if (!Double.isNaN(val = ValueUtils.getNumber(this.workbook.getActiveSheet(), range.getStartRow(), range.getStartCol()))) {
                                double dval = Math.abs(val);
                                return (dval >= 10000.0 && dval < 1.0E10) ? new short[] { 1298, 1299, 1300 } : null;
                            }
                        }
                        return null;
                    }
                    case -47: {
                        DoorRegistry reg = (DoorRegistry)this.workbook.getExtension("IMPORTWEB");
                        ImportLauncher task = (reg == null) ? null : reg.findImport(this.workbook, this.workbook.getCursorRow(), this.workbook.getCursorColumn());
                        // && binds tighter than ||, so an import at the cursor is enough even
                        // while a dialog is open. Without one, web queries must be enabled and no
                        // dialog open.
                        return (!dialogOpen && this.context.getStatus().webQueryEnabled || task != null) ? new short[] { 330, 331, 573 } : null;
                    }
                    case -39: {
                        // Non-null (the empty string) only while a dialog is open.
                        return dialogOpen ? "" : null;
                    }
                    default: {
                        return null;
                    }
                }
            }
            case 15: {
                if (value != null) {
                    SheetModel sheet = this.view.getSheet();
                    // CellData.class asks for the sheet's data; any other non-null value asks for
                    // the sheet itself. A null sheet gives null either way.
                    return (sheet != null && value == CellData.class) ? sheet.getData() : sheet;
                }
                return null;
            }
            case 16: {
                switch (code >> 16) {
                    case 43: {
                        // Sub-codes 43, 53 and 54 answer this while copy, brush or paste mode is
                        // on; paste also requires a state that is not read-only.
                        return this.context.getStatus().copyActive ? this : null;
                    }
                    case 53: {
                        return this.context.getStatus().brushActive ? this : null;
                    }
                    case 54: {
                        return (this.context.getStatus().pasteActive && !this.context.getEditState().isReadOnly(null)) ? this : null;
                    }
                    default: {
                        return null;
                    }
                }
            }
            case 17: {
                return this.view;
            }
            case 18: {
                // A non-null value asks for the shape bean, and null for the mediator.
                return (value != null) ? this.view.getShapeBean() : this.view.getShapeMediator();
            }
            case 19: {
                // this means the key dispatcher handled the command held in the high half.
                return KeyDispatcher.dispatchCommand(this.context, (Component)value, code >> 16) ? this : null;
            }
            case 20: {
                // common colour of all selected sheets, or this when they differ
                switch (code >> 16) {
                    case 47: {
                        // Sheets are read from the last selected to the first, and this marks that
                        // no sheet has been seen yet, since it is never a Color. Colours red, red
                        // give red; red, blue give this; two nulls match through the identity
                        // test. With no selection, this is returned.
                        int[] sel = this.view.getSelectedSheets();
                        Object clr = this;
                        int i = sel.length;
                        while (i-- > 0) {
                            Color sheetColor = this.workbook.getSheetAt(sel[i]).getTabColor();
                            if (clr == this) {
                                clr = sheetColor;
                            } else if (clr != sheetColor && (clr == null || !clr.equals(sheetColor))) {
                                return this;
                            }
                        }
                        return clr;
                    }
                    case 48: {
                        int[] sel = this.view.getSelectedSheets();
                        Object clr = this;
                        int i = sel.length;
                        while (i-- > 0) {
                            Color sheetColor = this.workbook.getSheetAt(sel[i]).getTabTextColor();
                            if (clr == this) {
                                clr = sheetColor;
                            } else if (clr != sheetColor && (clr == null || !clr.equals(sheetColor))) {
                                return this;
                            }
                        }
                        // Unlike case 47, a shared null text colour is reported as Boolean.TRUE,
                        // so this case never returns null.
                        return (clr != null) ? clr : Boolean.TRUE;
                    }
                    default: {
                        return null;
                    }
                }
            }
            case 22: {
                return (this.view != null) ? this.view.statusInfo : null;
            }
            case 23: {
                // this means the view is not ready yet.
                return this.view.isReady() ? null : this;
            }
            case 24: {
                // this when the workbook structure or the document is locked, or several sheets
                // are selected.
                return (this.workbook.isStructureLocked() || this.workbook.getDocument().getLockState() != 0 || this.view.getSelectedSheets().length > 1) ? this : null;
            }
            case 31: {
                // Each query 31 makes a new tool. A non-null result from it returns this and the
                // tool is not kept; a null result keeps it as activeTool.
                InputHandler operator = new InputHandler();
                if (operator.handleEvent(this.view, code, (Object[])value) != null) {
                    return this;
                }
                this.activeTool = operator;
                return null;
            }
            case 32:
            case 33:{
                if (this.activeTool != null) {
                    this.activeTool.handleEvent(this.view, code, (Object[])value);
                    // (short)code keeps the low 16 bits, so code 33 clears the tool after the tool
                    // has handled that event.
                    if ((short)code == 33) {
                        this.activeTool = null;
                    }
                }
                return null;
            }
            case 46: {
                return this.workbook;
            }
            case 47: {
                // Builds an instance of the named class for the active sheet through
                // ClassLoaderUtil and casts it to MWorksheet.
                return (MWorksheet)ClassLoaderUtil.createInstance("b.a2.h.w", this.workbook.getActiveSheet());
            }
            case 48: {
                SheetModel sheet = this.view.getSheet();
                int row = this.view.getActiveRow();
                int col = this.view.getActiveColumn();
                int mode = this.context.getEditState().getEditMode();
                // Editing is allowed on an unprotected sheet in edit mode below 2. If editing is
                // allowed, the view has focus and the cell edit starts, null is returned.
                // Otherwise value is inserted as a picture at the active cell and this is
                // returned.
                boolean editAllowed = !sheet.isProtected() && mode < 2;
                if (editAllowed && this.view.hasFocus() && this.workbook.beginCellEdit(sheet, row, col)) {
                    return null;
                }
                PictureInserter.insertPictureObject(this.view, (String)value, sheet, row, col, editAllowed, true);
                return this;
            }
            case 49: {
                // Property (0, 1, 11) is an int array. When its second entry is non-zero and a
                // password is set, a password dialog is shown, and this is returned if the
                // password does not verify.
                int[] protection = (int[])this.workbook.getProperty(0, 1, 11);
                return (protection != null && protection[1] != 0 && this.workbook.isPasswordSet() && !new PasswordDialog(this.context.getMainFrame(), this.workbook, "\u5bc6\u7801\u4fdd\u62a4").verify()) ? this : null;
            }
            case 50: {
                SheetModel sheet = this.view.getSheet();
                // Only a cell holding an object of kind 16 is considered. The data found by the
                // Integer id in value is returned after the active undo manager is flushed.
                if (sheet.getCellObject(this.view.getActiveRow(), this.view.getActiveColumn(), 16) != null) {
                    CellData data = this.workbook.getDocument().findData((Integer)value);
                    if (data != null) {
                        EmbedSSUtil.getActiveUndoManager(this.context).flush();
                        return data;
                    }
                }
                return null;
            }
            case 51: {
                // While a tab name is being edited, a non-null value that finishes the edit posts
                // event 1048576 and returns null; anything else returns this. Without name
                // editing, the answer is null.
                if (this.view != null && this.view.getTabBar() != null && this.view.getTabBar().isEditingName()) {
                    if (value != null && this.view.getTabBar().finishEditingName()) {
                        this.context.getControlManager().postEvent(1048576);
                        return null;
                    }
                    return this;
                }
                return null;
            }
            case 52: {
                return this.workbook;
            }
            case 54: {
                // The high half shifted left by 8 is the mask tested against viewMode, so sub-code
                // 1 tests 256 and sub-code 2 tests 512.
                return (this.state == null || (this.state.viewMode & code >> 16 << 8) == 0x0) ? null : this;
            }
            case 55: {
                if (this.view != null) {
                    // The editor manager is reset and attached to the view, and this is returned
                    // only if that made it active.
                    this.context.getEditorManager().setActive(false);
                    this.context.getEditorManager().attach(this.view, 0);
                    if (this.context.getEditorManager().isActive()) {
                        return this;
                    }
                }
                return null;
            }
            case 56: {
                // Always answers null, whether or not anything was pasted.
                this.pasteFromStrings(value);
                return null;
            }
            default:
                break;
        }
        return this.state.queryValue(code, value, this);
    }

    /**
     * value must be a String array, and anything else is ignored. Type 1 inserts a picture and
     * posts a non-empty change as a workbook edit. Types 2 and 3 insert the file as media, and
     * other types are skipped. For {a.png, 1, b.mp4, 2}, a picture and a media file go to the
     * active cell.
     */
    private void pasteFromStrings(Object value) {
        if (!(value instanceof String[])) {
            return;
        }
        String[] srcs = (String[])value;
        int len = srcs.length;
        SheetModel sheet = this.view.getSheet();
        int row = this.view.getActiveRow();
        int col = this.view.getActiveColumn();
        int mode = this.context.getEditState().getEditMode();
        // Same edit rule as query 48: an unprotected sheet and an edit mode below 2.
        boolean editAllowed = !sheet.isProtected() && mode < 2;
        // entries come in pairs: source, then its type
        for (int i = 0; i < len; ++i) {
            // i++ here plus ++i in the loop header step two entries per pair.
            String src = srcs[i++];
            String type = srcs[i];
            if ("1".equalsIgnoreCase(type)) {
                Change change = PictureInserter.insertPictureObject(this.view, src, sheet, row, col, editAllowed, true);
                if (!change.isEmpty()) {
                    EmbedSSUtil.postWorkbookEdit(change, this.workbook, "\u7c98\u8d34");
                }
            } else {
                if (!"2".equalsIgnoreCase(type) && !"3".equalsIgnoreCase(type)) {
                    continue;
                }
                MediaInserter.insertFileAt(src, sheet, row, col, "\u7c98\u8d34");
            }
        }
    }

    /**
     * Static, so it affects the queries of every handler.
     */
    public static void setDialogOpen(boolean b) {
        dialogOpen = b;
    }

    /** The selection of the floating objects of the handler's view. */
    public app.office.view.ObjectSelection getSelection() {
        return this.view == null ? null : this.view.getObjectSelection();
    }
}
