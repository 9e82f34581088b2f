package emo.system;

import java.util.HashMap;
import java.util.Map;

/**
 * The command flags the application controller computes for the menus and tool bars: a status
 * value per command, group and mode flags, status lists and attributes, on top of the enabled and
 * checked states.
 */
public class FlagStore extends MenuState {

    private final Map<Integer, Integer> status = new HashMap<Integer, Integer>();
    private final Map<String, Integer> statusLists = new HashMap<String, Integer>();
    private final Map<Integer, Integer> groups = new HashMap<Integer, Integer>();
    private final Map<Integer, Object[]> attributes = new HashMap<Integer, Object[]>();
    private int allMask = -1;

    public void setStatus(int id, int value) {
        status.put(id, value);
    }

    public int getStatus(int id) {
        Integer v = status.get(id);
        return v == null ? 0 : v;
    }

    public boolean hasStatus(int id, int bits) {
        return (getStatus(id) & bits) != 0;
    }

    public void setStatusList(String name, int value) {
        statusLists.put(name, value);
    }

    public int getStatusList(String name) {
        Integer v = statusLists.get(name);
        return v == null ? 0 : v;
    }

    public void setGroupFlag(int group, int value) {
        groups.put(group, value);
    }

    public int getGroupFlag(int group) {
        Integer v = groups.get(group);
        return v == null ? 0 : v;
    }

    public void setModeFlag(int id, int value) {
        setMask(id, value);
    }

    public void setItemValue(int id, int value) {
        setValue(id, value);
    }

    /** The state value of a command, as an item. */
    public Object getItem(int id) {
        return getValue(id);
    }

    public void setChecked(int id, Object value) {
        setChecked(id, value != null);
    }

    public void setText(int id, Object text) {
        setText(id, text == null ? null : text.toString());
    }

    public void setAttribute(int id, int a, int b, Object value) {
        attributes.put(id, new Object[] {a, b, value});
    }

    public Object[] getAttribute(int id) {
        return attributes.get(id);
    }

    /** Adds bits to every command's status. */
    public void addToAll(int bits) {
        for (Map.Entry<Integer, Integer> e : status.entrySet()) {
            e.setValue(e.getValue() | bits);
        }
    }

    /** Masks every command's status with bits. */
    public void maskAll(int bits) {
        allMask = bits;
        for (Map.Entry<Integer, Integer> e : status.entrySet()) {
            e.setValue(e.getValue() & bits);
        }
    }

    public int getAllMask() {
        return allMask;
    }
}
