package emo.system.link;

import emo.doors.DocumentModel;
import emo.system.AppContext;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A clip: what a copy put on the clipboard. It holds the copied document data (the data binder),
 * the assistant that knows how to paste it, where it came from (document name, sheet, object and
 * application types), the roots of the copied objects, and the plain forms (text, image) under
 * their data flavors for other programs.
 */
public class ClipItem implements Transferable {

    public static final DataFlavor TEXT_DATAFLAVOR = DataFlavor.stringFlavor;
    public static final DataFlavor IMAGE_DATAFLAVOR = DataFlavor.imageFlavor;
    public static final DataFlavor BMP_DATAFLAVOR = new DataFlavor("image/bmp", "Bitmap");
    public static final DataFlavor HTML_DATAFLAVOR = new DataFlavor("text/html;class=java.lang.String", "HTML");

    private final Map<DataFlavor, Object> data = new LinkedHashMap<DataFlavor, Object>();
    private Object assistant;
    private DocumentModel dataBinder;
    private AppContext mainControl;
    private int sourceObjectType;
    private int sourceApplicationType = -1;
    private String sourceBinderName;
    private int sourceSheetID = -1;
    private int[][][] roots;
    private Object[] rootObjects;
    private Object[] textObjectNodes;
    private boolean fromSystem;
    private boolean delayFlag;
    private boolean canPasteLink;
    private String binderFileName;
    private String tempBinderFileName;
    private String tooltip;

    /** The text shown for the clip in the clip collection (a preview of its content). */
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getTooltip() {
        return tooltip;
    }
    private int shapeType;
    private int state;
    private emo.interfaces.graphics.ISolidObject copyObj;
    private Object copyTextBox;
    private emo.interfaces.graphics.IShapeMediator editor;
    private Object content;

    public ClipItem() {
    }

    /** A clip of a document's data. */
    public ClipItem(DocumentModel dataBinder) {
        this(dataBinder == null ? null : dataBinder.getAppContext(), dataBinder);
    }

    /** A clip of a main control, with a new document to hold the copied data. */
    public ClipItem(AppContext mainControl) {
        this(mainControl, new DocumentModel(mainControl));
    }

    public ClipItem(AppContext mainControl, DocumentModel dataBinder) {
        this.mainControl = mainControl;
        setDataBinder(dataBinder);
    }

    // Transferable

