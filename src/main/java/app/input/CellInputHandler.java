package app.input;

import app.border.BorderDialog;
import app.persist.CellStore;
import app.cell.comment.CommentLayer;
import app.cell.comment.DocFlags;
import app.sheet.text.edit.TextCursor;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.cellnames.PasteNameDialog;
import app.clip.paste.CellPasteHelper;
import app.clip.paste.PasteHandler;
import app.text.view.DocumentView;
import app.core.model.EditContext;
import app.formula.FormulaCalculator;
import app.formula.ui.FormulaBar;
import app.media.insert.MediaItem;
import app.model.sheet.ActiveEditor;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.SelectDataSource;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.painter.FormatPainterCursor;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.sheet.edit.SheetOps;
import app.sheet.guides.SplitterBar;
import app.sheet.keys.KeyDispatcher;
import app.sheet.layout.CellUtil;
import app.sheet.layout.InputController;
import app.sheet.pivot.layout.PivotDialogRegistry;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.ranges.CellRangeList;
import app.sheet.edit.view.SheetData;
import app.sheet.select.CellDragController;
import app.sheet.select.FilterTable;
import app.sheet.shapes.SheetShape;
import app.sheet.validation.CellValidator;
import app.ss.border.BorderUtil;
import app.ss.link.BrowserUtil;
import app.ss.util.mark.LineBreakMark;
import app.ss.util.EmbedSSUtil;
import app.ss.util.SortComparator;
import app.view.events.CellPainter;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.InstantBar;
import emo.eiobeans.IBean;
import emo.sheet.PivotContainer;
import emo.ss1.iter.CellIterator;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.ExceptionLog;
import emo.system.MessageBox;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Acts as the ActionListener of its own auto-scroll Swing timer, as a toolkit-wide
 * AWTEventListener that ends auto-scroll when another component is pressed, and as a Disposable
 * that drops its view references and listener.
 */
public class CellInputHandler implements Disposable, ActionListener, AWTEventListener {
  /** The drag that draws a new shape with the mouse in the sheet. */
  private final emo.system.AutoShapeDrag autoShapeDrag = new emo.system.AutoShapeDrag();

  public emo.system.AutoShapeDrag getAutoShapeDrag() {
    return autoShapeDrag;
  }

  /**
   * Stays null until the first middle-button press creates it, with a 100 ms start delay and this
   * handler as listener. Each tick runs actionPerformed, and mouse moves during auto-scroll retune
   * its delay.
   */
  private Timer scrollTimer;
  /**
   * Together with lastY, this is the last touch point. Touch drags use the difference from it as
   * the scroll delta passed to handleWheelScroll. Touch presses and setLastPosition also set it.
   */
  private int lastX;
  private int lastY;
  private static final int DOUBLE_CLICK_DELAY = 800; // 双击判定阈值（毫秒）
  /**
   * Set false when a press over a link arms tipTimer, and true when a release cancels a timer that
   * is still pending. On mouse exit it decides whether the default cell cursor is put back.
   */
  boolean clickPending;
  /**
   * A daemon java.util.Timer made fresh for each press over a link, with a task scheduled after
   * 800 ms. Release cancels it if it is still set, and holdElapsed nulls it when the task runs
   * first.
   */
  private java.util.Timer tipTimer;
  /**
   * Time of the last press. Release opens a hyperlink only if no more than 800 ms have passed
   * since then.
   */
  private long lastClickTime;
  /**
   * Sums wheel or touch movement on one axis while the sign stays the same. It goes back to 0 on a
   * change of direction, after each scroll step and on a touch release.
   */
  private float wheelAccumX;
  private float wheelAccumY;
  /**
   * Holds the pane index returned by CellUtil.getHitArea at the press, not a cell. Drags move it
   * to the pane across a split line, and the release and bar positioning code read it for area
   * bounds.
   */
  private int activeCell; // 按下时的命中区域
  /**
   * Set by every touch drag. The next touch release then clears it instead of selecting the
   * pressed cell.
   */
  private boolean dragMoved;
  /**
   * Holds the row offset of the grab point inside hitRange, while grabOffsetY holds the column
   * offset. For a range starting at row 5 grabbed at row 7, this is 2, and the moved range keeps
   * the grab cell 2 rows below its top.
   */
  private int grabOffsetX;
  private int grabOffsetY;
  /**
   * Preview of the block being dragged in touch mode. A drag is in progress exactly while its
   * parent is the view.
   */
  private PreviewPanel floatingPanel; // 悬浮面板
  /**
   * True once a plain press has activated a cell editor. Until clearClickFlag or the next press,
   * drags and releases during editing are forwarded to the editor's component instead of changing
   * the selection.
   */
  private boolean pressConsumed;
  /**
   * In touch mode, the selected range that contains the press, and hitBounds is its rectangle from
   * the drag controller. It stays null when the press misses every range or the containing range
   * spans all rows or all columns.
   */
  private CellRange hitRange;
  private Rectangle hitBounds;
  /**
   * Set when wheel or touch movement reaches the scroll or picture-drag code. The next touch
   * release then restores curRow and curCol and returns without changing the selection.
   */
  private boolean wheelScrolling;
  /**
   * pressRow and pressCol copy hoverRow and hoverCol at press time. Release opens a link only if
   * they equal the cell the gesture ended on.
   */
  private int pressRow = -1;
  private int pressCol = -1;
  /**
   * The last hovered cell, already moved to the start of a merged range. It can hold -2 or an
   * out-of-grid index after the pointer leaves the grid, and resetState puts -1 in both.
   */
  private int hoverRow = -1;
  private int hoverCol = -1;
  /**
   * Class of the single selected range used for the instant bar. -1 means not eligible: several
   * ranges, a merged or array cell, or a range crossing a table. 0 to 3 come from updateHitMode,
   * and only values above 0 show the bar. A -1 stays until resetState or a touch press sets 0.
   */
  private int hitMode = 0;
  /**
   * Four byte counters, each capped at 2. Byte 0 counts content cells. Byte 1 counts type-1 cells
   * with no special style code. Byte 2 counts style codes 4 and 5 and code 11 with merge type 4 or
   * 5. Byte 3 counts code 9 and type-2 content.
   */
  private int hitFlags = 0;

  /**
   * Lets several press and drag steps report one change. Release fires the model's change event
   * once neither button 1 nor button 3 is still held.
   */
  private boolean selectionChanged;

  /** Marks the selection as changed, so the listeners hear of it once the mouse buttons are up. */
  public void setSelectionChanged(boolean changed) {
    selectionChanged = changed;
  }
  AppContext context;
  SheetView view;
  /**
   * The view's drag controller, which does the actual selecting, extending and block moving.
   * selectionHelper is the view's selection helper, used for line selection while picking
   * references.
   */
  private CellDragController selectionModel;
  private FilterTable selectionHelper;
  /**
   * False when the last mapped cell lay past column 16383 or row 1048575, or came back as -2.
   * handleMouseEvent then runs no handler, and drags stop extending the selection.
   */
  private boolean inBounds = true;
  /**
   * pressColumn and pressRowAnchor keep the cell under the press before the protection redirect in
   * handleMouseEvent replaces curRow and curCol.
   */
  private int pressColumn;
  private int pressRowAnchor;

  /**
   * The cell the current gesture is on. Press sets it, drags update it, release caches it, and
   * resetState puts -1 in it.
   */
  private int curRow;
  private int curCol;
  /**
   * overLink is true while the hovered cell has a hyperlink or a Formula with flag 2. overLinkText
   * is true only in the formula case, and only then can a plain press over a link still open the
   * cell editor.
   */
  private boolean overLink;
  private boolean overLinkText;
  /**
   * The deepest child of the editor's component under the pointer, found by updateHoverComponent.
   * Mouse events are converted to its coordinates and redispatched to it, except when it is null
   * or a JLabel.
   */
  private Component targetComponent;
  /**
   * Last pointer x and y in view coordinates. Drags map the cell from it, and resetState sets both
   * to -1.
   */
  private int[] lastMousePos = new int[2];
  /**
   * Text of the hover tip. For a hyperlink formula it also holds the evaluated address that
   * release opens.
   */
  private String tipText;
  /**
   * Cursors for middle-button auto-scroll: baseCursor inside the 10-pixel dead zone, and one arrow
   * for each scroll direction.
   */
  static Cursor leftCursor, rightCursor, downCursor, upCursor, baseCursor;

  static {
    if (!AppContext.clientMode) {
      Toolkit tool = Toolkit.getDefaultToolkit();
      leftCursor = tool.createCustomCursor(CellUtil.leftImage, CellUtil.hotSpot, "left ");
      rightCursor = tool.createCustomCursor(CellUtil.rightImage, CellUtil.hotSpot, "right");
      downCursor = tool.createCustomCursor(CellUtil.downImage, CellUtil.hotSpot, "down");
      upCursor = tool.createCustomCursor(CellUtil.upImage, CellUtil.hotSpot, "up");
      baseCursor = tool.createCustomCursor(CellUtil.baseImage, CellUtil.hotSpot, "base");
    } else {
      leftCursor = Cursor.getDefaultCursor();
      rightCursor = Cursor.getDefaultCursor();
      downCursor = Cursor.getDefaultCursor();
      upCursor = Cursor.getDefaultCursor();
      baseCursor = Cursor.getDefaultCursor();
    }
  }

  /** The editor of the cell text being typed in the view, or null. */
  public app.model.sheet.ActiveEditor getActiveEditor() {
    return view == null ? null : view.getActiveEditor();
  }

  /**
   * The view must already supply its context, drag controller and selection helper, since they are
   * cached here once. 16L is AWTEvent.MOUSE_EVENT_MASK, so eventDispatched receives presses,
   * releases, clicks, enters and exits from every component.
   */
  public CellInputHandler(SheetView view) {
    this.view = view;
    this.context = view.getContext();
    this.selectionModel = view.getDragController();
    this.selectionHelper = view.getSelectionHelper();

    if (!AppContext.clientMode)
      Toolkit.getDefaultToolkit().addAWTEventListener(this, 16L);
  }

  /**
   * Handles a key event in a fixed order of steps. Link-cursor changes, key releases, presses
   * while CellUtil.pressing is set, dialog shortcuts, already consumed keys and Ctrl font
   * shortcuts in a text editor each end the method early. Other keys may open an editor for typing
   * and are then forwarded to it.
   */
  protected void handleKeyEvent(KeyEvent ke) {
    final int mod = ke.getModifiers();
    final boolean ctrl = (mod & InputEvent.CTRL_MASK) != 0;
    final boolean shift = (ke.getModifiers() & InputEvent.SHIFT_MASK) != 0;
    final boolean alt = (mod & InputEvent.ALT_MASK) != 0;

    // Alt+F4 不在此处理
    if (alt && ke.getKeyCode() == KeyEvent.VK_F4)
      return;

    // While the hovered cell or chart has a link, pressing Ctrl hides the link tip, hides the
    // chart tip for charts, and shows the link cursor when editing. Releasing Ctrl over a cell
    // link shows the tip again, with 700 passed as its delay, and a text cursor, unless the book
    // is read-only. Both paths return, so these keys go no further.
    CommentLayer manager = view.getCommentLayer();
    boolean isEdit = view.getSheet().getEditState().isEditing();
    boolean cell = manager.getHoverInfo().getLinkCell() == null ? false : true;
    boolean chart = manager.getHoverInfo().getLinkChart() == null ? false : true;
    // 按Ctrl键显示箭头（超链接）
    if (ke.getID() == KeyEvent.KEY_PRESSED && (InputEvent.CTRL_MASK & ke.getModifiers()) != 0
        && (cell || chart)) {
      view.getBeanManager().getHyperlinkTip().hide(6);
      if (chart) {
        view.getBeanManager().hideChartToolTip();
      }
      if (isEdit) {
        manager.setCursor(FormatPainterCursor.getLinkCursor());
      }
      return;
    }// 放掉Ctrl键显示文字（超链接）
    else if (ke.getID() == KeyEvent.KEY_RELEASED && cell && isEdit) {
      if (!DoorLayoutUtil.isReadOnly(view.getBook())) {
        view.getBeanManager().getHyperlinkTip().show(manager, manager.getHoverInfo().getLinkCell(), 700);
        manager.setCursor(CellUtil.textCursor);
      }
      return;
    }// 放掉Ctrl键显示文字（图表超链接）
    else if (ke.getID() == KeyEvent.KEY_RELEASED && isEdit && chart) {
      manager.setCursor(Cursor.getDefaultCursor());
    }

    // Compares cursor identity first, so the crosshair is set only when it is not already the
    // comment layer's cursor.
    if (ke.getID() == KeyEvent.KEY_RELEASED && ke.getKeyCode() == KeyEvent.VK_ENTER
        && context.getMode() == 1
        && view.getCommentLayer().getCursor() != Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR))
      view.getCommentLayer().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

