package app.attrs.access;

import emo.doors.CellData;

/**
 * Reads the attributes kept in a sheet's data block, by attribute id and sub-index.
 */
public final class AttributeAccess {

    private AttributeAccess() {
    }

    public static Object get(CellData data, int attribute, int index) {
        return data == null ? null : data.getAttribute(attribute, index);
    }
}
