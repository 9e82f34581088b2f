package emo.ebeans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A combo box item of a tool bar (a font or zoom box): a menu item with a list of choices and
 * the selected one, which may be text typed in.
 */
public class EComboItem extends EMenuItem {
    private static final long serialVersionUID = 1L;

    private final List<Object> items = new ArrayList<Object>();
    private Object selected;

    public EComboItem(String text, Object[] items) {
        super(text);
        this.items.addAll(Arrays.asList(items));
    }

    public EComboItem(String text, Object[] items, int id, java.util.List<? extends emo.ebeans.data.Methods> handlers) {
        super(text, id, 0, handlers);
        this.items.addAll(Arrays.asList(items));
    }

    public Object getSelectedItem() {
        return selected;
    }

    /** Selects an item, or takes typed text as the selection. */
    public void setSelectedItem(Object item) {
        selected = item;
        setProperty(TEXT, item);
    }

    /** The index of text among the items, -1 when it is not one. */
    public int getIndex(String text) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i)).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    public int getItemCount() {
        return items.size();
    }

    public Object getItemAt(int index) {
        return items.get(index);
    }
}
