package app.format.tabs;

import app.api.text.TabStop;

/**
 * A tab stop of a paragraph or style (position, alignment and leader kept by TabStop).
 */
public class DefaultTabStop extends TabStop {
}
