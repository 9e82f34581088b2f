package base.sheet.text.event;

import java.util.EventListener;

/**
 * Told about insertions, removals, replacements and attribute changes in a text document.
 */
public interface TextChangeListener extends EventListener {

    void textInserted(TextChangeEvent evt);

    void textRemoved(TextChangeEvent evt);

    void textReplaced(TextChangeEvent evt);

    void textChanged(TextChangeEvent evt);
}
