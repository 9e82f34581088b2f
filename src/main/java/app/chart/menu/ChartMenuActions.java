/*
 * Dispatches menu commands for the active workbook by menu id and option. The commands cover
 * charts, sheet tabs, drawing tables, links, cell comments and objects placed in cells, and the
 * class also acts as the format callback for chart text. Each handler looks up its target anew
 * from the main control: the active document's workbook and active sheet, the active view's
 * drawing selection, or the object stored in the active cell. Chart commands find a ChartControl
 * from one of three places: a selected drawing object holding a ChartHolder, the clip item of a
 * sheet being edited as embedded, or the active cell. They then call ChartCommands or ChartFactory
 * and refresh. Edits that change the sheet, such as resetting page breaks or floating cell
 * objects, gather their changes into a ChangeList, end it, and pass it to EmbedSSUtil under a
 * fixed label.
 */
package app.chart.menu;

import app.text.view.DocumentView;
import app.text.control.toggle.ObjectActivation;
import app.calc.Recalculator;
import app.input.SheetView;
import app.input.AttributeController;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ChartUtil;
import app.ss.util.SelectionUtil;
import app.draw.DrawingView;
import app.draw.group.GroupObject;
import app.draw.mediator.MediaAttributes;
import app.model.sheet.Workbook;
import app.model.sheet.SheetModel;
import app.model.sheet.Formula;
import app.model.sheet.ChartCellContent;
import app.model.object.ObjectValue;
import app.model.media.data.MediaObjectData;
import app.sheet.media.FormatCallback;
import app.book.data.ClipItemHolder;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.formula2.SheetOrderDialog;
import app.formula2.EmbedCellDialog;
import app.cell.comment.CellCommentMediator;
import app.cell.comment.CellCommentEditor;
import app.conditional.PictureInserter;
import app.pagebreak.PageBreaks;
import app.layout.ChartHolder;
import app.layout.ChartTypes;
import app.cell.ChartValue;
import app.format.style.PatternInfo;
import app.dialog.cell.CellEditDialog;
import app.dialog.FormatDialog;
import app.object.info.ObjectInfoDialog;
import app.object.info.event.ObjectEvents;
import app.sheetdraw.SheetShapeMediator;
import app.sheetdraw.SheetDrawingView;
import app.graph.TextEditorLookup;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartCommands;
import emo.chart.control.ChartFactory;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartRotator;
import emo.chart.dialog.wizard.ChartPositionDialog;
import emo.chart.dialog.wizard.WizardChartState;
import emo.doors.undo.ChangeList;
import emo.doors.CellRange;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.action.MenuActionHandler;
import app.hyperlink.LinkUtil;

import emo.chart.dialog.wizard.ChartWizardDialog;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.util.Vector;

/**
 * Menu handler whose perform method returns true once a command has been handled and false for ids
 * and options it does not act on. It implements FormatCallback so that a FormatDialog opened from
 * chart text can hand its result back through formatSelection.
 */
