package app.sheet.text.edit;

import app.format.style.PatternInfo;
import app.model.media.data.MediaObjectData;
import app.model.sheet.ActiveEditor;
import app.text.view.DocumentView;
import java.awt.event.KeyEvent;

/**
 * TextCursor of the sheet (app.sheet.text.edit).
 */
public class TextCursor extends ActiveEditor {
    private Object p1;
    private Object ownerView;
    private DocumentView view;
    private long position;
    private PatternInfo patternInfo;
    private Object documentView;
    private long startOffset;
    private Object editorComponent;
    private MediaObjectData mediaObject;
    private Object host;
    private long offset;
    private Object editor;
    private Object textArea;
    private Object textView;
    private DocumentView document;
    private Object content;
    private String text;
    private boolean bold;
    private boolean underline;
    private int underlineType;
    private boolean italic;

    public TextCursor(DocumentView view, Object p1) {
        this.view = view;
        this.p1 = p1;
    }

    public Object getOwnerView() {
        return ownerView;
    }

    public DocumentView getView() {
        return view;
    }

    public long getPosition() {
        return position;
    }

    public PatternInfo getPatternInfo() {
        return patternInfo;
    }

    public Object getDocumentView() {
        return documentView;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public Object getEditorComponent() {
        return editorComponent;
    }

    public MediaObjectData getMediaObject() {
        return mediaObject;
    }

    public Object getHost() {
        return host;
    }

    public void refresh() {
        // GEN
        
    }

    public static long getTextStart(long p0) {
        // GEN
        return 0L;
    }

    public long getOffset() {
        return offset;
    }

    public Object getEditor() {
        return editor;
    }

    public Object getTextArea() {
        return textArea;
    }

    public Object getTextView() {
        return textView;
    }

    public DocumentView getDocument() {
        return document;
    }

    public void update() {
        // GEN
        
    }

    public void processKey(KeyEvent p0) {
        // GEN
        
    }

    public void setText(String p0) {
        this.text = p0;
    }

    public Object getContent() {
        return content;
    }

    public void setBold(boolean p0) {
        this.bold = p0;
    }

    public void setUnderline(boolean p0) {
        this.underline = p0;
    }

    public void setUnderlineType(int p0) {
        this.underlineType = p0;
    }

    public void setItalic(boolean p0) {
        this.italic = p0;
    }

    public void applyPattern(PatternInfo p0) {
        // GEN
        
    }
}
