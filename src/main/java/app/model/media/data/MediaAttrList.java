package app.model.media.data;

import app.draw.mediator.MediaAttributes;

/**
 * The attributes of a media object on a sheet: its media settings (file and label) and the group
 * that is told when they change.
 */
public class MediaAttrList {

    private final MediaAttributes mediaAttributes = new MediaAttributes();
    private final AttrGroup attrGroup = new AttrGroup();

    public Object getMediaAttributes() {
        return mediaAttributes;
    }

    public AttrGroup getAttrGroup() {
        return attrGroup;
    }

    /** The attribute group of a media object: counts the updates made to it. */
    public static class AttrGroup {
        private int updates;

        /** Takes the changed attributes into the object (counted). */
        public void update() {
            updates++;
        }

        public int getUpdateCount() {
            return updates;
        }
    }
}
