package app.text.model;

import app.common.data.ReferenceParser;

/**
 * Class content model used by the sheet program.
 */
public class ContentModel {
    public short[] setLeftMargin(short[] shorts, float f) {
        return null;
    }

    public short[] setTopMargin(short[] shorts, float f) {
        return null;
    }

    public short[] setBottomMargin(short[] shorts, float f) {
        return null;
    }

    public short[] setRightMargin(short[] shorts, float f) {
        return null;
    }

    public short[] setOrientation(short[] shorts, int n) {
        return null;
    }

    public short[] setPaperWidth(short[] shorts, float f) {
        return null;
    }

    public short[] setPaperHeight(short[] shorts, float f) {
        return null;
    }

    public short[] setHeaderMargin(short[] shorts, float f) {
        return null;
    }

    public short[] setFooterMargin(short[] shorts, float f) {
        return null;
    }

    public short[] setGutter(short[] shorts, float f) {
        return null;
    }

    public short[] setSectionType(short[] shorts, int n) {
        return null;
    }

    public void setPageProperties(ReferenceParser referenceParser, short[] shorts) {
    }

    public void setPaperProperties(ReferenceParser referenceParser, short[] shorts) {
    }

    public void setSectionProperties(ReferenceParser referenceParser, short[] shorts) {
    }

    public short[] getPageProperties(int n) {
        return null;
    }

    public short[] getPaperProperties(int n) {
        return null;
    }

    public short[] getSectionProperties(int n) {
        return null;
    }

    public short[] setPaperSize(short[] shorts, int n) {
        return null;
    }

    public void setBackground(ReferenceParser referenceParser, Object objectValue) {
    }

    public void setDocumentOptions(ReferenceParser referenceParser, Object objectValue) {
    }

    public void setCollapsed(ReferenceParser referenceParser, boolean flag) {
    }
}
