package emo.system.link.model;

import emo.doors.DocumentModel;
import emo.system.AppContext;

/**
 * The base of the links between documents: the main control, the linked document (its name and
 * book index), the sheet, a mode and type, the link's index in its cell data, its place in the
 * link cache and the path of the source file.
 */
public abstract class LinkBase implements LinkObject, Cloneable {

    private static int nextId = 1;

    protected AppContext context;
    private DocumentModel document;
    private String documentName;
    private int sheetIndex;
    private int mode;
    private int type;
    private int index = -1;
    private int cacheRow = -1;
    private int cacheColumn = -1;
    private int bookIndex = -1;
    private String sourcePath;
    private Object source;
    private int linkId = nextId++;

    public AppContext getAppContext() {
        return context;
    }

    public void setAppContext(AppContext context) {
        this.context = context;
    }

    public DocumentModel getDocument() {
        return document;
    }

    /** Links the document; its name is kept so that the link can find it again. */
    public void setDocument(DocumentModel document) {
        this.document = document;
        if (document != null) {
            documentName = document.getName();
        }
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String name) {
        documentName = name;
    }

    /** The name of the linked document (its binder). */
    public String getBinderName() {
        return documentName;
    }

    public void setBinderName(String name) {
        documentName = name;
    }

    public String getName() {
        return documentName;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCacheRow() {
        return cacheRow;
    }

    public void setCacheRow(int row) {
        cacheRow = row;
    }

    public int getCacheColumn() {
        return cacheColumn;
    }

    public void setCacheColumn(int column) {
        cacheColumn = column;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(int index) {
        bookIndex = index;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    /** The object the link takes its data from. */
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public int getLinkId() {
        return linkId;
    }

    /** Gives the link the id of another (a copy that stands for the same link). */
    public void setLinkId(int id) {
        linkId = id;
    }

    /** The kind of the link: its mode (0 one cell, 9 an area, 3 fixed, 6 not hit-tested). */
    public int getKind() {
        return mode;
    }

    /** The name of the document the link points at. */
    public String getTarget() {
        return documentName;
    }

    /** The row of the link's place in the link cache. */
    public int getStartRow() {
        return cacheRow;
    }

    /** The column of the link's place in the link cache. */
    public int getStartCol() {
        return cacheColumn;
    }

    private int hostId = -1;

    /** The id of the sheet storage that holds the link. */
    public int getHostId() {
        return hostId;
    }

    public void setHostId(int id) {
        hostId = id;
    }

    /** The id of the link's source: the link id. */
    public int getSourceId() {
        return linkId;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
