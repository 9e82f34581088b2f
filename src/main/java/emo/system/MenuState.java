package emo.system;

import emo.ebeans.data.Methods;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The state of the program's commands by command id: enabled, selected (checked), visible, a
 * state value, a mask, a text and a value. Menus and tool bars read it to show their items; the
 * action manager, state manager and tool bar of the main control are this table.
 */
public class MenuState {

    private final AppContext context;
    private final Map<Integer, Boolean> enabled = new HashMap<Integer, Boolean>();
    private final Map<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
    private final Map<Integer, Boolean> visible = new HashMap<Integer, Boolean>();
    private final Map<Integer, Integer> states = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> masks = new HashMap<Integer, Integer>();
    private final Map<Integer, String> texts = new HashMap<Integer, String>();
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();
    private final Map<String, Integer> named = new HashMap<String, Integer>();
    private final Set<Integer> marks = new HashSet<Integer>();
    private int modeBits;
    private int refreshCount;
    private boolean active = true;
    private boolean editing;
    private boolean visibleBar = true;

    public MenuState() {
        this(null);
    }

    public MenuState(AppContext context) {
        this.context = context;
    }

    // enabled

    public void setEnabled(int id, boolean b) {
        enabled.put(id, b);
    }

    /** True unless the command was disabled. */
    public boolean isEnabled(int id) {
        return !Boolean.FALSE.equals(enabled.get(id));
    }

    public void setItemEnabled(int id, boolean b) {
        setEnabled(id, b);
    }

    public boolean isItemEnabled(int id) {
        return isEnabled(id);
    }

    public void setActionEnabled(int id, boolean b) {
        setEnabled(id, b);
    }

    public void setAvailable(int id, boolean b) {
        setEnabled(id, b);
    }

    public boolean isAvailable(int id) {
        return isEnabled(id);
    }

    public void enable(int id, boolean b) {
        setEnabled(id, b);
    }

    /** Enables item id. */
    public void enable(int id) {
        setEnabled(id, true);
    }

    private int[] selectedObjectTypes = new int[0];
    private Object selectedObjectInfo;

    /** Records the kinds of the objects now selected (and what the toolbar shows for them); their items are selected. */
    public void setSelectedObject(int[] types, Object info) {
        for (int t : selectedObjectTypes) {
            setSelected(t, false);
        }
        selectedObjectTypes = types == null ? new int[0] : types.clone();
        selectedObjectInfo = info;
        for (int t : selectedObjectTypes) {
            setSelected(t, true);
        }
    }

    public int[] getSelectedObjectTypes() {
        return selectedObjectTypes.clone();
    }

    public Object getSelectedObjectInfo() {
        return selectedObjectInfo;
    }

    // selected

    public void setSelected(int id, boolean b) {
        selected.put(id, b);
    }

    public void setSelected(int id, int value) {
        selected.put(id, value != 0);
        states.put(id, value);
    }

    public boolean isSelected(int id) {
        return Boolean.TRUE.equals(selected.get(id));
    }

    public void setChecked(int id, boolean b) {
        setSelected(id, b);
    }

    public boolean isChecked(int id) {
        return isSelected(id);
    }

    public void setItemSelected(int id, boolean b) {
        setSelected(id, b);
    }

    /** The protect-sharing item (694) of the tool bar. */
    public Item getProtectItem() {
        return new Item(694);
    }

    /** One item of the command bars: its pressed state. */
    public class Item {
        private final int id;

        Item(int id) {
            this.id = id;
        }

        public void setSelected(boolean b) {
            setItemSelected(id, b);
        }

        public boolean isSelected() {
            return MenuState.this.isSelected(id);
        }
    }

    /** Sets or clears bit index of the item's state (a check mark of an item with several). */
    public void setState(int id, int index, boolean b) {
        setItemChecked(id, index, b);
    }

    public void setItemChecked(int id, int index, boolean b) {
        int s = getState(id);
        setState(id, b ? s | (1 << index) : s & ~(1 << index));
    }

    public void setActionState(int id, boolean b) {
        setSelected(id, b);
    }

    public boolean isActionOn(int id) {
        return isSelected(id);
    }

    public void clearSelection() {
        selected.clear();
    }

    // visible

    public void setItemVisible(int id, boolean b) {
        visible.put(id, b);
    }

    public boolean isItemVisible(int id) {
        return !Boolean.FALSE.equals(visible.get(id));
    }

    public void setVisible(boolean b) {
        visibleBar = b;
    }

    public boolean isVisible() {
        return visibleBar;
    }

    /** Shows or hides the tool bar numbered id. */
    public void setVisible(int id, boolean b) {
        visible.put(id, b);
    }

    public boolean isVisible(int id) {
        return Boolean.TRUE.equals(visible.get(id));
    }

    // states and masks

    public void setState(int id, int value) {
        states.put(id, value);
    }

    public void setState(int id, boolean b) {
        setSelected(id, b);
    }

    public void setState(String name, int value) {
        named.put(name, value);
    }

    public int getState(String name) {
        Integer v = named.get(name);
        return v == null ? 0 : v;
    }

    public int getState(int id) {
        Integer v = states.get(id);
        return v == null ? 0 : v;
    }

    public void setItemState(int id, int value) {
        setState(id, value);
    }

    public int getItemState(int id, int dflt) {
        Integer v = states.get(id);
        return v == null ? dflt : v;
    }

