package emo.doors;

import emo.interfaces.graphics.ISolidObject;

/**
 * The solid object of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SolidObject extends ISolidObject {
    public void notifySheet(Object sheet, int type, int index) {
    }
}
