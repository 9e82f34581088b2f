package app.sheet.validation;

import emo.ebeans.EPopupMenu;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JWindow;

/**
 * 滚动条组件
 * 管理数据有效性弹窗的滚动条事件处理
 */
class PopupScrollBar extends JScrollBar implements MouseListener {
    private float zoom = 1f;      // 缩放因子

    private static final long serialVersionUID = 1L;

    final PopupScrollPane outer;        // 外部类引用

    /**
     * 构造函数
     * @param outer 外部 PopupScrollPane
     * @param owner 所属的 CellPopup
     */
    PopupScrollBar(PopupScrollPane outer, CellPopup owner) {
        // JScrollPane.ScrollBar is protected, so a plain JScrollBar is used. JScrollBar's
        // constructor calls updateUI, which runs before outer is assigned.
        super(JScrollBar.VERTICAL); // 垂直滚动条
        this.outer = outer;
        if (owner != null) {
            // zoom is read only once, here, and defaults to 1. setValue snaps down to a multiple
            // of (int)(zoom*14). For example, a zoom of 1.5 gives a step of 21, so 50 becomes 42.
            // A zoom below 1/14 makes that step 0.
            this.zoom = owner.zoom;
        }

        this.addMouseListener(this);
    }

    /**
     * 设置滚动值（基于缩放调整）
     * 确保滚动值为 14*zoom 的整数倍
     *
     * @param value 滚动值
     */
    @Override
    public void setValue(int value) {
        // 将值调整为 14*zoom 的整数倍
        super.setValue(value - value % (int) (zoom * 14));
    }

    /**
     * 更新 UI 为自定义箭头滚动条
     */
    @Override
    public void updateUI() {
        // Each UI change rebuilds the custom UI and reattaches its button listeners.
        PopupScrollBarUI ui = new PopupScrollBarUI(outer);
        this.setUI(ui);
        ui.addButtonListeners(this);
    }

    /**
     * 鼠标点击处理
     * @param e 鼠标事件
     */
    public void mouseClicked(MouseEvent e) {
        // 未使用
    }

    /**
     * 鼠标按下事件
     * 位于 JWindow 中的弹出菜单获取焦点
     *
     * @param e 鼠标事件
     */
    public void mousePressed(MouseEvent e) {
        Component parent = this.getParent();
        // Focus is requested only when the bar sits in an EPopupMenu that has a JWindow ancestor.
        // If the walk reaches null, it returns.
        if (parent != null && parent.getParent() instanceof EPopupMenu) {
            Component popupMenu = parent.getParent();
            Component component = popupMenu;

            // 向上遍历组件树，找到 JWindow
            for (component = component.getParent();
                 !(component instanceof JWindow);
                 component = component.getParent()) {
                if (component == null) {
                    return; // 未找到 JWindow，返回
                }
            }

            // 请求焦点
            popupMenu.requestFocus();
        }
    }

    /**
     * 鼠标释放事件
     * @param e 鼠标事件
     */
    public void mouseReleased(MouseEvent e) {
        // 未使用
    }

    /**
     * 鼠标进入事件
     * @param e 鼠标事件
     */
    public void mouseEntered(MouseEvent e) {
        // 未使用
    }

    /**
     * 鼠标离开事件
     * @param e 鼠标事件
     */
    public void mouseExited(MouseEvent e) {
        // 未使用
    }
}
