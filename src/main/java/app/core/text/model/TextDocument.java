package app.core.text.model;

import app.calc.cell.FormulaCell;
import app.common.data.ReferenceParser;
import app.core.clip.ClipAssistant;
import app.doc.model.ContentStore;
import app.model.sheet.ZoomController;
import app.model.text.attr.TextAttributes;
import app.model.tree.node.NodeRef;
import app.print.layout.CellLayout;
import app.text.model.AttributeHelper;
import app.text.model.ContentModel;
import emo.doors.AttrLibrary;
import emo.file.print.PrintSet;
import emo.system.link.ClipItem;

/**
 * Text document.
 */
public class TextDocument {

    private AttrLibrary attrLibrary;
    private boolean editable;
    private Object history;
    private PrintSet printSet;
    private int nodeCount;
    private Object cellStore;
    private AttributeHelper attributeHelper;
    private ContentModel contentModel;
    private CellLayout pageLayout;
    private ContentStore contentStore;
    private ZoomController zoomController;
    private ReferenceParser documentAttributes;

    public AttrLibrary getAttrLibrary() {
        return attrLibrary;
    }

    public NodeRef getNode(int i) {
        return null;
    }

    public void setEditable(boolean flag) {
        this.editable = flag;
    }

    public Object getHistory() {
        return history;
    }

    public void setPrintSet(PrintSet printSet) {
        this.printSet = printSet;
    }

    public int getNodeCount() {
        return nodeCount;
    }

    public void paste(long l, ClipItem clipItem) {
    }

    public void beginUpdate() {
    }

    public void endUpdate() {
    }

    public void pasteInto(ClipAssistant clipAssistant, FormulaCell formulaCell) {
    }

    public Object getCellStore() {
        return cellStore;
    }

    public AttributeHelper getAttributeHelper() {
        return attributeHelper;
    }

    public ContentModel getContentModel() {
        return contentModel;
    }

    public void setPageLayout(CellLayout cellLayout) {
        this.pageLayout = cellLayout;
    }

    public ContentStore getContentStore() {
        return contentStore;
    }

    public Object insertString(long l, String text, TextAttributes textAttributes) {
        return null;
    }

    public void insertNode(long l, ReferenceParser referenceParser, int i, int i2) {
    }

    public void copy(long l, long l2, ClipItem clipItem) {
    }

    public void cut(long l, long l2, ClipItem clipItem) {
    }

    public ZoomController getZoomController() {
        return zoomController;
    }

    public void setDocumentAttributes(ReferenceParser referenceParser) {
        this.documentAttributes = referenceParser;
    }

    public int getNodeEnd(int i) {
        return 0;
    }

    public int getParagraphStart(long l) {
        return 0;
    }

    public int getParagraphEnd(long l) {
        return 0;
    }
}
