package app.grid.model;

import emo.system.AppContext;
import emo.system.link.ClipItem;
import emo.system.link.model.LinkBase;
import emo.system.link.model.LinkObject;

/**
 * Interface link provider used by the sheet program.
 */
public interface LinkProvider extends b.model.sheet.LinkListener {
    /** Told when the links of a sheet table change; a provider keeps no state about them. */
    default void linksChanged(Object source) {
    }

    default LinkBase createLink(AppContext bookcontext, ClipItem clip, int cmd) {
        return null;
    }

    default LinkObject createLinkObject(AppContext appContext, ClipItem clip) {
        return null;
    }
}
