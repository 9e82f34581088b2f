/*
 * Keeps the text in one StringBuilder in which each '\n' ends a paragraph, beside a list that
 * holds one attribute set per paragraph. insertString, remove, insertNode and setAttributes keep
 * that list in step with the new-lines. Offsets map to paragraphs by counting new-lines, so every
 * paragraph lookup scans the text from its start. insertString and remove record the edit in the
 * history, raise the change count and then notify text listeners; setAttributes raises the count
 * and notifies. Clipboard transfer moves plain text only, and three of the bound helpers (cell
 * store, content store, attribute helper) are made on first get.
 */
package app.core.text.model;

import app.base.edit.HistoryManager;
import app.calc.cell.FormulaCell;
import app.common.data.ReferenceParser;
import app.core.clip.ClipAssistant;
import app.doc.model.AttrElement;
import app.doc.model.ContentStore;
import app.doc.node.ContentNode;
import app.doc.text.model.TextRange;
import app.model.sheet.ZoomController;
import app.model.text.attr.TextAttributes;
import app.model.tree.node.NodeRef;
import app.page.text.LayoutDocument;
import app.persist.CellStore;
import app.print.layout.CellLayout;
import app.text.model.AttributeHelper;
import app.text.model.ContentModel;
import base.sheet.text.event.TextChangeEvent;
import base.sheet.text.event.TextChangeListener;
import emo.doors.AttrLibrary;
import emo.file.print.PrintSet;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a comment, text box or header/footer as a document of paragraphs (nodes): the
 * characters, with a new-line ending each paragraph, and the attribute sets of the paragraphs.
 * Cut, copy and paste go through a clip item as plain text.
 * <p>
 * Stand-in for the word processor's text model: layout, fields and character runs are not
 * modelled; each paragraph is one element.
 */
public class TextDocument extends LayoutDocument {

    /**
     * Starts as a single '\n', so an empty document already has one paragraph. insertString clamps
     * its offset to length-1 and remove never deletes the last character, so this final new-line
     * stays through every edit and the text is never empty.
     */
    private final StringBuilder text = new StringBuilder("\n");
    /**
     * One attribute set per paragraph, indexed like nodeAt; the constructor adds the entry for the
     * first paragraph. Entries may be the same object shared by several paragraphs, since inserts
     * and setAttributes store references.
     */
    private final List<ReferenceParser> nodeAttrs = new ArrayList<>();
    /**
     * Handles grown on demand by getNode(int); text edits leave this list as it is, so a handle
     * belongs to an index rather than to a paragraph's text.
     */
    private final List<NodeRef> nodes = new ArrayList<>();
    private final HistoryManager history = new HistoryManager();
    private AttrLibrary attrLibrary;
    private CellStore cellStore;
    private ContentStore contentStore;
    private AttributeHelper attributeHelper;
    private ContentModel contentModel;
    private ZoomController zoomController;
    private PrintSet printSet;
    private CellLayout pageLayout;
    private ReferenceParser documentAttributes;
    private boolean editable = true;
    /**
     * Nesting depth of beginUpdate/endUpdate pairs; only the outermost endUpdate counts as a
     * change.
     */
    private int updateDepth;
    /**
     * Raised by every insertString, remove, insertNode and setAttributes, by the outermost
     * endUpdate and by direct markChanged calls (TextContainer.relayout makes one).
     */
    private int changeCount;
    private final List<TextChangeListener> textListeners = new ArrayList<>();

    public TextDocument() {
        nodeAttrs.add(new ReferenceParser());
    }

    public String getText() {
        return text.toString();
    }

    public int getLength() {
        return text.length();
    }

    public void markChanged() {
        changeCount++;
    }

    public int getChangeCount() {
        return changeCount;
    }

    public void addTextChangeListener(TextChangeListener listener) {
        // Null and already registered listeners are ignored, so a listener is called once per
        // change.
        if (listener != null && !textListeners.contains(listener)) {
            textListeners.add(listener);
        }
    }

    public void removeTextChangeListener(TextChangeListener listener) {
        textListeners.remove(listener);
    }

    /** Tells the listeners of an insertion (0), removal (1) or attribute change (2). */
    private void fireTextChange(int kind, long offset, long length) {
        if (textListeners.isEmpty()) {
            return;
        }
        TextChangeEvent evt = new TextChangeEvent(this, this, offset, length);
        // Iterates over a copy, so a listener may add or remove listeners while being notified
        // without breaking the loop; all listeners get the same event object.
        for (TextChangeListener l : new ArrayList<>(textListeners)) {
            if (kind == 0) {
                l.textInserted(evt);
            } else if (kind == 1) {
                l.textRemoved(evt);
            } else {
                l.textChanged(evt);
            }
        }
    }

    // paragraphs

