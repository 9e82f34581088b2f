package emo.ebeans;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The drop-down menu of a button. Its listener gets the items' events, and events from the menu
 * itself: ACTION_PERFORMED as the menu opens, id 0 when it closes.
 */
public class EButtonMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;

    /** The id of the menu; {@link #order} is a value the owner keeps with it (its mode). */
    private final int id;
    public int order;
    private ActionListener listener;

    public EButtonMenu() {
        this(0);
    }

    public EButtonMenu(int id) {
        this.id = id;
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                if (listener != null) {
                    listener.actionPerformed(new ActionEvent(EButtonMenu.this, ActionEvent.ACTION_PERFORMED, null));
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (listener != null) {
                    listener.actionPerformed(new ActionEvent(EButtonMenu.this, 0, null));
                }
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /** The popup the menu shows its items in: the menu itself. */
    public JPopupMenu getPopupMenu() {
        return this;
    }

    public int getId() {
        return id;
    }

    public EMenuItem add(EMenuItem item) {
        super.add(item);
        if (listener != null) {
            item.addActionListener(listener);
        }
        return item;
    }

    public void add(EMenuItem[] items) {
        for (EMenuItem item : items) {
            add(item);
        }
    }

    /** Sets the listener of the items (those added before and after) and of the menu. */
    public void setActionListener(ActionListener l) {
        ActionListener old = listener;
        listener = l;
        for (java.awt.Component c : getComponents()) {
            if (c instanceof EMenuItem) {
                ((EMenuItem) c).removeActionListener(old);
                ((EMenuItem) c).addActionListener(l);
            }
        }
    }
}
