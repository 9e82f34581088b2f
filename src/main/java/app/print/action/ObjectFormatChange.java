package app.print.action;

import app.model.sheet.Linkable;

/**
 * Class object format change used by the sheet program.
 */
public class ObjectFormatChange {
    Linkable linkable;

    public ObjectFormatChange() {
    }

    public ObjectFormatChange(Object objectValue, int n, int n2, int n3, int n4, Linkable linkable) {
        this.linkable = linkable;
    }
}
