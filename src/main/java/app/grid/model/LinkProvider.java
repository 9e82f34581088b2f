package app.grid.model;

import emo.system.AppContext;
import emo.system.link.ClipItem;
import emo.system.link.model.LinkBase;
import emo.system.link.model.LinkObject;

/**
 * Interface link provider used by the sheet program.
 */
public interface LinkProvider {
    default LinkBase createLink(AppContext appContext, ClipItem clipItem, int n) {
        return null;
    }

    default LinkObject createLinkObject(AppContext appContext, ClipItem clipItem) {
        return null;
    }
}
