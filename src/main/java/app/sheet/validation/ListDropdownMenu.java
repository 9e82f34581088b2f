/*
 * Runs the drop-down menu that shows a validated cell's list. When the menu opens, actionPerformed
 * builds a PopupList inside a PopupScrollPane, sizes it from the owner's zoom and item count, and
 * chooses the initial selection. When it closes, it releases the arrow unless the pointer is still
 * over it, then drops its list and owner references. Keys reach one processKeyEvent whether they
 * arrive directly or through the menu selection path. There they move the selection, close on
 * Escape, search by first letter when the owner is frozen, and confirm on Enter or Space release.
 */
package app.sheet.validation;

import app.model.sheet.SheetModel;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import emo.doors.value.CellValue;
import app.sheet.formula.value.TypedValue;

import emo.ebeans.EButtonMenu;
import emo.ss1.cell.ValueHolder;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * 列表规则下拉菜单
 * 管理数据有效性下拉列表的弹窗、事件处理和选择逻辑
 */
class ListDropdownMenu extends EButtonMenu implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Exists only between opening and closing; key handling and selectIndex do nothing while it is
     * null.
     */
    private PopupList list;           // 列表框
    private CellPopup owner;    // 所属的 CellPopup
    /**
     * Passed on to PopupList and PopupScrollPane. All item state and the arrow handle are read
     * through owner instead.
     */
    final CellPopup outer;              // 外部类引用

    /**
     * 构造函数
     * @param outer 外部 CellPopup
     * @param owner 所属的 CellPopup
     */
    ListDropdownMenu(CellPopup outer, CellPopup owner) {
        super();
        this.outer = outer;
        this.owner = owner;
        // The menu listens to itself, so both its open and close notifications arrive at
        // actionPerformed.
        this.setActionListener(this);
        // Without a border on the popup menu, only the scroll pane added in actionPerformed frames
        // the list.
        this.getPopupMenu().setBorder(null);
    }

    /**
     * 处理键盘事件（核心逻辑）
     * 响应快捷键：上下左右、Home/End、PageUp/Down、字母快速定位等
     *
     * @param e 键盘事件
     */
    @Override
    protected void processKeyEvent(KeyEvent e) {
        // Consumed before any check, so even keys ignored below reach no other listener.
        e.consume();
        if (list == null) {
            return;
        }

        // 获取当前选中项和总项数
        int currentIndex = list.getSelectedIndex();
        // An index outside the owner's items stops handling. -1, meaning nothing is selected,
        // passes, so Down from no selection selects item 0.
        if (currentIndex < -1 || currentIndex >= owner.itemCount) {
            return;
        }

        int lastIndex = owner.itemCount - 1;
        // Used as the page size for PageUp and PageDown.
        int visibleRows = list.getVisibleRowCount();
        int modifiers = e.getModifiers();
        int keyCode = e.getKeyCode();

        // 处理按键事件 (401)
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // 按下 Alt 时忽略
            if ((modifiers & KeyEvent.ALT_MASK) > 0) {
                // Alt combinations do nothing here, and because the event is already consumed they
                // go no further.
                return;
            }

            switch (keyCode) {
                // 向上键或向左键
                case KeyEvent.VK_UP:
                case KeyEvent.VK_LEFT:
                    // The test uses the old index and the decremented one is selected: from 3,
                    // item 2 is selected; at 0 nothing changes.
                    if (currentIndex-- > 0) {
                        selectIndex(currentIndex);
                    }
                    break;

                // 向下键或向右键
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_RIGHT:
                    // Same pattern downward: from lastIndex nothing changes, otherwise the next
                    // item is selected.
                    if (currentIndex++ < lastIndex) {
                        selectIndex(currentIndex);
                    }
                    break;

                // Home 键
                case KeyEvent.VK_HOME:
                    selectIndex(0);
                    break;

                // End 键
                case KeyEvent.VK_END:
                    selectIndex(lastIndex);
                    break;

                // PageUp 键
                case KeyEvent.VK_PAGE_UP:
                    // Page moves clamp to the ends. With 8 visible rows and last index 9, PageUp
                    // from 5 gives -3, clamped to 0, and PageDown from 5 gives 13, clamped to 9.
                    int pageUpIndex = currentIndex - visibleRows;
                    selectIndex(pageUpIndex >= 0 ? pageUpIndex : 0);
                    break;

                // PageDown 键
                case KeyEvent.VK_PAGE_DOWN:
                    int pageDownIndex = currentIndex + visibleRows;
                    selectIndex(pageDownIndex <= lastIndex ? pageDownIndex : lastIndex);
                    break;

                // Escape 键
                case KeyEvent.VK_ESCAPE:
                    // Releasing with false sends focus back to the sheet before the host hides the
                    // list.
                    owner.view.releaseArrow(false);
                    owner.show(false, false);
                    break;

                // 处理其他字母/数字快速定位
                default:
                    // 仅在 frozen 状态下处理字母/数字快速定位
                    if (!owner.frozen) {
                        // First-letter search only runs for a frozen owner; other keys are
                        // dropped.
                        return;
                    }

                    // Both the typed character and each item's first character are lowercased, so
                    // matching ignores case.
                    char keyChar = Character.toLowerCase(e.getKeyChar());

                    // 空格和 ( 键忽略
                    if (keyChar == ' ' || keyChar == '(') {
                        // Space stays out of the search because its release confirms the selection
                        // further down; '(' is excluded as well.
                        return;
                    }

                    // 从当前位置开始向后搜索
                    int endIndex = lastIndex + 1;
                    int startIndex = currentIndex + 1;

                    for (int i = 0; i < 2; i++) {
                        int j = startIndex;
                        int k = endIndex;

                        while (j < k) {
                            Object item = list.getModel().getElementAt(j);
                            if (item != null) {
                                String itemText = item.toString();
                                if (itemText.length() > 0) {
                                    char firstChar = Character.toLowerCase(itemText.charAt(0));
                                    if (firstChar == keyChar) {
                                        selectIndex(j);
                                        return;
                                    }
                                }
                            }
                            j++;
                        }

                        // 第一轮搜索完成后，从开头搜索到当前位置
                        if (endIndex == currentIndex) {
                            // After the wrap-around pass endIndex equals currentIndex, so the
                            // search ends here; with no match the selection stays as it was.
                            return;
                        }
                        endIndex = currentIndex;
                        startIndex = 0;
                    }
                    break;
            }
        }
        // 处理键释放事件 (402)
        else if (e.getID() == KeyEvent.KEY_RELEASED) {
            // Enter 或空格键确认选择
            if ((keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_SPACE) && modifiers == 0) {
                // Confirmation fires on release rather than press, and only without modifiers; it
                // calls the list's click handling.
                list.handleClick();
            }
        }
    }

    /**
     * The keys that come by the menu's path: a list over another window of the frame (the input
     * message) is shown in a window of its own that takes no focus, and its keys go to the root
     * pane, which hands them to the open menu. They act as the keys given to the list itself.
     */
    @Override
    public void processKeyEvent(KeyEvent e, MenuElement[] path, MenuSelectionManager manager) {
        processKeyEvent(e);
    }

    /**
     * 选中指定索引的项并滚动到可见位置
     * @param index 要选中的索引
     */
    protected void selectIndex(int index) {
        if (list != null) {
            // Selects a single item and scrolls to it; callers pass indexes that are clamped or
            // found within the list.
            list.setSelectionInterval(index, index);
            list.ensureIndexIsVisible(index);
        }
    }

    /**
     * 处理菜单动作事件
     * 打开或关闭下拉列表弹窗
     *
     * @param e 动作事件
     */
    public void actionPerformed(ActionEvent e) {
        // An event ID of 0 is taken as the menu closing; any other ID is treated as opening.
        if (e.getID() == 0) {
            // 菜单关闭
            Point mousePos = owner.getSheet().getMousePosition();
            // If the pointer is over the arrow when the menu closes, pressed is left set, so a
            // following press on the arrow takes the close branch of dispatchMouse instead of
            // opening again.
            if (mousePos == null ||
                !owner.view.hitTest(mousePos.x, mousePos.y)) {
                owner.view.releaseArrow(false);
            }
            list = null;
            owner = null;
        } else {
            // 菜单打开
            owner.view.pressed = true;
            // The scale is captured once per opening and used below for the scroll bar width and
            // row count.
            owner.zoom = owner.getScale();

            // 创建列表框和滚动面板
            list = new PopupList(outer, owner, owner.items);
            PopupScrollPane scrollPane = new PopupScrollPane(outer, list, owner);

            // 设置滚动条宽度（根据缩放）
            int scrollBarWidth = (int)(16.0f * owner.zoom);
            JScrollBar vScrollBar = scrollPane.getVerticalScrollBar();
            vScrollBar.setPreferredSize(
                new Dimension(scrollBarWidth, vScrollBar.getHeight()));

            // 设置可见行数（基于缩放比例）
            int visibleRows = 8;
            if (owner.frozen && owner.zoom < 3.0f) {
                if (owner.zoom < 2.0f) {
                    visibleRows = 20;
                } else {
                    visibleRows = 16;
                }
            }

            // 项数不足时调整
            if (visibleRows > owner.itemCount) {
                visibleRows = owner.itemCount;
                int extraSpace = 0;
            }
            list.setVisibleRowCount(visibleRows);

            // 设置列表高度和宽度
            int rowHeight = list.getPreferredSize().height;
            list.setPreferredSize(new Dimension(owner.preferredWidth(), rowHeight));

            // 将滚动面板添加到菜单中
            this.getPopupMenu().add(scrollPane);

            // 根据 frozen 状态设置选中项
            if (owner.frozen) {
                // A frozen owner starts on hoverIndex, scrolled into view; otherwise the list only
                // schedules focus. updateSelection runs afterwards and can change the selection.
                list.setSelectedIndex(owner.hoverIndex);
                list.ensureIndexIsVisible(owner.hoverIndex);
            } else {
                list.scheduleFocus();
            }

            // 根据当前单元格内容设置选中项
            updateSelection();
        }
    }

    /**
     * 更新列表框的选中项
     * 根据当前单元格中的值自动选择对应的项
     */
    private void updateSelection() {
        // The selection follows hoverIndex unless the active cell has a list rule and the pointer
        // is over that cell; then the cell's own content decides.
        SheetModel sheet = owner.getSheet().getSheetModel();
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();

        boolean isListRule = false;
        // With no "LIST" extension, or no table view covering the active cell, the cell is treated
        // as having no list rule.
        ShapeList shapeList = (ShapeList) sheet.getWorkbook().getExtension("LIST");

        if (shapeList != null) {
            SheetTableView tableView = shapeList.findFirst(sheet, row, col, row, col);
            if (tableView != null) {
                isListRule = tableView.containsList(row, col);
            }
        }

        if (!isListRule) {
            // 不是列表规则，选中悬停项
            list.setSelectedIndex(owner.hoverIndex);
            return;
        }

        // 获取鼠标位置
        Point mousePos = owner.getSheet().getMousePosition();
        if (mousePos == null) {
            list.setSelectedIndex(owner.hoverIndex);
            return;
        }
        int mouseRow = owner.getSheet().getRowAt(mousePos.y);
        // The column is looked up at a point shifted left by the arrow's size plus 2 pixels, e.g.
        // 17 pixels for a size of 15.
        int mouseCol = owner.getSheet().getColumnAt(
            mousePos.x - owner.view.size - 2);

        // 检查鼠标位置是否在选中单元格外
        if (mouseRow != row || mouseCol != col) {
            // A pointer outside the active cell falls back to hoverIndex, as when there is no list
            // rule.
            list.setSelectedIndex(owner.hoverIndex);
            return;
        }

        // 获取单元格值
        Object cellValue = sheet.getCellContent(row, col);
        // When the content is not a ValueHolder, or has fewer than three values, the method
        // returns without changing the selection set earlier.
        if (!(cellValue instanceof ValueHolder)) {
            return;
        }

        CellValue[] values = ((ValueHolder) cellValue).getValues();
        if (values == null || values.length < 3) {
            return;
        }

        // 不符合条件时选中固定项索引 9
        if (values.length != 3 ||
            values[2].getKind() != 469 ||
            !(values[0] instanceof TypedValue)) {
            // Any other shape of value sets index 9 directly, without selectIndex, so the list
            // does not scroll to it.
            list.setSelectedIndex(9);
            return;
        }

        // 映射到列表索引
        int typeIndex = mapType(((TypedValue) values[0]).typeCode);
        // The type code of the first value is mapped to a list index by mapType.
        list.setSelectedIndex(typeIndex);
    }

    /**
     * 映射类型代码到列表索引
     * 大于 99 的代码先减去 100 再映射
     *
     * @param refType 类型代码
     * @return 映射后的列表索引
     */
    private int mapType(long refType) {
        // 大于 99 的代码减去 100
        if (refType > 99L) {
            // Codes above 99 lose 100 first. Then 3 maps to 2, 9 to 6, 10 to 8, and any other code
            // is used as is: 103 becomes 3 and then 2, while 150 becomes 50.
            refType -= 100L;
        }

        switch ((int) refType) {
            case 3:   // 类型 3 -> 2
                return 2;
            case 9:   // 类型 9 -> 6
                return 6;
            case 10:  // 类型 10 -> 8
                return 8;
            default:
                return (int) refType;
        }
    }
}
