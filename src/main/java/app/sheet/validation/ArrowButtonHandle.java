/*
 * Tracks where a cell's drop-down arrow sits and whether it is pressed. It turns mouse events into
 * opening or closing the host's popup list and paints the arrow to match. setArrowBounds must run
 * before hitTest or paintArrow give useful results, because both read originX, originY and size,
 * which start at zero. dispatchMouse is the entry point: a press while pressed closes the list
 * through releaseArrow. A plain left press goes through pressArrow, which first ends or checks any
 * cell edit and then asks the host to open the list. Enter, move and exit events swap the sheet
 * cursor, with savedCursor holding the original.
 */
package app.sheet.validation;

import app.cell.comment.CellCommentMediator;
import app.core.model.EditContext;
import app.core.view.action.ViewAction;
import app.editor.view.ProtectedView;
import app.input.SheetView;
import app.layout.ChartHolder;
import app.shape.SheetTableView;
import app.sheet.layout.CellUtil;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EShortcut;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 下拉箭头按钮处理器
 * 处理数据有效性下拉箭头的鼠标交互和绘制
 */
class ArrowButtonHandle {
    // 属性
    CellPopup host; // 所属的宿主 CellPopup
    /**
     * The context's lock state decides whether presses are acted on, and its editor component is
     * inspected when a cell edit is in progress.
     */
    EditContext context;

    // 箭头按钮几何信息
    int originX;
    int originY;
    /**
     * Side length of the square button: painting uses it as both width and height, and hitTest
     * adds it to both origin coordinates.
     */
    int size;

    // 命中测试矩形
    Rectangle bounds = new Rectangle();

    // 鼠标状态
    boolean pressed;

    // 可见性标志（是否绘制箭头）
    private boolean showArrow;

    // 对象选择状态（用于浮动对象处理）
    ISolidObject[] selectedObjects;
    /**
     * Non-null only between an enter or move and the next exit, so a run of move events keeps the
     * cursor that was showing before the first one.
     */
    Cursor savedCursor; // 保存的原始光标

    /**
     * 构造函数（默认可见）
     * @param context 上下文对象
     * @param host 宿主 CellPopup
     */
    protected ArrowButtonHandle(EditContext context, CellPopup host) {
        // Delegates with visible set to true, so an arrow built this way is painted whenever its
        // size is above one pixel.
        this(context, host, true);
    }

    /**
     * 构造函数
     * @param context 上下文对象
     * @param host 宿主 CellPopup
     * @param visible 是否显示箭头
     */
    protected ArrowButtonHandle(EditContext context, CellPopup host, boolean visible) {
        this.context = context;
        this.host = host;
        showArrow = visible;
    }

    /**
     * 设置箭头按钮的几何位置和大小
     * @param x 左上角 x 坐标
     * @param y 左上角 y 坐标
     * @param size 按钮大小（宽高相同）
     */
    public void setArrowBounds(int x, int y, int size) {
        originX = x;
        originY = y;
        this.size = size;
        // The rectangle is updated together with the fields so both always describe the same
        // square.
        bounds.setBounds(x, y, size, size);
    }

    /**
     * 处理鼠标事件（简化重载）
     */
    public boolean handleMouse(MouseEvent event, int col, int row) {
        // Passes no table view and no contexts, so a second press on the arrow closes the list
        // through host.show instead of openPopup.
        return dispatchMouse(event, col, row, null, null);
    }

