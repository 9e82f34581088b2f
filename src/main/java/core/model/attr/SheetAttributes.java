package core.model.attr;

import app.book.data.ClipItemHolder;
import java.util.HashMap;
import java.util.Map;

/**
 * The properties of a sheet (tab colour, print and view settings), by key.
 */
public class SheetAttributes extends ClipItemHolder {

    protected final Map<String, Object> attributes = new HashMap<>();

    public Object getAttribute(String key) { return attributes.get(key); }
    public void setAttribute(String key, Object value) { attributes.put(key, value); }
}
