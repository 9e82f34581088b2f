/*
 * Treats each Bookmark as a named style in the document layout. encodeBookmark packs a bookmark's
 * font, paragraph, border, shading, tab stops and base style into one short[] attribute array. add
 * and modify register that array with the LayoutInfo, while addToCell and modifyInCell copy it
 * into the active cell's own attribute pool. get reverses the path, decoding a stored style back
 * into a BookmarkInfo, and the list methods call get once per style name. The cell operations run
 * between beginEdit and endEdit on a CellDocument wrapped around the active cell, and each returns
 * with no change when no cell is active.
 */
package app.doc.extras;

import app.api.text.Bookmark;
import app.api.text.BookmarkService;
import app.api.text.TabStop;
import app.common.data.ReferenceParser;
import app.common.data.TabArrays;
import app.text.view.DocumentView;
import app.doc.core.AttributeUtil;
import app.doc.core.CellDocument;
import app.doc.core.LayoutInfo;
import app.doc.panes.StylePane;
import app.editor.model.text.DocumentModel;
import app.format.tabs.DefaultTabStop;

import app.text.model.AttributePool;
import emo.doors.CellData;
import emo.doors.FilterContext;
import emo.ebeans.taskpane.ITaskPanel;

public class BookmarkManager implements BookmarkService {

    /**
     * The view whose document model and layout every method reads; it is set once in the
     * constructor.
     */
    private DocumentView document;

    public BookmarkManager(DocumentView document) {
        this.document = document;
    }

    /**
     * Merges the four encoded parts in a fixed order: font, paragraph, border, then shading. It
     * then writes the tab stops and the base style index through a ReferenceParser over the merged
     * array, and returns the parser's resulting data.
     */
    private short[] encodeBookmark(Bookmark bookmarkInfo) {

        LayoutInfo layoutHandle = document.getDocumentModel().getLayout();

        ReferenceParser parser;
        short[] dataBegin, dataEnd, point, field;
        dataBegin = DocumentHelper2.encodeFont(document, bookmarkInfo.getFont()).getData(null);
        dataEnd = DocumentHelper2.encodeParagraph(document, bookmarkInfo.getParagraph()).getData(null);
        point = DocumentHelper2.encodeBorder(document, bookmarkInfo.getBorder()).getData(null);
        field = DocumentHelper2.encodeShading(document, bookmarkInfo.getShading()).getData(null);

        TabStop[] settings = bookmarkInfo.getTabStops();
        short[] facadeControls = AttributeUtil.merge(AttributeUtil.merge(AttributeUtil.merge(dataBegin, dataEnd), point), field);
        short[] columnStyles = null;
        // Tab data is built only when at least one tab stop exists; for a null or empty array
        // columnStyles stays null, and that null is what setTabStops receives.
        if (settings != null && settings.length > 0) {
            // Starts from an empty array so that each appendTab call extends the previous result;
            // with three stops the array is grown three times, in order.
            columnStyles = new short[0];
            for (int i = 0; i < settings.length; i++) {
                columnStyles = AttributeUtil.appendTab(columnStyles, settings[i].getPosition(),
                        settings[i].getAlignment(), settings[i].getLeader());
            }
        }
        parser = new ReferenceParser(facadeControls);
        layoutHandle.setTabStops(parser, columnStyles);
        layoutHandle.setBaseStyle(parser, layoutHandle.getStyleIndex(bookmarkInfo.getBaseStyle()));
        return parser.getData(null);
    }

    /**
     * Maps a style type and the auto-update flag to the type code stored by addStyle and
     * setStyleType. Type 1 gives 1, or 3 with auto-update; any other type gives 0, or 2 with
     * auto-update. For example, type 1 with auto-update true yields 3, and type 4 with false
     * yields 0.
     */
    private int combineFlags(int flags, boolean flag) {
        int r;
        if (flags == 1) {
            if (flag)
                r = 3;
            else
                r = 1;
        } else {
            if (flag)
                r = 2;
            else
                r = 0;
        }
        return r;
    }

    public void add(Bookmark bookmarkInfo) {
        LayoutInfo layoutHandle = document.getDocumentModel().getLayout();
        short[] facadeControls = encodeBookmark(bookmarkInfo);
        int combineFlag = combineFlags(bookmarkInfo.getType(), bookmarkInfo.isAutoUpdate());
        String refferenceName = bookmarkInfo.getNextStyle();
        // When a next style is named, its layout index is written into the encoded array under the
        // -0x133 key before the style is added; with no next style, the array stays as
        // encodeBookmark produced it.
        if (refferenceName != null) {
            facadeControls = AttributeUtil.setAttribute(facadeControls, -0x133,
                    layoutHandle.getStyleIndex(refferenceName));
        }
        layoutHandle.addStyle(facadeControls, bookmarkInfo.getName(), combineFlag);
        // Refreshes the style task pane only when the panel stored under 256 exists and is a
        // StylePane.
        ITaskPanel panel = document.getMainControl().taskPanes
                .getPanel(256);
        if (panel != null && panel instanceof StylePane) {
            ((StylePane) panel).refresh();
        }
        document.updateView();
    }