    public void notifyState(int id, int value) {
        setState(id, value);
    }

    public void setIndex(int id, int index) {
        setState(id, index);
    }

    public int getIndex(int id) {
        return getState(id);
    }

    public void setMask(int id, int mask) {
        masks.put(id, mask);
    }

    public int getMask(int id) {
        Integer v = masks.get(id);
        return v == null ? -1 : v;
    }

    /** The global state bits: isState tests them all, hasState any of them. */
    public void addState(int bits) {
        modeBits |= bits;
    }

    public void removeState(int bits) {
        modeBits &= ~bits;
    }

    public void clearState(int bits) {
        removeState(bits);
    }

    public void setState(int bits) {
        modeBits = bits;
    }

    public boolean isState(int bits) {
        return (modeBits & bits) == bits;
    }

    public boolean hasState(int bits) {
        return (modeBits & bits) != 0;
    }

    public boolean isMode(int bits) {
        return hasState(bits);
    }

    public void setMode(int bits) {
        modeBits = bits;
    }

    public int getMode() {
        return modeBits;
    }

    public void markState(int id) {
        marks.add(id);
    }

    public void set(int id) {
        marks.add(id);
    }

    public boolean isSet(int id) {
        return marks.contains(id);
    }

    public void setFlag(int id, boolean b) {
        if (b) {
            marks.add(id);
        } else {
            marks.remove(id);
        }
    }

    public void clear(int id) {
        marks.remove(id);
    }

    // texts and values

    public void setText(int id, String text) {
        texts.put(id, text);
    }

    /** Sets the text of an item with a key (its kind) and a value. */
    public void setText(int id, String key, String value) {
        texts.put(id, value);
        named.put(key, id);
    }

    public String getText(int id) {
        return texts.get(id);
    }

    public void setValue(int id, Object value) {
        values.put(id, value);
    }

    public void setValue(int id, int value) {
        values.put(id, value);
    }

    public void setValue(int id, int index, boolean value) {
        values.put(id, value);
        selected.put(id, value);
    }

    public Object getValue(int id, int dflt) {
        Object v = values.get(id);
        return v == null ? Integer.valueOf(dflt) : v;
    }

    public Object getValue(int id) {
        return values.get(id);
    }

    public void setProperty(int id, Object value) {
        values.put(id, value);
    }

    public void setProperty(int id, int index, int state, Object value) {
        values.put(id, value);
        states.put(id, state);
    }

    public Object getProperty(int id, int dflt) {
        return getValue(id, dflt);
    }

    public Object getProperty(int id) {
        return values.get(id);
    }

    public void setActionValue(int id, int a, int b, Object value) {
        values.put(id, value);
    }

    /** The value of an action, as a number; dflt when it has none. */
    public int getActionValue(int id, int dflt) {
        Object v = getValue(id, dflt);
        return v instanceof Number ? ((Number) v).intValue() : dflt;
    }

    public void setItem(int id, int a, int b, String text) {
        texts.put(id, text);
    }

    /** The menu handlers the items made by createItem offer their command to. */
    private java.util.List<? extends emo.ebeans.data.Methods> itemHandlers = java.util.Collections.emptyList();

    public void setHandlers(java.util.List<? extends emo.ebeans.data.Methods> handlers) {
        itemHandlers = handlers == null ? java.util.Collections.<emo.ebeans.data.Methods>emptyList() : handlers;
    }

    /** Makes a menu item for a command with flags; its enabled state comes from this table. */
    public emo.ebeans.EMenuItem createItem(int id, int flags) {
        emo.ebeans.EMenuItem item = new emo.ebeans.EMenuItem(getText(id), null, id, flags);
        item.setEnabled(isEnabled(id));
        item.setHandlers(itemHandlers);
        return item;
    }

    // the rest

    public void setActive(boolean b) {
        active = b;
    }

    public boolean isActive() {
        return active;
    }

    public void setEditing(boolean b) {
        editing = b;
    }

    public boolean isEditing() {
        return editing;
    }

    public void resetButton() {
        clearSelection();
    }

    public void setCommentsShown(int id, boolean b) {
        setSelected(id, b);
    }

    public void refresh() {
        refreshCount++;
    }

    public void update() {
        refresh();
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public void restoreFocus() {
        if (context != null && context.getActiveView() != null) {
            context.getActiveView().requestFocus();
        }
    }

    /** The controller registered under index in the main control. */
    public Methods getController(Object key, int index) {
        return context == null ? null : context.getControlManager().getController(key, index);
    }

    /** The controller that is the target of commands (index 0 the application controller). */
    public Methods getTarget(Object key, int index) {
        return getController(key, index);
    }

    public boolean isModeActive(int bits) {
        return hasState(bits);
    }

    /** Passes a special request to the application controller. */
    public Object doSpecial(int command, int value, int option, Object data) {
        Methods c = getController(null, 0);
        return c == null ? null : c.doSpecial(command, value, data);
    }

    /** Runs a command through the application controller's perform. */
    public boolean perform(int id, int sub, int option, Object item, int a, int b) {
        Methods c = getController(null, 0);
        return c != null && c.perform(id, sub, null, a, b);
    }

    /** Executes a command id; it is marked as run. */
    public void execute(int id, Object data) {
        values.put(id, data);
        marks.add(id);
    }
}
