package app.format.tabs;

import app.api.text.TabStop;

/**
 * Class default tab stop used by the sheet program.
 */
public class DefaultTabStop extends TabStop {
    int position;
    Object alignment;
    Object leader;

    public void setPosition(int n) {
        this.position = n;
    }

    public void setAlignment(Object objectValue) {
        this.alignment = objectValue;
    }

    public void setLeader(Object objectValue) {
        this.leader = objectValue;
    }
}
