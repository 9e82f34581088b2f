package b.model.sheet;

import java.util.EventListener;

/**
 * Told when the links of a sheet table change.
 */
public interface LinkListener extends EventListener {

    /** source is the object whose links changed. */
    void linksChanged(Object source);
}
