package emo.system;

import java.util.HashMap;
import java.util.Map;

/** A window opened on a view by the view manager, with its numbered options. */
public class ViewWindow extends DocumentWindow {

    private final Map<Integer, Boolean> options = new HashMap<Integer, Boolean>();

    public ViewWindow(DocumentEvent handler, Object view) {
        super(handler, view);
    }

    public void setOption(int id, boolean b) {
        options.put(id, b);
    }

    public boolean getOption(int id) {
        return Boolean.TRUE.equals(options.get(id));
    }
}