    public void modify(String oldBookmarkName, Bookmark bookmarkInfo) {
        LayoutInfo layoutHandle = document.getDocumentModel().getLayout();
        short[] facadeControls = encodeBookmark(bookmarkInfo);
        int combineFlag = combineFlags(bookmarkInfo.getType(), bookmarkInfo.isAutoUpdate());
        String refferenceName = bookmarkInfo.getNextStyle();
        if (refferenceName != null) {
            facadeControls = AttributeUtil.setAttribute(facadeControls, -0x133,
                    layoutHandle.getStyleIndex(refferenceName));
        }

        // The rename has to happen first because both later lookups use the new name.
        String newName = bookmarkInfo.getName();
        if (!newName.equals(oldBookmarkName)) {
            layoutHandle.renameStyle(layoutHandle.getStyleIndex(oldBookmarkName), newName);
        }

        layoutHandle.setStyleAttributes(layoutHandle.getStyleIndex(newName), new ReferenceParser(facadeControls), null);
        layoutHandle.setStyleType(layoutHandle.getStyleIndex(newName), combineFlag);

        ITaskPanel panel = document.getMainControl().taskPanes
                .getPanel(256);
        if (panel != null && panel instanceof StylePane) {
            ((StylePane) panel).refresh();
        }
    }

    /**
     * Removes the style by name from the document layout; aCaretPos is not read here.
     */
    public void remove(String bookmarkName, int aCaretPos) {
        LayoutInfo layoutHandle = document.getDocumentModel().getLayout();
        layoutHandle.removeStyle(bookmarkName);
    }
    
    public void addToCell(Bookmark bookmarkInfo) {
        DocumentModel documentModel = document.getDocumentModel();
        FilterContext eventSource = document.getMainControl().getFilterContext();
        CellData cell = eventSource.getActiveCell();
        if (cell == null)
            return;
        CellDocument bodyEditor = new CellDocument(cell);
            
        try {
            bodyEditor.beginEdit();
            short[] bookmark_cmd = encodeBookmark(bookmarkInfo);
            AttributePool format1 = documentModel.getModelData().getStyleData().getAttributePool();
            AttributePool format2 = bodyEditor.getModelData().getStyleData().getAttributePool();
            // move the encoded attributes into the cell document's attribute pool
            short[] copied = format2.decode(268435470,
                    AttributePool.copy(format1, format2, 268435470, format1.encode(bookmark_cmd, 268435470), documentModel.getModelData().getDocumentId(), bodyEditor.getModelData().getDocumentId()));
            ReferenceParser parser = new ReferenceParser(copied);
            // Maps type and auto-update the opposite way to combineFlags. Type 0 becomes 1, or 3
            // with auto-update, and type 1 becomes 0, or 2 with auto-update; any other type
            // reaches addStyle unchanged, whatever the flag.
            int type = bookmarkInfo.getType();
            int autoUpdate = (bookmarkInfo.isAutoUpdate()? 2 : 0);
            if((type==0) && (autoUpdate==0))
                type = 1;
            else if((type==0) && (autoUpdate==2))
                type = 3;
            else if((type==1) && (autoUpdate==0))
                type = 0;
            else if((type==1) && (autoUpdate==2))
                type = 2;
            bodyEditor.addStyle(parser, bookmarkInfo.getName(), type);
        } finally {
            bodyEditor.endEdit();
        }
        
        // Runs after the try/finally, so the refresh happens once the edit is closed; an exception
        // inside the edit propagates and skips it.
        eventSource.refresh();
    }
    
    public void modifyInCell(String oldBookmarkName, Bookmark bookmarkInfo) {
        DocumentModel dm = document.getDocumentModel();
        FilterContext filterContext = document.getMainControl().getFilterContext();
        CellData cell = filterContext.getActiveCell();
        if (cell == null)
            return;

        CellDocument cd = new CellDocument(cell);
        try {
            cd.beginEdit();
            short[] sd = this.encodeBookmark(bookmarkInfo);
            AttributePool format1 = dm.getModelData().getStyleData().getAttributePool();
            AttributePool format2 = cd.getModelData().getStyleData().getAttributePool();
            // move the encoded attributes into the cell document's attribute pool
            short[] copied = format2.decode(268435470,
                    AttributePool.copy(format1, format2, 268435470, format1.encode(sd, 268435470), dm.getModelData().getDocumentId(), cd.getModelData().getDocumentId()));
            ReferenceParser rp = new ReferenceParser(copied);
            LayoutInfo cellLayout = cd.getLayout();
            // The style is found by the old name and only its attributes are replaced; the cell
            // style keeps its name and type even if bookmarkInfo carries new ones.
            cellLayout.setStyleAttributes(cellLayout.getStyleIndex(oldBookmarkName), rp, null);
        } finally {
            cd.endEdit();
        }

        filterContext.refresh();
    }
    
