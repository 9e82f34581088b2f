package app.sheet.data.source;

import java.awt.Frame;

/**
 * ExternalDataWizard of the sheet (app.sheet.data.source).
 */
public class ExternalDataWizard {

    public static void open(Object p0, Frame p1, boolean p2) {
    }
}