public class ChartMenuActions
  extends MenuActionHandler
  implements FormatCallback
{

  /**
   * Applies the chosen format to the active chart's text view through that view's controller. The
   * type and flag arguments are ignored and the result is always null. This handler is passed as
   * the callback to FormatDialog in applyChartAction cases 6 and 8, and that dialog is opened only
   * when the chart has a text view.
   */
  public Object formatSelection(Object format, int type, int flag) {
    ChartControl chart = ChartUtil.getActiveChart(this.mainControl, false, false);
    DocumentView textView = chart.getTextView();
    textView.getController().applyFormat(textView, null, format);
    return null;
  }

  @Override
  public boolean perform(int menuId, int subMenuId, EMenuItem item,
                         int option, int detail)
  {
    // Each case returns true once it has handled the command; a false return marks an id or option
    // that this method leaves alone.
    switch (menuId)
    {
    // Applies a style to the table view at the cursor, found through the shape list stored under
    // the workbook attribute LIST. Options 0, 1 and 2 pass through unchanged, option 3 maps to
    // style 4, and any other option returns false. With no shape list or no view at the cursor,
    // the command counts as handled and does nothing.
    case -72:
    {
      Workbook ws = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
      ShapeList shapeList = (ShapeList)ws.getAttribute("LIST");
      SheetTableView view = (shapeList == null) ? null : shapeList.findAtCursor(ws);
      if (view == null) {
        return true;
      }
      if (option == 0) {
        view.applyStyle(0);
        return true;
      }
      if (option == 1) {
        view.applyStyle(1);
        return true;
      }
      if (option == 2) {
        view.applyStyle(2);
        return true;
      }
      if (option == 3) {
        view.applyStyle(4);
        return true;
      }
      return false;
    }

    // Option 1 does nothing but still reports success; every other option opens the object info
    // dialog.
    case 553:
      if (option != 1) {
        showSelectedObjectInfo();
      }
      return true;

    case 554:
      switch (option)
      {
      case 0:
      {
        // Takes the command handler's current target and unwraps a Formula to its value, so a
        // chart stored behind a formula still opens its editor.
        Object target = ((AttributeController)this.mainControl.getCommandHandler().getTarget(null, 0)).currentTarget;
        if (target instanceof Formula) {
          target = ((Formula)target).getValue();
        }
        if (target instanceof ChartCellContent) {
          ((ChartCellContent)target).openEditor();
        }
        return true;
      }
      case 1:
        LinkUtil.updateLinks(this.mainControl);
        return true;
      case 2:
        LinkUtil.breakLinks(this.mainControl);
        return true;
      case 3:
      {
        // Options 3 and 4 act on the shape view's editor when it is a DocumentView. Otherwise they
        // fall back to the cell comment at the active row and column of the active sheet.
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        if (mediator != null && mediator.getView().getEditor() instanceof DocumentView) {
          DocumentView editor = (DocumentView)mediator.getView().getEditor();
          editor.getController().applyOption(editor);
        } else {
          SheetModel sheet = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getActiveSheet();
          if (sheet != null) {
            CellCommentMediator.apply(sheet, sheet.getActiveRow(), sheet.getActiveColumn(), false);
          }
        }
        return true;
      }
      case 4:
      {
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        if (mediator != null && mediator.getView().getEditor() instanceof DocumentView) {
          DocumentView editor = (DocumentView)mediator.getView().getEditor();
          editor.getController().removeOption(editor);
        } else {
          SheetModel sheet = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getActiveSheet();
          CellCommentEditor.remove(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
        }
        return true;
      }
      default:
        return false;
      }

    case 558:
      Workbook workbook = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
      SheetModel sheet = workbook.getActiveSheet();
      int activeRow = sheet.getActiveRow();
      int activeCol = sheet.getActiveColumn();
      // The cell edit dialog opens only when the single active cell is not protected; the command
      // reports handled in both cases.
      if (!DoorLayoutUtil.isRangeProtected(sheet, activeRow, activeCol, activeRow, activeCol, 0, true, true))
        new CellEditDialog(this.mainControl, this.mainControl.getFrame(), sheet, true);
      return true;

    case 561:
      new EmbedCellDialog(this.mainControl.getFrame(), true, this.mainControl.getMainFrame().getActiveDocument().getWorkbook()).setVisible(true);
      return true;

    // Ids 710 to 713 map to insertion kinds 0 to 3 by subtracting 710, so 712 inserts kind 2 into
    // the table view at the cursor. The active view is then repainted.
    case 710:
    case 711:
    case 712:
    case 713:
      Workbook ws = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
      ShapeList shapeList = (ShapeList)ws.getAttribute("LIST");
      SheetTableView view = (shapeList == null) ? null : shapeList.findAtCursor(ws);
      if (view != null) {
        view.insertAtSelection(menuId - 710);
        this.mainControl.getActiveView().repaint();
      }
      return true;

    case 563:
      Recalculator.recalcReset(this.mainControl.getMainFrame().getActiveDocument().getWorkbook());
      return true;

    case -48:
      ChartFactory.editChart(ChartUtil.getActiveChart(this.mainControl, false, false));
      return true;

    case -17:
      // Performs no action and reports handled only for positive options.
      return option > 0;

    case -14:
    case 555:
    case 556:
      // Option 0 is skipped; any other option is passed on as the preset number for the drawing
      // tools.
      if (option != 0)
      {
        SheetView opSheet = this.mainControl.getActiveView();
        opSheet.getDrawingTools().applyPreset(option);
      }
      return true;

    case -2:
      // Only options 1 and 3 scroll the sheet tabs, to the first and last tab respectively; other
      // options return false.
      if (option == 1)
        this.mainControl.getActiveView().getSheetTabs().scrollToFirst();
      else if (option == 3)
        this.mainControl.getActiveView().getSheetTabs().scrollToLast();
      else
        return false;
      return true;

    case -13:

      this.mainControl.getActiveView().getDrawingTools().insertShape(null, option, false);

      return true;

    case -16:
      editForm();
      return true;

    case 577:
      this.mainControl.getSheetSwitcher().switchSheet(this.mainControl.getActiveView(), option);
      return true;

    case -15:
      // The menu item's action command text decides the target. One fixed label opens the sheet
      // order dialog, and any other text is treated as the name of the sheet to select.
      String str = item.getActionCommand();
      if (str.equals("其他工作表(O)..."))
      {
        new SheetOrderDialog(this.mainControl.getFrame(),
          this.mainControl.getMainFrame().getActiveDocument().getWorkbook());
      }
      else
      {
        this.mainControl.getActiveView().getSheetTabs().selectSheet(str);
      }
      return true;

    case -47:
      ChartControl control3 = ChartUtil.getActiveChart(this.mainControl, false, false);
      // Passes whether the chart type is 26, together with the negated selection code of the same
      // chart.
      ChartCommands.applyDirection(control3, control3.getChartType() == 26, -control3.getSelectionCode());
      return true;

    case -69:
      ChartCommands.toggleDisplay(ChartUtil.getActiveChart(this.mainControl, false, false));
      return true;

    case 804:
    case 812:
    case 795:
    case 796:
    case 792:
    case 794:
    case -4:
      // The argument order is swapped here: option becomes the command number jcmd, and subMenuId
      // becomes the menuId parameter of applyChartAction.
      applyChartAction(option, subMenuId);
      return true;

    case 797:
    case 805:
    case 806:
    case 807:
    case 808:
    case 809:
    case 810:
    case 815:
      // Option picks the wizard variant. 1 edits the chart and 2 starts the new-chart wizard. 3
      // opens the typed wizard with type -1, options 5 to 9 with types 1 to 5, and 10 with type 0.
      // 4 opens the position dialog. Other options do nothing but still report handled.
      if (option == 1)
        showChartWizard();
      else if (option == 2)
        showChartWizardNew();
      else if (option == 3)
        showChartWizardOfType(-1);
      else if (option == 5)
        showChartWizardOfType(1);
      else if (option == 6)
        showChartWizardOfType(2);
      else if (option == 7)
        showChartWizardOfType(3);
      else if (option == 8)
        showChartWizardOfType(4);
      else if (option == 9)
        showChartWizardOfType(5);
      else if (option == 10)
        showChartWizardOfType(0);
      else if (option == 4)
      {
        editChartObject();
      }
      return true;

    case -34:
      floatAboveSheet();
      return true;

    case 682:
      this.resetPageBreaks();
      return true;
    case -70:
      // Sets menu-state flag 65 before rotating the active chart. Id 817 runs the same rotation
      // but sets flag 64, so the two commands differ only in that flag.
      this.mainControl.menuState.setFlag(65, true);
      ChartRotator.getInstance(this.mainControl).rotate(ChartUtil.getActiveChart(mainControl,
        false, false));
      return true;

    case -71:
      // Options outside 0 to 2 report handled without toggling the display.
      if (option == 0 || option == 1 || option == 2)
        ChartCommands.toggleDisplay(ChartUtil.getActiveChart(mainControl, false, false));
      return true;

    case 817:
      this.mainControl.menuState.setFlag(64, true);
      ChartRotator.getInstance(this.mainControl).rotate(ChartUtil.getActiveChart(mainControl,
        false, false));
      return true;
    case 816:
      ChartActions.showDataSource(this.mainControl);
      return true;
    default:
      return false;
    }

  }

  /**
   * Resets every page break of the active sheet as one change set. The reset's result is added to
   * a fresh ChangeList, the list is ended, and it is then passed to EmbedSSUtil.embedCell with a
   * fixed label.
   */
  private void resetPageBreaks()
  {
    ChangeList changeList = new ChangeList();
    Workbook workbook = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
    changeList.add(PageBreaks.forSheet(workbook.getActiveSheet()).resetAll());
    changeList.end();
    EmbedSSUtil.embedCell(changeList, workbook, "重新设置所有分页符");
  }

  /**
   * When the shape view is editing and exactly one selected object carries MediaObjectData, the
   * matching text editor's format dialog opens with this handler as the callback. If no editor is
   * found, nothing else happens. In every other state the selection is formatted through
   * formatBarCode.
   */
  @Override
  public void formatSelected()
  {
    IShapeMediator sldSheetEditor = this.mainControl.getShapeMediator();
    ISolidObject[] selectList = sldSheetEditor.getSelectedObjects();
    if (sldSheetEditor.getView().isEditing() && (selectList.length == 1) && (selectList[0].getDataByPointer() instanceof MediaObjectData))
    {
      DocumentView ed = TextEditorLookup.findEditor(selectList);
      if (ed != null)
        ed.showFormatDialog(this.mainControl, this, selectList[0]);
      return;
    }
    sldSheetEditor.formatBarCode();
  }

  /**
   * Takes the object from the active cell unless command mode 16384 is active, in which case it
   * comes from the first item of the normalized drawing selection. A floating object is identified
   * by its solid object's id and a cell object by its own id. The dialog receives the sheet index,
   * that id and the object store's name for it; with no object, no dialog opens.
   */
  private void showSelectedObjectInfo()
  {
    SheetModel sheet = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getActiveSheet();
    ObjectValue cellObj = null;

    if (!this.mainControl.getCommandHandler().isModeActive(16384))
    {
      cellObj = (ObjectValue)sheet.getCellObject(
        sheet.getActiveRow(), sheet.getActiveColumn());
    } else {
      IShapeMediator sheetDrawing = this.mainControl.getShapeMediator();
      cellObj = (ObjectValue)SelectionUtil.normalize(sheetDrawing.getSelectedObjects())[0].getDataByPointer();
    }

    int id = 0;

    if (cellObj != null) {
      if (cellObj.isFloating())
        id = cellObj.getSolidObject().getObjectID();
      else {
        id = cellObj.getObjectId();
      }
      ObjectInfoDialog.show(this.mainControl, this.mainControl.getFrame(), true, sheet.getSheetIndex(), id, sheet.getObjectStore().getName(id));
    }
  }

  /**
   * Moves every chart value, chart holder and other object value found in the selected cells onto
   * the drawing layer. Each source cell is cleared with mode 1029, and both the insertion and the
   * clearing go into one ChangeList. Each range is walked from its bottom-right cell back to its
   * top-left: rows 2 to 3 and columns 1 to 2 visit (3,2), (3,1), (2,2), (2,1).
   */
  public void floatAboveSheet()
  {
    ChangeList undoLst = new ChangeList();
    Workbook wb = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
    SheetModel sheet = wb.getActiveSheet();
    Vector selection = sheet.getSelectedRanges();

    int count = selection.size();
    ChartValue chart = null;

    ObjectValue obj = null;
    PictureInserter inserter = new PictureInserter();
    boolean hasForm = false;
    for (int i = 0; i < count; i++) {
      CellRange range = (CellRange)selection.get(i);

      int startRow = range.getStartRow();
      int startCol = range.getStartColumn();
      int endRow = range.getEndRow();
      int endCol = range.getEndColumn();
      for (int r = endRow; r >= startRow; r--)
        for (int c = endCol; c >= startCol; c--) {
          Object data = sheet.getCellObject(r, c);
          // A chart value becomes a picture object placed at its cell; then the status bar mode
          // goes back to 0 and a chart-floated event fires.
          if ((data instanceof ChartValue)) {
            chart = (ChartValue)data;
            undoLst.add(PictureInserter.placePictureObject(this.mainControl.getActiveView(), chart, chart.getPath(), r, c, true));
            undoLst.add(sheet.clearRange(r, c, r, c, 1029));
            this.mainControl.statusBar.setMode(0);
            ObjectEvents.chartFloated(this.mainControl);
          }
          else if ((data instanceof ChartHolder)) {
            // Select-list mode is switched off around the shape insertion and switched back on
            // only if it was on before.
            boolean isSelectList = this.mainControl.isSelectListEnabled();
            if (isSelectList) {
              this.mainControl.setSelectListEnabled(false);
            }
            // Remembered so that the final step registers the changes through insertEmbedded, with
            // the workbook selection and selected sheets, instead of embedCell.
            hasForm = true;
            ChartHolder holder = (ChartHolder)data;
            undoLst.add(inserter.insertShapeAt(this.mainControl.getActiveView(), r, c, holder));
            undoLst.add(sheet.clearRange(r, c, r, c, 1029));
            if (isSelectList) {
              this.mainControl.setSelectListEnabled(true);
            }
            ObjectEvents.holderFloated(this.mainControl);
          }
          else if ((data instanceof ObjectValue)) {
            obj = (ObjectValue)data;
            undoLst.add(inserter.insertComponentAt(this.mainControl.getActiveView(), r, c, obj));
            undoLst.add(sheet.clearRange(r, c, r, c, 1029));
          }
        }
    }
    // The list is ended before it is registered, as in resetPageBreaks.
    undoLst.end();
    if (hasForm)
      EmbedSSUtil.insertEmbedded(wb.getDocument().getBook(), undoLst, "浮于工作表上方", wb.getSelection(), wb.getSelectedSheetIndexes(), true, false, true);
    else {
      EmbedSSUtil.embedCell(undoLst, wb, "浮于工作表上方");
    }

  }

  /**
   * Resolves a target chart, runs chart sub-command jcmd on it, then refreshes the chart and the
   * command handler. The chart comes from a single selected drawing object of type 3 holding a
   * ChartHolder. Failing that, it comes from the clip item of a sheet in embedded edit, narrowed
   * to an inner selected holder when exactly one is selected. The last source is the active cell,
   * when the view allows chart editing. If none of these yields a chart, the method returns
   * without refreshing.
   */
  private void applyChartAction(int jcmd, int menuId)
  {
    ChartControl chart = null;
    Workbook wb = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
    if (wb != null) {
      SheetModel sheet = wb.getActiveSheet();
      ISolidObject[] items = null;
      items = SelectionUtil.normalize(this.mainControl.getActiveView().getMediator().getSelectedObjects());
      // 检测对象是否存在
      if ((items == null) || (items.length != 1) || (items[0].getObjectType() != 3)) {
        if (sheet.isEditingEmbedded()) {
          ClipItemHolder clipItem = null;
          clipItem = wb.getClipItem(sheet.getSheetIndex());
          if ((clipItem instanceof ClipItemHolder)) {
            chart = ((ChartHolder)clipItem).getChartForMode(sheet.getEditMode());
            ISolidObject[] innerItems = chart.getMediator().getSelectedObjects();
            if ((innerItems != null) && (innerItems.length == 1) && (innerItems[0].getObjectType() == 3) && (innerItems[0].isSelected())
                && (innerItems[0].getDataByPointer() instanceof ChartHolder)) {
              chart = ((ChartHolder)innerItems[0].getDataByPointer()).getChart();
            }
          }
        } else {
          Object data = wb.getCellObject(sheet.getSheetIndex(), sheet.getActiveRow(), sheet.getActiveColumn());
          if ((this.mainControl.getActiveView().isChartEditable() == true) && ((data instanceof ChartHolder)))
          {
            chart = ((ChartHolder)data).getChartForMode(sheet.getEditMode());
          } else {
            // When the active cell holds no editable chart, special command 4 with code 151 is
            // issued instead, and no chart action runs.
            this.mainControl.getCommandHandler().doSpecial(4, 151, 0, null);
            return;
          }
        }
      } else if ((items[0].isSelected()) && ((items[0].getDataByPointer() instanceof ChartHolder))) {
        chart = ((ChartHolder)items[0].getDataByPointer()).getChart();
      }

    }

    int chartType;
    PatternInfo source;
    if (chart == null)
      return;
    chartType = chart.getChartType();
    // Any jcmd without a case here, such as 14, goes straight to the refresh at the end.
    switch (jcmd) {
    case 0:
      MediaAttributes attribute = this.mainControl.getActiveView().getMediator();
      ISolidObject[] gphs = attribute.getSelectedObjects();

      // autoshape
      if ((attribute instanceof SheetShapeMediator)
        && (attribute.isObjectSelect())
        && ((gphs == null) || (gphs.length != 1)
            || (gphs[0] == null) || (gphs[0].getObjectType() != 22))) {
        if (menuId == 4332)
          attribute.formatAutoShape(false, 4);
        else
          attribute.formatAutoShape();
      }
      else if (menuId == 4332)
        ChartFactory.formatChart(chart);
      else {
        ChartCommands.autoFormat(chart);
      }
      break;
    case 1:
      ChartCommands.toggleDisplay(chart);
      break;
    case 2:
      ChartCommands.toggleSecondary(chart);
      break;
    case 3:
      // Chart types map to layout codes: 5 to 1, 6 to 0, 19 to 3, 20 to 2 and 33 to 4. Any other
      // type leaves the layout unchanged.
      if (chartType == 5)
        ChartCommands.setLayout(chart, 1);
      else if (chartType == 6)
        ChartCommands.setLayout(chart, 0);
      else if (chartType == 19)
        ChartCommands.setLayout(chart, 3);
      else if (chartType == 20)
        ChartCommands.setLayout(chart, 2);
      else if (chartType == 33)
        ChartCommands.setLayout(chart, 4);
      break;

    case 4:
      // Types 11 and 10 pass orientation codes 0 and 1 with true, and types 31 and 30 pass the
      // same codes with false. Types 35 and 36 both pass code 4, with true and false respectively;
      // other types do nothing.
      if (chartType == 11)
        ChartCommands.setOrientation(chart, 0, true);
      else if (chartType == 10)
        ChartCommands.setOrientation(chart, 1, true);
      else if (chartType == 31)
        ChartCommands.setOrientation(chart, 0, false);
      else if (chartType == 30)
        ChartCommands.setOrientation(chart, 1, false);
      else if (chartType == 35)
        ChartCommands.setOrientation(chart, 4, true);
      else if (chartType == 36)
        ChartCommands.setOrientation(chart, 4, false);
      break;

    case 5:
      // The axis index is the high 16 bits of the selection code minus one, so a code of 0x20005
      // selects axis 1.
      ChartCommands.selectAxis(chart, (chart.getSelectionCode() >> 16) - 1);
      break;

    case 6:
      DocumentView diagram = chart.getTextView();
      // When chart text is being edited, a FormatDialog edits its pattern with this handler as the
      // callback. Otherwise the chart type chooses a fixed part number to format, and unlisted
      // types do nothing.
      if (diagram != null) {
        source = diagram.getPattern();
        new FormatDialog(this.mainControl.getFrame(), true, source, 15, this, false, true, chart.getChartType());
      }
      else {
        if (chartType == 7)
          ChartCommands.formatPart(chart, 0, true);
        else if (chartType == 15)
          ChartCommands.formatPart(chart, 5, true);
        else if (chartType == 16)
          ChartCommands.formatPart(chart, 6, true);
        else if (chartType == 25)
          ChartCommands.formatPart(chart, 8, true);
        else if (chartType == 24)
          ChartCommands.formatPart(chart, 7, true);
        else if (chartType == 34)
          ChartCommands.formatPart(chart, 9, true);
      }
      break;

    case 7:
      DocumentView title3 = chart.getTextView();
      if (title3 != null) {
        // During text editing only a non-empty text selection is deleted; without a text view the
        // chart editor opens instead.
        if (title3.getSelectionStart() != title3.getSelectionEnd())
          title3.getController().deleteSelection(title3);
      }
      else ChartFactory.editChart(chart);
      break;

    case 8:
      DocumentView displayRect = chart.getTextView();
      if (displayRect != null) {
        source = displayRect.getPattern();
        new FormatDialog(this.mainControl.getFrame(), true, source, 15, this, false, true, chart.getChartType());
      }
      else {
        // Types 17 and 18 format the part named by the current selection code rather than a fixed
        // part number, and type 32 uses the series variant with that code.
        if (chartType == 8)
          ChartCommands.formatPart(chart, 2, true);
        else if (chartType == 23)
          ChartCommands.formatPart(chart, 4, true);
        else if (chartType == 9)
          ChartCommands.formatPart(chart, 1, true);
        else if (chartType == 17)
          ChartCommands.formatPart(chart, chart.getSelectionCode(), false);
        else if (chartType == 18)
          ChartCommands.formatPart(chart, chart.getSelectionCode(), false);
        else if (chartType == 32)
          ChartCommands.formatSeriesPart(chart, chart.getSelectionCode(), false, true);
        else if (chartType == 34)
          ChartCommands.formatPart(chart, 9, true);
      }
      break;

    case 9:
      // The position is derived from the resolved chart's selection code, and it is applied to
      // that same chart.
      int pos = ChartFactory.toPosition(chart.getSelectionCode());
      ChartCommands.setPosition(chart, pos);
      break;

    case 10:
      ChartCommands.cycleSelection(chart);
      break;

    case 11:
    {
      // The selection code holds a group index in its high 16 bits and an item index in its low 16
      // bits. When the high half is positive it is lowered by one and rejoined with the unchanged
      // low half. So 0x30007 becomes 0x20007 with isPie true, while 0x00007 stays as it is with
      // isPie false.
      int groupIndex = chart.getSelectionCode();
      boolean isPie = chart.getSelectionCode() >> 16 > 0;
      if (isPie)
        groupIndex = ((groupIndex >> 16) - 1 << 16) + (groupIndex & 0xFFFF);
      ChartCommands.selectGroup(chart, groupIndex, isPie);
      break;
    }

    case 12:
    {
      // Same computation as case 11, so ids 11 and 12 pass identical arguments to selectGroup.
      int group = chart.getSelectionCode();
      boolean isPie = chart.getSelectionCode() >> 16 > 0;
      if (isPie)
        group = ((group >> 16) - 1 << 16) + (group & 0xFFFF);
      ChartCommands.selectGroup(chart, group, isPie);
      break;
    }

    case 13:
      // Clears the selection, then selects the item with both halves of the code lowered by one:
      // 0x30007 gives ((3-1) << 16) + (7-1) = 0x20006. Toolbar entry 792 is then marked selected.
      ChartCommands.clearSelection(chart);
      ChartCommands.selectItem(chart, ((chart.getSelectionCode() >> 16) - 1 << 16) + ((chart.getSelectionCode() & 0xFFFF) - 1));
      this.mainControl.getToolbarState().setSelected(792, true);
      break;

    case 15:
      // Selects the same lowered item as case 13 but keeps the current selection and leaves the
      // toolbar as it is; being the last case, it needs no break.
      ChartCommands.selectItem(chart, ((chart.getSelectionCode() >> 16) - 1 << 16) + ((chart.getSelectionCode() & 0xFFFF) - 1));
    }

    // Runs after every jcmd that reached the switch, including ones that matched no case.
    ChartUtil.refreshChart(chart);
    this.mainControl.getCommandHandler().refresh();
  }

  /**
   * Toggle and refresh notifications share the same handling.
   */
  @Override
  public void onToggle()
  {
    refreshToggle();
  }

  @Override
  public void onRefresh() {
    refreshToggle();
  }

  /**
   * Acts only during shape editing. When the first normalized selected object carries
   * MediaObjectData, its editor's first selected object is checked. If that object is of type 5 or
   * 6, it is activated when inactive and deactivated otherwise; any other type returns without
   * change.
   */
  private void refreshToggle() {
    if (!this.mainControl.isShapeEditing()) {
      return;
    }
    IShapeMediator sldSheetEditor = this.mainControl.getShapeMediator();

    ISolidObject[] selectList = null;
    if (sldSheetEditor != null) {
      selectList = SelectionUtil.normalize(sldSheetEditor.getSelectedObjects());

      if ((selectList != null) && ((selectList[0].getDataByPointer() instanceof MediaObjectData))) {
        ISolidObject[] items = ((MediaObjectData)selectList[0].getDataByPointer()).getEditor().getMediator()
          .getSelectedObjects();
        if ((items == null) || ((items[0].getObjectType() != 5) && (items[0].getObjectType() != 6)))
          return;
        if (!ObjectActivation.isActive(items[0]))
          ObjectActivation.activate(items[0]);
        else
          ObjectActivation.deactivate();
      }
    }
  }

  /**
   * Finds the chart from one of three sources: the drawing selection (mode 0), an embedded clip
   * item (mode 2, or 0 when one inner type-3 object is selected), or the active cell (mode 1). It
   * then opens wizard variant 0. A non-null drawing selection whose first item is not a selected
   * object of type 14 or 3 leaves no chart and does not fall back to the cell.
   */
  public void showChartWizard()
  {
    ChartControl chart = null;
    ISolidObject _form = null;
    int mode = -1;
    Workbook wb = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
    SheetModel sheet = wb.getActiveSheet();
    ISolidObject[] items = null;
    items = SelectionUtil.normalize(this.mainControl.getActiveView().getMediator().getSelectedObjects());
    if (items != null) {
      if ((items[0].isSelected()) && ((items[0].getObjectType() == 14) || (items[0].getObjectType() == 3))) {
        _form = items[0];
        if ((items[0].getDataByPointer() instanceof ChartHolder)) {
          chart = ((ChartHolder)items[0].getDataByPointer()).getChart();
        }
        mode = 0;
      }
    }
    else if (sheet.isEditingEmbedded()) {
      int index = sheet.getSheetIndex();
      ClipItemHolder clipItem = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getClipItem(index);
      if ((clipItem instanceof ClipItemHolder)) {
        chart = ((ChartHolder)clipItem).getChart();
        mode = 2;
        ISolidObject[] innerItems = chart.getMediator().getSelectedObjects();
        if ((innerItems != null) && (innerItems.length == 1) && (innerItems[0].getObjectType() == 3) && (innerItems[0].isSelected())) {
          _form = innerItems[0];
          chart = ((ChartHolder)innerItems[0].getDataByPointer()).getChart();
          mode = 0;
        }
      }
    } else {
      int index = sheet.getSheetIndex();
      Object data = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getCellObject(index, sheet.getActiveRow(), sheet.getActiveColumn());

      if ((data instanceof ChartHolder)) {
        chart = ((ChartHolder)data).getChart();
        mode = 1;
      }
    }

    if (chart != null) {
      int noSaveFlag = 0;
      // For chart types 13, 14, 26 and 27, an unsupported main and sub type other than main type 8
      // or 9 gives the wizard state flag 6. Otherwise the chart's style index is reset to 0 before
      // the dialog opens.
      if ((chart.getChartType() == 13) || (chart.getChartType() == 14) || (chart.getChartType() == 26) || (chart.getChartType() == 27)) {
        if ((chart.getMainType() != 8) && (chart.getMainType() != 9) && (!ChartTypes.isSupported(chart.getMainType(), chart.getSubType())))
        {
          noSaveFlag = 6;
        } else {
          chart.setStyleIndex(0);
        }
      }
      WizardChartState state = new WizardChartState(noSaveFlag, sheet, chart, mode, _form);
      ChartWizardDialog dlg = new ChartWizardDialog(this.mainControl.getFrame(), 0, state);
      dlg.show();
    }
  }

  /**
   * Resolves the chart exactly as showChartWizard does, then opens wizard variant 2 with state
   * flag 2 and the requested type. It skips the type and style checks.
   */
  private void showChartWizardOfType(int type)
  {
    ChartControl chart = null;
    ISolidObject _form = null;
    int mode = -1;
    Workbook wb = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
    SheetModel sheet = wb.getActiveSheet();
    ISolidObject[] items = null;
    items = SelectionUtil.normalize(this.mainControl.getActiveView().getMediator().getSelectedObjects());
    if (items != null) {
      if ((items[0].isSelected()) && ((items[0].getObjectType() == 14) || (items[0].getObjectType() == 3))) {
        _form = items[0];
        if ((items[0].getDataByPointer() instanceof ChartHolder)) {
          chart = ((ChartHolder)items[0].getDataByPointer()).getChart();
        }
        mode = 0;
      }
    }
    else if (sheet.isEditingEmbedded()) {
      int index = sheet.getSheetIndex();
      ClipItemHolder clipItem = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getClipItem(index);
      if ((clipItem instanceof ClipItemHolder)) {
        chart = ((ChartHolder)clipItem).getChart();
        mode = 2;
        ISolidObject[] innerItems = chart.getMediator().getSelectedObjects();
        if ((innerItems != null) && (innerItems.length == 1) && (innerItems[0].getObjectType() == 3) && (innerItems[0].isSelected())) {
          _form = innerItems[0];
          chart = ((ChartHolder)innerItems[0].getDataByPointer()).getChart();
          mode = 0;
        }
      }
    } else {
      int index = sheet.getSheetIndex();
      Object data = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getCellObject(index, sheet.getActiveRow(), sheet.getActiveColumn());

      if ((data instanceof ChartHolder)) {
        chart = ((ChartHolder)data).getChart();
        mode = 1;
      }
    }

    if (chart != null) {
      WizardChartState state = new WizardChartState(2, sheet, chart, mode, _form);
      ChartWizardDialog dlg = new ChartWizardDialog(this.mainControl.getFrame(), 2, state, type);
      dlg.show();
    }
  }

  /**
   * Same chart resolution as showChartWizard, with flag 1 for both the state and the dialog. Only
   * a chart found in the active cell sets noSaveFlag, and in that case a protected workbook
   * cancels the wizard. Charts from the drawing selection or an embedded edit open whether or not
   * the workbook is protected.
   */
  public void showChartWizardNew()
  {
    ChartControl chart = null;
    ISolidObject _form = null;
    int mode = -1;
    Workbook wb = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
    SheetModel sheet = wb.getActiveSheet();
    int noSaveFlag = 0;
    ISolidObject[] items = null;
    items = SelectionUtil.normalize(this.mainControl.getActiveView().getMediator().getSelectedObjects());
    if (items != null) {
      if ((items[0].isSelected()) && ((items[0].getObjectType() == 14) || (items[0].getObjectType() == 3))) {
        _form = items[0];
        if ((items[0].getDataByPointer() instanceof ChartHolder)) {
          chart = ((ChartHolder)items[0].getDataByPointer()).getChart();
        }
        mode = 0;
      }
    }
    else if (sheet.isEditingEmbedded()) {
      int index = sheet.getSheetIndex();
      ClipItemHolder clipItem = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getClipItem(index);
      if ((clipItem instanceof ClipItemHolder)) {
        chart = ((ChartHolder)clipItem).getChart();
        mode = 2;
        ISolidObject[] innerItems = chart.getMediator().getSelectedObjects();
        if ((innerItems != null) && (innerItems.length == 1) && (innerItems[0].getObjectType() == 3) && (innerItems[0].isSelected())) {
          _form = innerItems[0];
          chart = ((ChartHolder)innerItems[0].getDataByPointer()).getChart();
          mode = 0;
        }
      }
    } else {
      int index = sheet.getSheetIndex();
      Object data = this.mainControl.getMainFrame().getActiveDocument().getWorkbook().getCellObject(index, sheet.getActiveRow(), sheet.getActiveColumn());

      if ((data instanceof ChartHolder)) {
        chart = ((ChartHolder)data).getChart();
        mode = 1;
        noSaveFlag = 1;
      }
    }

    if ((noSaveFlag != 0) &&
      (wb.isProtected()))
      return;
    if (chart != null) {
      WizardChartState state = new WizardChartState(1, sheet, chart, mode, _form);
      ChartWizardDialog dlg = new ChartWizardDialog(this.mainControl.getFrame(), 1, state);
      dlg.show();
    }
  }

  /**
   * Opens the chart position dialog. The chart comes from the embedded clip item's selected inner
   * holders, from one selected drawing object, or from a selected group's members, with the active
   * cell as the fallback. A chart taken from a drawing object first has its holder's editing
   * stopped on the drawing view, and that mediator is passed to the dialog. Select-list mode is
   * turned off while the dialog is shown and restored after show returns.
   */
  public void editChartObject()
  {
    ChartControl chart = null;
    ISolidObject[] items = null;
    ISolidObject _form = null;
    int mode = -1;
    Workbook wb = this.mainControl.getMainFrame().getActiveDocument().getWorkbook();
    SheetModel sheet = wb.getActiveSheet();
    IShapeMediator sheetDrawing = null;
    if (sheet.isEditingEmbedded()) {
      ClipItemHolder clipItem = null;
      clipItem = wb.getClipItem(sheet.getSheetIndex());
      if ((clipItem instanceof ClipItemHolder)) {
        chart = ((ChartHolder)clipItem).getChart();
        mode = 2;
        items = chart.getMediator().getSelectedObjects();
      }
      if (items != null) {
        int length = items.length;
        // The first selected inner holder whose chart type is not -1 is used; its editing is
        // stopped and the loop ends.
        for (int q = 0; q < length; q++) {
          if (items[q].isSelected() && (items[q].getDataByPointer() instanceof ChartHolder)) {
            ChartControl formsobj = ((ChartHolder)items[q].getDataByPointer()).getChart();
            if ((formsobj != null) && (formsobj.getChartType() != -1)) {
              _form = items[q];
              sheetDrawing = chart.getMediator();
              chart = formsobj;
              mode = 0;
              ((ChartHolder)items[q].getDataByPointer()).stopEdit((DrawingView)sheetDrawing.getView());
              break;
            }
          }
        }
      }
    }
    else {
      // Call code 8 on the sheet's object controller supplies the selected drawing objects; only a
      // selection of exactly one object is examined.
      ISolidObject[] selected = (ISolidObject[])sheet.getObjectController().call(8, null);
      if ((selected != null) && (selected.length == 1)) {
        if ((selected[0].getDataByPointer() != null) && ((selected[0].getDataByPointer() instanceof ChartHolder))) {
          ChartControl formsobj = ((ChartHolder)selected[0].getDataByPointer()).getChart();
          if ((formsobj != null) && (formsobj.getChartType() != -1)) {
            _form = selected[0];
            sheetDrawing = this.mainControl.getActiveView().getMediator();
            chart = formsobj;
            mode = 0;

            ((ChartHolder)selected[0].getDataByPointer()).stopEdit((DrawingView)sheetDrawing.getView());
          }
        }
        else if (selected[0].isGroup())
        {
          // A selected group gives no chart here, so mode stays -1 and the active cell is tried
          // next.
          chart = null;
        } else if ((selected[0] instanceof GroupObject)) {
          ISolidObject[] members = ((GroupObject)selected[0]).getCurrentObjects();

          if (members != null) {
            SheetDrawingView ccv = (SheetDrawingView)this.mainControl.getActiveView().getMediator().getView();
            // Every member holding a ChartHolder has its editing stopped, and the last such member
            // decides the chart and _form; unlike the single-object branch, no chart type check is
            // made.
            for (int q = 0; q < members.length; q++) {
              SolidContentInterface data = members[q].getDataByPointer();
              if ((data != null) && ((data instanceof ChartHolder))) {
                _form = members[q];
                sheetDrawing = this.mainControl.getActiveView().getMediator();
                ((ChartHolder)data).stopEdit(ccv);
                chart = ((ChartHolder)data).getChart();
                mode = 0;
              }
            }
          }
        }
      }
      // nothing usable in the drawing selection: fall back to the active cell
      if (mode != 0) {
        Object data = sheet.getCellObject(sheet.getActiveRow(), sheet.getActiveColumn());
        if ((data instanceof ChartHolder)) {
          chart = ((ChartHolder)data).getChart();
          // A cell chart is kept only when its parent is a SheetView; otherwise chart becomes null
          // and no dialog opens.
          if ((chart.getParent() instanceof SheetView))
            mode = 1;
          else
            chart = null;
        }
      }
    }

    if (chart != null) {
      boolean isSelectList = this.mainControl.isSelectListEnabled();
      if (isSelectList) {
        this.mainControl.setSelectListEnabled(false);
      }

      ChartPositionDialog ChartPositionDialog1 = new ChartPositionDialog(this.mainControl.getFrame(), mode, chart, _form, sheetDrawing);
      ChartPositionDialog1.show();

      if (isSelectList)
        this.mainControl.setSelectListEnabled(true);
    }
  }
}
