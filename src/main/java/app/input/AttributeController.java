/*
 * Answers command and query ids from the host application and keeps menu and toolbar items in the
 * FlagStore in step with the current selection, view mode, protection and edit state.
 * dispatchCommand, queryValue and handleAction all split an int id the same way: the low 16 bits
 * pick the case and the arithmetic high 16 bits carry an argument. applyViewState is the central
 * refresh. It turns stateCode into a view mode, reads selectedItems and currentTarget, and calls
 * the private update helpers in a fixed order. Most of them compare against cached last* fields
 * and skip unchanged work unless force is true. handleSelectionChange and handleRecordUpdate react
 * to tracker changes on a document.
 */
package app.input;

import app.base.edit.HistoryManager;
import app.base.edit.TextObject;
import app.text.edit.EditorRefresher;
import app.cell.CellFormat;
import app.cell.CellPicture;
import app.ref.CellRef;
import app.layout.ChartHolder;
import app.chart.edit.ChartMediator;
import app.common.ActiveObjects;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.common.ObjectFilter;
import app.common.SheetHelper;
import app.common.graphics.WrappedObject;
import app.media.insert.MediaItem;
import app.draw.TextObjects;
import app.model.chart.ObjectLayer;
import app.model.graphics.DrawingObject;
import app.model.graphics.GraphicObject;
import app.view.events.SelectionListener;
import app.model.sheet.Linkable;
import app.model.sheet.MergedRegion;
import app.model.sheet.ObjectLink;
import app.sheet.control.SheetControl;
import app.model.sheet.SheetModel;
import app.core.model.PivotItem;
import app.model.sheet.Workbook;
import app.net.edit.data.RecordWriter;
import app.office.view.ObjectSelection;
import app.res.text.defaults.DefaultValues;
import app.res.text.format.FormatNames;
import app.res.text.list.ListValues;
import app.formula.FormulaWriter;
import app.sheet.calc.formula.ObjectResolver;
import app.sheet.recalc.PendingEdit;
import app.sheet.recalc.RecalcEngine;
import app.sheet.data.function.FunctionLibrary;
import app.sheet.data.protect.ProtectFlags;
import app.sheet.validation.CellValidator;
import emo.doors.ValidationPopup;
import app.sheet.layout.CellUtil;
import app.chart.util.FunctionTypes;
import app.sheet.formula.InputEventHandler;
import app.sheet.formula.ProtectionHelper;
import app.sheet.input.border.BorderHelper;
import app.cell.comment.CellCommentMediator;
import app.cell.comment.DocFlags;
import app.sheet.text.edit.TextCursor;
import app.sheet.list.AutoFilterPainter;
import app.shape.SheetTableView;
import app.clip.paste.PasteHandler;
import app.overlay.PrintRangeManager;
import app.sheet.grid.pivot.table.PivotTables;
import app.sheet.tool.web.WebQueryManager;
import app.formula.ui.FormulaBar;
import app.ui.pagenav.OutlineHelper;
import app.window.layout.pane.PaneManager;

import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartPanel;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.FontConstants;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.file.print.PrintSetup;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.net.co.ChangeListener;
import emo.sheet.PivotContainer;
import emo.sheet.SheetTable;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.CommandContext;
import emo.system.CommandSource;
import emo.system.FlagStore;
import emo.system.ViewSettings;
import emo.system.ViewState;
import emo.system.link.core.LinkManager;
import emo.system.link.source.LinkSource;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Extends Methods so that getMethodsClass can answer per-method lookups. CommandSource and
 * ChangeListener let it serve both command dispatch and the change callbacks handled at the end of
 * the class.
 */
public class AttributeController extends Methods implements CommandSource, ChangeListener
{
    /**
     * Set only by updateStyleFlags to 0, 1 or 2. It is 1 when some range spans all 16384 columns,
     * whether or not another spans all rows. It is 2 when ranges span all rows but none spans all
     * columns. It is 0 otherwise.
     */
    public int selectionKind;
    /**
     * Last value updateStyleFlags computed for item 86, so that item 86 is rewritten only when the
     * value changes.
     */
    public int lastStateValue;
    /**
     * Read by updateHierarchyFlags: when it is 1, item 105 gets value 2 for non-whole-sheet
     * selections, otherwise 0.
     */
    public int positionStatus;
    /**
     * Cache of viewState.protectMode from the last full run of updateLayoutFlags; a change reruns
     * the protection block there.
     */
    private int lastSelectKind;
    /**
     * Cache of the sheet's protect options from the last full run of updateLayoutFlags.
     */
    private int lastFlags;

    /**
     * Cache of the type argument from the last full run of updateLayoutFlags.
     */
    private int lastState;
    /**
     * Last seen edit-mode state (viewState.editMode != 0) from applyViewState; updateListFlags
     * also reads it to decide item 695 and to pass to the filter menus.
     */
    private boolean lastB;
    /**
     * Last enabledFlag seen by applyViewState; a change resets the formula bar and forces the
     * view-mode block to rerun.
     */
    private boolean lastEnabled;
    /**
     * Last mark-mode state (viewState.markMode != 0), so the status list is only rewritten when it
     * flips or force is set.
     */
    private boolean lastStatusFlag;
    /**
     * Taken from the context once in the constructor and never reassigned; every flag update
     * relies on it.
     */
    private ViewSettings viewSetting;
    /**
     * The single store every item status, value and checked state in this class is written to;
     * cached once in the constructor.
     */
    private FlagStore flagStore;
    /**
     * Integer item ids returned by the list filter's updateMenus; kept so those items can be
     * disabled once the filter property disappears.
     */
    private Vector pendingMenuItems;
    /**
     * Last input state from viewSetting.getInputState for the workbook's document; compared in
     * applyViewState and read back for items -34 and 42/150.
     */
    private int lastTextState;

    /**
     * Holds a single bit, 8192 shifted left by the low nibble of stateCode: 8192 for nibble 0,
     * 16384 for 1, 32768 for 2 and 65536 for 3. It can also be set directly by command 4171.
     * handleAction case 17 sets it to -1, which no shift can produce, so the next applyViewState
     * sees a mode change.
     */
    public int viewMode;
    /**
     * Current cell ranges of the selection. queryValue, applyViewState and the update helpers read
     * it; clearState drops it to null, and every reader checks for null first.
     */
    public CellRange[] selectedItems;
    /**
     * The object last reported through command 4170; applyViewState drops it when cell mode (8192)
     * is active and it is a ChartHolder.
     */
    public Object currentTarget;

    /**
     * The low 4 bits choose the view mode (viewMode = 8192 << nibble) and the bits from 8 up hold
     * a function code (stateCode >> 8). For example, handleAction case 5 with argument 12 stores
     * 12 << 8 | 1 = 3073. That gives viewMode 16384 and funCode 12.
     */
    protected int stateCode;
    /**
     * Identity hash of the sheet model from the last run. Items 42 and 150 are recomputed only
     * when a different sheet object appears or force is set.
     */
    private int lastIdentity;

    /**
     * Mirrored to the value of item 48 at the start of every updateLayoutFlags call.
     */
    public boolean locked;
    /**
     * When true, item 47 gets status -2 on each applyViewState call, otherwise 1.
     */
    public boolean hideFlag;
    /**
     * When true, entering view mode 32768 adds 8 to all items before clearing a few of them; its
     * change is detected through lastEnabled.
     */
    public boolean enabledFlag;
    /**
     * Created lazily by command 4186 and then reused for the lifetime of this controller.
     */
    public SubViewHandler subHandler;
    /**
     * Set in cell mode when a pivot table is found under the reference cell; exposed by
     * isAuxiliaryActive.
     */
    public boolean hasAuxiliary;
    /**
     * Set on each applyViewState when the active cell lies inside a list table; exposed by
     * isListActive.
     */
    public boolean hasListSelection;

    /**
     * Stores the context and caches its view settings and flag store. Those two private fields are
     * never reassigned, so later context changes to them are not picked up.
     */
    public AttributeController(AppContext mainControl)
    {
        this.mainControl = mainControl;
        viewSetting = mainControl.getViewSettings();
        flagStore  = mainControl.getFlagStore();
    }

    /**
     * The cast to short keeps the low 16 bits as the case, and toolId >> 16 is the argument, which
     * is negative when toolId is. For example, toolId = (54 << 16) | 4111 selects case 4111 with
     * argument 54. Unknown ids return null.
     */
    public Object dispatchCommand(int toolId, Object param)
    {
        switch (((short)toolId))
        {
        case 4096:
            // A negative toolId gives argument 0 instead of a negative shift result.
            return new CommandHandler(param, this, toolId < 0 ? 0 : toolId >> 16, mainControl);

        case 4173:
            DocumentModel dataBean = (DocumentModel)param;
            // The high half gives the initial column count; a negative value falls back to
            // FontConstants.defaultColumns.
            int initcols = toolId >> 16;
            if(initcols < 0)
                initcols = FontConstants.defaultColumns;
            // Reuses an existing workbook and only gives it the column count when it has none. A
            // new SheetTable is built only when the document has no workbook yet. Either way the
            // workbook object is returned.
            Object tempModel = dataBean.getWorkbook();
            if(tempModel == null)
                tempModel = new SheetTable(dataBean, initcols);
            else if(((Workbook)tempModel).getColumnCount() == 0)
                ((Workbook)tempModel).setColumnCount(initcols);
            return tempModel;

        case 4161:
            // Only argument -20 gets a result, an empty short array; every other argument yields
            // null.
            if(toolId >> 16 == -20)
            {
                short svcTypes[] = {};
                return svcTypes;
            } else
            {
                return null;
            }

        case 4224:
            // Resets input handling, clears this context's history and then refreshes all editors,
            // so the editors repaint after the history is gone.
            InputEventHandler.reset();
            HistoryManager.getInstance().clear(mainControl);
            EditorRefresher.refreshAll();
            return null;

        case 4104:
            Workbook tempBook = ((DocumentModel)param).getWorkbook();
            // Returns this controller only for a workbook whose isShared() is true; a missing
            // workbook also gives null.
            return tempBook != null && tempBook.isShared() ? this : null;

        case 4233:
            // The deletion is recorded in both undo managers before the panes are refreshed, so
            // the refresh sees both records.
            EmbedSSUtil.getUndoManager(mainControl).recordDeletion(((DocumentModel)param).getDocId(), 2);
            EmbedSSUtil.getEmbedUndoManager(mainControl).recordDeletion(((DocumentModel)param).getDocId(), 2);
            PaneManager.refresh(mainControl);
            return null;

        case 4236:
            PasteHandler.cancelPaste(mainControl);
            return null;

        case 4098:
            // Builds a bitmask of restrictions for a pivot or document. Shared gives 0x77; a
            // hidden pivot sheet or a matching name adds 0x30; read-only adds 0x1c; a non-zero
            // input state adds 0x16. For example, a read-only pivot in an unshared book with input
            // state 1 gives 0x1c | 0x16 = 0x1e. A zero mask returns null.
            if((param instanceof PivotContainer) || (param instanceof DocumentModel))
            {
                int flags = 0;
                PivotContainer pivot = param instanceof PivotContainer ? (PivotContainer)param : null;
                DocumentModel doc = (pivot != null ? pivot.getDocument() : (DocumentModel)param);
                // doc.getWorkbook() is dereferenced directly, so this case expects the document to
                // already have a workbook.
                if(doc.getWorkbook().isShared())
                    flags = 0x77;
                if(pivot != null)
                {
                    if(pivot.isHiddenSheet() || "".equalsIgnoreCase(pivot.getName()))
                        flags |= 0x30;
                    if(pivot.isReadOnly())
                        flags |= 0x1c;
                }
                if (viewSetting.getInputState(doc) != 0)
                    flags |= 0x16;
                if(flags != 0)
                    return Integer.valueOf(flags);
            }
            return null;

        case 4097:
            return this;

        case 4112:
            return this;

        case 4170:
            currentTarget = param;
            return null;

        case 4171:
            // param must be an Integer here; the value replaces viewMode until applyViewState
            // recomputes it from stateCode.
            viewMode = ((Integer)param).intValue();
            return null;

        case 4186:
            // The assignment inside the expression creates the handler on the first request only.
            return subHandler == null ? (subHandler = new SubViewHandler(mainControl, this)) : subHandler;

        case 4111:
            // Argument 54 returns this controller when review mode is off, or when it is on and
            // reviewing is in progress; other arguments give null.
            if(toolId >> 16 == 54 && (!mainControl.getViewState().reviewMode || mainControl.getSheetOps().isReviewing(null) == true))
                return this;
            return null;
        }
        return null;
    }