    // While a marquee exists, a newline press is consumed here, so it later takes the consumed-key
    // branch and returns before any typing code.
    if (view.marquee != null) {
      if (ke.getKeyChar() == '\n') {
        ke.consume();
      }
    }
    ActiveEditor activeEditor = view.getActiveEditor();
    Component comp = activeEditor == null ? null : activeEditor.getComponent();

    char keyChar = ke.getKeyChar();
    int keyCode = ke.getKeyCode();
    // Every key release stops in this block. The context-menu key without Alt runs dispatcher
    // command 4473. In an applet with no editor, a printable release without Alt or Ctrl starts
    // cell input. Here the test is keyChar > 32, so a plain space is not accepted, unlike the
    // press path below.
    if (ke.getID() == KeyEvent.KEY_RELEASED) {
      Object applet = context.getProperty("applet");
      boolean isApplet = applet != null && applet instanceof Applet;
      if (ke.getKeyCode() == KeyEvent.VK_CONTEXT_MENU
          && (mod & KeyEvent.ALT_MASK) == 0
          && KeyDispatcher.dispatchCommand(view.getContext(), view, 4473))
        ke.consume();
      else if (isApplet && activeEditor == null
          && keyChar > 32 && keyChar < 65535 // 非控制键
          && keyChar != 127 // delete
          && (mod & KeyEvent.ALT_MASK) == 0 // 无alt
          && (mod & KeyEvent.CTRL_MASK) == 0 // 无ctrl
          && ((keyChar != 32) || ((mod & KeyEvent.SHIFT_MASK) == 0)) // 不是shift+空格
      ) // 单元格输入
      {
        // The synthetic event has click count 2 at point (1, 1) and opens the editor on the active
        // cell. For a text cursor the document is then selected from the cursor offset over
        // text.length() - 1 more characters. With text "abc" at offset 0 this is select(0, 2).
        view.activateCell(view.getActiveRow(), view.getActiveColumn(),
            new MouseEvent(view, 0, 0L, 2, 1, 1, 2, true));

        ActiveEditor editor = view.getInputController().getEditor();
        view.getInputController().getEditorComponent();
        if (editor != null && editor instanceof TextCursor) {
          DocumentView document = ((TextCursor) view.getInputController().getEditor()).getDocument();
          String text = document.getText();
          long length = ((TextCursor) view.getActiveEditor()).getOffset();

          document.select(length, text.length() - 1 + length);
        }
        view.getInputController().setDirty(false);
        view.repaint();
      }
      return;
    }

    // Release clears CellUtil.pressing. While it is still set, every key press or typed event is
    // dropped here.
    if (CellUtil.pressing)
      return;

    // Uses the non-short-circuit & on two booleans, so both tests are evaluated. Only a press of
    // Alt itself closes key tips and bean tips.
    boolean isAlt = (ke.getID() == KeyEvent.KEY_PRESSED ? true : false)
        & (ke.getKeyCode() == KeyEvent.VK_ALT ? true : false);
    if (isAlt) {
      view.clearKeyTips();
      view.getBeanManager().closeTips();
    }

    if (keyCode == KeyEvent.VK_F3 && context.getFlagStore().isEnabled(108)) {
      new PasteNameDialog(context, context.getFrame(), null);
      return;
    }

    // mod must equal CTRL_MASK exactly, so Ctrl+Shift+1 does not open the border dialog. Flag 138
    // must also be enabled in the flag store.
    if (mod == InputEvent.CTRL_MASK && keyCode == KeyEvent.VK_1 && !ke.isConsumed()
        && context.getFlagStore().isEnabled(138)) {
      new BorderDialog(context).showDialog(context.getFrame());
      return;
    }

    // Alt+向下键：下拉列表
    if ((ke.getModifiers() & KeyEvent.ALT_MASK) != 0 && (ke.getKeyCode() == KeyEvent.VK_DOWN)) {
      if (view.getDropdown().open(view.getActiveRow(), view.getActiveColumn())) {
        // an AutoFilter header cell: its list is open
      } else if (view.pivotDropDown != null) {
        SelectDataSource source = ((PivotContainer) view.getSheet()).getPivotArea();
        int column = view.getActiveColumn();
        int row = view.getActiveRow();
        // The list index is the offset from the pivot's first column. With the first column 2 and
        // the active column 3, showList gets index 1.
        if (row == source.getHeaderRow() && column >= source.getFirstColumn()
            && column <= source.getLastColumn()) {
          CellPainter renderer = view.pivotDropDown.getRenderer();
          if (renderer != null) {
            boolean ob = view.getSheet().isProtected();
            int protectType = view.getSheet().getProtection();
            // On a protected sheet the pivot list opens only if bit 2048 of the protection value
            // is set.
            if (!ob || ((protectType & 2048) != 0)) {
              renderer.showDropdown(view.pivotDropDown, row, column);
              view.pivotDropDown.showList(true, column - source.getFirstColumn());
            }
          }
        } else if (view.getCellPopup() != null && view.getCellPopup().isEnabled()) {
          view.getCellPopup().show(true, true);
        } else {
          Vector validates = view.getValidations();
          CellValidator.refreshListDropdown(view, validates);
          view.validationList = null;
        }
      } else if (view.getCellPopup() != null && view.getCellPopup().isEnabled()) {
        view.getCellPopup().show(true, true);
      } else {
        Vector validates = view.getValidations();
        CellValidator.refreshListDropdown(view, validates);
        view.validationList = null;
      }
    }

    // Ctrl+Enter 或 Shift+方向键时显示缓冲条
    if (context.showInstantBar) {
      if ((!ctrl && !alt && shift
              && (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT
                  || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN
                  || keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN
                  || keyCode == KeyEvent.VK_HOME || keyCode == KeyEvent.VK_END))
          || (ctrl && !alt && !shift && keyCode == KeyEvent.VK_ENTER)) {
        showSelectionBar(ctrl && !alt && !shift && keyCode == KeyEvent.VK_ENTER);
      }
    }

    // 已被消费的按键：处理图表的快捷键
    if (ke.getID() == KeyEvent.KEY_PRESSED && ke.isConsumed()) {
      if (keyCode == KeyEvent.VK_F2 && activeEditor != null && comp != null) {
        view.getInputController().switchMode(view.getSheet(), 1);
        Component focus = view.getActiveEditor() == null ? null : view.getActiveEditor().getComponent();
        if (focus != null && (focus instanceof DocumentView) && selectionHelper.getRanges().length != 0) {
          context.formulaBar.setReference(null);
        }
        if (comp instanceof ChartControl) {
          ChartControl cc = (ChartControl) comp;
          if (cc.getSelectedPart() == -1) {
            cc.setSelectedPart(0);
            ChartHelper.select(view.getContext(), (ChartControl) comp, "\u56fe\u8868\u533a");
          }
        }
      }
      if (keyCode == KeyEvent.VK_F10 && shift) {
        if (comp != null && comp instanceof ChartControl) {
          ((ChartControl) comp).processKeyEvent(ke);
        }
      } else if (keyCode == KeyEvent.VK_ESCAPE) {
        if (comp != null && comp instanceof ChartControl) {
          ((ChartControl) comp).processKeyEvent(ke);
        }
      }
      return;
    }

    // With no editor, both presses and typed events can start input here. Unlike the release path,
    // keyChar >= 32 lets a plain space begin editing. Backspace without modifiers opens an editor
    // if there is none, then selects its text from the offset and refreshes the document
    // controller and the cursor.
    if (activeEditor == null && ke.getID() != KeyEvent.KEY_RELEASED) {
      if (keyChar >= 32 && keyChar < 65535 // 非控制键
          && keyChar != 127 // delete
          && (mod & KeyEvent.ALT_MASK) == 0 // 无alt
          && (mod & KeyEvent.CTRL_MASK) == 0 // 无ctrl
          && ((keyChar != 32) || ((mod & KeyEvent.SHIFT_MASK) == 0)) // 不是shift+空格
      ) // 单元格输入
      {
        view.activateCell(view.getActiveRow(), view.getActiveColumn(),
            new MouseEvent(view, 0, 0L, 2, 1, 1, 2, true));

        ActiveEditor editor = view.getInputController().getEditor();
        view.getInputController().getEditorComponent();
        if (editor != null && editor instanceof TextCursor) {
          DocumentView document = ((TextCursor) view.getInputController().getEditor()).getDocument();
          String text = document.getText();
          long length = ((TextCursor) view.getActiveEditor()).getOffset();

          document.select(length, text.length() - 1 + length);
        }
        view.getInputController().setDirty(false);
        view.repaint();
      } else if (keyCode == KeyEvent.VK_BACK_SPACE && mod == 0) {
        if (view.getInputController().getEditor() == null) {
          int row = view.getActiveRow();
          int column = view.getActiveColumn();
          view.activateCell(row, column, new MouseEvent(view, 0, 0L, 2, 1, 1, 2, true));
        }

        if (view.getInputController().getEditor() instanceof TextCursor) {
          DocumentView document = ((TextCursor) view.getInputController().getEditor()).getDocument();
          String text = document.getText();
          long length = ((TextCursor) view.getActiveEditor()).getOffset();

          document.select(length, text.length() - 1 + length);
          document.getController().update(document);
          ((TextCursor) view.getInputController().getEditor()).update();
        }
      }
    }

    // Read again after the step above, because that step may have just created an editor.
    ActiveEditor cursor = view.getInputController().getEditor();
    Component ecfg = view.getInputController().getEditorComponent();

    boolean isTextEditor = cursor instanceof TextCursor;
    // With a text editor, every Ctrl key without Shift or Alt is consumed and ends handling here,
    // including ones that match no case. Bold and italic are set to the opposite of the current
    // font state. Underline uses type 2 whenever the font state shows it on after the call.
    if (ctrl && !shift && !alt && isTextEditor) {
      if (keyCode == KeyEvent.VK_2 || // ctrl+2
          keyCode == KeyEvent.VK_B) { // ctrl+b, bold
        ((TextCursor) cursor).setBold(!context.getFontState().bold);
        context.getStatus().refresh();
      } else if (keyCode == KeyEvent.VK_4 || // ctrl+4
          keyCode == KeyEvent.VK_U) { // ctrl+u, underline
        ((TextCursor) cursor).setUnderline(!context.getFontState().underline);
        if (context.getFontState().underline) {
          ((TextCursor) cursor).setUnderlineType(2);
        }
        context.getStatus().refresh();
      } else if (keyCode == KeyEvent.VK_3 || keyCode == KeyEvent.VK_I) { // ctrl+3, italic
        ((TextCursor) cursor).setItalic(!context.getFontState().italic);
        context.getStatus().refresh();
      }
      ke.consume();
      return;
    }

