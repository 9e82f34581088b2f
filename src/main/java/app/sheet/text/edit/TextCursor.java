package app.sheet.text.edit;

import app.format.style.PatternInfo;
import app.model.media.data.MediaObjectData;
import app.model.sheet.ActiveEditor;
import app.doc.text.view.TextView;
import app.text.view.DocumentView;

import java.awt.event.KeyEvent;

/**
 * The editor of the text of a cell being edited: the text view shown over the cell, its caret and
 * the character formats typed into it.
 */
public class TextCursor extends ActiveEditor {
    private final DocumentView view;
    /** The sheet context the cell belongs to. */
    private final Object content;
    private PatternInfo patternInfo;
    private MediaObjectData mediaObject;
    /** The text view of the cell editor that reads typed input, once set. */
    private TextView host;
    private String text;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private int underlineType;
    private int updates;

    public TextCursor(DocumentView view, Object content) {
        this.view = view;
        this.content = content;
    }

    /** The editor of a cell of a sheet view: the view's text editor. */
    public TextCursor(app.input.SheetView sheetView, Object content) {
        this(sheetView.getEditor(), content);
    }

    /** The text view of the cell. */
    @Override
    public DocumentView getEditor() {
        return view;
    }

    public DocumentView getView() {
        return view;
    }

    /** The cell text being edited: the text view's selection, with the cursor at its end; null without a view. */
    public app.base.edit.TextObject getTextObject() {
        if (view == null)
            return null;
        app.base.edit.TextObject textObject = new app.base.edit.TextObject(null);
        textObject.select(view.getSelectionStart(), view.getSelectionEnd());
        return textObject;
    }

    public DocumentView getTextArea() {
        return view;
    }

    public DocumentView getTextView() {
        return view;
    }

    public DocumentView getDocument() {
        return view;
    }

    public DocumentView getDocumentView() {
        return view;
    }

    public DocumentView getOwnerView() {
        return view;
    }

    public DocumentView getEditorComponent() {
        return view;
    }

    public Object getContent() {
        return content;
    }

    public TextView getHost() {
        return host;
    }

    public void setHost(TextView host) {
        this.host = host;
    }

    /** Caret offset in the text. */
    public long getPosition() {
        return view == null ? 0 : view.getSelectionEnd();
    }

    public long getOffset() {
        return getPosition();
    }

    /** Start of the selected text, or the caret when nothing is selected. */
    public long getStartOffset() {
        return view == null ? 0 : Math.min(view.getSelectionStart(), view.getSelectionEnd());
    }

    /** Offset of the first character of a cell text: cell texts start at offset 0. */
    public static long getTextStart(long offset) {
        return 0L;
    }

    /** The text being edited: what was set last, or the view's text. */
    public String getText() {
        if (view != null) {
            String t = view.getText();
            if (t != null) {
                return t;
            }
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public PatternInfo getPatternInfo() {
        return patternInfo;
    }

    public void applyPattern(PatternInfo patternInfo) {
        this.patternInfo = patternInfo;
    }

    public MediaObjectData getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObjectData mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderlineType(int underlineType) {
        this.underlineType = underlineType;
    }

    public int getUnderlineType() {
        return underlineType;
    }

    /** Font name, size, colour, underline colour and effects of the edited text. */
    private String fontName;
    private Object fontSize;
    private int fontSizeSteps;
    private java.awt.Color fontColor;
    private java.awt.Color underlineColor;
    private final java.util.Set<Integer> fontEffects = new java.util.HashSet<>();

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return fontName;
    }

    /** The size item picked in the size box. */
    public void setFontSize(Object item) {
        this.fontSize = item;
        this.fontSizeSteps = 0;
    }

    public Object getFontSize() {
        return fontSize;
    }

    public void increaseFontSize() {
        fontSizeSteps++;
    }

    public void decreaseFontSize() {
        fontSizeSteps--;
    }

    /** Steps the size was grown (positive) or shrunk (negative) since it was last set. */
    public int getFontSizeSteps() {
        return fontSizeSteps;
    }

    public void setUnderlineStyle(int underlineType, java.awt.Color color) {
        setUnderlineType(underlineType);
        setUnderline(underlineType > 0);
        if (color != null) {
            underlineColor = color;
        }
    }

    public void setUnderlineColor(java.awt.Color color) {
        this.underlineColor = color;
    }

    public java.awt.Color getUnderlineColor() {
        return underlineColor;
    }

    public void setFontEffect(int effect, boolean enabled) {
        if (enabled) {
            fontEffects.add(effect);
        } else {
            fontEffects.remove(effect);
        }
    }

    public boolean hasFontEffect(int effect) {
        return fontEffects.contains(effect);
    }

    public void setFontColor(java.awt.Color color) {
        this.fontColor = color;
    }

    public java.awt.Color getFontColor() {
        return fontColor;
    }

    /** Repaints the text view after its content changed. */
    public void refresh() {
        updates++;
        if (view != null) {
            view.refresh();
        }
    }

    public void update() {
        refresh();
    }

    /** Number of refreshes asked for since the editor was created. */
    public int getUpdateCount() {
        return updates;
    }

    /** Passes a key typed in the cell to the text view. */
    public void processKey(KeyEvent e) {
        if (view != null) {
            view.dispatchEvent(e);
        }
    }

    private boolean stopped;

    /** Whether the editor is still editing its cell: until stopEdit or stopEditing. */
    public boolean isActive() {
        return !stopped;
    }

    public boolean isEditing() {
        return !stopped;
    }

    /** Ends the edit of the cell. */
    public void stopEdit() {
        stopped = true;
    }

    /** Ends the edit, keeping the typed text. */
    public void stopEditing() {
        stopEditing(true);
    }

    @Override
    public void stopEditing(boolean commit) {
        stopped = true;
        super.stopEditing(commit);
    }
}