    public void removeFromCell(String bookmarkName, int aCaretPos) {
        
        DocumentModel dm = document.getDocumentModel();
        FilterContext filterContext = document.getMainControl().getFilterContext();
        CellData cell = filterContext.getActiveCell();
        if (cell == null)
            return;

        CellDocument cd = new CellDocument(cell);
        
        try {
            cd.beginEdit();
            // aCaretPos picks the scope. 1 removes the style from the document model only, and 0
            // removes it from the document model and then from the cell document. Any other value
            // removes nothing, though the edit is still opened and closed.
            if (aCaretPos == 1) {
                ((CellDocument) dm).removeStyle(bookmarkName);
            } else if (aCaretPos == 0) {
                ((CellDocument) dm).removeStyle(bookmarkName);

                cd.removeStyle(bookmarkName);
            }
        } finally {
            cd.endEdit();

        }

        filterContext.refresh();
    }

    public Bookmark get(String bookmarkName) {
        BookmarkInfo bookmark = new BookmarkInfo();
        LayoutInfo doc = document.getDocumentModel().getLayout();

        ReferenceParser dataPtr = new ReferenceParser(doc.getStyleAttributes(bookmarkName));
        short[] buffer = dataPtr.getData(null);
        // A null attribute buffer means there is no data for that name, so null is returned before
        // any decoding.
        if (buffer == null) {
            return null;
        }
        bookmark.setFont(DocumentHelper2.decodeFont(document, dataPtr));
        bookmark.setParagraph(DocumentHelper2.decodeParagraph(document, dataPtr));
        // Style types above 2 are treated as table styles and select variant 1 when decoding
        // border and shading; all other types use variant 0.
        boolean isTable = doc.getStyleType(doc.getStyleIndex(bookmarkName)) > 2;
        bookmark.setBorder(DocumentHelper2.decodeBorder(document, dataPtr, isTable ? 1 : 0));
        bookmark.setShading(DocumentHelper2.decodeShading(document, dataPtr,  isTable ? 1 : 0));

        short[] columnSettingsBlock = doc.getTabStops(dataPtr);
        // Each tab in the stored block becomes a DefaultTabStop, with position, alignment and
        // leader read at the same index; an absent or empty block leaves the bookmark without tab
        // stops.
        if (columnSettingsBlock != null && columnSettingsBlock.length > 0) {
            int count = TabArrays.getTabCount(columnSettingsBlock);
            for (int i = 0; i < count; i++) {
                DefaultTabStop settings = new DefaultTabStop();
                settings.setPosition(TabArrays.getTabPosition(columnSettingsBlock, i));
                settings.setAlignment(TabArrays.getTabAlignment(columnSettingsBlock, i));
                settings.setLeader(AttributeUtil.getLeader(columnSettingsBlock, i));
                bookmark.addTabStop(settings);
            }
        }

        bookmark.setName(bookmarkName);

        bookmark.setBaseStyle(doc.getStyleName(doc.getBaseStyleIndex(dataPtr)));
        bookmark.setType(doc.getStyleType(doc.getStyleIndex(bookmarkName)));

        bookmark.setNextStyle(doc.getStyleName(doc.getNextStyleIndex(dataPtr)));
        return bookmark;
    }

    public Bookmark create() {
        return new BookmarkInfo();
    }

    /**
     * Builds one Bookmark per name, in the same order, by calling get; an entry is null wherever
     * get finds no attribute data for that name.
     */
    private Bookmark[] toBookmarks(String[] names) {
        Bookmark[] result = new Bookmark[names.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = get(names[i]);
        }
        return result;
    }

    public Bookmark[] getAll() {
        LayoutInfo doc = document.getDocumentModel().getLayout();
        return toBookmarks(doc.getStyleNames());
    }

    public Bookmark[] getParagraphStyles() {
        LayoutInfo doc = document.getDocumentModel().getLayout();
        return toBookmarks(doc.getParagraphStyleNames());
    }

    public Bookmark[] getCharacterStyles() {
        LayoutInfo doc = document.getDocumentModel().getLayout();
        return toBookmarks(doc.getCharacterStyleNames());
    }

    public Bookmark[] getTableStyles() {
        LayoutInfo doc = document.getDocumentModel().getLayout();
        return toBookmarks(doc.getTableStyleNames());
    }

    public Bookmark[] getListStyles() {
        LayoutInfo doc = document.getDocumentModel().getLayout();
        return toBookmarks(doc.getListStyleNames());
    }

    /**
     * Returns only the names, without decoding any style as getAll does.
     */
    public String[] getNames() {
        LayoutInfo doc = document.getDocumentModel().getLayout();
        return doc.getStyleNames();
    }
}
