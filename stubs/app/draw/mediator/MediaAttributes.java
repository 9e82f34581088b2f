package app.draw.mediator;

import emo.doors.undo.Change;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

/**
 * A shape mediator that also inserts pictures and sounds into the objects it edits, and keeps
 * the object-selection flag of its view.
 * <p>
 * Stand-in for the media player: inserting a sound only records the file and its label.
 */
public class MediaAttributes extends IShapeMediator {

    private boolean objectSelected;
    private String picturePath;
    private String mediaPath;
    private String mediaLabel;
    private int formatTab = -1;

    /** The main control of the view the mediator works in. */
    @Override
    public AppContext getMainControl() {
        Object control = super.getMainControl();
        return control instanceof AppContext ? (AppContext) control : null;
    }

    /** Adds the object to the mediator's view and gives the change that removes it again. */
    @Override
    public Change addObject(ISolidObject object) {
        Object change = super.addObject(object);
        return change instanceof Change ? (Change) change : new Change();
    }

    /** Drops the picture or sound being inserted and the object selection. */
    public void removeBean() {
        this.picturePath = null;
        this.mediaPath = null;
        this.mediaLabel = null;
        this.objectSelected = false;
    }

    /** Puts the picture file into the object being edited. */
    public void insertPicture(String path) {
        this.picturePath = path;
    }

    public String getPicturePath() {
        return picturePath;
    }

    /** Inserts a sound or video file under the given undo label. */
    public void insertMedia(String path, String label) {
        this.mediaPath = path;
        this.mediaLabel = label;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaLabel() {
        return mediaLabel;
    }

    public void setObjectSelected(boolean selected) {
        this.objectSelected = selected;
        if (!selected) {
            deSelectAll();
        }
    }

    public boolean isObjectSelected() {
        return objectSelected;
    }

    /** Opens the shape format on the given tab (the dialog reads {@link #getFormatTab()}). */
    public void formatAutoShape(boolean all, int tab) {
        this.formatTab = tab;
        formatAutoShape();
    }

    public int getFormatTab() {
        return formatTab;
    }

    public void synchronizeState(ISolidObject object) {
        super.synchronizeState(object);
    }
}