    /**
     * 处理鼠标事件的主入口
     * @param e 鼠标事件
     * @param col 列索引
     * @param row 行索引
     * @param tableView 表格视图（可为 null）
     * @param contexts 上下文列表
     * @return 是否消费了该事件
     */
    public boolean dispatchMouse(MouseEvent e, int col, int row,
                               SheetTableView tableView, Vector contexts) {
        int eventId = e.getID();
        // Defaults to consumed: only MOUSE_EXITED is handed on, and event types not listed here,
        // such as release or drag, also count as consumed.
        boolean consumed = true;

        switch (eventId) {
            case MouseEvent.MOUSE_PRESSED:
                // 鼠标按下
                if (!context.isLocked()) {
                    // pressed works as a toggle: a press on an arrow whose list is open closes it.
                    // A new list opens only when the modifiers equal the left-button mask exactly
                    // and EShortcut.checkState reports zero, so a right press or a left press with
                    // Shift held does nothing.
                    if (pressed) {
                        // 再次点击关闭弹窗
                        releaseArrow(false);
                        if (tableView != null) {
                            host.openPopup(false, false, 0, 0, tableView, contexts);
                        } else {
                            host.show(false, false);
                        }
                    } else if (e.getModifiers() == MouseEvent.BUTTON1_MASK &&
                             EShortcut.checkState(host.getSheet(), 7) == 0) {
                        // 左键点击打开弹窗
                        pressArrow(col, row, tableView, contexts);
                    }
                }
                break;

            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_MOVED:
                // 鼠标进入或移动时显示默认光标
                showWaitCursor(host.getSheet());
                break;

            case MouseEvent.MOUSE_EXITED:
                // 鼠标离开时恢复光标
                restoreCursor(host.getSheet());
                // Left unconsumed so the caller can still process the exit itself.
                consumed = false;
                break;
        }

        return consumed;
    }

    /**
     * 鼠标按压处理
     * @param col 列索引
     * @param row 行索引
     * @param tableView 表格视图（可选）
     * @param contexts 上下文列表（可选）
     */
    protected void pressArrow(int col, int row,
                             SheetTableView tableView, Vector contexts) {
        // Set before the null check, so with no sheet the arrow stays drawn as pressed.
        pressed = true;
        SheetView sheet = host.getSheet();
        if (sheet == null) return;

        // Pending input is dropped before the edit state is read, so it cannot be committed by the
        // stopEditing calls below.
        sheet.cancelPendingInput();
        if (sheet.isEditing()) {
            Component component = context.getEditorComponent();
            // The cast requires the editor component's direct parent to be a SheetView.
            SheetView sheetView = (SheetView) component.getParent();

            // A plain editor is simply committed. A ProtectedView editor has its value checked by
            // CellValidator.validateActiveCell first. A result of -1 runs the component's own
            // action and aborts, 1 cancels the edit and aborts, and anything else commits and
            // writes the value through the host. Both aborting paths clear pressed so the arrow is
            // drawn released.
            if (!(component instanceof ProtectedView)) {
                sheetView.stopEditing();
            } else {
                Object value = context.getEditor().getValue();
                int result = CellValidator.validateActiveCell(sheet, value);

                if (result == -1) {
                    // 交由组件的动作处理
                    ProtectedView docInfo = (ProtectedView) component;
                    ViewAction action = docInfo.getAction();
                    if (action != null) {
                        action.perform(docInfo);
                    }
                    pressed = false;
                    return;
                } else if (result == 1) {
                    sheetView.cancelEditing();
                    pressed = false;
                    return;
                }

                // 结束编辑并写入值
                sheetView.stopEditing();
                host.insertValue(value, null, null);
            }
        }

        // Reached whether or not an edit was active, so the sheet always leaves editing mode
        // before the list opens.
        sheet.setEditing(false);

        // 通知回调开始更新
        if (host.dataSource != null) {
            // Called before openPopup, so the data source sees the host's callback, row and column
            // ahead of the list being built.
            host.dataSource.showDropdown(host.callback, host.row, host.column);
        }

        // 打开弹窗列表
        host.openPopup(true, false, col, row, tableView, contexts);
    }

    /**
     * 释放箭头按钮
     * @param keepFocus 为 false 时让表格获取焦点
     */
    protected void releaseArrow(boolean keepFocus) {
        // Cleared before the null check, so the arrow is released even when there is no sheet.
        pressed = false;
        SheetView sheet = host.getSheet();
        if (sheet == null) return;

        if (!keepFocus) {
            // Passing false returns keyboard focus to the sheet. Both the close branch of
            // dispatchMouse and the Escape key in the list menu take this path.
            sheet.requestFocus();
        }
    }

