package app.doc.core;

import app.common.data.ReferenceParser;

/**
 * Layout info.
 */
public class LayoutInfo {

    private String[] styleNames;
    private String[] allStyleNames;
    private Object paragraphStyleNames;
    private Object characterStyleNames;
    private Object tableStyleNames;
    private Object listStyleNames;

    public int getHeadingStyleIndex(int i) {
        return 0;
    }

    public int getStyleIndex(String text) {
        return 0;
    }

    public Object getStyleAttributes(String text) {
        return null;
    }

    public void collect(ReferenceParser referenceParser, int[] ints) {
    }

    public Object getStyleAttributesAt(int i) {
        return null;
    }

    public String[] getStyleNames() {
        return styleNames;
    }

    public void fillDefaults(ReferenceParser referenceParser, boolean flag) {
    }

    public short[] merge(short[] shorts, ReferenceParser referenceParser) {
        return null;
    }

    public void refresh() {
    }

    public String[] getAllStyleNames() {
        return allStyleNames;
    }

    public void setTabStops(ReferenceParser referenceParser, short[] shorts) {
    }

    public void removeStyle(String text) {
    }

    public short[] getTabStops(ReferenceParser referenceParser) {
        return null;
    }

    public int getBaseStyleIndex(ReferenceParser referenceParser) {
        return 0;
    }

    public int getNextStyleIndex(ReferenceParser referenceParser) {
        return 0;
    }

    public Object getParagraphStyleNames() {
        return paragraphStyleNames;
    }

    public Object getCharacterStyleNames() {
        return characterStyleNames;
    }

    public Object getTableStyleNames() {
        return tableStyleNames;
    }

    public Object getListStyleNames() {
        return listStyleNames;
    }
}
