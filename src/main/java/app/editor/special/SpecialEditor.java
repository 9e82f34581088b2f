package app.editor.special;

/**
 * The editor of special objects (equations), which takes pastes itself.
 */
public class SpecialEditor {

    public SpecialEditor() {
    }
}
