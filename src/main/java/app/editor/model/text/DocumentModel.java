/*
 * Document model for cell text that keeps layout, view, binding, undo, protection and tracking
 * state in package fields, each returned by its getter as stored. Only layout and modelData are
 * created with the model; the other object fields read as null until same-package code assigns
 * them. The only setter here is setTracking.
 */
package app.editor.model.text;

import app.clip.ClipUndo;
import app.common.data.ReferenceParser;
import app.core.sheet.Sheet;
import app.editor.core.EditableDocument;
import app.model.tree.node.NodeRef;
import app.print.action.FillAction;
import app.ui.pagenav.FillTask;
import b.a2.j.m.b;
import emo.doors.CellData;
import emo.doors.DataBinder;
import emo.sheet.SheetBase;

/**
 * Class document model used by the sheet program.
 */
public class DocumentModel extends EditableDocument {
    /**
     * Created along with the model, so getLayout gives a non-null value unless same-package code
     * replaces it.
     */
    app.doc.core.LayoutInfo layout = new app.doc.core.LayoutInfo();
    int viewMode;
    DataBinder binder;
    app.text.model.ModelData modelData = new app.text.model.ModelData();
    boolean undoEnabled;
    boolean protectedValue;
    boolean tracking;
    Object layoutInfo;
    SheetBase controller;
    CellData activeRef;
    b styleBinder;
    Object ownerKey;
    int viewType;
    String text;

    /** The root of the document's content: the document itself holds its paragraphs. */
    public Object getRoot() {
        return this;
    }

    /** The style sheet and layout settings of the text document. */
    public app.doc.core.LayoutInfo getLayout() {
        return layout;
    }

    public int getViewMode() {
        return viewMode;
    }

    public Object getComponent(int n) {
        return null;
    }

    public DataBinder getBinder() {
        return binder;
    }

    public app.text.model.ModelData getModelData() {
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

    /**
     * The tracking flag starts false; this method and isTracking are a plain setter and getter
     * pair over it.
     */
    public void setTracking(boolean flag) {
        this.tracking = flag;
    }

    public Object getLayoutInfo() {
        return layoutInfo;
    }

    public SheetBase getController() {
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

    /**
     * Overloaded with getParagraph(long): an int argument such as 3 selects this version, while 3L
     * or a long offset selects the one that returns a NodeRef.
     */
    public FillTask getParagraph(int n) {
        return null;
    }

    public NodeRef getParagraph(long l) {
        return null;
    }

    public NodeRef getLeaf(long l) {
        return null;
    }

    public int getAttributeId(long l) {
        return 0;
    }

    public b getStyleBinder() {
        return styleBinder;
    }

    public void applyProperties(ReferenceParser rp, boolean flag) {
    }

    /**
     * The overload is chosen by the argument's static type: ClipUndo selects this one and
     * FillAction the next.
     */
    public void addUndo(ClipUndo clipUndo) {
    }

    public void addUndo(FillAction fillAction) {
    }

    public void deleteRange(long end, int n) {
    }

    public Object getOwnerKey() {
        return ownerKey;
    }

    public int getViewType() {
        return viewType;
    }

    public String getText() {
        return text;
    }
}
