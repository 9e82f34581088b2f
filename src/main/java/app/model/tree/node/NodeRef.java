package app.model.tree.node;

import static emo.system.Values.*;

/**
 * The NodeRef of the spreadsheet model.
 */
public class NodeRef extends app.model.data.Updatable {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public long getStartOffset(Object document) {
        return (long) vnum(values, vkey("StartOffset", document));
    }

    public long getEndOffset(Object document) {
        return (long) vnum(values, vkey("EndOffset", document));
    }

    public int getNodeData() {
        return (int) vnum(values, vkey("NodeData"));
    }

    public int getStyleId() {
        return (int) vnum(values, vkey("StyleId"));
    }

    public void setStyleId(int styleId, app.editor.model.text.DocumentModel documentModel) {
        values.put(vkey("StyleId"), styleId);
    }

    public int getLength(app.core.text.model.TextDocument textDocument) {
        return (int) vnum(values, vkey("Length", textDocument));
    }

    /** The text attributes of the node (null when it carries none of its own). */
    public app.model.text.attr.TextAttributes getAttributes() {
        Object v = vget(values, vkey("Attributes"));
        return v instanceof app.model.text.attr.TextAttributes ? (app.model.text.attr.TextAttributes) v : null;
    }
}
