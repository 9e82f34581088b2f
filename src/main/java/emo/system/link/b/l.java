package emo.system.link.b;

import java.util.ArrayList;
import java.util.List;

/** A stored link list of the type registry (type id 0x200000): the link records read. */
public class l {

    private final List<Object> items = new ArrayList<Object>();

    public void add(Object item) {
        items.add(item);
    }

    public List<Object> getItems() {
        return items;
    }
}
