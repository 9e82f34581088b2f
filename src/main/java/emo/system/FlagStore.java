package emo.system;

import java.util.HashMap;
import java.util.Map;

/**
 * The command flags the application controller computes for the menus and tool bars: a status
 * value per command, group and mode flags, status lists and attributes, on top of the enabled and
 * checked states.
 */
public class FlagStore extends MenuState {

    /** The status word of a command item; callers may change it in place. */
    public static class StatusItem {
        public int status;
    }

    private final Map<Integer, StatusItem> status = new HashMap<Integer, StatusItem>();
    private final Map<String, Integer> statusLists = new HashMap<String, Integer>();
    private final Map<Integer, Integer> groups = new HashMap<Integer, Integer>();
    private final Map<Integer, Object[]> attributes = new HashMap<Integer, Object[]>();
    private int allMask = -1;

    public void setStatus(int id, int value) {
        StatusItem item = status.get(id);
        if (item == null) {
            item = new StatusItem();
            status.put(id, item);
        }
        item.status = value;
    }

    public int getStatus(int id) {
        StatusItem v = status.get(id);
        return v == null ? 0 : v.status;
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

    /** The status of a command as an item whose status word can be changed in place; null when none was set. */
    public StatusItem getItem(int id) {
        return status.get(id);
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
        for (StatusItem e : status.values()) {
            e.status |= bits;
        }
    }

    /** Masks every command's status with bits. */
    public void maskAll(int bits) {
        allMask = bits;
        for (StatusItem e : status.values()) {
            e.status &= bits;
        }
    }

    public int getAllMask() {
        return allMask;
    }
}