    /**
     * Only the low five bits of methodId are used, so ids that reduce modulo 32 to 0–7, 12 or 13
     * get a non-null result and all others, 8–11 and 14–31, get null.
     */
    @Override
    protected Object getMethodsClass(int methodId)
    {
        switch (methodId & 0x1f)
        {
        case 0: // '\0'
            return "";

        case 1: // '\001'
            return "";

        case 2: // '\002'
            return "";

        case 3: // '\003'
            return "";

        case 4: // '\004'
            return "";

        case 5: // '\005'
            return "";

        case 6: // '\006'
            return "";

        case 7: // '\007'
            return "";

        case 12: // '\f'
            return "";

        case 13: // '\r'
            return "";
        }
        return null;
    }

    /**
     * Uses the same split as dispatchCommand: short cast for the case, high half for the argument.
     * ch must supply the view for case 10.
     */
    public Object queryValue(int toolId, Object param, CommandHandler ch)
    {
        Object view;
        Object sheet;
        switch ((short)toolId)
        {
        case 5:
            // Passes only in modes 8192 and 32768. Mode 8192 still ends in null below: only 32768
            // with a ChartHolder target returns the target.
            if ((viewMode != 8192 && viewMode != 32768))
                return null;
            Object target = currentTarget;
            if ((viewMode == 32768) && ((target instanceof ChartHolder)))
                return target;
            return null;
        case 10:
            // Only argument 416 is answered. The view is returned when its sheet exists and
            // CellUtil reports it filterable.
            if (toolId >> 16 != 416)
                return null;
            view = (SheetView)ch.getView();
            if (view == null)
                return null;
            sheet = ((SheetView)view).getSheet();
            if ((sheet == null) || (!CellUtil.isFilterable((SheetModel)sheet)))
                return null;
            return view;
        case 8:
            // The argument picks which list of choices to return; unknown arguments give null.
            int tmpID = toolId >> 16;
            if(tmpID == 397)
            {
                String[] zoomStr = {"200%", "150%", "100%", "75%", "50%", "25%", ""};
                return zoomStr;
            }
            if(tmpID == 1343)
                return buildTitleArray(mainControl);

            if(tmpID == 4211)
                return PrintSetup.zoomOptions;

            if(tmpID == 8408)
            {
                // Function names come from the first book in the workbook access, not from the
                // active one.
                return FunctionLibrary.getFunctionNames(mainControl.getWorkbookAccess().getBook(0));
            }
            FunctionTypes ft;
            // Each id from here to 8423 reads the category list "FunctionType" and returns the
            // names of one category's "_Type" list. The mapping is 8411→2, 8426→3, 8430→4, 8436→5,
            // 8420→6, 8433→7, 8439→8, 8414→9, 8423→10 and 8417→11. A new FunctionTypes is built on
            // every call.
            if(tmpID == 8411)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[2] + "_Type");
            }
            if(tmpID == 8426)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[3] + "_Type");
            }
            if(tmpID == 8439)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[8] + "_Type");
            }
            if(tmpID == 8436)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[5] + "_Type");
            }
            if(tmpID == 8433)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[7] + "_Type");
            }
            if(tmpID == 8430)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[4] + "_Type");
            }
            if(tmpID == 8414)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[9] + "_Type");
            }
            if(tmpID == 8417)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[11] + "_Type");
            }
            if(tmpID == 8420)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[6] + "_Type");
            }
            if(tmpID == 8423)
            {
                ft = new FunctionTypes();
                String[] cataNames = ft.getNames("FunctionType");
                return ft.getNames(cataNames[10] + "_Type");
            }
            // Both ids hand back the same static array reference, so a caller that changes it
            // changes it for every later caller.
            if(tmpID == 8386)
                return ListValues.items;
            if(tmpID == 8385)
                return ListValues.items;
            return null;

        case 13:
            // the single selected range, when it covers exactly one cell
            if (selectedItems != null && selectedItems.length == 1)
            {
                CellRange range = selectedItems[0];
                int row = range.getStartRow();
                int col = range.getStartColumn();
                if (row == range.getEndRow() && col == range.getEndColumn())
                    return range;
            }
            return null;

        }
        return null;
    }

    /**
     * Uses the same id split as the other entry points. The return value is 1 for cases 4, 5, 6,
     * 12, 13 and 38 and 0 for the rest, including unknown ids.
     */
    public int handleAction(Workbook workBook, int operateId, Object param, SheetView sheetView)
    {
        switch ((short)operateId)
        {
        case 4:
            // A negative argument asks setModeFlags to fall back from nibble 3 to 1; any other
            // argument sets nibble 3.
            setModeFlags(operateId >> 16);
            return 1;

        case 5:
            // The viewSetting mode is set from the normalized argument first. A negative operateId
            // then resets everything to cell mode. Otherwise the argument becomes the function
            // code with nibble 1. For example, argument 12 gives stateCode 3073 and viewMode
            // 16384.
            viewSetting.setMode(normalizeMode(operateId >> 16));
            if(operateId < 0)
                resetMode();
            else
            {
                stateCode = operateId >> 16 << 8 | 1;
                viewSetting.refresh();
            }
            return 1;

        case 6:
            // Only a negative operateId has an effect here; the case still returns 1.
            if(operateId < 0)
                resetMode();
            return 1;

        case 12:
            // Passing null makes updateStyleFlags fall back to selectedItems.
            updateStyleFlags(null, 0);
            return 1;

        case 13:
            notifyListener(workBook, param);
            return 1;

        case 14:
            // Needs a non-null sheetView; its comment mediator becomes the shape manager's
            // object-info mediator.
            mainControl.getShapeManager().objectInfo.setMediator(sheetView.getCommentMediator());
            return 0;

        case 17:
            FormulaBar formulaBar = mainControl.formulaBar;
            // A null param enters edit mode: the view starts editing, the formula bar switches to
            // mode 17 and shows its popup, validation hints are hidden and the bar's own editor is
            // disabled.
            if(param == null)
            {
                if(sheetView != null)
                    sheetView.setEditing(true);
                if(formulaBar != null)
                {
                    formulaBar.setMode(17);
                    if(sheetView != null)
                        formulaBar.getPopup(sheetView).setShowing(true);
                }
                // -1 can never equal 8192 << n for n in 0..15, so the next applyViewState always
                // runs its view-mode block.
                viewMode = -1;
                CellValidator.setHintVisible(sheetView, false);
                if(formulaBar != null)
                    formulaBar.editor.setEnabled(false);
            } else
            if(formulaBar != null && sheetView != null)
            {
                // A non-null param leaves edit mode and carries the caret or selection of the
                // sheet's text cursor over to the formula bar editor before the bar returns to
                // mode 0.
                sheetView.setEditing(false);
                if(sheetView.isEditingText() && sheetView.getCaret() != null && (sheetView.getCaret() instanceof TextCursor))
                {
                    TextObject textObject = sheetView.getCaret().getTextObject();
                    // With a collapsed selection only the caret offset is copied; otherwise the
                    // start and end offsets select the same span in the bar, each narrowed to int.
                    if(textObject != null)
                        if(textObject.getSelectionStart() == textObject.getSelectionEnd())
                            mainControl.formulaBar.editor.getCaret().setPosition((int)textObject.getCursor().getOffset());
                        else
                            mainControl.formulaBar.select((int)textObject.getSelectionStart(), (int)textObject.getSelectionEnd());
                }
                formulaBar.setMode(0);
            }
            return 0;

        case 25:
            // Clears and deactivates the clip state only when param is non-null; bit 8 of the
            // argument also clears the paste marquee.
            if(param != null)
            {
                workBook.getClipState().setText("");
                workBook.getClipState().setActive(false);
                if((operateId >> 16 & 8) != 0)
                    PasteHandler.clearMarquee(mainControl);
            }
            return 0;

        case 26:
            // param null means the sheet view lost focus and non-null means it gained it. The
            // first block repaints any selected chart, the second updates the header and ends
            // drags, and the third decides how the formula bar and input mode follow.
            CellCommentMediator tmCommentContr = sheetView.getCommentMediator();
            ISolidObject objects[] = null;
            if(tmCommentContr != null)
            {
                if(param == null)
                {
                    tmCommentContr.switchApp();
                    sheetView.getPane().refresh();
                }
                objects = tmCommentContr.getSelectedObjects();
                // A single selected object of type 3 holding a ChartHolder gets its chart
                // repainted. Otherwise the active chart is repainted, and so is a single type-3
                // chart selection inside it.
                if(objects != null && objects.length == 1 && objects[0] != null && objects[0].getObjectType() == 3)
                {
                    if((objects[0].getDataByPointer() instanceof ChartHolder))
                        ((ChartHolder)objects[0].getDataByPointer()).getChart().repaint();
                } else
                if(sheetView.getActiveChart() != null)
                {
                    sheetView.getActiveChart().repaint();
                    ISolidObject sChartObjcts[] = sheetView.getActiveChart().getMediator().getSelectedObjects();
                    if(sChartObjcts != null && sChartObjcts.length == 1 && sChartObjcts[0] != null && sChartObjcts[0].getObjectType() == 3 && (sChartObjcts[0].getDataByPointer() instanceof ChartHolder))
                        ((ChartHolder)sChartObjcts[0].getDataByPointer()).getChart().repaint();
                }
            }
            if(param != null)
            {
                // The header is only toggled when no popup is open on the document state.
                if(mainControl.getDocState().popup == null)
                    sheetView.getHeader().setActive(true);
            } else
            {
                if(mainControl.getDocState().popup == null)
                    sheetView.getHeader().setActive(false);
                // On focus loss an unfinished table drag is ended, its flag cleared and the table
                // revalidated, in that order.
                if(sheetView.getTable().isDragging())
                {
                    sheetView.getTable().endDrag();
                    sheetView.getTable().setDragging(false);
                    sheetView.revalidateTable();
                }
            }
            // Everything below is skipped while item 360 is checked.
            if(!flagStore.isChecked(360))
            {
                // Selected comment objects win: the formula bar input is hidden and neither focus
                // path runs.
                if(tmCommentContr != null && objects != null && objects.length > 0)
                    mainControl.formulaBar.hideInput();
                else
                if(param == null)
                {
                    sheetView.setInputActive(false);
                    if(mainControl.formulaBar != null && mainControl.formulaBar.isPopupEnabled())
                        mainControl.formulaBar.getPopup(sheetView).setVisible(false);
                    sheetView.getTable().refreshFocus();
                } else
                {
                    // Input mode is only restored when the formula bar is not editing itself.
                    if(!mainControl.formulaBar.isEditing())
                    {
                        SheetModel sModel = sheetView.getSheet();
                        if(sModel != null && sModel.getLayer() != null)
                        {
                            boolean b = !sModel.getLayer().isEditing();
                            // Requires the object layer not to be editing, batch mode off and no
                            // current comment bean.
                            b = ((b && !mainControl.batchMode) && !flagStore.isChecked(360)) && (tmCommentContr == null || tmCommentContr.getCurrentBean() == null);
                            // True when there is no active clip, or an active cut clip from this
                            // same sheet and view index. It is also true when the active view's
                            // sheet is the active sheet; && binds tighter than ||, so these are
                            // three alternatives.
                            boolean book = !workBook.getClipState().isActive() || workBook.getClipState().isActive() && workBook.getClipState().isCut() && workBook.getClipState().getSheetIndex() == sModel.getIndex() && workBook.getClipState().getViewIndex() == sheetView.getViewIndex() || ((SheetView)mainControl.getDocState().activeView).getSheet().getIndex() == mainControl.getDocState().activeSheet;
                            if(book && b && !sModel.isObjectMode())
                            {
                                // The second argument tells setInputMode whether param is the
                                // context's focus target.
                                sheetView.setInputMode(false, param == mainControl.getFocusTarget());
                                sheetView.getTable().refreshFocus();
                            }
                        }
                    }
                    if(mainControl.formulaBar != null && mainControl.formulaBar.isPopupEnabled())
                    {
                        ValidationPopup vp = mainControl.formulaBar.getPopup(sheetView);
                        String editString = mainControl.formulaBar.editor.getText();
                        int cursorPos = mainControl.formulaBar.editor.getCaret().getPosition();
                        // The popup is hidden when the text before the caret equals the first
                        // literal or "=", or when the caret sits right after a closing ')' at the
                        // end of the text. Otherwise it is shown. cursorPos >= 1 keeps
                        // charAt(cursorPos - 1) in range.
                        if(editString != null && cursorPos >= 1 && (editString.substring(0, cursorPos).equalsIgnoreCase("") || editString.substring(0, cursorPos).equalsIgnoreCase("=") || editString.charAt(cursorPos - 1) == ')' && cursorPos == editString.length()))
                        {
                            vp.setShowing(false);
                            vp.setPending(false);
                        } else
                        {
                            mainControl.formulaBar.getPopup(sheetView).setVisible(true);
                        }
                    }
                }
            }
            return 0;

        case 38:
            flagStore.setEnabled(81, true);
            return 1;
        }
        return 0;
    }

    /**
     * Resets view settings and sets stateCode 2. Nibble 2 means viewMode 32768 with function code
     * 0 on the next applyViewState.
     */
    public void setDefaultState()
    {
        viewSetting.reset();
        stateCode = 2;
        viewSetting.refresh();
    }

    /**
     * A negative param only acts when nibble 3 is active and changes it to 1; any other param sets
     * nibble 3. The mask clears the whole low byte but keeps the function code. For example, 3073
     * with param 5 becomes 3075, which is viewMode 65536.
     */
    public void setModeFlags(int param)
    {
        int newState;
        if(param < 0)
        {
            if((stateCode & 0xf) != 3)
                return;
            newState = 1;
        } else
        {
            newState = 3;
        }
        stateCode = stateCode & 0xffffff00 | newState;
        viewSetting.refresh();
    }

    /**
     * Does nothing in run mode 4; otherwise stateCode 0 means cell mode (8192) with no function
     * code.
     */
    public void resetMode()
    {
        if(mainControl.getRunMode() != 4)
        {
            viewSetting.reset();
            stateCode = 0;
            viewSetting.refresh();
        }
    }

    /**
     * Status 4 here and -5 in disableItem are bitwise complements, the same pairing used with
     * 8/-9, 1024/-1025 and 536870912/-536870913 throughout this class.
     */
    public void enableItem(int menuIndex)
    {
        flagStore.setStatus(menuIndex, 4);
    }

    public void disableItem(int menuIndex)
    {
        flagStore.setStatus(menuIndex, -5);
    }

    /**
     * Refreshes comment and layer items from the view state and shape manager. The sheet must have
     * a layer, since getLayer() is dereferenced.
     */
    private void updateFormatFlags(SheetModel sheetModel)
    {
        ViewState viewState = mainControl.getViewState();
        IAutoShapeManager shapeObjMag = mainControl.getShapeManager();
        // True when comments are shown with nothing selected, or when a comment is selected; item
        // 391 also needs at least one comment on the sheet.
        boolean selectChartUpdate = ((viewState.showComments) && shapeObjMag.selectSize == 0) || shapeObjMag.selectComment != -1;
        viewState.layerEnabled = sheetModel.getLayer().isLayerEnabled();
        flagStore.setEnabled(393, viewState.showComments);
        flagStore.setEnabled(114, shapeObjMag.selectSize == 0 || shapeObjMag.selectComment != -1);
        flagStore.setEnabled(391, selectChartUpdate && mainControl.getSheetOps().getCommentCount() != 0);
        flagStore.setEnabled(409, viewState.layerEnabled);
        flagStore.setEnabled(410, viewState.layerEnabled);
        flagStore.setValue(114, viewState.showComments ? 1 : 0);
        flagStore.setValue(391, viewState.commentSelected ? 0 : 1);
        // Layout flag bits 0–1 drive item 277's value and bits 2–3 drive item 278's.
        flagStore.setValue(277, (sheetModel.getLayoutFlags() & 3) != 0 ? 1 : 0);
        flagStore.setValue(278, (sheetModel.getLayoutFlags() & 0xc) != 0 ? 1 : 0);
    }

    /**
     * The refresh order matters. Mode and edit-state changes come first, then cell-mode checks,
     * the selection helpers, protection, baseline disables, mode-specific re-enables and the
     * selection mode. Later writes can undo earlier ones, for example items 20 and 21. force
     * reruns every cached block.
     */
    public void applyViewState(Workbook workbook, CommandHandler handler, boolean force)
    {
        // Locals shadow the fields; the local viewMode below is the freshly computed mode, while
        // this.viewMode keeps the previous one for comparison.
        AppContext mainControl = this.mainControl;
        ViewState viewState = mainControl.getViewState();
        FlagStore flagStore = this.flagStore;
        flagStore.setStatus(47, hideFlag ? -2 : 1);
        // 20 and 21 start disabled on every call; only the mode branches further down turn them
        // back on.
        disableItem(20);
        disableItem(21);
        // stateCode 3 gives 8192 << 3 = 65536; funCode is the function code stored by handleAction
        // case 5.
        int viewMode = 8192 << (stateCode & 0xf);
        int funCode = stateCode >> 8;
        flagStore.setValue(141, viewMode != 65536 ? 0 : 1);
        flagStore.setValue(142, 0);

        // Resetting this.viewMode to 0 guarantees the mode block below runs, because the computed
        // mode is never 0.
        if (lastEnabled != enabledFlag)
        {
            lastEnabled = enabledFlag;
            if (mainControl.formulaBar != null)
            {
                mainControl.formulaBar.setMode(0);
            }
            this.viewMode = 0;
        }
        boolean nowEnable = viewState.editMode != 0;
        // The edit-mode group flag, document edit mode and item 32 are only rewritten when the
        // state flips or force is set.
        if (nowEnable != lastB || force)
        {
            lastB = nowEnable;
            flagStore.setGroupFlag(4194304, lastB ? 268435456 : -268435457);
            mainControl.getDocState().setEditMode(handler, 0, nowEnable);
            flagStore.setEnabled(32, nowEnable);
        }

        // Runs only on a mode change or force. The new mode is stored first so that later calls in
        // this pass see it.
        if ((viewMode != this.viewMode) || force)
        {
            this.viewMode = viewMode;
            if ((viewMode == 32768) && enabledFlag)
            {
                // In object mode with enabledFlag, 8 is added to every item before 17, 279 and 280
                // are cleared again.
                flagStore.addToAll(8);
                flagStore.setStatus(17, -9);
                flagStore.setStatus(279, -9);
                flagStore.setStatus(280, -9);
            } else
            {
                flagStore.setModeFlag(viewMode, 8);
            }
            if (viewMode != 65536)
            {
                flagStore.setStatus(38, -2);
            }
            // Leaving or entering a mode ends any chart editing still in progress.
            if ((ActiveObjects.getActiveChart(mainControl, false, false) != null) && (ChartActions.isEditing(mainControl)))
            {
                ChartActions.stopEditing(mainControl);
            }
            if ((viewMode == 32768))
            {
                Object actContent = currentTarget;
                // Drawing objects, pictures and charts in object mode update the same status list;
                // charts also clear 330 and refresh chart menus.
                if (((actContent instanceof DrawingObject)) || ((actContent instanceof CellPicture)) || ((actContent instanceof ChartHolder)))
                {
                    flagStore.setStatusList("", 8);
                    if ((actContent instanceof ChartHolder))
                    {
                        flagStore.setStatus(330, -9);
                        ChartActions.updateMenus((ChartControl)ActiveObjects.getActiveChart(mainControl, false, false));
                    }
                }
                // Item 120 is enabled here for non-chart targets but may be disabled again near
                // the end when a dialog is open.
                if (!(actContent instanceof ChartHolder))
                {
                    enableItem(120);
                }
            }
        }
        IAutoShapeManager shapeManager;
        shapeManager = mainControl.getShapeManager();
        // The list gets 128 only with a single selected equation whose editor is open and active;
        // otherwise it gets the complement.
        if ((shapeManager.selectSize == 1) && (shapeManager.selectEquation != -1) && (mainControl.getEquationEditor() != null) && (mainControl.getEquationEditor().isActive()))
        {
            flagStore.setStatusList("", 128);
        } else
        {
            flagStore.setStatusList("", -129);
        }

        if ((mainControl.getShapeManager().selectSize == 1) && (mainControl.getShapeManager().selectEquation != -1))
        {
            flagStore.setStatus(154, -33);
        }

        SheetModel sheetModel = workbook.getActiveSheet();
        // Items 778 and 779 are checked only for a writable view with no pending entries or no
        // errors respectively.
        flagStore.setChecked(778, ((sheetModel.isReadOnlyView()) || (mainControl.getSheetOps().getPendingCount(mainControl) != 0) ? false : true));
        flagStore.setChecked(779, ((sheetModel.isReadOnlyView()) || (mainControl.getSheetOps().getErrorCount(mainControl) != 0) ? false : true));
        // The active sheet is cast to PivotContainer, so every sheet model reaching this method
        // must implement it.
        viewState.hasPivot = ((PivotContainer)sheetModel).getPivot() != null;
        boolean b = sheetModel.isFrozen();
        // Item 327 is only written when its checked state differs from whether the sheet is
        // frozen.
        if (flagStore.isChecked(327) != b)
        {
            flagStore.setChecked(327, b);
        }
        if (viewSetting.activeDialog == null)
        {
            DocumentModel dataBean = mainControl.getDocState().getWindow().getDocument();
            // The sheet itself is passed only when the window's document is this workbook's;
            // otherwise null is passed.
            mainControl.getRefresher().refreshSheet(dataBean, dataBean == workbook.getDocument() ? sheetModel : null);
        }
        updateHierarchyFlags(sheetModel);
        int inputState = viewSetting.getInputState(workbook.getDocument());
        // Skipped while the workbook's tracker is suspended. The (byte) cast uses only the low 8
        // bits, so an input state of 256 counts as zero.
        if (!workbook.getTracker().isSuspended() && ((lastTextState != inputState) || force))
        {
            lastTextState = inputState;
            flagStore.setGroupFlag(8388608, (byte)inputState != 0 ? 134217728 : -134217729);
            flagStore.setStatus(174, (byte)inputState != 0 ? -2 : 1);
        }


        PivotItem transformDoc = null;
        Object displayBean = null;

        // Cell mode: cell-specific items are updated from the resolved target and the selection.
        if (viewMode == 8192)
        {
            if ((currentTarget instanceof ObjectLink))
            {
                // Linked objects are resolved first; pictures and charts set four items and
                // disable -34, while sheet controls clear three items.
                displayBean = ObjectResolver.resolve(currentTarget);
                if (((displayBean instanceof CellPicture)) || ((displayBean instanceof ChartHolder)))
                {
                    flagStore.setStatus(558, 8);
                    flagStore.setStatus(151, 8);
                    flagStore.setStatus(783, 8);
                    flagStore.setStatus(798, 8);
                    flagStore.setEnabled(-34, false);
                } else if ((displayBean instanceof SheetControl))
                {
                    flagStore.setStatus(151, -9);
                    flagStore.setStatus(783, -9);
                    flagStore.setStatus(798, -9);
                }
            } else
            {
                flagStore.setStatus(558, -9);
                flagStore.setStatus(151, -9);
                flagStore.setStatus(783, -9);
                flagStore.setStatus(798, -9);
                // Without a link, item -34 is enabled only while the input state recorded above is
                // zero.
                flagStore.setEnabled(-34, lastTextState == 0);
            }

            int y = 0;
            int x = 0;
            int bottomY = 0;
            int bottomX = 0;

            CellRange selectRange = null;
            // x takes the start row and y the start column. Anything other than a single one-cell
            // range, such as A1:C3 or two ranges, falls back to the active cell for the pivot
            // lookup.
            if ((selectedItems != null) && (selectedItems.length >= 1))
            {
                selectRange = selectedItems[0];
                x = selectRange.getStartRow();
                y = selectRange.getStartColumn();
                bottomX = selectRange.getEndRow();
                bottomY = selectRange.getEndColumn();
                if ((selectedItems.length != 1) || (x != bottomX) || (y != bottomY))
                {
                    x = sheetModel.getActiveRow();
                    y = sheetModel.getActiveColumn();
                }

                // The pivot found under that cell sets hasAuxiliary and drives item 530 and the
                // toolbar-dependent item 66.
                transformDoc = PivotTables.find(sheetModel, x, y);
                this.hasAuxiliary = transformDoc != null;
                CellUtil.updateMenuState(workbook, flagStore, transformDoc, selectRange, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                flagStore.setStatus(530, transformDoc == null ? 8 : -9);
                if (transformDoc != null)
                {
                    flagStore.setValue(66, mainControl.toolbar.isVisible(43) ? 0 : 1);
                }
            }
            flagStore.setItemState(125, -33);
            flagStore.setItemState(571, -33);

            if ((viewMode == 8192) || (viewMode == 1048576))
            {
                // Item 252 is set only when outlining is not restricted for this sheet key and no
                // pivot lies under the cell; hasAuxiliary and transformDoc stay from the block
                // above.
                if (!OutlineHelper.isRestricted(sheetModel.getSheetKey()) && (transformDoc == null))
                {
                    flagStore.setStatus(252, 8);
                } else
                {
                    flagStore.setStatus(252, -9);
                }
            }

            flagStore.setValue(300, 0);
            flagStore.setValue(301, 0);
            flagStore.setValue(317, 0);
            flagStore.setValue(318, 0);

            // The context's selection listener is told about the active sheet and, depending on
            // item 341, the current graphic target.
            notifyListener(workbook, mainControl.selectionListener);

            flagStore.setChecked(595, sheetModel.isGridVisible());
            if (LinkManager.isEnabled())
            {
                LinkSource[] links = LinkManager.getLinks(mainControl);
                LinkManager.setLinksAvailable(mainControl, (links != null) && (links.length > 0));
            }
            PasteHandler.updateEditMenu(mainControl, flagStore);

            // A web query registered under the workbook's "IMPORTWEB" property at the current cell
            // enables four items; otherwise all four are disabled.
            WebQueryManager registry = (WebQueryManager)workbook.getProperty("IMPORTWEB");
            if ((registry == null ? null : registry.findQuery(workbook, workbook.getCurrentRow(), workbook.getCurrentColumn())) != null)
            {
                enableItem(766);
                enableItem(761);
                enableItem(757);
                enableItem(767);
            } else
            {
                disableItem(766);
                disableItem(761);
                disableItem(757);
                disableItem(767);
            }

            // The format of the active cell is copied into a CellFormat and its formatIndex
            // selects the name shown in item 137.
            CellFormat cellStyle = new CellFormat(sheetModel.getFormat(sheetModel.getActiveRow(), sheetModel.getActiveColumn()));
            flagStore.setText(137, cellStyle != null ? FormatNames.names[cellStyle.formatIndex] : "");
        }
        if (mainControl.revisionMode)
        {
            flagStore.setStatus(687, 16);
            flagStore.setStatus(688, 16);

            // In revision mode, a checked and available item 686 clears 687 and 688 right after
            // they were set.
            if ((flagStore.isAvailable(686)) && (flagStore.isChecked(686)))
            {
                flagStore.setStatus(687, -17);
                flagStore.setStatus(688, -17);
            }
        }

        CellRange selectArray[] = selectedItems;
        int itemCount;
        // The assignment inside the condition records how many ranges are selected; the rest runs
        // only in cell mode with at least one range.
        if ((viewMode == 8192) && (selectArray != null) && ((itemCount = selectArray.length) > 0))
        {
            // The identity hash works as a cheap sheet-change detector, so 42 and 150 are
            // recomputed only when another sheet object is active or force is set.
            int id = System.identityHashCode(sheetModel);
            if ((id != lastIdentity) || force)
            {
                lastIdentity = id;
                if ((sheetModel != null) && (lastTextState != 0) && ("".equalsIgnoreCase(sheetModel.getName())))
                {
                    flagStore.setStatus(42, 8);
                    flagStore.setStatus(150, 8);
                } else
                {
                    flagStore.setStatus(42, -9);
                    flagStore.setStatus(150, -9);
                }
            }
            flagStore.setStatus(136, itemCount > 1 ? 8 : -9);
            flagStore.setStatus(225, DoorLayoutUtil.isStructureLocked(sheetModel) ? -2 : 1);

            // Cell, style and list helpers run in this order; all read the same selection array.
            updateCellFlags(selectArray, itemCount);
            updateStyleFlags(selectArray, itemCount);
            updateListFlags(sheetModel, selectArray);
        }
        // Runs on every call, in any mode.
        updateTextFlags(workbook);

        // True only for a writable, protected sheet whose protect options include 0x2000 while in
        // mode 65536 or 16384. In that case protection type 0 is passed on, so the layout block
        // treats the sheet as unprotected.
        boolean freezedFlag = ((sheetModel.isReadOnlyView()) || (!sheetModel.isProtected())) || ((sheetModel.getProtectOptions() & 0x2000) == 0) || ((viewMode != 65536) && (viewMode != 16384)) ? false : true;
        flagStore.setValue(683, viewState.protectMode == 1 ? 1 : 0);
        updateLayoutFlags(handler, sheetModel, freezedFlag ? 0 : viewState.protectMode, force, viewState);
        // Frozen protection re-marks eight items with 536870912 after the layout update.
        if ((viewState.protectMode == 1) && (freezedFlag))
        {
            flagStore.setStatus(684, 536870912);
            flagStore.setStatus(678, 536870912);
            flagStore.setStatus(659, 536870912);
            flagStore.setStatus(136, 536870912);
            flagStore.setStatus(26, 536870912);
            flagStore.setStatus(135, 536870912);

            flagStore.setStatus(344, 536870912);
            flagStore.setStatus(345, 536870912);
        }
        // Baseline disables applied in every mode; the branches below re-enable items that fit the
        // current mode and object state.
        disableItem(130);
        disableItem(131);
        disableItem(133);
        flagStore.setStatus(56, -3);
        disableItem(294);
        disableItem(85);
        disableItem(278);
        disableItem(277);
        disableItem(684);
        disableItem(783);
        disableItem(136);
        disableItem(26);
        disableItem(135);

        // Item 343 is only disabled here when no bean is current in the handler's selection;
        // object mode may enable it again below.
        if (handler.getSelection().getCurrentBean() == null)
        {
            disableItem(343);
        }
        disableItem(344);
        disableItem(345);

        // The clip state decides whether the list gets 1073741824 or its complement.
        flagStore.setStatusList("", workbook.getClipState().isActive() ? 1073741824 : -1073741825);

        // In modes 16384 and 65536 with input state 1, item 798 gains 134217728 unless a comment
        // is selected, in which case it loses it.
        if ((viewMode == 16384) || (viewMode == 65536))
        {
            if (shapeManager.selectComment != -1)
            {
                if (inputState == 1)
                {
                    flagStore.setStatus(798, -134217729);
                }
            } else if (inputState == 1)
            {
                flagStore.setStatus(798, 134217728);
            }
        }
        // Everything except mode 65536: items 313 and 314 end up with status 1 here, while 65536
        // sets them to -2 in the else branch.
        if (viewMode != 65536)
        {
            // Items 20 and 21 are re-enabled in mode 16384 when no function code is active or a
            // seal is selected.
            if ((viewMode == 16384) && ((funCode == 0) || (shapeManager.selectSeal != -1)))
            {
                enableItem(20);
                enableItem(21);
            }
            // Object mode enables the object editing group and non-object mode disables it; 687
            // and 688 follow item 686 only when it is available and checked.
            if (sheetModel.isObjectMode())
            {
                enableItem(343);
                enableItem(344);
                enableItem(345);
                enableItem(667);
                enableItem(659);
                enableItem(678);
                enableItem(686);
                if ((flagStore.isAvailable(686)) && (flagStore.isChecked(686)))
                {
                    flagStore.setStatus(687, 16);
                    flagStore.setStatus(688, 16);
                }
                flagStore.setStatus(689, 16);

                enableItem(12);
                enableItem(11);
                enableItem(773);
                enableItem(813);
                enableItem(814);
                enableItem(778);
                enableItem(779);
            } else
            {
                disableItem(667);
                disableItem(659);
                disableItem(678);
                disableItem(686);
                if ((flagStore.isAvailable(686)) && (flagStore.isChecked(686)))
                {
                    flagStore.setStatus(687, -17);
                    flagStore.setStatus(688, -17);
                }
                flagStore.setStatus(689, -17);
                disableItem(12);
                disableItem(11);
                disableItem(773);
                disableItem(813);
                disableItem(814);
                disableItem(778);
                disableItem(779);

                // Borders are refreshed only outside object mode.
                BorderHelper.refresh(mainControl, sheetModel);
            }
            if (viewMode == 16384)
            {
                // In mode 16384 these three items are enabled only while the edit state is off.
                flagStore.setEnabled(151, !nowEnable);
                flagStore.setEnabled(783, !nowEnable);
                flagStore.setEnabled(798, !nowEnable);
                if (sheetModel.isObjectMode())
                {
                    enableItem(130);
                    enableItem(131);
                    enableItem(133);
                    flagStore.setStatus(56, 2);
                    enableItem(294);
                    enableItem(85);
                    enableItem(278);
                    enableItem(277);
                    enableItem(684);
                }

                if ((shapeManager.selectComment != -1))
                {
                    viewState.commentSelected = true;
                }

                // A selected chart re-enables 277, 278 and 684; 783 also needs exactly one
                // selected shape.
                if ((shapeManager.selectChart != -1))
                {
                    enableItem(277);
                    enableItem(278);
                    enableItem(684);
                    if ((shapeManager.selectSize == 1))
                    {
                        enableItem(783);
                    }
                }
                ChartControl chartSel;
                ChartHolder cbHolder;
                // For a chart on its own sheet, the chart is looked up by sheet key in the object
                // layer. The instanceof test also rejects a null layer.
                if ((shapeManager.selectChart != -1) && (shapeManager.objectInfo.isSheetChart()))
                {
                    ObjectLayer tmpLayer = workbook.getObjectLayer(sheetModel.getIndex());
                    if ((tmpLayer instanceof ObjectLayer))
                    {
                        chartSel = tmpLayer.getChartAt(sheetModel.getSheetKey());
                        if ((chartSel != null) && (!chartSel.isDisposed()))
                        {
                            // 20 is enabled when the chart has no selection or no chart editing is
                            // going on. 21 then follows the selection level: above 0 enables it, 0
                            // disables it and a negative level leaves it untouched.
                            if ((chartSel.getMediator().getSelectedObjects() == null) || (!mainControl.getSheetOps().isChartEditing(mainControl)))
                            {
                                enableItem(20);
                                if ((chartSel.getSelectionLevel() > 0))
                                {
                                    enableItem(21);
                                } else if ((chartSel.getSelectionLevel() == 0))
                                {
                                    disableItem(21);
                                }
                            }
                            // Input state 1 clears the chart panel; any other state loads it with
                            // this chart.
                            if ((viewSetting.getInputState(workbook.getDocument()) == 1))
                            {
                                ChartPanel.getInstance(mainControl).clear();
                            } else
                            {
                                ChartPanel.getInstance(mainControl).update(chartSel);
                            }
                        }
                    }
                } else if (funCode == 277)
                {
                    // Reached only without a sheet chart. Function code 277 sets 552 on OS 1, and
                    // function code 12 outside a canvas sets 523–525. A canvas clears those three
                    // when the earlier branches do not apply.
                    flagStore.setStatus(552, UIConstants.OS == 1 ? 8 : -9);
                } else if ((funCode == 12) && (!shapeManager.objectInfo.isInCANVAS()))
                {
                    flagStore.setStatus(523, 8);
                    flagStore.setStatus(524, 8);
                    flagStore.setStatus(525, 8);
                } else if (shapeManager.objectInfo.isInCANVAS())
                {
                    flagStore.setStatus(523, -9);
                    flagStore.setStatus(524, -9);
                    flagStore.setStatus(525, -9);
                }
                // With item 360 checked and nothing selected, 20 and 21 are disabled; otherwise
                // their state is derived from the chart selection.
                if ((flagStore.isChecked(360)) && (shapeManager.selectSize == 0))
                {
                    flagStore.setEnabled(20, false);
                    flagStore.setEnabled(21, false);
                } else
                {
                    ISolidObject[] chObjs = handler.getSelection().getSelectedObjects();
                    // In object mode a selected sheet chart's own selection replaces the handler's
                    // selection for the test below.
                    if ((shapeManager.selectChart != -1) && (sheetModel.isObjectMode()))
                    {
                        ObjectLayer tmpLayer = workbook.getObjectLayer(sheetModel.getIndex());
                        if ((tmpLayer instanceof ObjectLayer))
                        {
                            chartSel = tmpLayer.getChartAt(sheetModel.getSheetKey());
                            if ((chartSel != null) && (!chartSel.isDisposed()))
                            {
                                chObjs = chartSel.getMediator().getSelectedObjects();
                            }
                        }
                    }
                    // Only a single type-3 object holding a live chart, outside object-select
                    // mode, gets finer control. Any other selection enables both items at the end.
                    if ((chObjs != null) && (chObjs.length == 1) && (chObjs[0] != null) && (chObjs[0].getObjectType() == 3) && (!handler.getSelection().isObjectSelect()))
                    {
                        if ((chObjs[0].getDataByPointer() instanceof ChartHolder))
                        {
                            cbHolder = (ChartHolder)chObjs[0].getDataByPointer();
                            if (cbHolder != null)
                            {
                                ChartControl tsc = cbHolder.getChart();
                                if ((tsc != null) && (!tsc.isDisposed()))
                                {
                                    // Level above 0 gives item state 4, level 0 enables both
                                    // items, and a negative level with a chart selection enables
                                    // both plus 277, 278 and 684. Level -2 without a selection
                                    // disables 20 only, and other negative levels leave them.
                                    int tmpValue = tsc.getSelectionLevel();
                                    if (tmpValue > 0)
                                    {
                                        flagStore.setItemState(20, 4);
                                        flagStore.setItemState(21, 4);
                                    } else if (tmpValue == 0)
                                    {
                                        flagStore.setEnabled(20, true);
                                        flagStore.setEnabled(21, true);
                                    } else if ((tsc.getMediator().getSelectedObjects() != null))
                                    {
                                        flagStore.setEnabled(20, true);
                                        flagStore.setEnabled(21, true);
                                        enableItem(277);
                                        enableItem(278);
                                        enableItem(684);
                                    } else if (tmpValue == -2)
                                    {
                                        flagStore.setEnabled(20, false);
                                    }
                                }
                            }
                        }
                    } else
                    {
                        flagStore.setEnabled(20, true);
                        flagStore.setEnabled(21, true);
                    }
                }
            } else
            {
                // Modes other than 16384 and 65536, such as cell mode, reach here; item 284 takes
                // -5 and 25 is disabled.
                flagStore.setStatus(284, -5);
                disableItem(25);
            }

            flagStore.setStatus(313, 1);
            flagStore.setStatus(314, 1);
        } else
        {
            // Mode 65536: a single shape that is neither a text box nor an equation enables 20 and
            // 21.
            if ((shapeManager.selectSize == 1) && (shapeManager.selectTextBox == -1) && (shapeManager.selectEquation == -1))
            {
                flagStore.setEnabled(20, true);
                flagStore.setEnabled(21, true);
            }
            ISolidObject candidateObjs = ((SheetView)handler.getView()).getShapeLayer().getEditObject();
            TextObject textObj;
            // An edit object of type 10 enables 25. A type-7 object whose text has container kind
            // 106 pushes its data to the ribbon selection.
            if ((candidateObjs != null) && (candidateObjs.getObjectType() == 10))
            {
                enableItem(25);
            } else
            {
                disableItem(25);
                if ((candidateObjs != null) && (candidateObjs.getObjectType() == 7))
                {
                    textObj = TextObjects.findText(new ISolidObject[]{candidateObjs});
                    if ((textObj != null) && (textObj.getContainer().getObjectKind(textObj) == 106))
                    {
                        handler.getSelection().setRibbonObjectData();
                    }
                }
            }

            // The else-if condition is the exact negation, so one of the two status sets runs on
            // every pass through this branch.
            if ((shapeManager.selectTextArt != -1) || (shapeManager.selectControl != -1) || (shapeManager.selectPicture != -1) || (shapeManager.selectBarCode != -1))
            {

                flagStore.setStatus(583, 1);
                flagStore.setStatus(143, 1);
                flagStore.setStatus(144, 1);
            } else if ((shapeManager.selectTextArt == -1) && (shapeManager.selectControl == -1) && (shapeManager.selectPicture == -1) && (shapeManager.selectBarCode == -1))
            {
                flagStore.setStatus(583, -2);
                flagStore.setStatus(143, -2);
                flagStore.setStatus(144, -2);
            }
            flagStore.setStatus(313, -2);
            flagStore.setStatus(314, -2);
        }

        boolean marking = viewState.markMode != 0;
        // The list is rewritten only when mark mode flips or force is set.
        if ((lastStatusFlag != marking) || (force))
        {
            lastStatusFlag = marking;
            flagStore.setStatusList("", lastStatusFlag ? -33554433 : 33554432);
        }

        // Document state bit 0x4 clear with protect mode 0 clears the seven items, and the bit set
        // marks them. The bit clear with a non-zero protect mode leaves them as the layout update
        // set them.
        if (((workbook.getDocument().getState() & 0x4) == 0) && (viewState.protectMode == 0))
        {
            flagStore.setStatus(142, -536870913);
            flagStore.setStatus(651, -536870913);
            flagStore.setStatus(320, -536870913);
            flagStore.setStatus(81, -536870913);
            flagStore.setStatus(32, -536870913);
            flagStore.setStatus(462, -536870913);
            flagStore.setStatus(295, -536870913);
        } else if (((workbook.getDocument().getState() & 0x4) != 0))
        {
            flagStore.setStatus(142, 536870912);
            flagStore.setStatus(651, 536870912);
            flagStore.setStatus(320, 536870912);
            flagStore.setStatus(81, 536870912);
            flagStore.setStatus(462, 536870912);
            flagStore.setStatus(32, 536870912);
            flagStore.setStatus(295, 536870912);
        }

        // With no dialog open, item 254 follows whether the list filter can create a table from
        // the current selections. Item 120 is disabled unless object mode has a non-chart target.
        if (viewSetting.activeDialog == null)
        {
            AutoFilterPainter filterInfo = (AutoFilterPainter)sheetModel.getWorkbook().getProperty("LIST");
            if (filterInfo != null)
            {
                Vector list = sheetModel.getSelections();
                CellRange[] slcArea = new CellRange[list.size()];
                list.toArray(slcArea);
                if (filterInfo.canCreate(sheetModel, slcArea))
                {
                    enableItem(254);
                } else
                {
                    disableItem(254);
                }
            } else
            {
                disableItem(254);
            }

            if ((viewMode != 32768) || (currentTarget instanceof ChartHolder))
            {
                disableItem(120);
            }
        } else
        {
            // With a dialog open, item 120 is enabled unless chart editing is running, in which
            // case the same mode and target rule disables it.
            if (!mainControl.getSheetOps().isChartEditing(mainControl))
            {
                enableItem(120);
            } else if ((viewMode != 32768) || (currentTarget instanceof ChartHolder))
            {
                disableItem(120);
            }
        }

        // 64 and its complement -65 mark or unmark the four items for picture, media and chart
        // targets.
        int fmt = 64;
        if ((currentTarget instanceof CellPicture) || (currentTarget instanceof MediaItem) || (currentTarget instanceof ChartHolder))
        {
            flagStore.setStatus(106, fmt);
            flagStore.setStatus(110, fmt);
            flagStore.setStatus(111, fmt);
            flagStore.setStatus(284, fmt);
        } else
        {
            flagStore.setStatus(106, ~fmt);
            flagStore.setStatus(110, ~fmt);
            flagStore.setStatus(111, ~fmt);
            flagStore.setStatus(284, ~fmt);
        }

        PrintRangeManager manager = PrintRangeManager.forContext(workbook);
        // Print-name items 108 and 109 are enabled only when a print range manager exists and
        // reports names.
        boolean flag = manager != null ? manager.hasNames() : false;
        flagStore.setEnabled(108, flag);
        flagStore.setEnabled(109, flag);

        // col receives the active row and row the active column; they reach findList in that
        // order, the same order used with cky_row and cky_col below.
        int col = 0;
        int row = 0;
        col = sheetModel.getActiveRow();
        row = sheetModel.getActiveColumn();

        AutoFilterPainter tableView = (AutoFilterPainter)sheetModel.getWorkbook().getProperty("LIST");
        SheetTableView ft2 = tableView != null ? tableView.findList(sheetModel, col, row, col, row) : null;
        this.hasListSelection = ft2 != null;
        // Inside a list table, item 224 shows whether that table's total row is shown; otherwise
        // it shows whether the sheet has an autofilter.
        flagStore.setChecked(224, ft2 != null ? ft2.isTotalShown() : sheetModel.getAutoFilter() != null);

        flagStore.setEnabled(225, SheetHelper.isMergeAllowed(workbook, sheetModel));
        updateFormatFlags(sheetModel);
        // A chart target left over from object mode is dropped once cell mode is active.
        if ((viewMode == 8192) && ((currentTarget instanceof ChartHolder)))
        {
            currentTarget = null;
        }

        if ((viewMode == 32768) && ((currentTarget instanceof ChartHolder)))
        {
            ChartControl chartObj = ((ChartHolder)currentTarget).getChart();
            // A disposed chart in object mode sets item state -9 on 20 and 21, overriding earlier
            // enables.
            if ((chartObj != null) && (chartObj.isDisposed()))
            {
                flagStore.setItemState(20, -9);
                flagStore.setItemState(21, -9);
            }
        }
        flagStore.setItemValue(294, viewState.toolValue);
        // computeSelectionMode also writes several items, so it runs after the mode blocks above.
        viewSetting.setMode(computeSelectionMode(handler.getSelection()));
        // Item 81 copies item 13's status. Without status 2 on 13, bit 2 is cleared and bit 4 set
        // on 81; with it, only bit 4 is cleared.
        if ((flagStore.getItem(81) != null) && (flagStore.getItem(13) != null))
        {
            flagStore.getItem(81).status = flagStore.getItem(13).status;
            if (!(flagStore.hasStatus(13, 2)))
            {
                flagStore.getItem(81).status &= 0xfffffffd;
                flagStore.getItem(81).status |= 4;
            } else
            {
                flagStore.getItem(81).status &= 0xfffffffb;
            }
        }
        AutoFilterPainter listcky = (AutoFilterPainter)workbook.getProperty("LIST");
        if (listcky != null)
        {
            int cky_row = sheetModel.getActiveRow();
            int cky_col = sheetModel.getActiveColumn();
            SheetTableView objs = listcky.findList(sheetModel, cky_row, cky_col, cky_row, cky_col);
            // inListRange is recomputed on every call from the active cell, and a found table's
            // name goes into item 700.
            mainControl.getViewState().inListRange = objs != null;
            if (objs != null)
            {
                flagStore.setAttribute(700, 7, -1, objs.getName());
            }
        } else
        {
            mainControl.getViewState().inListRange = false;
        }
        // Item 714 is enabled only in review mode while reviewing is not in progress.
        flagStore.setEnabled(714, (mainControl.getViewState().reviewMode && !mainControl.getSheetOps().isReviewing(null)));
    }

    /**
     * Does nothing when either argument is null; listener must be a SelectionListener. The graphic
     * target is passed only while item 341 is checked, otherwise null.
     */
    protected void notifyListener(Workbook bookBean, Object listener)
    {
        if ((listener != null) && (bookBean != null))
        {
            Object currentTarget = this.currentTarget;
            if ((currentTarget instanceof GraphicObject) && (flagStore.isChecked(341)))
                ((SelectionListener)listener).selectionChanged(bookBean.getActiveSheet(), (GraphicObject)currentTarget);
            else
                ((SelectionListener)listener).selectionChanged(bookBean.getActiveSheet(), null);
        }
    }

    /**
     * Resolves an ObjectLink to its object; any other object is returned as it is.
     */
    private Object unwrapObject(Object obj)
    {
        if ((obj instanceof ObjectLink))
        {
            obj = ObjectResolver.resolve(obj);
        }
        return obj;
    }

    /**
     * Returns the selection mode for viewSetting: -1 by default, a value derived from the target
     * in cell mode, or the normalized function code in modes 16384 and 65536. Several items are
     * updated along the way.
     */
    private int computeSelectionMode(ObjectSelection selection)
    {
        int mode = -1;
        int funCode;
        if (viewMode == 8192)
        {
            Object curObj = currentTarget;
            if ((currentTarget instanceof ObjectLink))
            {
                curObj = ObjectResolver.resolve(currentTarget);
            } else if ((currentTarget instanceof WrappedObject))
            {
                curObj = unwrapObject(currentTarget);
            }
            if (curObj == "")
            {
                flagStore.setStatus(136, 1);
                return -1;
            }
            // From here on item 136 starts at -2 and is raised to 1 only for drawing objects.
            flagStore.setStatus(136, -2);

            flagStore.setEnabled(295, true);
            if (curObj != null)
                if ((curObj instanceof DrawingObject))
                {
                    flagStore.setStatus(136, 1);

                    int objType = ((DrawingObject)curObj).getKind();
                    // Mode 4 needs an unresolved drawing object (currentTarget == curObj) whose
                    // kind is outside 2–12; kinds 2–12 keep -1.
                    if ((currentTarget == curObj) && (objType != 3) && (objType != 2) && (objType != 6) && (objType != 12) && (objType != 11) && (objType != 5) && (objType != 4) && (objType != 8) && (objType != 7) && (objType != 9) && (objType != 10))
                    {
                        mode = 4;
                    }
                } else if ((curObj instanceof SheetControl))
                {
                    mode = 7;
                } else if ((curObj instanceof Linkable))
                {
                    // Pictures give 5 and other linkable objects 6; media items keep -1.
                    if (!(curObj instanceof MediaItem))
                    {
                        mode = (curObj instanceof CellPicture) ? 5 : 6;
                    }
                }

        } else if ((viewMode == 16384) || (viewMode == 65536))
        {
            funCode = stateCode >> 8;
            if (viewMode == 16384)
            {
                // Function code 382 marks the list with 8; any other code clears it with -9.
                flagStore.setStatusList("", funCode == 382 ? 8 : -9);

                ISolidObject[] controls = ObjectFilter.filter(selection.getSelectedObjects());
                boolean hasText;
                // A single composite object of type 21 counts as having no text; otherwise any
                // text found in the filtered selection counts.
                if ((controls != null) && (controls.length == 1) && (controls[0].isComposite()) && (controls[0].getObjectType() == 21))
                {
                    hasText = false;
                } else
                {
                    hasText = TextObjects.findText(controls) != null;
                }
                // stays true unless the active chart has its own selection
                boolean menuEnable = true;
                // A chart mediator with its own selection overrides the text test and stops
                // updateMenus from running below.
                ChartControl chart = (ChartControl)ActiveObjects.getActiveChart(mainControl, false, false);
                if (chart != null)
                {
                    IShapeMediator shapeMediator = chart.getMediator();
                    if ((shapeMediator != null) && ((shapeMediator instanceof ChartMediator)) && (shapeMediator.getSelectedObjects() != null))
                    {
                        menuEnable = false;
                        ISolidObject[] chartControls = ObjectFilter.filter(chart.getMediator().getSelectedObjects());

                        if (chartControls != null)
                        {
                            if ((chartControls != null) && (chartControls.length == 1) && (chartControls[0].isComposite()) && (chartControls[0].getObjectType() == 21))
                            {
                                hasText = false;
                            }
                            else
                            {
                                hasText = TextObjects.findText(chartControls) != null;
                            }
                        }
                    }
                }
                flagStore.setStatusList("", hasText ? -9 : 8);

                // More than one selected shape sets 160 instead of refreshing chart menus.
                if (mainControl.getShapeManager().selectSize > 1)
                {
                    flagStore.setStatus(160, 8);
                } else if (menuEnable)
                {
                    ChartActions.updateMenus((ChartControl)ActiveObjects.getActiveChart(mainControl, false, false));
                }
            } else
            {
                // In mode 65536 item 295 is enabled only for a selected equation whose editor is
                // active; text art also enables tools 515 and 322.
                boolean ok = (mainControl.getShapeManager().selectEquation != -1) && (mainControl.getEquationEditor().isActive());

                flagStore.setEnabled(295, ok);
                if (mainControl.getShapeManager().selectTextArt != -1)
                {
                    viewSetting.enableTool(515);
                    viewSetting.enableTool(322);
                }
            }
            mode = normalizeMode(funCode);
        }
        return mode;
    }

    /**
     * Values below 9, including negatives, and 11–15 pass through unchanged. 275 maps to 2, and
     * 271 and 272 map to 5. Everything else up to 287, including 9 and 10, maps to 1, and anything
     * above 287 maps to -1. For example, 12 stays 12, 10 becomes 1 and 300 becomes -1.
     */
    private int normalizeMode(int mode)
    {
        if (mode == 275)
        {
            return 2;
        }
        if ((mode < 9) || (mode == 13) || (mode == 14) || (mode == 11) || (mode == 12) || (mode == 15))
        {
            return mode;
        }
        if ((mode == 271) || (mode == 272))
        {
            return 5;
        }
        if (mode <= 287)
        {
            return 1;
        }
        return -1;
    }

    /**
     * Decides whether the group 686–689 is marked, then sets protection values and lists from this
     * workbook's attributes 11 and 15.
     */
    private void updateTextFlags(Workbook workbook)
    {
        DocumentModel[] dataBeans = mainControl.getWorkbookAccess().getDocuments().toArray(new DocumentModel[0]);
        boolean isProtected = false;
        int legal = 0;
        // Only documents with at least one view are counted in legal. Once any counted workbook
        // carries the shared-mask bit, isProtected stays true.
        for (int i = 0; i < dataBeans.length; i++)
        {
            if (mainControl.getDocState().countViews(dataBeans[i], 0, null) <= 0)
            {
                continue;
            }
            legal++;
            Workbook model;
            if ((model = dataBeans[i].getWorkbook()) != null)
            {
                int protect[] = model.getAttribute(0, 1, 11);
                isProtected = isProtected == false && (protect == null || !((protect[0] & ProtectFlags.sharedMask) != 0)) ? false : true;
            }
            // The loop continues while nothing is protected and at most two documents have been
            // counted. Otherwise it stops, first counting the next document if it has views and
            // only one was counted so far.
            if (!isProtected && legal <= 2)
            {
                continue;
            }
            if (legal == 1 && dataBeans.length >= 2 && i < dataBeans.length - 1 && mainControl.getDocState().countViews(dataBeans[i + 1], 0, null) > 0)
                legal++;
            break;
        }

        int protect[] = workbook.getAttribute(0, 1, 11);
        // For example, two viewed documents where the first has the bit give legal 2 and true. A
        // single viewed document gives legal 1 and false. A third viewed document reached before
        // any bit pushes legal to 3 and gives false.
        isProtected = legal == 2 && isProtected;
        if (!isProtected)
        {
            flagStore.setStatus(686, -1025);
            flagStore.setStatus(687, -1025);
            flagStore.setStatus(688, -1025);
            flagStore.setStatus(689, -1025);
        }

        flagStore.setValue(694, protect != null ? 1 : 0);
        // The primary-mask bit in this workbook's attribute decides 1024 or -1025 for the listed
        // items, while the shared-mask bit decides it for the next list.
        flagStore.setStatusList("*+,-./12\u020e", protect == null || !((protect[0] & ProtectFlags.primaryMask) != 0) ? -1025 : 1024);
        flagStore.setStatusList("", protect == null || !((protect[0] & ProtectFlags.sharedMask) != 0) ? -1025 : 1024);

        if (isProtected)
        {
            flagStore.setStatus(686, 1024);
            flagStore.setStatus(687, 1024);
            flagStore.setStatus(688, 1024);
            flagStore.setStatus(689, 1024);
        }

        protect = workbook.getAttribute(0, 1, 15);
        // The first entry of attribute 15, or 0 when it is absent, becomes item 746's value.
        flagStore.setValue(746, protect != null ? protect[0] : 0);
    }

    /**
     * type is the protect mode passed from applyViewState, or 0 when the sheet is frozen. The
     * large block reruns only when protect mode, type or the sheet's protect options change, or
     * when update is true.
     */
    private void updateLayoutFlags(CommandContext from, SheetModel sheet, int type, boolean update, ViewState state)
    {
        flagStore.setValue(48, locked ? 1 : 0);

        boolean isEditionSel = type == 1;

        int protectState = sheet.getProtectOptions();
        if (lastSelectKind != state.protectMode || lastState != type || lastFlags != protectState || update)
        {
            lastFlags = protectState;
            lastSelectKind = state.protectMode;
            lastState = type;

            // True only when type is 1 or 2 and either the last view mode is cell mode (8192) or
            // the view is read-only.
            boolean selectState = !isEditionSel && type != 2 || viewMode != 8192 && !sheet.isReadOnlyView() ? false : true;
            flagStore.setGroupFlag(0x100000, selectState ? 0x20000000 : -536870913);
            flagStore.setStatus(24, selectState ? 0x20000000 : -536870913);

            // Type 2 clears only 141 and 319. Type 1 clears one group of items per protect-option
            // bit that is set, for example 0x1 clears 40 and 0x20 clears 88.
            if (type == 2)
            {
                flagStore.setStatus(141, -536870913);
                flagStore.setStatus(319, -536870913);
            } else if (type == 1)
            {
                if (isEditionSel && ((protectState & 0x1) != 0))
                {
                    flagStore.setStatus(40, -536870913);
                }
                if (isEditionSel && ((protectState & 0x4) != 0))
                {
                    flagStore.setStatus(137, -536870913);
                    flagStore.setStatus(138, -536870913);
                    flagStore.setStatus(141, -536870913);
                    flagStore.setStatus(142, -536870913);
                    flagStore.setStatus(150, -536870913);
                    flagStore.setStatus(148, -536870913);
                    flagStore.setStatus(768, -536870913);
                    flagStore.setStatus(769, -536870913);
                    flagStore.setStatus(770, -536870913);
                    flagStore.setStatus(152, -536870913);
                    flagStore.setStatus(154, -536870913);
                    flagStore.setStatus(295, -536870913);
                    flagStore.setStatus(297, -536870913);
                    flagStore.setStatus(298, -536870913);
                    flagStore.setStatus(299, -536870913);
                    flagStore.setStatus(300, -536870913);
                    flagStore.setStatus(301, -536870913);
                    flagStore.setStatus(302, -536870913);
                    flagStore.setStatus(303, -536870913);
                    flagStore.setStatus(308, -536870913);
                    flagStore.setStatus(572, -536870913);
                    flagStore.setStatus(307, -536870913);
                    flagStore.setStatus(309, -536870913);
                    flagStore.setStatus(310, -536870913);
                    flagStore.setStatus(312, -536870913);
                    flagStore.setStatus(317, -536870913);
                    flagStore.setStatus(318, -536870913);
                    flagStore.setStatus(319, -536870913);
                    flagStore.setStatus(320, -536870913);
                    flagStore.setStatus(322, -536870913);
                    flagStore.setStatus(324, -536870913);
                    flagStore.setStatus(325, -536870913);
                    flagStore.setStatus(651, -536870913);
                    flagStore.setStatus(514, -536870913);
                    flagStore.setStatus(149, -536870913);
                    flagStore.setStatus(515, -536870913);
                    flagStore.setStatus(516, -536870913);
                    flagStore.setStatus(513, -536870913);
                    flagStore.setStatus(517, -536870913);
                    flagStore.setStatus(518, -536870913);
                    flagStore.setStatus(701, -536870913);
                    flagStore.setStatus(702, -536870913);
                    flagStore.setStatus(698, -536870913);
                }
                if (isEditionSel && ((protectState & 0x8) != 0))
                {
                    flagStore.setStatus(146, -536870913);
                }
                if (isEditionSel && ((protectState & 0x10) != 0))
                {
                    flagStore.setStatus(145, -536870913);
                }

                if (isEditionSel && ((protectState & 0x20) != 0))
                {
                    flagStore.setStatus(88, -536870913);
                }
                if (isEditionSel && ((protectState & 0x40) != 0))
                {
                    flagStore.setStatus(87, -536870913);
                }

                // Bits 0x200 and 0x100 both clear 705; 0x200 also clears 706 and 0x100 clears 707.
                if (isEditionSel && ((protectState & 0x200) != 0))
                {
                    flagStore.setStatus(705, -536870913);
                    flagStore.setStatus(706, -536870913);
                }

                if (isEditionSel && ((protectState & 0x100) != 0))
                {
                    flagStore.setStatus(705, -536870913);
                    flagStore.setStatus(707, -536870913);
                }

                if (isEditionSel && ((protectState & 0x800) != 0))
                {
                    flagStore.setStatus(226, -536870913);
                    flagStore.setStatus(225, -536870913);
                }

                if (isEditionSel && ((protectState & 0x2000) != 0))
                {
                    flagStore.setStatus(361, -536870913);
                    flagStore.setStatus(128, -536870913);
                    flagStore.setStatus(125, -536870913);
                    flagStore.setStatus(114, -536870913);
                    flagStore.setStatus(124, -536870913);
                    flagStore.setStatus(126, -536870913);

                    flagStore.setStatus(364, -536870913);
                    flagStore.setStatus(104, -536870913);
                    flagStore.setStatus(363, -536870913);

                    flagStore.setStatus(589, -536870913);
                    flagStore.setStatus(360, -536870913);
                    flagStore.setStatus(103, -536870913);
                    flagStore.setStatus(571, -536870913);
                    flagStore.setStatus(113, -536870913);
                    flagStore.setStatus(120, -536870913);
                    flagStore.setStatus(127, -536870913);
                    flagStore.setStatus(129, -536870913);
                    flagStore.setStatus(667, -536870913);
                    flagStore.setStatus(655, -536870913);

                    flagStore.setStatus(409, -536870913);
                    flagStore.setStatus(410, -536870913);
                    flagStore.setStatus(391, -536870913);
                    flagStore.setStatus(393, -536870913);
                    flagStore.setStatus(82, -536870913);
                }
                if (isEditionSel && ((protectState & 0x1000) != 0))
                {
                    flagStore.setStatus(530, -536870913);

                    flagStore.setStatus(533, -536870913);
                    flagStore.setStatus(532, -536870913);
                    flagStore.setStatus(534, -536870913);
                    flagStore.setStatus(535, -536870913);
                    flagStore.setStatus(536, -536870913);
                    flagStore.setStatus(537, -536870913);
                    flagStore.setStatus(538, -536870913);
                    flagStore.setStatus(539, -536870913);
                    flagStore.setStatus(540, -536870913);
                    flagStore.setStatus(541, -536870913);
                    flagStore.setStatus(542, -536870913);
                    flagStore.setStatus(544, -536870913);
                    flagStore.setStatus(543, -536870913);
                    flagStore.setStatus(647, -536870913);
                    flagStore.setStatus(648, -536870913);
                    flagStore.setStatus(649, -536870913);
                    flagStore.setStatus(650, -536870913);
                }
            }

            // A locked selection on a read-only sheet adds 512 to all items and then removes it
            // from one list and item 340. Otherwise 512 is masked off everywhere.
            boolean lockFlag = (selectState) && (sheet.isReadOnly());

            if (lockFlag)
            {
                if (selectState)
                {
                    flagStore.setStatus(105, -2);
                    flagStore.setStatus(162, -536870913);
                }
                flagStore.addToAll(512);
                flagStore.setStatusList("", -513);
                flagStore.setStatus(340, -513);
            } else
            {
                flagStore.maskAll(-513);
            }
        }

        // Runs on every call with type 1, outside the cached block, because it depends on the
        // current selection.
        if (type == 1)
        {
            flagStore.setStatus(120, sheet.isObjectMode() ? 536870912 : -536870913);

            boolean rowProtected = false;
            boolean columnProtected = false;
            boolean rangeProtected = false;
            boolean cellProtected = false;

            if ((this.selectedItems != null) && (this.selectedItems.length == 1))
            {
                CellRange curRange = this.selectedItems[0];
                int c1 = curRange.getStartRow();
                int r1 = curRange.getStartColumn();
                int c2 = curRange.getEndRow();
                int r2 = curRange.getEndColumn();
                // columnProtected means the single range spans columns 0–16383 and rowProtected
                // means it spans rows 0–1048575.
                columnProtected = (r1 == 0) && (r2 == 16383);
                rowProtected = (c1 == 0) && (c2 == 1048575);
                MergedRegion merge = ProtectionHelper.getMergedRegion(sheet, c1, r1, c2, r2);
                // A merged region always counts as protected; otherwise the range counts as
                // protected unless it is fully unlocked. The active cell alone decides
                // rangeProtected.
                cellProtected = merge != null ? true : !DoorLayoutUtil.isUnlocked(sheet, c1, r1, c2, r2);
                rangeProtected = !DoorLayoutUtil.isUnlocked(sheet, sheet.getActiveRow(), sheet.getActiveColumn(), sheet.getActiveRow(), sheet.getActiveColumn());
            }

            if (rangeProtected)
            {
                flagStore.setStatus(106, -536870913);
            }

            // Item 86 is cleared when a range spanning all rows meets option 0x20 or a range
            // spanning all columns meets 0x40; otherwise it is marked.
            if (isEditionSel && (((rowProtected) && ((protectState & 0x20) != 0)) || ((columnProtected) && ((protectState & 0x40) != 0))))
            {
                flagStore.setStatus(86, -536870913);
            } else
            {
                flagStore.setStatus(86, 536870912);
            }

            if (isEditionSel && (((rowProtected) && ((protectState & 0x100) != 0)) || ((columnProtected) && ((protectState & 0x200) != 0))))
            {
                flagStore.setStatus(41, -536870913);
            } else
            {
                flagStore.setStatus(41, 536870912);
            }

            if (isEditionSel && ((protectState & 0x400) != 0))
                flagStore.setStatus(223, -536870913);
            else
                flagStore.setStatus(223, 536870912);

            // 136, 26 and 135 are cleared only when the selection is locked and option 0x80 is
            // set; otherwise they are marked.
            if ((!isEditionSel) || (!cellProtected) || ((protectState & 0x80) == 0))
            {
                flagStore.setStatus(136, 536870912);
                flagStore.setStatus(26, 536870912);
                flagStore.setStatus(135, 536870912);
            } else
            {
                flagStore.setStatus(136, -536870913);
                flagStore.setStatus(26, -536870913);
                flagStore.setStatus(135, -536870913);
            }
        }
        else
        {
            // For types 0 and 2, items 223 and 120 are cleared.
            flagStore.setStatus(223, -536870913);

            flagStore.setStatus(120, -536870913);
        }
    }

    /**
     * Updates table and list items from the sheet's selections and the workbook's "LIST" filter
     * property; without that property, every list test counts as false.
     */
    private void updateListFlags(SheetModel sheetModel, CellRange[] sels)
    {
        Vector list = sheetModel.getSelections();
        CellRange slcArea[] = new CellRange[list.size()];
        list.toArray(slcArea);
        AutoFilterPainter filterInfo = (AutoFilterPainter)sheetModel.getWorkbook().getProperty("LIST");

        boolean compatible = filterInfo != null ? filterInfo.canCreate(sheetModel, slcArea) : false;

        // Whether a table can be created from the selections decides which of 695 and 696 gets the
        // text argument and which gets null.
        flagStore.setAttribute(695, 10, 0, compatible ? "" : null);
        flagStore.setAttribute(696, 10, 0, compatible ? null : "");

        int col = sheetModel.getActiveRow();
        int row = sheetModel.getActiveColumn();
        // The active cell inside a list counts only if no selection spans all rows or all columns;
        // one such range turns h off.
        boolean h = filterInfo != null ? filterInfo.findList(sheetModel, col, row, col, row) != null : false;
        if (h)
        {
            for (int i = slcArea.length - 1; i >= 0; i--)
            {
                if (slcArea[i].getRowCount() != 1048576 && slcArea[i].getColumnCount() != 16384)
                    continue;
                h = false;
                break;
            }

        }
        // h swaps the two groups: inside a list the list-creation items are disabled and 86
        // enabled, outside they are enabled and 86 disabled.
        if (h)
        {
            disableItem(712);
            disableItem(710);
            disableItem(709);
            disableItem(708);
            enableItem(86);
            disableItem(700);
            disableItem(697);
            disableItem(699);
            disableItem(701);
            disableItem(702);
            disableItem(698);
            disableItem(703);
            disableItem(704);
        } else
        {
            enableItem(712);
            enableItem(710);
            enableItem(709);
            enableItem(708);
            disableItem(86);
            enableItem(700);
            enableItem(697);
            enableItem(699);
            enableItem(701);
            enableItem(702);
            enableItem(698);
            enableItem(703);
            enableItem(704);
        }
        flagStore.setAttribute(41, 10, 0, h ? "" : null);
        flagStore.setAttribute(705, 10, 0, h ? null : "");

        // Item 695 is enabled in edit state, on a protected sheet, with input state 1, with
        // several selections, or with any non-zero document state.
        if (lastB || sheetModel.isProtected() || viewSetting.getInputState(sheetModel.getWorkbook().getDocument()) == 1 || slcArea.length > 1 || sheetModel.getDocument().getState() != 0)
        {
            enableItem(695);
        } else
        {
            disableItem(695);
        }
        // The ids returned by updateMenus are kept so that, after the filter property disappears,
        // each is disabled once and the list is dropped.
        if (filterInfo != null)
        {
            pendingMenuItems = filterInfo.updateMenus(sheetModel, slcArea, lastB);
        } else
        {
            if (pendingMenuItems != null)
            {
                for (int i = 0; i < pendingMenuItems.size(); i++)
                {
                    if (pendingMenuItems.get(i) != null)
                        disableItem(((Integer)pendingMenuItems.get(i)).intValue());
                }

            }
            pendingMenuItems = null;
        }
    }

    /**
     * Walks the ranges from last to first. A one-row range on row 0 or row 1048575, or a
     * one-column range on column 0 or column 16383, sets the matching flag. For example, A1:C1
     * sets only the row-0 flag.
     */
    private void updateCellFlags(CellRange ranges[], int n)
    {
        boolean cellFlag = false;
        boolean addCellFlag = false;
        boolean deltaCellFlag = false;
        boolean wrapCellFlag = false;
        for (; n-- > 0;)
        {
            CellRange selectArea = ranges[n];
            int rownum = selectArea.getStartRow();
            if (rownum == selectArea.getEndRow())
            {
                if (rownum == 0)
                    deltaCellFlag = true;
                if (rownum == 1048575)
                    cellFlag = true;
            }
            int colnum = selectArea.getStartColumn();
            if (colnum == selectArea.getEndColumn())
            {
                if (colnum == 0)
                    addCellFlag = true;
                if (colnum == 16383)
                    wrapCellFlag = true;
            }
        }

        // Items 28, 29, 30 and 31 get 1 when their edge is touched and -2 otherwise; 31 goes
        // through setItemState instead of setStatus.
        flagStore.setStatus(28, deltaCellFlag ? 1 : -2);
        flagStore.setStatus(29, addCellFlag ? 1 : -2);
        flagStore.setStatus(30, cellFlag ? 1 : -2);
        flagStore.setItemState(31, wrapCellFlag ? 1 : -2);
    }

    /**
     * column drives item 224's checked state and row drives item 225's enabled state.
     */
    public void setLockFlags(boolean column, boolean row)
    {
        flagStore.setChecked(224, column);
        flagStore.setEnabled(225, row);
    }

    /**
     * Skipped while the context's lock count is non-zero or no document is active. A null array
     * falls back to selectedItems.
     */
    public void updateStyleFlags(CellRange curSelections[], int len)
    {
        if (mainControl.lockCount != 0)
        {
            return;
        }
        if (mainControl.getWorkbookAccess().getActiveDocument() == null)
        {
            return;
        }
        if (curSelections == null)
        {
            curSelections = selectedItems;
            if (curSelections == null)
                return;
            len = curSelections.length;
        }
        // bit 1: a whole column is selected, bit 2: a whole row is selected
        int selectFlags = 0;
        // Stops early once both bits are found. Bit 1 means a range spans all 16384 columns and
        // bit 2 means one spans all 1048576 rows.
        while (len-- > 0 && selectFlags != 3)
        {
            CellRange selectArea = curSelections[len];
            int colCount = selectArea.getColumnCount();
            int rowCount = selectArea.getRowCount();
            if (colCount == 16384)
                selectFlags |= 1;
            if (rowCount == 1048576)
                selectFlags |= 2;
        }
        flagStore.setStatus(87, (selectFlags & 2) > 0 ? 1 : -2);
        flagStore.setStatus(88, (selectFlags & 1) > 0 ? 1 : -2);
        // Both bits collapse to 1, so selectionKind and item 41 only ever get 0 or 1 when columns
        // are involved; item 41 also maps 2 to 1.
        if (selectFlags == 3)
            selectFlags = 1;
        selectionKind = selectFlags;
        flagStore.setValue(41, selectFlags != 2 ? selectFlags : 1);
        int actStoreState = PasteHandler.getPasteState(mainControl);
        // A positive paste state overrides the selection value. Paste state 1 gives 3, which item
        // 86 receives as 3 - 1 = 2.
        if (actStoreState > 0)
            selectFlags = actStoreState + 2;
        if (selectFlags != lastStateValue)
        {
            lastStateValue = selectFlags;
            flagStore.setValue(86, selectFlags <= 1 ? selectFlags : selectFlags - 1);
        }
    }

    /**
     * True when the sheet has no attribute 216 in the workbook.
     */
    public static boolean isUnmanaged(Workbook workBook, SheetModel model)
    {
        Object leafObj = workBook.getAttribute(model.getIndex(), 216, 0);
        if (leafObj == null)
            return true;
        return false;
    }

    /**
     * Needs a non-null last range; it enables grouping item 682 and sets value and enabled state
     * of item 105.
     */
    private void updateHierarchyFlags(SheetModel sheetModel)
    {
        CellRange curSelections[] = selectedItems;
        int len;
        if ((curSelections == null) || ((len = curSelections.length) <= 0) || (curSelections[len - 1] == null))
        {
            return;
        }

        flagStore.setEnabled(682, ((sheetModel.getRowGroups() != null) && (sheetModel.getRowGroups().size() > 0)) || ((sheetModel.getColumnGroups() != null) && (sheetModel.getColumnGroups().size() > 0)) || ((sheetModel.getRowOutlines() != null) && (sheetModel.getRowOutlines().size() > 0)) || ((sheetModel.getColumnOutlines() != null) && (sheetModel.getColumnOutlines().size() > 0)));

        // A single range of type 3 sets value 3 and enables 105 only when row or column groups
        // exist and the workbook has at most one sheet.
        if ((curSelections.length == 1) && (SheetHelper.getRangeType(curSelections[0].getStartRow(), curSelections[0].getStartColumn(), curSelections[0].getEndRow(), curSelections[0].getEndColumn()) == 3))
        {
            flagStore.setValue(105, 3);
            flagStore.setEnabled(105, ((sheetModel.getRowGroups() != null) || (sheetModel.getColumnGroups() != null)) && (sheetModel.getWorkbook().getSheetArray().length <= 1));
        } else
        {
            flagStore.setValue(105, positionStatus == 1 ? 2 : 0);

            int tmpCol = curSelections[(len - 1)].getStartRow();
            int tmpRow = curSelections[(len - 1)].getStartColumn();
            boolean bool = false;
            // A last range starting at row 0, column 0 and reaching beyond it enables 105 only
            // when the active cell is not that origin. Any other start enables it.
            if ((tmpCol + tmpRow == 0) && (curSelections[(len - 1)].getEndRow() + curSelections[(len - 1)].getEndColumn() > 0))
            {
                bool = (sheetModel != null) && (sheetModel.getActiveRow() + sheetModel.getActiveColumn() > 0);
            }

            flagStore.setEnabled(105, (tmpCol + tmpRow > 0) || (bool));
        }

        // A sheet that is empty and has no objects overrides the result with the print-area text
        // check.
        if ((sheetModel.isEmpty()) && (sheetModel.getMaxRow() == 0) && (sheetModel.getMaxColumn() == 0) && (sheetModel.getLayer().getAllObjects(false) == null))
        {
            String sName = PrintRangeManager.getPrintAreaText(sheetModel.getWorkbook(), sheetModel);
            flagStore.setEnabled(105, (sName != null) && (sName != ""));
        }
    }

    /**
     * Returns null when no cycle edits are pending; otherwise one address text per edit.
     */
    public String[] buildTitleArray(AppContext mainControl)
    {
        ArrayList list = RecalcEngine.getCycleEditList(mainControl);
        int size;
        String titles[] = (String[])null;
        Workbook workBook = null;
        SheetModel curSheet = null;
        CellRef tempRef = null;
        if ((size = list.size()) > 0)
        {
            DocumentModel db = mainControl.getWorkbookAccess().getActiveDocument();
            workBook = db.getWorkbook();
            curSheet = workBook.getActiveSheet();
            // One CellRef is reused; each iteration overwrites row, column, sheet and book name
            // before normalizing, so nothing carries over between entries.
            tempRef = new CellRef(0, true, 0, true);
            titles = new String[size];
        }
        for (int index = 0; index<size;index = index + 1)
        {
            PendingEdit t = (PendingEdit)list.get(index);
            SheetModel model = t.getSheet();
            Workbook book = model.getWorkbook();
            tempRef.row = t.getRow();
            tempRef.column = t.getColumn();
            // The sheet name is filled in only for cells on another sheet, and the book name only
            // for another workbook.
            if (model == curSheet)
            {
                tempRef.sheetName = "";
            } else
            {
                tempRef.sheetName = model.getName();
            }
            if (book == workBook)
            {
                tempRef.bookName = "";
            } else
            {
                tempRef.bookName = book.getName();
            }
            tempRef.normalize();
            tempRef.update();
            titles[index] = FormulaWriter.areaText(tempRef, curSheet, -1, -1);
        }

        return titles;
    }

    /**
     * Reflects the last cell-mode applyViewState with a selection; clearState does not reset it.
     */
    public boolean isAuxiliaryActive()
    {
        return this.hasAuxiliary;
    }

    /**
     * Reflects the active cell at the last applyViewState.
     */
    public boolean isListActive()
    {
        return this.hasListSelection;
    }

    /**
     * Drops the selection, target and remembered filter items; the last* caches stay, so force may
     * be needed to rewrite them.
     */
    public void clearState()
    {
        selectedItems = null;
        currentTarget = null;
        pendingMenuItems = null;
    }

    /**
     * data must be an Object[] with a String name first and a value second. Codes 0 and 1 apply it
     * to the document, while code 0 with null data only logs name in the tracker. Other codes are
     * ignored.
     */
    public void handleRecordUpdate(DocumentModel bean, Object target, int code, String name, Object data)
    {
        Object[] datas = (Object[])data;
        if ((code == 0) || (code == 1))
        {
            if (datas != null)
                RecordWriter.apply(bean, (String)datas[0], datas[1]);
            if ((data == null) && (code == 0))
                bean.getWorkbook().getTracker().addEntry(name);
        }
    }

    /**
     * Applies the tracker mode and refreshes the shared updater first. found with bit 0x8 protects
     * sheets, and without the bit it attaches tracking. Not found with bit 0x8 unprotects sheets,
     * and without the bit it detaches and resets.
     */
    public void handleSelectionChange(DocumentModel bean, Object target, boolean found, int type)
    {
        Workbook workBook = bean.getWorkbook();
        workBook.getTracker().setMode(type);
        EmbedSSUtil.getShared(mainControl).update();
        if ((found))
        {
            // Each sheet not yet protected is protected, and a successful protect reports that
            // sheet to the shared updater.
            if ((type & 0x8) != 0)
            {
                Vector models = workBook.getSheets();
                int modelCnt = models.size();
                for (int j = 0; j < modelCnt; j++)
                {
                    SheetModel actSheet = (SheetModel)models.get(j);
                    if (actSheet.isProtected())
                        continue;
                    int actLen = ProtectionHelper.optionMasks.length;
                    boolean storedFlagArray[] = new boolean[actLen];
                    int storedFlags = 0;
                    for (int k = 0; k < actLen; k++)
                        if (storedFlagArray[k])
                            storedFlags |= ProtectionHelper.optionMasks[k];

                    if (actSheet.protect("", storedFlags))
                        EmbedSSUtil.getShared(mainControl).updateSheet(workBook.getBookId(), actSheet.getIndex());
                }

            } else
            {
                ((SheetView)((CommandHandler)target).getView()).getTable().getInputContext().attach(workBook.getTracker());
                // target must be a CommandHandler whose view is a SheetView. Keys 1 and 2 under
                // 600010 are TRUE here and FALSE on detach, and the other keys get the same values
                // in both branches.
                bean.putValue(600010, 1, 10, null);
                bean.putValue(600010, 1, 11, IntKeys.of(0));
                bean.putValue(600010, 1, 1, Boolean.TRUE);
                bean.putValue(600010, 1, 2, Boolean.TRUE);
                bean.putValue(600010, 1, 3, Boolean.FALSE);
                bean.putValue(600010, 1, 6, Boolean.TRUE);
                bean.putValue(600010, 1, 8, IntKeys.of(0));
                bean.putValue(600010, 1, 9, IntKeys.of(0));
                bean.putValue(600010, 1, 4, Boolean.FALSE);
                bean.putValue(600010, 1, 5, Boolean.FALSE);
                bean.putValue(600010, 1, 12, DefaultValues.values[0]);
                bean.putValue(600010, 1, 13, IntKeys.of(-1));
                mainControl.getToolbarManager().refresh();
                workBook.refresh();
            }

            flagStore.setStatusList("", 536870912);
        } else
        {
            // Protected sheets lose their password before unprotect; applyProtection runs only
            // when unprotect succeeds.
            if ((type & 0x8) != 0)
            {
                Vector models = workBook.getSheets();
                int modelCnt = models.size();
                for (int j = 0; j < modelCnt; j++)
                {
                    SheetModel actSheet = (SheetModel)models.get(j);
                    if (!(actSheet.isProtected()))
                    {
                        continue;
                    }
                    actSheet.setPassword(null);
                    if (actSheet.unprotect(""))
                    {
                        ProtectionHelper.applyProtection(actSheet);
                    }
                }
            } else
            {
                ((SheetView)((CommandHandler)target).getView()).getTable().getInputContext().detach(workBook.getTracker());
                bean.putValue(600010, 1, 10, null);
                bean.putValue(600010, 1, 11, IntKeys.of(0));
                bean.putValue(600010, 1, 1, Boolean.FALSE);
                bean.putValue(600010, 1, 2, Boolean.FALSE);
                bean.putValue(600010, 1, 3, Boolean.FALSE);
                bean.putValue(600010, 1, 6, Boolean.TRUE);
                bean.putValue(600010, 1, 8, IntKeys.of(0));
                bean.putValue(600010, 1, 9, IntKeys.of(0));
                bean.putValue(600010, 1, 4, Boolean.FALSE);
                bean.putValue(600010, 1, 5, Boolean.FALSE);
                bean.putValue(600010, 1, 12, DefaultValues.values[0]);
                bean.putValue(600010, 1, 13, IntKeys.of(-1));
                mainControl.getToolbarManager().refresh();
                // Views, selections and tracker entries are reset before the final workbook
                // refresh.
                workBook.resetViews();
                workBook.resetSelections();
                workBook.getTracker().clear();
                workBook.refresh();
            }
        }

        // Every path ends by giving the list -536870913, after the 536870912 written in the found
        // case.
        flagStore.setStatusList("", -536870913);
    }
}
