package emo.ebeans;

import emo.ebeans.data.Methods;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * A menu item that carries a command: its id, a sub-id and numbered properties. When it is
 * chosen it offers the command to its handlers in turn through
 * {@link Methods#perform(int, int, EMenuItem, int, int)} (then the base's own commands) until
 * one takes it. {@link #actionEvent} holds the event of the item chosen last.
 */
public class EMenuItem extends JMenuItem {
    private static final long serialVersionUID = 1L;

    /** The property that holds the item's text value (7) and its state (114). */
    public static final int TEXT = 7;
    public static final int STATE = 114;

    /** The event of the menu item chosen last. */
    public static ActionEvent actionEvent;

    /** The command id; {@code order >> 8} is the entry index for the items of a button menu. */
    public int order;
    private int id;
    private int sub;
    private int flags;
    /** The 4th and 5th arguments the item passes to perform (an option and a detail). */
    private int option;
    private int detail;
    private final Map<Integer, Object> properties = new HashMap<Integer, Object>();
    private List<? extends Methods> handlers = new ArrayList<Methods>();
    private boolean lastHandled;

    public EMenuItem(String text) {
        super(text);
        listen();
    }

    /** An item with a text, an icon, a command id and flags. */
    public EMenuItem(String text, Icon icon, int id, int flags) {
        super(text, icon);
        this.id = id;
        this.order = id;
        this.flags = flags;
        listen();
    }

    /** An item for a command handled by handlers. */
    public EMenuItem(String text, int id, int sub, List<? extends Methods> handlers) {
        super(text);
        this.id = id;
        this.order = id;
        this.sub = sub;
        this.handlers = handlers;
        listen();
    }

    /** An item for a command handled by handlers, with the option and detail perform gets. */
    public EMenuItem(String text, int id, int sub, int option, int detail, List<? extends Methods> handlers) {
        this(text, id, sub, handlers);
        this.option = option;
        this.detail = detail;
    }

    /** An item of a button menu: text, mnemonic, order (entry index << 8) and a listener. */
    public static EMenuItem create(String text, char mnemonic, int order, Object listener) {
        EMenuItem item = new EMenuItem(text);
        item.setMnemonic(mnemonic);
        item.order = order;
        item.id = order;
        if (listener instanceof ActionListener) {
            item.addActionListener((ActionListener) listener);
        }
        return item;
    }

    private void listen() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionEvent = e;
                if (!handlers.isEmpty()) {
                    perform();
                }
            }
        });
    }

    /**
     * Offers the command to each handler in turn until one handles it; returns whether one did.
     */
    public boolean perform() {
        lastHandled = false;
        for (Methods m : handlers) {
            if (m.dispatch(id, sub, this, option, detail)) {
                lastHandled = true;
                // the formula bar shows the active cell as the command left it
                if (m.getMainControl() != null && m.getMainControl().formulaBar != null) {
                    m.getMainControl().formulaBar.refresh();
                }
                break;
            }
        }
        return lastHandled;
    }

    public boolean wasHandled() {
        return lastHandled;
    }

    public void setHandlers(List<? extends Methods> handlers) {
        this.handlers = handlers;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
        this.order = id;
    }

    public int getSub() {
        return sub;
    }

    public int getFlags() {
        return flags;
    }

    /** A numbered property; property 7 is the item's text until one is set. */
    public Object getProperty(int key) {
        Object v = properties.get(key);
        return v == null && key == TEXT ? getText() : v;
    }

    public void setProperty(int key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