    public DataFlavor[] getTransferDataFlavors() {
        return data.keySet().toArray(new DataFlavor[0]);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return data.containsKey(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!data.containsKey(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data.get(flavor);
    }

    public void setData(DataFlavor flavor, Object value) {
        data.put(flavor, value);
    }

    public Object getData(DataFlavor flavor) {
        return data.get(flavor);
    }

    /** The copied content itself: the data binder when there is one. */
    public Object getData() {
        return content != null ? content : dataBinder;
    }

    public void setData(Object content) {
        this.content = content;
    }

    // source and content

    @SuppressWarnings("unchecked")
    public <T> T getAssistant() {
        return (T) assistant;
    }

    public void setAssistant(Object assistant) {
        this.assistant = assistant;
    }

    /** The document that holds the copied data. */
    public DocumentModel getDataBinder() {
        return dataBinder;
    }

    public void setDataBinder(DocumentModel dataBinder) {
        this.dataBinder = dataBinder;
        if (dataBinder != null) {
            // the data document of a clip tells so (a drag from it registers no author)
            dataBinder.setClassName("ClipItem");
        }
    }

    public AppContext getMainControl() {
        return mainControl;
    }

    public void setMainControl(AppContext mainControl) {
        this.mainControl = mainControl;
    }

    public int getSourceObjectType() {
        return sourceObjectType;
    }

    public void setSourceObjectType(int type) {
        sourceObjectType = type;
    }

    public int getSourceApplicationType() {
        return sourceApplicationType;
    }

    public void setSourceApplicationType(int type) {
        sourceApplicationType = type;
    }

    public String getSourceBinderName() {
        return sourceBinderName;
    }

    public void setSourceBinderName(String name) {
        sourceBinderName = name;
    }

    public int getSourceSheetID() {
        return sourceSheetID;
    }

    public void setSourceSheetID(int id) {
        sourceSheetID = id;
    }

    public int[][][] getRoots() {
        return roots;
    }

    public void setRoots(int[][][] roots) {
        this.roots = roots;
    }

    public void setRootObjects(Object[] objects) {
        rootObjects = objects;
    }

    /**
     * The copied object at a root place (sheet, kind, group, index); objects are kept in the
     * order of the roots, so the index selects it. Null when there is none.
     */
    public Object getRootObject(int sheet, int kind, int group, int index) {
        return rootObjects != null && index >= 0 && index < rootObjects.length ? rootObjects[index] : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getTextObjectNodes() {
        return (T[]) textObjectNodes;
    }

    public void setTextObjectNodes(Object[] nodes) {
        textObjectNodes = nodes;
    }

    public boolean isFromSystem() {
        return fromSystem;
    }

    public void setFromSystem(boolean b) {
        fromSystem = b;
    }

    public boolean isDelayFlag() {
        return delayFlag;
    }

    public void setDelayFlag(boolean b) {
        delayFlag = b;
    }

    public boolean canPasteLink() {
        return canPasteLink;
    }

    public void setCanPasteLink(boolean b) {
        canPasteLink = b;
    }

    public void setCanPasteAsLink(boolean b) {
        canPasteLink = b;
    }

    private boolean cut;

    /** Marks the clip as cut: a paste moves the data instead of copying it. */
    public void setCut(boolean b) {
        cut = b;
    }

    public boolean isCut() {
        return cut;
    }

    public String getBinderFileName() {
        return binderFileName;
    }

    public void setBinderFileName(String name) {
        binderFileName = name;
    }

    public String getTempBinderFileName() {
        return tempBinderFileName;
    }

    public void setTempBinderFileName(String name) {
        tempBinderFileName = name;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int type) {
        shapeType = type;
    }

    /** True when the copied object is a drawing shape (shape type set). */
    public boolean isCopyAutoShape() {
        return shapeType != 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public emo.interfaces.graphics.ISolidObject getCopyObj() {
        return copyObj;
    }

    public void setCopyObj(emo.interfaces.graphics.ISolidObject o) {
        copyObj = o;
    }

    public Object getCopyTextBox() {
        return copyTextBox;
    }

    public void setCopyTextBox(Object o) {
        copyTextBox = o;
    }

    /** The mediator of the drawn objects the clip item was taken from. */
    public emo.interfaces.graphics.IShapeMediator getEditor() {
        return editor;
    }

    public void setEditor(emo.interfaces.graphics.IShapeMediator editor) {
        this.editor = editor;
    }

    /**
     * The clip's text: its plain text form; for copied cells, what the cells show (a tab between
     * cells, a line a row); else its preview text; "" when it has none.
     */
    @Override
    public String toString() {
        Object text = data.get(TEXT_DATAFLAVOR);
        if (text instanceof String) {
            return (String) text;
        }
        if (assistant instanceof app.clip.paste.CellBlock && ((app.clip.paste.CellBlock) assistant).getSheet() != null) {
            app.clip.paste.CellBlock cells = (app.clip.paste.CellBlock) assistant;
            StringBuilder sb = new StringBuilder();
            for (int row = 0; row < cells.rowSpan; row++) {
                for (int column = 0; column < cells.colSpan; column++) {
                    String shown = app.input.SheetView.cellText(cells.getSheet(), cells.startRow + row, cells.startCol + column);
                    sb.append(shown == null ? "" : shown).append(column < cells.colSpan - 1 ? "\t" : "");
                }
                sb.append(row < cells.rowSpan - 1 ? "\n" : "");
            }
            return sb.toString();
        }
        return tooltip == null ? "" : tooltip;
    }
}
