package app.format.tabs;

import app.api.text.TabStop;

/**
 * Class default tab stop used by the sheet program.
 */
public class DefaultTabStop extends TabStop {
}
