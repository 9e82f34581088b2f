package emo.ebeans;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * An exclusive group of buttons addressed by index: getSelectIndex and setSelectIndex, and
 * listeners told of a change.
 */
public class EButtonGroup extends ButtonGroup {
    private static final long serialVersionUID = 1L;

    private final List<AbstractButton> list = new ArrayList<AbstractButton>();
    private final List<EButtonGroupListener> listeners = new ArrayList<EButtonGroupListener>();

    public EButtonGroup() {
    }

    /**
     * A group of buttons (the ones that are Swing buttons are grouped; null for none) of an owner
     * dialog; a listener that is an {@link EButtonGroupListener} is added.
     */
    public EButtonGroup(Object[] buttons, Object owner, Object listener) {
        this(buttons, owner, null, listener);
    }

    /** The same, with the button that a double click on a member presses (the dialog's OK). */
    public EButtonGroup(Object[] buttons, Object owner, Object defaultButton, Object listener) {
        if (buttons != null) {
            for (Object b : buttons) {
                if (b instanceof AbstractButton) {
                    add((AbstractButton) b);
                }
            }
        }
        this.defaultButton = defaultButton instanceof AbstractButton ? (AbstractButton) defaultButton : null;
        if (listener instanceof EButtonGroupListener) {
            addEButtonGroupListener((EButtonGroupListener) listener);
        }
    }

    private AbstractButton defaultButton;

    public AbstractButton getDefaultButton() {
        return defaultButton;
    }

    @Override
    public void add(AbstractButton b) {
        super.add(b);
        list.add(b);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fire();
            }
        });
        b.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() == 2 && defaultButton != null && defaultButton.isEnabled()) {
                    defaultButton.doClick();
                }
            }
        });
    }

    /** The index of the selected button, -1 for none. */
    public int getSelectIndex() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectIndex(int index) {
        if (index >= 0 && index < list.size()) {
            list.get(index).setSelected(true);
        } else {
            clearSelection();
        }
        fire();
    }

    public AbstractButton getButton(int index) {
        return list.get(index);
    }

    public void addEButtonGroupListener(EButtonGroupListener l) {
        listeners.add(l);
    }

    public void removeEButtonGroupListener(EButtonGroupListener l) {
        listeners.remove(l);
    }

    public void removeEButtonGroupListener(Object l) {
        listeners.remove(l);
    }

    private void fire() {
        int index = getSelectIndex();
        for (EButtonGroupListener l : new ArrayList<EButtonGroupListener>(listeners)) {
            l.selected(this, index);
        }
    }
}