    // Keys other than navigation, Tab and lock or modifier keys first call prepareInput, then go
    // to the editor, and are consumed even when no editor exists. In a text editor, Ctrl with V, Z
    // or Y is not sent to processKey.
    if (!CellUtil.isNavigationKey(ke) && keyCode != KeyEvent.VK_TAB && keyCode != KeyEvent.VK_ALT
        && keyCode != KeyEvent.VK_SHIFT && keyCode != KeyEvent.VK_CONTROL
        && keyCode != KeyEvent.VK_WINDOWS && keyCode != KeyEvent.VK_CONTEXT_MENU
        && keyCode != KeyEvent.VK_NUM_LOCK && keyCode != KeyEvent.VK_CAPS_LOCK) {
      view.getInputController().prepareInput();
      if (cursor != null) {
        if (isTextEditor) {
          DocumentView document = (DocumentView) ecfg;
          if ((keyCode != KeyEvent.VK_V && keyCode != KeyEvent.VK_Z
              && keyCode != KeyEvent.VK_Y) || (mod & InputEvent.CTRL_MASK) == 0) {
            // When in-cell editing is off, the key still goes to the cursor, but the formula bar
            // text field is marked changed and takes focus. When it is on, the document's edit
            // context is marked changed on the first key, and only when the controller is not yet
            // editing, is in this view's window and is on this sheet.
            if (!view.getContext().getSettings().isEditInCell()) {
              // 交给编辑栏输入
              ((TextCursor) cursor).processKey(ke);
              context.formulaBar.textField.getEditContext().setChanged(true);
              context.formulaBar.textField.requestFocus();
            } else {
              ((TextCursor) cursor).processKey(ke);
              EditContext ea = document.getEditContext();
              boolean inBook = view.getInputController().getEditWindowIndex() == view.getWindowIndex();
              if (!view.getInputController().isEditing() && inBook && view.getEditSheet() == view.getSheet()
                  && !ea.isChanged()) {
                ea.setChanged(true);
              }

              // Focus mode 0 keeps keyboard focus on the sheet view instead of the editor.
              if (view.getInputController().getFocusMode() == 0)
                view.requestFocus();
            }
          }
        } else {
          forwardKeyToComponent(ke, ecfg);
        }
      }
      ke.consume();
    }
    // keyChar 27 is the ASCII Escape character, so Escape during cell editing cancels an active
    // marquee and drops it.
    if (view.marquee != null && ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyChar() == 27
        && view.isCellEditing()) {
      view.marquee.cancel();
      view.marquee = null;
      view.setCursor(CellUtil.defaultCursor);
    }
  }

  /**
   * Returns true when the key was taken. shift and shiftdown read the same modifier bit, so in
   * object mode only Shift+PageUp and Shift+PageDown skip the object view and end its scroll.
   * Escape with selected objects, while no range is being selected, runs the object escape action.
   * Every other key except Tab goes to the object view.
   */
  protected boolean dispatchKeyEvent(KeyEvent ke) {
    boolean shift = (ke.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
    boolean shiftdown = (ke.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
    int keyCode = ke.getKeyCode();

    // 浮动对象处理键盘事件
    if (view.getSheet().isObjectMode() && view.getObjectView() != null && keyCode != KeyEvent.VK_TAB) {
      if ((!shift || (!shiftdown || (keyCode != KeyEvent.VK_PAGE_DOWN && keyCode != KeyEvent.VK_PAGE_UP)))) {
        if (view.getObjectView().getSelection().getSelectedObjects() != null && (keyCode == KeyEvent.VK_ESCAPE)
            && (!view.getSelectionHelper().isSelecting())) {
          view.getObjectView().getHandler().processEscAction();
          context.formulaBar.setState(0);
          return true;
        } else {
          view.getObjectView().dispatchEvent(ke);
          return true;
        }
      } else {
        view.getObjectView().endScroll();
      }
    }
    // State 256 is cleared when Shift is released. The formula bar state is reset only if button 1
    // is no longer down, so a mouse extend that is still in progress keeps it.
    if (view.hasState(256) && ke.getID() == KeyEvent.KEY_RELEASED
        && keyCode == KeyEvent.VK_SHIFT) {
      // 松开shift之后退出扩展选择状态
      view.changeState(~256);
      if ((ke.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) {
        context.formulaBar.setState(0);
      }
    }
    // A false result from the formula bar counts as handled, and dispatch stops with true.
    if (context.formulaBar != null) {
      if (!context.formulaBar.processKey(ke)) {
        return true;
      }
    }
    // Non-paging keys: an already consumed key returns true. Otherwise the drag controller sees
    // the key unless the edit mode is 5, 6 or 7, and a busy controller ends with true. Any other
    // non-press event then returns the consumed value read earlier, which is false on this path.
    if (keyCode != KeyEvent.VK_PAGE_DOWN && keyCode != KeyEvent.VK_PAGE_UP) {
      boolean consumed = ke.isConsumed();
      if (consumed) {
        return true;
      }

      // 交给选区处理
      int mode = view.getEditMode();
      if (selectionModel != null && mode != 5 && mode != 6 && mode != 7) {
        selectionModel.handleKeyEvent(ke);
        if (selectionModel.isBusy()) {
          return true;
        }
      }
      if (ke.getID() != KeyEvent.KEY_PRESSED) {
        return consumed;
      }

      // In presentation mode, shifted keys other than Escape, F11 and F10 are not dispatched.
      if (context.presentationMode) {
        if (keyCode != KeyEvent.VK_ESCAPE &&
            keyCode != KeyEvent.VK_F11 &&
            keyCode != KeyEvent.VK_F10 &&
            shiftdown)
          return consumed;
      }

      // The negated test means no editing is in progress and the bean manager has a selected view.
      // Escape, when no range is being selected, then runs that view's escape action. Every other
      // key returns without reaching KeyDispatcher.
      if (!(view.getInputController().isEditing() || view.getBeanManager().getView() == null
          || !view.getBeanManager().getView().isSelected() || keyCode == KeyEvent.VK_PAGE_DOWN
          || keyCode == KeyEvent.VK_PAGE_UP || ((view.getInputController().isEditing())
              && (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE)))) {
        // escape
        if ((keyCode == KeyEvent.VK_ESCAPE && (!view.getSelectionHelper().isSelecting()))) {
          view.getBeanManager().getView().processEscAction();
          return true;
        }
        return consumed;
      }

      if (!KeyDispatcher.canDispatch(context, ke)) {
        return consumed;
      }

      // dispatch to keyboard dispatcher
      return KeyDispatcher.dispatch(view.getContext(), ke, view);
    }

    // 翻页键
    if (view.getPane() != null && view.getPane().getScrollTarget() != null) {
      return view.getPane().scrollPage(keyCode, shift);
    }
    return KeyDispatcher.dispatch(view.getContext(), ke, view);
  }

  /**
   * wh and pos are the pointer x and y. A press maps them to curRow and curCol. On a protected
   * sheet with bit 1 clear, the press is redirected to the active cell unless bit 2 is set and the
   * cell is unlocked. Other event types reuse the cell stored by the last press or drag.
   */
  protected void handleMouseEvent(MouseEvent me, int wh, int pos) {
    int region = CellUtil.getHitArea(view, false, wh, pos);
    int id = me.getID();
    if (id == MouseEvent.MOUSE_PRESSED) {
      SheetModel bookModel = view.getSheet();
      this.curCol = view.columnAtX(region, wh, true);
      this.curRow = view.rowAtY(region, pos, true);
      this.pressColumn = this.curCol;
      this.pressRowAnchor = this.curRow;
      int perm = bookModel.getProtection();
      // 工作表受保护时，点中锁定单元格则取活动单元格
      if (bookModel.isProtected() && (perm & 1) == 0
          && ((perm & 2) == 0 || bookModel.getCellAttr(this.curRow, this.curCol).locked)) {
        this.curCol = view.getActiveColumn();
        this.curRow = view.getActiveRow();
      }
    }
    // check for overlapped region
    CellRange overlap = CellUtil.findDoorAt(view.getSheet(), this.curRow, this.curCol);
    if (overlap != null) {
      this.curRow = overlap.getStartRow();
      this.curCol = overlap.getStartCol();
    }
    // always prevent input outside 1048576 / 16384 range
    if (this.curCol == -1) {
      this.curCol = 0;
    } else if (curCol == -2 || curCol > 16383) {
      this.inBounds = false;
      return;
    }

    if (this.curRow == -1) {
      this.curRow = 0;
    } else if (curRow == -2 || curRow > 1048575) {
      this.inBounds = false;
      return;
    }
    this.inBounds = true;

    if (id == MouseEvent.MOUSE_PRESSED) {
      handleMousePress(me, region, this.curRow, this.curCol, wh, pos);
    } else if (id == MouseEvent.MOUSE_RELEASED) {
      handleMouseRelease(me, wh, pos);
    } else if (id == MouseEvent.MOUSE_ENTERED) {
      forwardMouseMove(me, view.rowAtY(region, pos, true), view.columnAtX(region, wh, true), wh, pos);
    } else if (id == MouseEvent.MOUSE_MOVED) {
      // MOUSE_MOVED goes to the drag handler with the event's own x and y, not wh and pos.
      handleMouseDragEvent(me, me.getX(), me.getY());
    } else if (id == MouseEvent.MOUSE_EXITED) {
      // On exit all hover state is cleared. The cursor becomes the format painter cursor in
      // painter mode 1, or the default cell cursor when option 360 is off and a link click is
      // pending.
      resetState();
      if (view.getBeanManager().getFormatPainterMode() == 1) {
        view.setCursor(FormatPainterCursor.getCursor(view.getContext()));
      } else if (!context.getOptions().isSet(360) && this.clickPending) {
        view.setCursor(CellUtil.defaultCursor);
      }
    }
  }

  /**
   * Drag events go to handleMouseMoveDrag. Moves during auto-scroll only change the cursor and the
   * timer. Other moves check the cell for hover tips.
   */
  protected void handleMouseDragEvent(MouseEvent me, int wh, int pos) {
    int id = me.getID();
    if (id == MouseEvent.MOUSE_DRAGGED) {

      handleMouseMoveDrag(me, wh, pos);

    } else if (id == MouseEvent.MOUSE_MOVED) {

      if (view.isAutoScroll()) {
        // cursor changing
        Point p = view.getScrollOrigin();
        // The larger of the x and y offsets from the origin picks the axis. dir is 0 up, 1 down, 2
        // left or 3 right, following the cursor cases below. Within 10 pixels the direction
        // becomes -1, so timer ticks do nothing.
        int dx = wh - p.x;
        int dy = pos - p.y;
        boolean horizontal = Math.abs(dx) > Math.abs(dy);
        int dis = horizontal ? dx : dy;
        if (Math.abs(dis) < 10) {
          view.setCursor(baseCursor);
          view.setScrollDirection(-1);

          scrollTimer.stop();
          return;
        }
        int oldDir = view.getScrollDirection();
        int dir = (horizontal ? 1 : 0) * 2 + (dis > 0 ? 1 : 0);
        if (dir != oldDir) {
          view.setScrollDirection(dir);
          switch (dir) {
            case 0:
              view.setCursor(upCursor);
              break;
            case 1:
              view.setCursor(downCursor);
              break;
            case 2:
              view.setCursor(leftCursor);
              break;
            case 3:
              view.setCursor(rightCursor);
              break;
            default:
              break;
          }
        }

        // scrolling
        if (!scrollTimer.isRunning()) {
          scrollTimer.start();
        }
        // The timer delay shrinks as the pointer moves away from the origin: 5000 / |dis| ms, so
        // 50 pixels gives 100 ms per step and 500 pixels gives 10 ms. The dead zone above keeps
        // |dis| at 10 or more here.
        scrollTimer.setDelay(5000 / Math.abs(dis));
        return;
      }

      // hover over link?
      int region = CellUtil.getHitArea(view, false, wh, pos);
      int col = view.columnAtX(region, wh, true);
      int row = view.rowAtY(region, pos, true);

      // check for overlapped region
      CellRange overlap = CellUtil.findDoorAt(view.getSheet(), row, col);
      if (overlap != null) {
        row = overlap.getStartRow();
        col = overlap.getStartCol();
      }

      // always prevent input outside 1048576 / 16384 range
      if (col == -1) {
        col = 0;
      } else if (col == -2 || col > 16383) {
        this.inBounds = false;
        view.setCursor(Cursor.getDefaultCursor());
        this.hoverRow = row;
        this.hoverCol = col;
        return;
      }

      if (row == -1) {
        row = 0;
      } else if (row == -2 || row > 1048575) {
        this.inBounds = false;
        view.setCursor(Cursor.getDefaultCursor());
        this.hoverRow = row;
        this.hoverCol = col;
        return;
      }
      this.inBounds = true;

      updateHover(me, row, col, wh, pos);
    }
  }

  /**
   * Leaves push-scroll mode: clears the flag, direction and origin, stops the timer, repaints and
   * calls endAutoScroll. Any press while auto-scrolling comes here instead of acting.
   */
  void cancelDrag() {
    view.setAutoScroll(false);
    view.setScrollDirection(-1);
    view.setScrollOrigin(-1, -1);
    scrollTimer.stop();

    view.repaint();

    view.endAutoScroll();
  }

  /**
   * Handles the press in one of four branches: reference picking, popup trigger, middle button, or
   * a plain press that may select, extend or start editing. Unless a branch returns early, the
   * hover cell and the time are stored at the end for the link-click test in release.
   */
  private void handleMousePress(MouseEvent me, int region, int row, int col, int wh, int pos) {
    pressConsumed = false;
    if (view.isAutoScroll()) {
      cancelDrag();
      return;
    }

    SheetModel bookModel = view.getSheet();
    // Kept for the whole gesture. Drags update it, and release uses its bounds to decide whether
    // to reset the cursor.
    activeCell = CellUtil.getHitArea(view, false, wh, pos);

    if (view.getCommentLayer().isPictureClip()) {
      view.getCommentLayer().setPictureClip(false);
      view.setCursor(CellUtil.defaultCursor);
    }
    // The bean is removed before the object-mode check, so presses in object mode still remove it.
    view.getBeanManager().removeBean();
    if (bookModel.isObjectMode()) {
      return;
    }

    // While a formula is picking references, popup triggers are ignored. On a protected sheet with
    // bit 1 clear, the raw row and column are mapped again, undoing the active-cell redirect, so a
    // locked cell is refused.
    if (view.getInputController().isPickingReference()) {
      if (EBeanUtilities.isPopupTrigger(me)) {
        return;
      }
      if (bookModel.isProtected() && (bookModel.getProtection() & 1) == 0) {
        col = view.columnAtX(region, wh, true);
        row = view.rowAtY(region, pos, true);
        if (bookModel.getCellAttr(row, col).locked) {
          return;
        }
      }

      if (view.touchMode) {
        lastX = wh;
        lastY = pos;
        view.setActiveArea(activeCell);
      }

      // The pick is wrapped in an undo step. Cell-store notifications are turned off around
      // selectReference and then restored to their earlier value, not just switched back on.
      view.getInputController().beginUndo(bookModel, "\u9009\u53d6");
      CellStore store = view.getBook().getCellStore();
      boolean notifying = store.isNotifying();
      store.setNotifying(false);
      if (view.getInputController().getEditor() instanceof TextCursor) {
        ((TextCursor) view.getInputController().getEditor()).getDocument().clearSelection();
      }
      view.getInputController().selectReference(view, me, row, col);
      store.setNotifying(notifying);
      view.getInputController().setFocusMode(0);
      view.requestFocusInWindow();
    } else if (EBeanUtilities.isPopupTrigger(me) && !(view.touchMode)) {

      // 保护状态下直接弹出右键菜单
      if (view.getSheet().isProtected()) {
        view.showPopupMenu(view.getActiveRow(), view.getActiveColumn(), me.getX(), me.getY());
        return;
      }

      // selection may be empty
      if (!view.isSelectable() || !view.getPane().hasSelection()) {
        return;
      }

      if ((me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
        return;
      }

      if (!view.isSelectable())
        return;

      int newActiveCell = view.getActiveArea();
      if (view.getBeanManager().getView().isSelected()) {
        view.getBeanManager().exitObjectEdit();
        context.endObjectEdit();
      }
      view.quitObjectEdit();
      context.getStatus().reset();
      view.setExtendSelection(!view.isFocusOwner());
      if (!hitTestRanges(newActiveCell, row, col)) {
        selectionChanged = true;
        selectionModel.selectDoor(selectionModel.mergeRange(row, col, row, col), 0);
        view.setActiveArea(region);
      }

      view.updateView();
      PasteHandler.clearMarquee(view.getBook());
      if (!view.touchMode) {
        view.showPopupMenu(view.getActiveRow(), view.getActiveColumn(), me.getX(), me.getY());
      }
    }

    else if (me.getButton() == MouseEvent.BUTTON2) {

      // push mode
      view.setAutoScroll(true);
      view.setCursor(baseCursor);
      view.setScrollOrigin(me.getX(), me.getY());

      if (scrollTimer == null) {
        scrollTimer = new Timer(100, this);
      }

      view.repaint();
    } else {
      // Touch press: the first selected range containing the cell becomes hitRange, to be dragged,
      // if it is smaller than a full column and a full row. The loop stops at the first containing
      // range even when that range is too large.
      if (view.touchMode) {
        hitFlags = 0;
        hitMode = 0;
        lastX = wh;
        lastY = pos;
        if (!view.isSelectable() || !view.getPane().hasSelection()) {
          int pressedColumn = pressColumn;
          int pressedRow = pressRowAnchor;
          hitRange = null;
          hitBounds = null;
          return;
        }
        view.setActiveArea(activeCell);

        if (view.getBeanManager().getView().isSelected()) {
          view.getBeanManager().exitObjectEdit();
          context.endObjectEdit();
        }

        CellRange[] tranges = selectionModel.getDoors();
        hitRange = null;
        hitBounds = null;

        for (int i = 0; i < tranges.length; i++) {
          if (tranges[i].contains(row, col)) {
            if (tranges[i].getRowCount() < 1048576
                && tranges[i].getColumnCount() < 16384) {
              hitRange = tranges[i];
              hitBounds = selectionModel.getRects()[i];
            }
            break;
          }
        }
      }

      // While a cell is being edited and no reference pick is active, the controller's reference
      // view receives the selection. Otherwise this view does.
      boolean fml = view.getInputController().isFormulaInput();
      SheetView receiver = null;
      if (view.getInputController().isEditing() && !view.getInputController().isPickingReference()) {
        // 当前按键用于设置引用
        receiver = view.getInputController().getReferenceView();
      }

      if (receiver == null) {
        receiver = view;
      }

      // selection may be empty
      if (!receiver.isSelectable() || !receiver.getPane().hasSelection()) {
        return;
      }

      // Records whether the press moved to another pane. A plain press on the only selected cell
      // in the same pane sets extend mode instead of selecting again.
      boolean bookWinChanged = receiver.getActiveArea() != region;
      receiver.quitObjectEdit();
      receiver.setActiveArea(region);

      if (fml) {
        receiver.changeState(1);
      }

      context.getStatus().reset();

      boolean flag = true;

      SheetModel book = receiver.getSheet();
      int protectType = book.getProtection();
      // Locked cells on a protected sheet get no selection change. Over a link, an 800 ms
      // ClickResetTask is armed and the press bookkeeping is done here, because the return skips
      // the common tail. A double click elsewhere shows message w11392.
      if (book.isProtected() && (protectType & 1) == 0
          && ((protectType & 2) == 0 || book.getCellAttr(row, col).locked)) {
        if (this.overLink) {
          this.clickPending = false;
          this.tipTimer = new java.util.Timer(true);
          ClickResetTask timerTask = new ClickResetTask(this);
          this.tipTimer.schedule(timerTask, 800L);
          this.pressRow = this.hoverRow;
          this.pressCol = this.hoverCol;
          this.lastClickTime = System.currentTimeMillis();
        } else if (me.getClickCount() >= 2) {
          MessageBox.show("w11392");
        }
        return;
      }
      if (receiver.hasState(256) && !me.isShiftDown()) {
        // 去掉shift模式
        receiver.changeState(~256);
        if ((me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) {
          context.formulaBar.setState(0);
        }
      }

      // && binds tighter than ||. Ctrl without Shift, or select mode 2, adds a new cell. Shift
      // without Ctrl, or select mode 1, extends to the cell. Both set flag false, so no editor is
      // opened.
      if ((me.isShiftDown() == false) && (me.getModifiers() & InputEvent.CTRL_MASK) != 0
          || receiver.getInputController().getSelectMode() == 2) {
        receiver.setExtendSelection(false);
        selectionChanged = true;
        // select new cell
        selectionModel.selectCellWithMode(row, col, 0);
        flag = false;
      } else if ((me.isShiftDown() == true) && (me.getModifiers() & InputEvent.CTRL_MASK) == 0
          || receiver.getInputController().getSelectMode() == 1) {
        if (receiver.getInputController().getSelectMode() != 1)
          receiver.changeState(256);
        // expend current selection
        if ((receiver.getSelectionModel().getFlags() & 1) == 0) {
          receiver.setExtendSelection(true);
        } else {
          receiver.setExtendSelection(false);
        }
        selectionChanged = true;
        selectionModel.extendToWithMode(row, col, 0);
        flag = false;
      } else if (!view.touchMode || view.touchMode && hitRange == null) {
        CellRange[] oldRanges = selectionModel.getDoors();
        CellRange range = selectionModel.mergeRange(row, col, row, col);

        if (oldRanges != null && oldRanges.length == 1 && range != null
            && oldRanges[0].isSame(range) && !bookWinChanged) {
          receiver.setExtendSelection(true);
        } else {
          receiver.setExtendSelection(false);
          if (!view.touchMode) {
            selectionModel.selectDoor(range, 0);
          }
        }
        // 多区域时不显示缓冲条
        if (oldRanges != null && range != null && oldRanges.length != 1) {
          hitMode = -1;
          view.hideInstantBar();
        }
        selectionChanged = true;
      }

      if (fml) {
        receiver.changeState(-2);
      }

      // 超链接只在带文字时响应单击
      if (flag && EmbedSSUtil.getBrushState() == 0 && (!this.overLink || this.overLinkText)
          && receiver.activateCell(row, col, me)) {
        pressConsumed = true;
        updateHoverComponent(me);

        if (me.getClickCount() >= 2) {
          MouseEvent ca = new MouseEvent(receiver, me.getID(), me.getWhen(),
              me.getModifiers(), me.getX(), me.getY(), 1, me.isPopupTrigger());
          forwardMouseToComponent(ca);

          if (receiver.getInputController().getEditor() != null
              && receiver.getInputController().getEditor() instanceof TextCursor) {
            DocumentView doc = ((TextCursor) receiver.getInputController().getEditor()).getDocument();
            String text = context.formulaBar.textField.getText();
            if (text != null && !text.equals("")) {
              char c = text.charAt(0);
              if (CellUtil.isFormulaStart(c)) {
                long start = doc.getSelectionStart();
                long end = doc.getSelectionEnd();
                if (start != end) {
                  context.formulaBar.select((int) start, (int) end);
                } else {
                  context.formulaBar.textField.getEditContext()
                      .setCaret((int) doc.getEditContext().getCaret());
                }
              }
            }
          }
        } else {
          forwardMouseToComponent(me);
        }
        // 鼠标松开后单元格获取焦点
        if (receiver.getInputController().getFocusMode() == 0) {
          receiver.requestFocus();
        }
      } else if (this.overLink) {
        this.clickPending = false;
        this.tipTimer = new java.util.Timer(true);
        TipDelayTask timerTask = new TipDelayTask(this);
        this.tipTimer.schedule(timerTask, 800L);
      }
    }
    this.pressRow = this.hoverRow;
    this.pressCol = this.hoverCol;
    this.lastClickTime = System.currentTimeMillis();
  }

  /**
   * Returns true in every case. In touch mode with a hit range, movement first goes to the block
   * drag, and a false result ends handling with no scrolling. Only the axis with the larger
   * integer movement is summed. A change of sign resets the sum to 0, not to the new value.
   */
  public synchronized boolean handleWheelScroll(MouseEvent me, float x, float y) {
    boolean process = true;

    if (hitRange != null) {
      wheelScrolling = true;
      process = continuePictureDrag(me.getX(), me.getY(), EBeanUtilities.isPopupTrigger(me));
    }

    if (!process) {
      return true;
    }

    int sign = 1;
    if (Math.abs((int) x) > Math.abs((int) y)) {
      if (wheelAccumX == 0) {
        wheelAccumX = x;
      } else if ((wheelAccumX > 0 && x > 0) || (wheelAccumX < 0 && x < 0)) {
        wheelAccumX += x;
      } else {
        wheelAccumX = 0;
      }

      // The default column width times zoom is rounded. With width 64 and a sum of 130, count is
      // 2, so the view moves two columns in the sign of this event's x.
      int width = (int) (view.getSheet().getDefaultColumnWidth() * view.getZoom() + 0.5);
      int count = Math.abs((int) wheelAccumX) / (width / sign);

      if (count > 0) {
        wheelAccumX = 0;
        wheelScrolling = true;
        scrollCell(activeCell, x > 0 ? count : -count, 0);
      }
    } else {
      if (wheelAccumY == 0) {
        wheelAccumY = y;
      } else if ((wheelAccumY > 0 && y > 0) || (wheelAccumY < 0 && y < 0)) {
        wheelAccumY += y;
      } else {
        wheelAccumY = 0;
      }

      // Integer division happens before the doubling. With row height 20 and a sum of 45, count is
      // 45 / 20 * 2 = 4 rows. A sum below one row height gives 0 and keeps accumulating.
      int height = (int) (view.getSheet().getDefaultRowHeight() * view.getZoom() + 0.5);
      int count = Math.abs((int) wheelAccumY) / height * 2;

      if (count > 0) {
        wheelAccumY = 0;
        wheelScrolling = true;
        scrollCell(activeCell, y > 0 ? count : -count, 1);
      }
    }

    return true;
  }

  // axis: 1 纵向滚动行，0 横向滚动列
  private void scrollCell(int area, int pos, int axis) {
    // Moves the area's top row or left column by pos, then steps over hidden rows or columns in
    // the direction of travel. Rows stop at 0 or 1048575, columns at 0 or 16383. Example: top
    // row 10, pos 3, rows 13 and 14 hidden lands on row 15.
    int row = view.getTopRow(area);
    int column = view.getLeftColumn(area);

    if (axis == 1) {
      row += pos;

      if (pos < 0) {
        while (view.getSheet().isRowHidden(row) && row > 0) {
          row--;
        }
      } else if (pos > 0) {
        while (view.getSheet().isRowHidden(row) && row < 1048575) {
          row++;
        }
      }
    } else if (axis == 0) {
      column += pos;

      if (pos < 0) {
        while (view.getSheet().isColumnHidden(column) && column > 0) {
          column--;
        }

      } else if (pos > 0) {
        while (view.getSheet().isColumnHidden(column) && column < 16383) {
          column++;
        }
      }
    }

    view.scrollTo(area, row, column);
  }

  /**
   * Needs the view to have an active editor, since its component is used directly. Press calls it
   * only after activateCell succeeds, and release only when the editor component is an IBean or a
   * DocumentView.
   */
  private void updateHoverComponent(MouseEvent me) {
    Component comp = view.getActiveEditor().getComponent();
    Point p = me.getPoint();
    Point pp = SwingUtilities.convertPoint(view, p, comp);
    this.targetComponent = SwingUtilities.getDeepestComponentAt(comp, pp.x, pp.y);
  }

  /**
   * Sends the key to the deepest child at point (2, 2) of the component. It returns false only
   * when there is no such child, and true even when the child is not showing or the component is a
   * JList and nothing is sent.
   */
  private boolean forwardKeyToComponent(KeyEvent ke, Component comp) {
    Component ecfg = SwingUtilities.getDeepestComponentAt(comp, 2, 2);
    if (ecfg == null) {
      return false;
    }

    if (ecfg.isShowing() && !(comp instanceof JList)) {
      ecfg.dispatchEvent(ke);
    }

    return true;
  }

  /**
   * Returns false without sending when no target was found or the target is a JLabel.
   */
  private boolean forwardMouseToComponent(MouseEvent me) {
    if (this.targetComponent == null || this.targetComponent instanceof JLabel) {
      return false;
    }

    me = SwingUtilities.convertMouseEvent(view, me, this.targetComponent);
    if (this.targetComponent.isShowing()) {
      this.targetComponent.dispatchEvent(me);
    }

    return true;
  }

  /**
   * Checks the stored ranges of the given pane in this view's window, newest first. An empty or
   * null list counts as a miss.
   */
  private boolean hitTestRanges(int region, int row, int col) {
    Vector ranges = view.getSheet().getWindowData(view.getWindowIndex())
        .getAreaRanges(region).getRanges();
    if (ranges == null || ranges.size() <= 0) {
      return false;
    }

    for (int i = ranges.size() - 1; i >= 0; i--) {
      CellRange range = (CellRange) ranges.get(i);
      if (range.contains(row, col)) {
        return true;
      }
    }

    return false;
  }

  /** Called by the link timer when a press has been held: the release then selects the cell. */
  void holdElapsed() {
    this.tipTimer = null;
  }

  /**
   * Ends a gesture. It cancels a pending link timer, commits a reference pick's text, forwards
   * releases that belong to an active editor, resets cursors and split states, finishes touch
   * drags, and fires one selection change. It then opens a hyperlink when the release ends a quick
   * plain click on the cell that was hovered at the press.
   */
  private void handleMouseRelease(MouseEvent me, int wh, int pos) {
    if (this.tipTimer != null) {
      this.clickPending = true;
      this.tipTimer.cancel();
      this.tipTimer = null;
    }

    long currentTime = System.currentTimeMillis();
    long timeSpan = currentTime - this.lastClickTime;

    if (view.getInputController().isPickingReference()) {
      if (view.getInputController().getEditor() instanceof TextCursor) {
        DocumentView doc = ((TextCursor) view.getInputController().getEditor()).getDocument();
        doc.commitEdit("\u952e\u5165");
      }
    }
    SheetModel book = view.getSheet();
    if (book.isObjectMode()) {
      return;
    }

    // A press that opened an editor hands the release to the editor's child, with no selection or
    // link handling.
    if (pressConsumed && view.isCellEditing()) {
      forwardMouseToComponent(me);
      return;
    }

    // 之后会修改curRow、curCol，先缓存原值
    int preRow = this.curRow;
    int preColumn = this.curCol;

    CellUtil.pressing = false;

    Rectangle bounds = view.getAreaBounds(activeCell);

    PasteHandler.clearMarquee(view.getBook());
    // The cursor is reset only when the release falls inside the pressed pane's bounds and no
    // reference is being picked.
    if ((!view.getInputController().isPickingReference()) && bounds.contains(wh, pos)) {
      if (overLink) {
        view.setCursor(CellUtil.textCursor);
      } else {
        if (view.getBeanManager().getFormatPainterMode() == 1) {
          view.setCursor(FormatPainterCursor.getCursor(view.getContext()));
        } else if (EmbedSSUtil.getBrushState() != 0) {
          view.setCursor(CellUtil.formatBrushCursor);
        } else if (!view.isAutoScroll()) {
          view.setCursor(CellUtil.defaultCursor);
        }
      }
    }

    this.inBounds = true;

    // && binds tighter than ||, so a DocumentView editor component gets the release even when the
    // view is not cell editing.
    if ((view.isCellEditing() && ((view.getInputController().getEditorComponent()) instanceof IBean)
        || ((view.getInputController().getEditorComponent()) instanceof DocumentView))) {
      updateHoverComponent(me);
      forwardMouseToComponent(me);
    }
    // Clears states 64 and 128, which handleMouseMoveDrag sets when a drag crosses the vertical or
    // horizontal split.
    view.changeState(~64);
    view.changeState(~128);

    // Touch release, checked in order: an attached floating panel is removed and the block move
    // committed. A scroll restores the cached cell and changes nothing. A hit range keeps the
    // selection. A press that neither scrolled nor moved selects just the pressed cell, unless
    // Shift is held.
    if (view.touchMode) {
      wheelAccumY = 0;
      wheelAccumX = 0;
      if (this.floatingPanel != null
          && this.floatingPanel.getParent() == view) {
        this.wheelScrolling = false;
        view.remove(this.floatingPanel);
        commitPictureMove();
        return;
      }
      if (this.wheelScrolling) {
        this.curCol = preColumn;
        this.curRow = preRow;
        this.wheelScrolling = false;
        if (this.dragMoved) {
          this.dragMoved = false;
        }
        return;
      }
      selectionModel.setDragging(false);

      if (EmbedSSUtil.getBrushState() == 0 && !(view.getInputController().isPickingReference())) {
        if (hitRange != null) {
          if ((view.getSelectionModel().getFlags() & 1) == 0) {
            view.setExtendSelection(true);
          } else {
            view.isCellEditing();
          }

          hitRange = null;
          hitBounds = null;
        } else {
          if (this.dragMoved) {
            this.dragMoved = false;
            return;
          }
          if (!me.isShiftDown()) {
            CellRange range = selectionModel.mergeRange(this.curRow, this.curCol, this.curRow,
                this.curCol);
            view.setExtendSelection(false);
            selectionModel.selectDoor(range, 0);
          }
        }
      }
    }

    // The change event is sent only when neither button 1 nor button 3 is still down. Otherwise
    // the flag waits for a later release.
    if (selectionChanged && (me.getModifiersEx()
        & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0) {
      selectionModel.getSelectionModel().fireChanged();
      selectionChanged = false;
    }
    // A quick click needs no popup trigger, brush, Shift or Ctrl, no reference picking, at most
    // 800 ms since the press, and the press hover cell equal to the cell cached above. A stored
    // link of type 5 gets the hover cell and opens inside the app. Other links open through
    // BrowserUtil, and both are marked visited.
    LineBreakMark breakMark = book.getHyperlink(hoverRow, hoverCol);
    if (!EBeanUtilities.isPopupTrigger(me) && EmbedSSUtil.getBrushState() == 0 && this.pressRow == preRow
        && this.pressCol == preColumn && !me.isShiftDown()
        && (me.getModifiers() & InputEvent.CTRL_MASK) == 0
        && (timeSpan <= 800L) && !view.getInputController().isPickingReference()) {
      // 单击打开超链接
      if (breakMark != null) {
        overLink = true;
        overLinkText = false;
        view.hideTip();
        if (breakMark.getType() == 5) {
          breakMark.setRow(hoverRow);
          breakMark.setColumn(hoverCol);
          BrowserUtil.openInternal(view.getContext(), null, breakMark);
        } else {
          BrowserUtil.open(breakMark);
        }
        breakMark.setVisited(true);
        view.repaint();
        book.fireRepaint(64);
      } else {
        Object tag = book.getCellValue(hoverRow, hoverCol);
        // A formula with flag 2 is evaluated, and its text is opened as an address. Flag 16 is
        // then set on the formula and a repaint is fired. Any other formula or value clears both
        // link flags.
        if (tag instanceof Formula) {
          // check is hyperlink formula
          Formula formula = (Formula) tag;
          String text = FormulaCalculator.evaluateFormulaText(formula, book, hoverRow, hoverCol);
          if (formula.hasFlag(2)) {
            overLink = true;
            overLinkText = true;
            this.tipText = text;
            if (tipText != null) {
              view.hideTip();
              BrowserUtil.openAddress(book, tipText);
              formula.setFlag(true, 16);
              book.fireRepaint(64);
            }
          } else {
            overLink = false;
            overLinkText = false;
          }
        } else {
          overLink = false;
          overLinkText = false;
        }
      }
    }

    if (context.showInstantBar && !EBeanUtilities.isPopupTrigger(me) && EmbedSSUtil.getBrushState() == 0
        && !me.isShiftDown() && (me.getModifiers() & InputEvent.CTRL_MASK) == 0) {
      showSelectionBar(false);
    }
  }

  /**
   * Shows the bar only for exactly one selected range whose hitMode is above 0. An earlier -1 is
   * not re-evaluated here. The bar is placed 3 pixels right of and below the range's bottom-right
   * cell, with y and x packed into one long as y << 32 | x.
   */
  public void showSelectionBar(boolean ctrl) {
    CellRange[] ranges = selectionModel.getDoors();
    if (ranges.length != 1) {
      // 多区域时，不显示缓冲条
      hitMode = -1;
      view.hideInstantBar();
    } else {
      int startRow = ranges[0].getStartRow();
      int startCol = ranges[0].getStartCol();
      int endRow = ranges[0].getEndRow();
      int endCol = ranges[0].getEndCol();
      if (hitMode >= 0) {
        refreshHitMode(view.getSheet(), Math.min(startRow, endRow), Math.min(startCol, endCol),
            Math.max(startRow, endRow), Math.max(startCol, endCol));
      }

      if (hitMode > 0) {
        InstantBar bar = view.getInstantBar(3, null);
        activeCell = view.getActiveArea();
        Rectangle bounds = view.getCellBounds(activeCell, Math.max(startRow, endRow),
            Math.max(startCol, endCol), true);
        long propX = bounds.x + bounds.width + 3;
        long propY = bounds.y + bounds.height + 3;
        long pos = computeBarLocation(bar, activeCell, propY << 32 | propX);
        ((BarPopup) bar).showAt(view, (int) pos, (int) (pos >> 32), ctrl);
      } else {
        view.hideInstantBar();
      }
    }
  }

  // 坐标打包为 y << 32 | x
  private long computeBarLocation(InstantBar bar, int activeCell, long point) {
    long x = (int) point;
    long y = (int) (point >> 32);
    Rectangle visibleRect = view.getVisibleRect();
    Dimension prefSize = bar.getPreferredSize();

    // The overlay's screen rectangle is moved into view coordinates. If the bar would overlap it,
    // the bar goes 3 pixels below it, or 3 pixels above it when y was already pulled up or the
    // spot below would pass the pane's bottom.
    Rectangle rect = view.getSheet().getBook().getOverlay().getScreenBounds();
    boolean rectAvailable = false;
    boolean designLayer = true;
    if (rect != null) {
      Point pos = view.getLocationOnScreen();
      rect.x -= pos.x;
      rect.y -= pos.y;
      rectAvailable = true;
    }

    if (activeCell == 0 || activeCell == 2) {
      int vertical = view.getAreaOrigin(0, activeCell) + view.getSplitWidth();
      if (x + prefSize.width > vertical) {
        x = vertical - prefSize.width;
      }
    } else if (activeCell == 1 || activeCell == 3) {
      int vertical = visibleRect.x + visibleRect.width - 16;
      if (x + prefSize.width > vertical) {
        x = vertical - prefSize.width;
      }
    }

    if (activeCell == 0 || activeCell == 1) {
      int horizontal = view.getAreaOrigin(1, activeCell) + view.getSplitHeight();
      if (y + prefSize.height > horizontal) {
        y = horizontal - prefSize.height;
        designLayer = false;
      }
    } else if (activeCell == 2 || activeCell == 3) {
      int horizontal = visibleRect.y + visibleRect.height - 16;
      if (y + prefSize.height > horizontal) {
        y = horizontal - prefSize.height;
        designLayer = false;
      }
    }

    // check intersection
    if (rectAvailable && rect.intersects(x, y, prefSize.width, prefSize.height)) {
      y = designLayer ? rect.y + rect.height + 3 : rect.y - 3 - prefSize.height;

      if (designLayer) {
        // 超出可见范围则移到上方
        if ((activeCell == 0 || activeCell == 1)) {
          int horizontal = view.getAreaOrigin(1, activeCell);
          if (y + prefSize.height > horizontal) {
            y = rect.y - 3 - prefSize.height;
          }
        } else if ((activeCell == 2 || activeCell == 3)) {
          int horizontal = visibleRect.y + visibleRect.height - 16;
          if (y + prefSize.height > horizontal) {
            y = rect.y - 3 - prefSize.height;
          }
        }
      }

    }

    return y << 32 | x;
  }

  /**
   * 判断选中的单个区域的类型，多区域时返回-1
   */
  public int getHitMode() {
    // hitMode is computed again on each call, but hitFlags is not cleared here, so counts from
    // earlier calls remain until resetState. Once hitMode is -1, refreshHitMode leaves it at -1.
    CellRange[] ranges = selectionModel.getDoors();
    if ((ranges != null) && (ranges.length == 1)) {
      int startRow = ranges[0].getStartRow();
      int startCol = ranges[0].getStartCol();
      int endRow = ranges[0].getEndRow();
      int endCol = ranges[0].getEndCol();
      refreshHitMode(view.getSheet(), Math.min(startRow, endRow), Math.min(startCol, endCol),
          Math.max(startRow, endRow), Math.max(startCol, endCol));
      return hitMode;

    }

    return -1;
  }

  /**
   * A selection that only partly overlaps the first table found is marked -1. With table rows
   * 2–10, selection rows 5–12 fails because 10 < 12. Otherwise the cells are scanned until
   * scanHitCell asks to stop, and the counters are turned into a mode.
   */
  private void refreshHitMode(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
    // check enclosed table
    final ShapeList list = (ShapeList) sheet.getBook().getAttribute("LIST");
    if (list != null) {
      SheetTableView t = list.findFirstOverlap(sheet, startRow, startCol, endRow, endCol);
      if (t != null) {
        CellRange ar = t.getRange();
        int x1 = ar.getStartCol();
        int r1 = ar.getStartRow();
        int r2 = ar.getEndRow();
        int x2 = ar.getEndCol();
        if (r1 > startRow || x1 > startCol || r2 < endRow || x2 < endCol) {
          // through the table!
          hitMode = -1;
          return;
        }
      }
    }

    CellIterator iter = view.getSheet().iterate(startRow, startCol, endRow, endCol);

    while (iter.hasNext()) {
      CellData cd = (CellData) iter.next();

      if (scanHitCell(sheet, cd, iter.getRow(), iter.getColumn()))
        break;
    }

    if (hitMode != -1)
      updateHitMode();
  }

  /**
   * Returns true to stop the scan. A cell inside any merged range or inside an array formula makes
   * the whole selection ineligible. Values of content type 1 or 2 from SortComparator update the
   * byte counters in hitFlags.
   */
  private boolean scanHitCell(SheetModel sheet, CellData cd, int r, int c) {
    if (hitMode < 0) {
      return true;
    }

    // merged ranges
    Vector merged = sheet.getMergedRanges();
    if ((merged != null) && (merged.size() != 0)) {
      for (int i = merged.size() - 1; i >= 0; i--) {
        CellRange range = (CellRange) merged.get(i);
        if (range.contains(r, c)) {
          hitMode = -1;
          return true;
        }
      }
    }

    // check array
    if (SheetHitUtil.isInArray(SheetHitUtil.findArray(sheet, r, c), r, c)) {
      hitMode = -1;
      return true;
    }

    if (hitMode < 0) {
      return true;
    }
    if (cd != null) {
      Object obj = cd.getValue();
      if (obj != null) {
        int type = SortComparator.getContentType(obj, sheet.getBook(), sheet, r, c);
        if (type == 1) {

          CellStyle style = sheet.getCellStyle(r, c);
          // count image cell
          if ((style != null) && (style.typeCode == 4 || style.typeCode == 5)) {
            byte counter = (byte) (hitFlags >> 16);
            if (counter < 2) {
              hitFlags |= ((counter + 1) << 16);
            }
          } else if ((style != null) && (style.typeCode == 9)) {
            byte counter = (byte) (hitFlags >> 24);
            if (counter < 2) {
              hitFlags &= 0xffffff;
              hitFlags |= ((counter + 1) << 24);
            }
          } else if ((style != null) && (style.typeCode == 11)) {
            int mode = BorderUtil.getMergeType(style.getAttributes());
            if (mode == 4 || mode == 5) {
              byte counter = (byte) (hitFlags >> 16);
              if (counter < 2) {
                hitFlags &= 0xff00ffff;
                hitFlags |= ((counter + 1) << 16);
              }
            }

          } else {
            // cell with align
            byte counter = (byte) (hitFlags >> 8);
            if (counter < 2) {
              hitFlags &= 0xffff00ff;
              hitFlags |= ((counter + 1) << 8);
            }
          }

          // normal cell
          byte counter = (byte) (hitFlags);
          if (counter < 2) {
            hitFlags &= 0xffffff00;
            hitFlags |= (counter + 1);
          }

          // 两个以上就退出
          if ((byte) (hitFlags >> 8) >= 2) {
            return true;
          }
        } else if (type == 2) {
          byte counter = (byte) (hitFlags >> 24);
          if (counter < 2) {
            hitFlags &= 0xffffff;
            hitFlags |= ((counter + 1) << 24);
          }

          counter = (byte) (hitFlags);
          if (counter < 2) {
            hitFlags &= 0xffffff00;
            hitFlags |= counter + 1;
          }
        }
      }
    }
    return false;
  }

  /**
   * Fewer than 2 content cells gives mode 0 and no bar. Otherwise the first non-zero of bytes 1
   * and 2 gives mode 1 or 2, and mode 3 is left. For example, two content cells that both have
   * style code 9 fill only bytes 0 and 3, so the mode is 3.
   */
  private void updateHitMode() {
    if (hitMode < 0) {
      return;
    }

    byte counter = (byte) hitFlags;
    if (counter < 2) {
      hitMode = 0;
      return;
    }
    counter = (byte) (hitFlags >> 8);
    if (counter > 0) {
      hitMode = 1;
      return;
    }

    counter = (byte) (hitFlags >> 16);
    if (counter > 0) {
      hitMode = 2;
    } else {
      hitMode = 3;
    }
  }

  /**
   * Moves the dragged block so its top-left lands on the current selection's top-left. A
   * full-height range keeps its row and a full-width range keeps its column. The target is clamped
   * so the block stays in the grid: 3 rows aimed at row 1048574 start at 1048573.
   */
  private void commitPictureMove() {
    CellRange selRange = selectionModel.getDoors()[0];

    int row = hitRange.getStartRow();
    int column = hitRange.getStartCol();
    int bottomRow = hitRange.getEndRow();
    int rightColumn = hitRange.getEndCol();

    int rowCount = bottomRow - row + 1;
    int columnCount = rightColumn - column + 1;
    int destRow = rowCount == 1048576 ? row : selRange.getStartRow();
    int destColumn = columnCount == 16384 ? column : selRange.getStartCol();

    if (destRow + rowCount > 1048575)
      destRow = 1048575 - rowCount + 1;

    if (destColumn + columnCount > 16383)
      destColumn = 16383 - columnCount + 1;

    Workbook book = view.getWorkbook();
    // Recording is turned off for the move and then restored to its earlier value. If the move
    // fails, the selection goes back to the original block.
    boolean text = book.isRecording();
    book.setRecording(false);

    if (!CellPasteHelper.dragMoveCells(row, column, rowCount, columnCount, destRow, destColumn,
        book, book)) {
      selectionModel.selectDoor(hitRange, 0);
    }

    book.notifyChange(book, book.getSheetIndex(), 16777216L);
    book.setRecording(text);

    // Selected shapes are refreshed only when the block actually moved. An unmoved block refreshes
    // PasteHandler instead.
    if (row != destRow || column != destColumn) {
      SheetShape[] shapes = view.getSelectedShapes();
      if (shapes != null && shapes.length > 0) {
        view.refreshShapes();
      }
    } else {
      PasteHandler.refresh(view.getContext());
    }

  }

  private void forwardMouseMove(MouseEvent me, int row, int col, int wh, int pos) {
    updateHover(me, row, col, wh, pos);
  }

  /**
   * Called on mouse exit. Besides hiding the tip and clearing the highlight, it resets hitMode and
   * hitFlags to 0, which is one of only two places that undo an earlier -1.
   */
  public void resetState() {
    view.hideTip();
    this.lastMousePos[0] = -1;
    this.lastMousePos[1] = -1;
    this.hoverCol = this.hoverRow = -1;
    this.curCol = this.curRow = -1;
    this.hitMode = 0;
    this.hitFlags = 0;
    DocFlags flags = view.getSheet().getEditState();
    if (flags.getHighlight() != null) {
      flags.setHighlight(null);
    }
    view.getBeanManager().clearHover();
  }

  /**
   * Does nothing while button 1 is held. Tip and cursor work runs only when the hover cell changed
   * or the mouse just entered. A popup trigger on the same cell keeps the current tip visible.
   */
  private void updateHover(MouseEvent me, int hoveredRow, int hoveredCol, int wh, int pos) {
    if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
      return;
    }
    SheetModel book = view.getSheet();
    lastMousePos[0] = wh;
    lastMousePos[1] = pos;
    Vector overlaps = book.getMergedRanges();
    if ((overlaps != null) && (overlaps.size() != 0)) {
      for (int i = overlaps.size() - 1; i >= 0; i--) {
        CellRange overlap = (CellRange) overlaps.get(i);
        if (overlap.contains(hoveredRow, hoveredCol)) {
          hoveredRow = overlap.getStartRow();
          hoveredCol = overlap.getStartCol();
          break;
        }
      }
    }
    if (!((hoveredRow == this.hoverRow) && (hoveredCol == this.hoverCol))
        || ((me.getID() == MouseEvent.MOUSE_ENTERED))) {
      if (!(hoveredRow == this.hoverRow && hoveredCol == this.hoverCol && EBeanUtilities
          .isPopupTrigger(me))) {
        view.hideTip();
      }

      this.hoverRow = hoveredRow;
      this.hoverCol = hoveredCol;
      CellData cellData = book.getCell(hoveredRow, hoveredCol);

      Object obj = null;
      this.tipText = null;
      if (cellData != null) {
        obj = cellData.getValue();
      }
      int[] range = null;

      int mode = view.getBeanManager().getFormatPainterMode();
      if (EmbedSSUtil.getBrushState() == 0 && mode != 1 && mode != 2) {
        // A stored link in the cell takes priority over a hyperlink formula. A formula also sets
        // tooltip true, so plain formulas get no value tip.
        if ((cellData != null) && (obj != null)) {
          boolean tooltip = false;
          LineBreakMark breakMark = null;
          if (obj instanceof LineBreakMark) {
            breakMark = (LineBreakMark) obj;
          } else {
            breakMark = book.getHyperlink(hoveredRow, hoveredCol);// 得到链接
          }
          if (breakMark != null) {
            overLink = true;
            overLinkText = false;

          } else if (obj instanceof Formula) {
            tooltip = true;
            Formula formula = (Formula) obj;
            String formulaText = FormulaCalculator.evaluateFormulaText(formula, book, hoveredRow, hoveredCol);
            if (formula.hasFlag(2)) {
              overLink = true;
              overLinkText = true;
              this.tipText = formulaText;
            } else {
              overLink = false;
              overLinkText = false;
            }
          } else {
            overLink = false;
            overLinkText = false;
          }

          // Filter cells skip building the tip text. A hyperlink formula's evaluated text set
          // above still remains in tipText.
          boolean isDynoFilter = SheetOps.isFilterCell(book, hoveredRow, hoveredCol);

          // 超链接不提示筛选
          if (!isDynoFilter) {
            if (overLink) {
              if (breakMark != null) {
                String cn = breakMark.getDisplayText();
                this.tipText = (cn != null && cn.length() > 0) ? cn : breakMark.getTarget(context);
              }
              // Two help lines are appended to a link tip, and range marks them for separate
              // styling. For a 3-character link text, range starts at 4, just after the newline,
              // and ends at the full length.
              if (tipText != null && tipText.length() > 0) {
                int maxx = tipText.length();
                tipText = tipText.concat("\n")
                    .concat("\u5355\u51fb\u4ee5\u8ddf\u8e2a\u94fe\u63a5\u3002")
                    .concat("\n")
                    .concat("\u5355\u51fb\u5e76\u6309\u4f4f\u53ef\u7528\u4e8e\u9009\u4e2d\u5355\u5143\u683c\u3002");
                range = new int[] {maxx + 1, tipText.length()};
              }
            } else if (!tooltip) {
              if (obj instanceof IndexedRange) {
                tipText = (((IndexedRange) obj).getText(book.getNumberContext()));
              } else if (obj instanceof MediaItem) {

                // An unnamed picture shows the file's last path part. A named picture shows its
                // name plus the file's extension from the last dot. An empty or null file name is
                // shown as it is.
                String imgFileName = ((MediaItem) obj).getName(book.getMediaContext()); // 图片名称
                String fileName = ((MediaItem) obj).getFileName(); // 图片文件名
                if (imgFileName == null || imgFileName.equals("")) {// 未命名
                  if (fileName == null || fileName.equals("")) {
                    tipText = fileName;
                  } else {
                    tipText =
                        fileName.substring(fileName.lastIndexOf(File.separator) + 1,
                            fileName.length());
                  }
                } else {
                  if (fileName == null || fileName.equals("")) {
                    tipText = fileName;
                  } else {// 带扩展名
                    int dot = fileName.lastIndexOf(".");
                    tipText = dot >= 0
                        ? imgFileName.concat(fileName.substring(dot, fileName.length()))
                        : imgFileName;
                  }
                }
              } else if (obj instanceof ChartValue) {
                tipText = ChartValue.toText((ChartValue) obj);
              }
            }
          }
        } else {
          // 单元格为空时，有超链接也显示提示
          LineBreakMark b = book.getHyperlink(hoveredRow, hoveredCol);
          overLink = b == null ? false : true;
          overLinkText = false;
          if (overLink) {
            boolean isDynoFilter = SheetOps.isFilterCell(book, hoveredRow, hoveredCol);
            if (!isDynoFilter) {
              String cn = b.getDisplayText();
              this.tipText = (cn != null && cn.length() > 0) ? cn : b.getAddress();
            }
            if (tipText != null && tipText.length() > 0) {
              int maxx = tipText.length();
              tipText = tipText.concat("\n")
                  .concat("\u5355\u51fb\u4ee5\u8ddf\u8e2a\u94fe\u63a5\u3002")
                  .concat("\n")
                  .concat("\u5355\u51fb\u5e76\u6309\u4f4f\u53ef\u7528\u4e8e\u9009\u4e2d\u5355\u5143\u683c\u3002");
              range = new int[] {maxx + 1, tipText.length()};
            }
          }
        }

        // The tip is shown only when view state bit 0x01 is clear and no cell is being edited.
        // tipText may be null here.
        if (((view.getState() & 0x01) == 0)
            && !(view.getInputController().isEditing())) {
          int area = CellUtil.getHitArea(view, false, wh, pos);
          view.showTip(area, hoveredRow, hoveredCol,
              tipText, LineBreakMark.TIP_STYLE, range);
        }
        // The cursor is chosen in order: link text cursor unless picking, default on a handle, and
        // then, away from pivot buttons, object mode, picture clip, a non-editable object value,
        // and the default cell cursor when option 360 is off.
        if (overLink
            && !view.getInputController().isPickingReference()) {
          view.setCursor(CellUtil.textCursor);
        } else if (view.isOnHandle(hoveredRow, hoveredCol)) {
          view.setCursor(CellUtil.defaultCursor);
        } else if (!view.isPivotMode() || !PivotDialogRegistry.isOverButton(view, wh, pos)) {
          if (book.isObjectMode()) {
            view.setCursor(Cursor.getDefaultCursor());
          } else if (view.getCommentLayer().isPictureClip()) {
            view.setCursor(CellUtil.pictureClipCursor);
          } else if (obj instanceof ObjectValue
              && !view.getInputController().canEditObject(context)) {
            view.setCursor(Cursor.getDefaultCursor());
          } else if (!context.getOptions().isSet(360)) {
            view.setCursor(CellUtil.defaultCursor);
          }
        }
      } else if (mode != 1 && mode != 2) {
        view.setCursor(CellUtil.formatBrushCursor);
      } else {
        view.setCursor(FormatPainterCursor.getCursor(view.getContext()));
      }
    }

    if (EMenuSelectionManager.manager().canEnter(null)) {
      boolean hit = false;
      CellRange overlap = null;
      if (book.getMergedRanges() != null) {
        for (Enumeration ia = book.getMergedRanges().elements(); ia.hasMoreElements();) {
          overlap = (CellRange) ia.nextElement();
          if (overlap.contains(hoveredRow, hoveredCol)) {
            hit = true;
            break;
          }
        }
      }
      if (hit && overlap != null) {
        // 合并区域内首末可见行列
        int firstRow = overlap.getStartRow();
        int lastRow = overlap.getEndRow();
        while (book.isRowHidden(firstRow) && firstRow <= lastRow)
          firstRow++;
        int visibleFirstRow = firstRow > lastRow ? -1 : firstRow;
        int startRow = overlap.getStartRow();
        while (book.isRowHidden(lastRow) && startRow <= lastRow)
          lastRow--;
        int visibleLastRow = startRow > lastRow ? -1 : lastRow;
        int firstCol = overlap.getStartCol();
        int lastCol = overlap.getEndCol();
        while (book.isColumnHidden(firstCol) && firstCol <= lastCol)
          firstCol++;
        int visibleFirstCol = firstCol > lastCol ? -1 : firstCol;
        int startCol = overlap.getStartCol();
        while (book.isColumnHidden(lastCol) && startCol <= lastCol)
          lastCol--;
        int visibleLastCol = startCol > lastCol ? -1 : lastCol;
        if (me.getModifiers() != InputEvent.BUTTON1_MASK) {
          view.getBeanManager().hoverCell(hoveredRow, hoveredCol);
        }
      } else if (me.getModifiers() != InputEvent.BUTTON1_MASK) {
        view.getBeanManager().hoverCell(hoveredRow, hoveredCol);
      }
    }
    // When the mouse re-enters while the bar is showing and no popup is open, the bar is placed
    // again.
    if (context.showInstantBar && this.view.getInstantBar(-1, null) != null
        && view.isInstantBarShowing() && me.getID() == MouseEvent.MOUSE_ENTERED
        && EMenuSelectionManager.manager().getFirstPopup() == null) {
      showSelectionBar(false);
    }
  }

  /**
   * Gives the next touch drag its starting point for the delta sent to handleWheelScroll.
   */
  protected void setLastPosition(int x, int y) {
    this.lastX = x;
    this.lastY = y;
  }

  /**
   * Touch drags scroll or move the block through handleWheelScroll instead of selecting. Otherwise
   * the drag extends the selection or the reference pick, with special handling when the drag
   * crosses a frozen or split line.
   */
  private void handleMouseMoveDrag(MouseEvent me, int wh, int pos) {
    if (view.touchMode) {
      this.dragMoved = true;
      handleWheelScroll(me, lastX - wh, lastY - pos);
      lastX = wh;
      lastY = pos;
      return;
    }

    if (view.getSheet().isObjectMode()) {
      return;
    }

    if (pressConsumed && view.isCellEditing()) {
      forwardMouseToComponent(me);
      return;
    }

    lastMousePos[0] = wh;
    lastMousePos[1] = pos;

    final int flags = view.getScrollFlags();
    int startArea = this.activeCell;
    int activeArea = startArea;
    int pRow = -1;
    int pCol = -1;

    // Scroll flag 8 means a column split. A drag from a left pane past the split x switches to the
    // right pane once and sets state 64. If that pane is scrolled away from the split column, the
    // column is forced to it. Dragging back left while state 64 is set keeps the right pane and
    // clamps the column to at least the split column.
    if ((flags & 8) != 0) {
      int splitColumn = view.getSplitInfo().getSplitColumn();
      int og = view.getSplitX();
      if (SplitterBar.isLeftArea(startArea)) {
        if (wh >= og) {
          activeArea = SplitterBar.toRightArea(startArea);

          if ((view.getState() & 0x40) == 0) {
            view.changeState(64);
            if (view.getLeftColumn(activeArea) != splitColumn) {
              pCol = splitColumn; // force entering
            }
          }
        } else if ((view.getState() & 0x40) != 0 && view.getLeftColumn(1) != splitColumn) {
          // limit selection range when dragging back
          activeArea = SplitterBar.toRightArea(startArea);
          pCol = view.columnAtX(activeArea, wh, true);
          if (pCol < splitColumn) {
            pCol = splitColumn;
          }
        }
      } else if (wh < og && view.getLeftColumn(startArea) != splitColumn) {
        pCol = view.columnAtX(startArea, wh, true);
        if (pCol < splitColumn) {
          pCol = splitColumn;
        }
      }
    }

    // Flag 4 is the same for rows: crossing the split y moves to the bottom pane, sets state 128
    // and clamps rows to the split row.
    if ((flags & 4) != 0) {
      int splitRow = view.getSplitInfo().getSplitRow();
      int oh = view.getSplitY();
      if (SplitterBar.isTopArea(startArea)) {
        if (pos >= oh) {
          activeArea = SplitterBar.toBottomArea(startArea);

          if ((view.getState() & 0x80) == 0) {
            view.changeState(128);
            if (view.getTopRow(activeArea) != splitRow) {
              pRow = splitRow; // force entering
            }
          }
        } else if ((view.getState() & 0x80) != 0 && view.getTopRow(2) != splitRow) {
          // limit selection range when dragging back
          activeArea = SplitterBar.toBottomArea(startArea);
          pRow = view.rowAtY(activeArea, pos, true);
          if (pRow < splitRow) {
            pRow = splitRow;
          }
        }
      } else if (pos < oh && view.getTopRow(startArea) != splitRow) {
        pRow = view.rowAtY(startArea, pos, true);
        if (pRow < splitRow) {
          pRow = splitRow;
        }
      }
    }

    // While picking, the pane comes from the pointer itself, not from the press, so references can
    // span panes.
    if (view.getInputController().isPickingReference()) {
      activeArea = CellUtil.getHitArea(view, false, lastMousePos[0], lastMousePos[1]);
    }

    if (pRow == -1) {
      pRow = view.rowAtY(activeArea, this.lastMousePos[1], true);
    }

    if (pCol == -1) {
      pCol = view.columnAtX(activeArea, this.lastMousePos[0], true);
    }

    SheetModel book = view.getSheet();
    // 工作表受保护并且选取的单元格被锁定
    if (book.isProtected() && (book.getProtection() & 1) == 0 && book.getCellAttr(pRow, pCol).locked) {
      return;
    }

    // If the cell did not change, only keep it visible when the pointer left the pane. A protected
    // locked cell stops the drag before curRow and curCol change.
    if (pRow == this.curRow && pCol == this.curCol) {
      if (!view.getAreaBounds(this.activeCell).contains(wh, pos)) {
        view.ensureVisible(activeArea, pRow, pCol);
      }
      return;
    }
    this.curRow = pRow;
    this.curCol = pCol;
    // curRow and curCol are updated first, so an out-of-grid drag still moves the stored cell
    // without extending.
    if (!this.inBounds) {
      return;
    }

    if (!EBeanUtilities.isPopupTrigger(me)
        && (!view.isCellEditing() || view.getInputController().isPickingReference())) {
      // always prevent input outside 1048576 / 16384 range
      if (pCol == -1) {
        pCol = 0;
      } else if (pCol == -2) {
        pCol = 16383;
      }

      if (pRow == -1) {
        pRow = 0;
      } else if (pRow == -2) {
        pRow = 1048575;
      }

      if (!view.getInputController().isPickingReference()) {
        selectionModel.extendToWithMode(pRow, pCol, 0);
      } else {
        CellStore store = view.getBook().getCellStore();
        boolean oldValue = store.isNotifying();
        store.setNotifying(false);
        // Select flags 0x100 and 0x200 choose whole-row and whole-column picking. Cell-store
        // notifications are paused around it as in the press.
        if ((view.getSelectFlags() & 0x100) != 0) {
          selectionHelper.selectLine(pRow, true);
        } else if ((view.getSelectFlags() & 0x200) != 0) {
          selectionHelper.selectLine(pCol, false);
        } else {
          view.getInputController().selectReference(view, null, pRow, pCol);
        }
        store.setNotifying(oldValue);
      }

      if (!view.getAreaBounds(this.activeCell).contains(wh, pos)) {
        view.ensureVisible(activeArea, pRow, pCol);
      }
    }
    this.activeCell = activeArea;
  }

  /**
   * Returns true to let the wheel handler scroll, and false once a drag begins. Selection flag bit
   * 1 must be set, the release argument must be true and hitRange must exist. The panel sits 5
   * pixels outside the range's top-left cell and is 10 pixels larger than hitBounds.
   */
  private boolean startPictureDrag(SheetModel book, int wh, int pos, boolean release) {

    // 锁定的单元格不可以进行对象的移动
    if ((selectionModel.getFlags() & 1) == 0) {
      return true;
    }
    selectionModel.setDragging(false);
    if (!release || hitRange == null) {
      return true;
    }

    if (floatingPanel == null) {
      floatingPanel = new PreviewPanel(view, hitRange);
    } else {
      floatingPanel.setRange(hitRange);
    }

    int x = view.xOfColumn(activeCell, this.hitRange.getStartCol(), true) - 5;
    int y = view.yOfRow(activeCell, this.hitRange.getStartRow(), true) - 5;
    floatingPanel.setBounds(x, y, hitBounds.width + 10, hitBounds.height + 10);

    view.add(floatingPanel);

    this.curCol = view.columnAtX(activeCell, wh, true);
    this.curRow = view.rowAtY(activeCell, pos, true);

    // check for overlapped region
    CellRange overlap = CellUtil.findDoorAt(book, this.curRow, this.curCol);
    if (overlap != null) {
      this.curRow = overlap.getStartRow();
      this.curCol = overlap.getStartCol();
    }

    // The grab offset is measured after the moved-to-range-start step, so grabbing anywhere in
    // such a range uses its first cell.
    this.grabOffsetX = this.curRow - hitRange.getStartRow();
    this.grabOffsetY = this.curCol - hitRange.getStartCol();

    return false;
  }

  /**
   * Each call after the first moves the block. The grab cell gets the protection redirect, the
   * range move and the -1 clamps. Outside the grid the panel is removed. Otherwise the top-left is
   * clamped into the grid: with a grab offset of 2 rows and the pointer on row 1, curRow becomes 2
   * and the block starts at row 0.
   */
  private boolean continuePictureDrag(int wh, int pos, boolean release) {
    SheetModel book = view.getSheet();
    if (this.floatingPanel == null
        || this.floatingPanel.getParent() == null) {
      return startPictureDrag(book, wh, pos, release);
    }

    this.curCol = view.columnAtX(activeCell, wh, true);
    this.curRow = view.rowAtY(activeCell, pos, true);

    int perm = book.getProtection();
    // 工作表受保护并且选取的单元格被锁定时，取活动单元格
    if (book.isProtected() && (perm & 1) == 0
        && ((perm & 2) == 0 || book.getCellAttr(this.curRow, this.curCol).locked)) {
      this.curCol = view.getActiveColumn();
      this.curRow = view.getActiveRow();
    }

    // check for overlapped region
    CellRange overlap = CellUtil.findDoorAt(book, this.curRow, this.curCol);
    if (overlap != null) {
      this.curRow = overlap.getStartRow();
      this.curCol = overlap.getStartCol();
    }

    if (this.curCol == -1) {
      this.curCol = 0;
    }
    if (this.curRow == -1) {
      this.curRow = 0;
    }
    // 超出表格范围时移除预览面板
    if (this.curCol == -2 || curCol > 16383 || this.curRow == -2 || curRow > 1048575) {
      if (this.floatingPanel != null && this.floatingPanel.getParent() == view) {
        view.remove(this.floatingPanel);
        return false;
      }
      return false;
    }

    if (curRow - grabOffsetX < 0) {
      curRow = grabOffsetX;
    }

    if (curRow - grabOffsetX + this.hitRange.getRowCount() - 1 > 1048575) {
      curRow = 1048575 + grabOffsetX - this.hitRange.getRowCount() + 1;
    }

    if (curCol - grabOffsetY < 0) {
      curCol = grabOffsetY;
    }

    if (curCol - grabOffsetY + this.hitRange.getColumnCount() - 1 > 16383) {
      curCol = 16383 + grabOffsetY - this.hitRange.getColumnCount() + 1;
    }

    // The preview is shown by selecting the moved range and shifting the panel to its top-left,
    // with its size kept. Exceptions from setBounds are logged, not thrown. The result is always
    // false, so the wheel handler never scrolls while a drag is running.
    CellRange range = selectionModel.mergeRange(curRow - grabOffsetX, curCol - grabOffsetY, curRow
            - grabOffsetX + this.hitRange.getRowCount() - 1, curCol - grabOffsetY
            + this.hitRange.getColumnCount() - 1);
    view.setExtendSelection(false);
    selectionModel.selectDoor(range, 0);
    int x = view.xOfColumn(activeCell, range.getStartCol(), true) - 5;
    int y = view.yOfRow(activeCell, range.getStartRow(), true) - 5;

    try {
      this.floatingPanel.setBounds(x, y, this.floatingPanel.getWidth(), this.floatingPanel.getHeight());
    } catch (Exception e) {
      ExceptionLog.log(e);
    }

    return false;
  }

  /**
   * Clears the view and helper references, removes the toolkit listener added by the constructor,
   * and stops the auto-scroll timer if one was made. The handlers dereference view, so they are
   * not meant to run after this.
   */
  @Override
  public void dispose() {

    view = null;
    selectionModel = null;
    selectionHelper = null;
    tipText = null;
    lastMousePos = null;
    targetComponent = null;

    if (!AppContext.clientMode)
      Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    if (scrollTimer != null) {
      scrollTimer.stop();
      scrollTimer = null;
    }
  }

  /**
   * Lets other code stop release and drag events from being forwarded to the editor after a press
   * that opened it.
   */
  protected void clearClickFlag() {
    this.pressConsumed = false;
  }

  public boolean isFloatingPanelShown() {
    if (floatingPanel != null && floatingPanel.getParent() == view) {
      return true;
    }

    return false;
  }

  public CellRange getHitRange() {
    return this.hitRange;
  }

  /**
   * One auto-scroll tick scrolls the active pane one step. The second argument of scrollBy is -1
   * for direction 0 and 1 for direction 1, and the third is -1 for direction 2 and 1 for direction
   * 3. A negative direction, the dead zone, does nothing.
   */
  public void actionPerformed(ActionEvent e) {
    final int direction = view.getScrollDirection();
    if (direction < 0) {
      return;
    }

    // do scrolling
    int area = view.getActiveArea();
    view.scrollBy(
        area,
        direction > 1 ? 0
            : direction == 0 ? -1 : 1,
        direction < 2 ? 0
            : direction == 2 ? -1 : 1);
  }

  /**
   * Receives every mouse event in the toolkit. During auto-scroll, a press on any other component
   * ends it, while a press on the view ends it through handleMousePress.
   */
  public void eventDispatched(AWTEvent e) {
    if (!view.isAutoScroll()) {
      return;
    }

    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      if (e.getSource() != view) {
        cancelDrag();
      }
    }
  }

}
