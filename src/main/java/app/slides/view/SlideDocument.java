package app.slides.view;

import app.chart.dialog.common.StyleDialogs;
import app.doc.edit.TextEditor;
import app.pivot.field.CellSet;
import app.slides.model.PresentationModel;
import emo.doors.DocumentModel;
import emo.net.NetWorkspace;
import emo.system.AppContext;

/**
 * Stand-in for the slides program, which this project does not hold: SlideDocument keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class SlideDocument extends DocumentModel {
    PresentationModel model;
    ObjectPane objectPane;
    int mode;
    Object slidePanel;
    CellSet pagePanel;
    AppContext mainControl;
    ShapeEditor shapeEditor;
    Object levelController;
    NetWorkspace workspace;
    Object statusBar;
    Object commandListener;
    StyleDialogs styleDialogs;
    TextEditor textEditor;
    boolean objectTracker;
    Object objectTracker_;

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

    public Object getSlidePanel() {
        return slidePanel;
    }

    public CellSet getPagePanel() {
        return pagePanel;
    }

    public AppContext getMainControl() {
        return mainControl;
    }

    public ShapeEditor getShapeEditor() {
        return shapeEditor;
    }

    public Object getLevelController() {
        return levelController;
    }

    public NetWorkspace getWorkspace() {
        return workspace;
    }

    public Object getStatusBar() {
        return statusBar;
    }

    public Object getCommandListener() {
        return commandListener;
    }

    public StyleDialogs getStyleDialogs() {
        return styleDialogs;
    }

    public TextEditor getTextEditor() {
        return textEditor;
    }

    public boolean hasObjectTracker() {
        return objectTracker;
    }

    public Object getObjectTracker() {
        return objectTracker_;
    }
}
