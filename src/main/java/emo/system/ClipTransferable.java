package emo.system;

import emo.system.link.ClipItem;

/** A dragged clip: the clip item of the cells or objects dragged, offered as the object flavor. */
public class ClipTransferable extends BaseTransferable {

    private final ClipItem clip;

    public ClipTransferable(ClipItem clip) {
        super(clip, DragDropSupport.FLAVORS);
        this.clip = clip;
    }

    public ClipItem getClipItem() {
        return clip;
    }
}