    /**
     * 显示默认光标
     */
    void showWaitCursor(SheetView sheet) {
        // Only the first enter or move records the cursor; a later one would otherwise record the
        // default cursor set below and lose the original.
        if (savedCursor == null) {
            savedCursor = sheet.getCursor();
        }
        sheet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * 恢复原始光标
     */
    void restoreCursor(SheetView sheet) {
        // Restores and forgets the saved cursor. If no enter came first, savedCursor is null, and
        // AWT then shows the parent's cursor.
        sheet.setCursor(savedCursor);
        savedCursor = null;
    }

    /**
     * 清除选择的浮动对象
     */
    private void clearSelection(SheetView sheet) {
        // With no mediator, the method returns without touching selectedObjects.
        CellCommentMediator mediator = sheet.getMediator();
        if (mediator == null) return;

        mediator.stopEditingView();
        ShapeView view = mediator.getView();
        // The array is kept so reselectObjects can later select exactly these objects again.
        selectedObjects = mediator.getSelectedObjects();

        if (selectedObjects != null) {
            int count = selectedObjects.length;
            for (int i = 0; i < count; i++) {
                selectedObjects[i].setSelected(view, false);
                // Objects of type 3 whose content is a ChartHolder also have their chart's inner
                // selection cleared by setting index -1.
                if (selectedObjects[i].getObjectType() == 3) {
                    SolidContentInterface content = selectedObjects[i].getDataByPointer();
                    if (content instanceof ChartHolder) {
                        ((ChartHolder) content).getChartView().setSelectedIndex(-1);
                    }
                }
            }
        }
        // A single repaint after every object has been deselected.
        mediator.repaintViews();
    }

    /**
     * 重新选择之前保存的浮动对象
     */
    private void reselectObjects() {
        // Reverses clearSelection: each saved object is selected again, and for type 3 the
        // mediator is marked object-selected and synchronized with that object.
        SheetView sheet = host.getSheet();
        CellCommentMediator mediator = sheet.getMediator();
        ShapeView view = mediator.getView();

        if (selectedObjects != null) {
            int count = selectedObjects.length;
            for (int i = 0; i < count; i++) {
                selectedObjects[i].setSelected(view, true);
                if (selectedObjects[i].getObjectType() == 3 && sheet != null) {
                    sheet.getMediator().setObjectSelected(true);
                    sheet.getMediator().synchronizeState(selectedObjects[i]);
                }
            }
        }
        sheet.getMediator().repaintViews();
    }

    /**
     * 绘制下拉箭头按钮
     * @param g 绘图对象
     */
    void paintArrow(Graphics g) {
        // Nothing is drawn at a size of zero or one pixel, which is the case before setArrowBounds
        // runs, or when the handle was built invisible.
        if (size <= 1 || !showArrow) return;

        // pickerOpen picks which of two style values goes to drawArrowButton. In the open case the
        // colour is blue for the call and is then restored, so later painting on g keeps its
        // colour.
        if (host.pickerOpen) {
            // 打开状态：蓝色箭头
            Color oldColor = g.getColor();
            g.setColor(Color.BLUE);
            EBeanUtilities.drawArrowButton((Graphics2D) g, originX, originY,
                size, size, 134242304,
                true, pressed, pressed);
            g.setColor(oldColor);
        } else {
            // 正常状态
            EBeanUtilities.drawArrowButton((Graphics2D) g, originX, originY,
                size, size, 16384, true, pressed, pressed);
        }
    }

    /**
     * 测试点是否在箭头按钮范围内
     * @param x x 坐标
     * @param y y 坐标
     * @return true=在按钮内，false=不在
     */
    public boolean hitTest(int x, int y) {
        // A disabled host never reports a hit, so pointer positions over the arrow are treated as
        // outside it.
        if (!host.enabled) return false; // 禁用时不响应

        // The raw point is first mapped by CellUtil.getHitPoint. Both edges are inclusive: with
        // originX 100 and size 15, x values from 100 to 115 hit, which is 16 pixels.
        Point hitPoint = CellUtil.getHitPoint(host.getSheet(), x, y);
        return (hitPoint.x >= originX && hitPoint.x <= originX + size &&
                hitPoint.y >= originY && hitPoint.y <= originY + size);
    }
}
