package app.model.sheet;

import java.util.Map;
import java.util.WeakHashMap;

/** Settings of a sheet that hold a flag per document (set through setFlag, read by isFlagSet). */
public class SheetSettings extends app.core.model.Settings {
    private final Map<Object, Boolean> flags = new WeakHashMap<>();

    /** Its option bits (see Settings) start clear. */
    public SheetSettings() {
        super(0);
    }

    public boolean isFlagSet(Object document) {
        return Boolean.TRUE.equals(flags.get(document));
    }

    public void setFlag(Object document, boolean set) {
        flags.put(document, set);
    }
}