    public int getNodeCount() {
        // Counts new-lines, which equals the paragraph count: "ab\ncd\n" gives 2, and a new
        // document gives 1.
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                n++;
            }
        }
        return n;
    }

    /** Start offset of paragraph {@code index}. */
    public long getNodeStart(int index) {
        int n = 0;
        // Stops right after the index-th new-line: for "ab\ncd\n" and index 1 the new-line at 2
        // makes n 1, so 3 is returned. Index 0, a negative index or one past the last paragraph
        // falls through to 0.
        for (int i = 0; i < text.length() && n < index; i++) {
            if (text.charAt(i) == '\n') {
                n++;
                if (n == index) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /** End offset of paragraph {@code index} (after its new-line). */
    public long getNodeEnd(int index) {
        // Searches for the next new-line from the paragraph start and counts it in: in "ab\ncd\n"
        // paragraph 1 starts at 3, finds the new-line at 5 and ends at 6. Without a new-line the
        // end is the text length.
        int end = text.indexOf("\n", (int) getNodeStart(index));
        return end < 0 ? text.length() : end + 1;
    }

    public NodeRef getNode(int index) {
        // Pads the list with fresh handles up to the index; a negative index reaches get and
        // throws.
        while (nodes.size() <= index) {
            nodes.add(new NodeRef());
        }
        return nodes.get(index);
    }

    public NodeRef getNode(long offset) {
        return getNode(nodeAt(offset));
    }

    private int nodeAt(long offset) {
        int n = 0;
        // Counts new-lines strictly before the offset, so an offset on a new-line still belongs to
        // that new-line's paragraph; offsets beyond the text count every new-line.
        for (int i = 0; i < offset && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                n++;
            }
        }
        return n;
    }

    public long getParagraphStart(long offset) {
        return getNodeStart(nodeAt(offset));
    }

    public long getParagraphEnd(long offset) {
        return getNodeEnd(nodeAt(offset));
    }

    /** Inserts an empty paragraph with the given attributes before paragraph {@code index}. */
    public void insertNode(int index, ReferenceParser attrs, int kind, int flags) {
        insertNode(getNodeStart(index), attrs, kind, flags);
    }

    public void insertNode(long offset, ReferenceParser attrs, int kind, int flags) {
        // The new-line goes at the start of the paragraph holding the offset, so the empty
        // paragraph lands before it and the old paragraph moves down one index.
        int at = (int) getParagraphStart(offset);
        text.insert(at, '\n');
        // The attribute entry goes in at the new paragraph's index, clamped to the list size so a
        // short list is extended at its end rather than throwing.
        nodeAttrs.add(Math.min(nodeAt(at), nodeAttrs.size()), attrs);
        markChanged();
    }

    public TextElement getElement(long offset, int kind) {
        int node = nodeAt(offset);
        long start = getNodeStart(node);
        // A paragraph without an entry gets a null attribute array.
        ReferenceParser a = node < nodeAttrs.size() ? nodeAttrs.get(node) : null;
        return new TextElement(start, getNodeEnd(node) - start, (byte) kind, node,
                a == null ? null : a.getData(null));
    }

    public AttrElement getParagraphElement(int node, int kind) {
        // Always builds a kind-4 element from the paragraph's start offset.
        return getElement(getNodeStart(node), 4);
    }

    // editing

    public void insertString(long offset, String s, TextAttributes attrs) {
        // A read-only document or a null string leaves everything untouched, with no history entry
        // or notification.
        if (!editable || s == null) {
            return;
        }
        // Clamps the offset to 0..length-1 so text always goes in before the final new-line: for
        // "ab\n" an offset of 10 becomes 2 and a negative one becomes 0.
        int at = (int) Math.max(0, Math.min(offset, text.length() - 1));
        int node = nodeAt(at);
        for (int i = 0; i < s.length(); i++) {
            // Each new-line in the inserted string splits the current paragraph, and the part
            // after the split gets the same attribute object: inserting "x\ny\n" into paragraph 0
            // adds two entries right after it.
            if (s.charAt(i) == '\n' && node < nodeAttrs.size()) {
                nodeAttrs.add(node + 1, nodeAttrs.get(node));
            }
        }
        text.insert(at, s);
        history.record(this, "insert");
        markChanged();
        // Listeners get the clamped offset, not the one passed in.
        fireTextChange(0, at, s.length());
    }

    public void remove(long offset, long length) {
        int start = (int) Math.max(0, offset);
        // The end is capped at length-1 so the final new-line survives: for "ab\ncd\n" remove(1,
        // 10) ends at 5, deletes "b\ncd" and leaves "a\n".
        int end = (int) Math.min(text.length() - 1, offset + length);
        // An empty or inverted range changes nothing and notifies nobody.
        if (end > start) {
            int first = nodeAt(start);
            for (int i = start; i < end; i++) {
                // Each removed new-line joins the next paragraph to the first one, whose
                // attributes win, because the entry after the first paragraph is the one dropped.
                if (text.charAt(i) == '\n' && first + 1 < nodeAttrs.size()) {
                    nodeAttrs.remove(first + 1);
                }
            }
            text.delete(start, end);
            history.record(this, "remove");
            markChanged();
            fireTextChange(1, start, end - start);
        }
    }

    public void setAttributes(long start, long end, ReferenceParser attrs) {
        // Every paragraph from the one holding start to the one holding end gets the same
        // attribute object; the list is padded first when it is shorter than the paragraph index.
        for (int n = nodeAt(start); n <= nodeAt(end); n++) {
            while (nodeAttrs.size() <= n) {
                nodeAttrs.add(new ReferenceParser());
            }
            nodeAttrs.set(n, attrs);
        }
        markChanged();
        // The reported length is end minus start, whatever paragraphs were touched.
        fireTextChange(2, start, end - start);
    }

    public void setDocumentAttributes(ReferenceParser attrs) {
        this.documentAttributes = attrs;
    }

    public ReferenceParser getDocumentAttributes() {
        return documentAttributes;
    }

    /** Puts the text start..start+length on the clip item. */
    public void copy(long start, long length, ClipItem item) {
        int s = (int) Math.max(0, start);
        // Unlike remove, the range may include the final new-line; an empty or inverted range puts
        // an empty string on the clip item.
        int e = (int) Math.min(text.length(), start + length);
        item.setData(ClipItem.TEXT_DATAFLAVOR, e > s ? text.substring(s, e) : "");
    }

    public void cut(long start, long length, ClipItem item) {
        copy(start, length, item);
        // The text is copied before it is removed; since remove keeps the final new-line, a cut
        // reaching the end copies a new-line that stays in the document.
        remove(start, length);
    }

    /** The text of the range as a fragment that can be pasted elsewhere. */
    public ContentNode copy(Object binder, TextRange range) {
        long start = range == null ? 0 : range.getStart(this);
        // Without a range the whole text up to the final new-line is taken.
        long end = range == null ? getLength() - 1 : range.getEnd(this);
        int s = (int) Math.max(0, Math.min(start, text.length()));
        // Both ends are clamped to the text, and the end is never before the start, so substring
        // cannot throw.
        int e = (int) Math.max(s, Math.min(end, text.length()));
        return new ContentNode(text.substring(s, e), null);
    }

    /** Puts the fragment's text in place of the range. */
    public void paste(ContentNode fragment, TextRange range) {
        long start = range == null ? 0 : range.getStart(this);
        // Without a range the start and end are both 0: nothing is removed and the fragment goes
        // in at the very beginning.
        long end = range == null ? start : range.getEnd(this);
        remove(start, end - start);
        // A null fragment inserts an empty string, which still records history and notifies with
        // length 0.
        insertString(start, fragment == null ? "" : fragment.getText(), null);
    }

    /** Inserts the clip item's text at the offset. */
    public void paste(long offset, ClipItem item) {
        // Only the text flavour is read; any other data on the item is ignored and its toString is
        // what gets inserted.
        Object data = item.getData(ClipItem.TEXT_DATAFLAVOR);
        if (data != null) {
            insertString(offset, data.toString(), null);
        }
    }

    /** Pastes the copied cells into the cell's text as text. */
    public void pasteInto(ClipAssistant assistant, FormulaCell cell) {
        if (assistant != null) {
            // Inserts the assistant's string form at the cell's offset, or at 0 when there is no
            // cell.
            insertString(cell == null ? 0 : cell.getOffset(), String.valueOf(assistant), null);
        }
    }

    public void beginUpdate() {
        updateDepth++;
    }

    public void endUpdate() {
        // An endUpdate without a matching beginUpdate is ignored; begin, begin, end, end marks one
        // change, at the last end.
        if (updateDepth > 0 && --updateDepth == 0) {
            markChanged();
        }
    }

    public boolean isUpdating() {
        return updateDepth > 0;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public HistoryManager getHistory() {
        return history;
    }

    // parts the document is bound to

    public AttrLibrary getAttrLibrary() {
        return attrLibrary;
    }

    public void setAttrLibrary(AttrLibrary attrLibrary) {
        this.attrLibrary = attrLibrary;
    }

    public CellStore getCellStore() {
        // Made on first get; after setCellStore(null) the next get makes a new one.
        if (cellStore == null) {
            cellStore = new CellStore();
        }
        return cellStore;
    }

    public void setCellStore(CellStore cellStore) {
        this.cellStore = cellStore;
    }

    public ContentStore getContentStore() {
        if (contentStore == null) {
            // Made on first get and bound to this document.
            contentStore = new ContentStore(this);
        }
        return contentStore;
    }

    public AttributeHelper getAttributeHelper() {
        if (attributeHelper == null) {
            // Made on first get, like the cell store; setting null makes the next get create a new
            // one.
            attributeHelper = new AttributeHelper();
        }
        return attributeHelper;
    }

    public void setAttributeHelper(AttributeHelper attributeHelper) {
        this.attributeHelper = attributeHelper;
    }

    public ContentModel getContentModel() {
        return contentModel;
    }

    public void setContentModel(ContentModel contentModel) {
        this.contentModel = contentModel;
    }

    public ZoomController getZoomController() {
        return zoomController;
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    public PrintSet getPrintSet() {
        return printSet;
    }

    public void setPrintSet(PrintSet printSet) {
        this.printSet = printSet;
    }

    public CellLayout getPageLayout() {
        return pageLayout;
    }

    public void setPageLayout(CellLayout pageLayout) {
        this.pageLayout = pageLayout;
    }
}
