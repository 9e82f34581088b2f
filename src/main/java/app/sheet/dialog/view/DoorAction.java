package app.sheet.dialog.view;

import java.util.Vector;

/**
 * DoorAction of the sheet (app.sheet.dialog.view).
 */
public class DoorAction {
    private Vector descs;
    private Object p1;
    private Object p0;

    public DoorAction(Object p0, Object p1, Vector descs) {
        this.p0 = p0;
        this.p1 = p1;
        this.descs = descs;
    }
}
