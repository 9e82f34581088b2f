package app.slides.view;

import app.doc.edit.TextEditor;
import app.slides.model.PresentationModel;
import emo.doors.DocumentModel;
import emo.system.AppContext;

/**
 * Stand-in for the slides program, which this project does not hold: SlideDocument keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class SlideDocument extends DocumentModel {
    PresentationModel model;
    ObjectPane objectPane;
    int mode;
    SlideParts.ListPanel slidePanel = new SlideParts.ListPanel();
    SlideParts.ListPanel pagePanel = new SlideParts.ListPanel();
    AppContext mainControl;
    ShapeEditor shapeEditor;
    SlideParts.LevelController levelController = new SlideParts.LevelController();
    SlideParts.Workspace workspace = new SlideParts.Workspace();
    SlideParts.Status statusBar = new SlideParts.Status();
    SlideParts.CommandListener commandListener = new SlideParts.CommandListener();
    SlideParts.StyleDialogs styleDialogs = new SlideParts.StyleDialogs();
    TextEditor textEditor;
    boolean objectTracker;
    SlideParts.ObjectTracker objectTracker_ = new SlideParts.ObjectTracker();

    public SlideDocument() {
        super((emo.system.AppContext) null);
    }

    public PresentationModel getModel() {
        return model;
    }

    public ObjectPane getObjectPane() {
        return objectPane;
    }

    public int getMode() {
        return mode;
    }

    public SlideParts.ListPanel getSlidePanel() {
        return slidePanel;
    }

    public SlideParts.ListPanel getPagePanel() {
        return pagePanel;
    }

    public AppContext getMainControl() {
        return mainControl;
    }

    public ShapeEditor getShapeEditor() {
        return shapeEditor;
    }

    public SlideParts.LevelController getLevelController() {
        return levelController;
    }

    public SlideParts.Workspace getWorkspace() {
        return workspace;
    }

    public SlideParts.Status getStatusBar() {
        return statusBar;
    }

    public SlideParts.CommandListener getCommandListener() {
        return commandListener;
    }

    public SlideParts.StyleDialogs getStyleDialogs() {
        return styleDialogs;
    }

    public TextEditor getTextEditor() {
        return textEditor;
    }

    public boolean hasObjectTracker() {
        return objectTracker;
    }

    public SlideParts.ObjectTracker getObjectTracker() {
        return objectTracker_;
    }
}
