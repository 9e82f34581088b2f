package app.editor.model.text;

import app.common.data.ReferenceParser;
import app.core.sheet.Sheet;
import app.doc.core.LayoutInfo;
import app.editor.core.EditableDocument;
import app.model.sheet.Workbook;
import app.ui.pagenav.FillTask;
import emo.doors.CellData;
import emo.doors.DataBinder;
import emo.sheet.RangeEvent;
import java.awt.Component;

/**
 * Class document model used by the sheet program.
 */
public class DocumentModel extends EditableDocument {
    LayoutInfo layout;
    int viewMode;
    DataBinder binder;
    emo.doors.DocumentModel modelData;
    boolean undoEnabled;
    boolean protectedValue;
    boolean tracking;
    LayoutInfo layoutInfo;
    Workbook controller;
    CellData activeRef;
    RangeEvent styleBinder;

    public LayoutInfo getLayout() {
        return layout;
    }

    public int getViewMode() {
        return viewMode;
    }

    public Component getComponent(int n) {
        return null;
    }

    public DataBinder getBinder() {
        return binder;
    }

    public emo.doors.DocumentModel getModelData() {
        return modelData;
    }

    public Object getElementAt(long l) {
        return null;
    }

    public boolean isUndoEnabled() {
        return undoEnabled;
    }

    public boolean isProtected() {
        return protectedValue;
    }

    public boolean hasComponent(int n) {
        return false;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean flag) {
        this.tracking = flag;
    }

    public LayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public Workbook getController() {
        return controller;
    }

    public Sheet getSheetRef(long l) {
        return null;
    }

    public CellData getActiveRef() {
        return activeRef;
    }

    public int getDepth(int n) {
        return 0;
    }

    public FillTask getParagraph(int n) {
        return null;
    }

    public Object getParagraph(long l) {
        return null;
    }

    public Object getLeaf(long l) {
        return null;
    }

    public int getAttributeId(long l) {
        return 0;
    }

    public RangeEvent getStyleBinder() {
        return styleBinder;
    }

    public void applyProperties(ReferenceParser referenceParser, boolean flag) {
    }
}
