/*
 * Page, paper and section settings carried as short arrays: the set methods take an array and one
 * value and return an array, the get methods take a node value, and the ReferenceParser methods
 * take an attribute target. Every method here returns null or nothing and reads none of its
 * arguments. A caller that feeds one setter's returned array into the next setter therefore passes
 * null onward.
 */
package app.text.model;

import app.common.data.ReferenceParser;

/**
 * Class content model used by the sheet program.
 */
public class ContentModel {
    /**
     * Returns null rather than the array it was given, so the original array is not handed back.
     */
    public short[] setLeftMargin(short[] oi0, float leftMargin) {
        return null;
    }

    public short[] setTopMargin(short[] output, float topMargin) {
        return null;
    }

    public short[] setBottomMargin(short[] output, float bottomMargin) {
        return null;
    }

    public short[] setRightMargin(short[] output, float rightMargin) {
        return null;
    }

    public short[] setOrientation(short[] output, int n) {
        return null;
    }

    public short[] setPaperWidth(short[] output, float paperWidth) {
        return null;
    }

    public short[] setPaperHeight(short[] output, float paperHeight) {
        return null;
    }

    public short[] setHeaderMargin(short[] k0, float headerMargin) {
        return null;
    }

    public short[] setFooterMargin(short[] output, float footerMargin) {
        return null;
    }

    public short[] setGutter(short[] output, float gutter) {
        return null;
    }

    public short[] setSectionType(short[] oi3, int n) {
        return null;
    }

    /**
     * Neither argument is read, and the array is not kept, so a later getPageProperties does not
     * return it.
     */
    public void setPageProperties(ReferenceParser ai, short[] output) {
    }

    public void setPaperProperties(ReferenceParser ai, short[] k1) {
    }

    public void setSectionProperties(ReferenceParser ai, short[] k3) {
    }

    /**
     * Returns null for any node value, so a caller must handle null before indexing the result.
     */
    public short[] getPageProperties(int nodeData) {
        return null;
    }

    public short[] getPaperProperties(int nodeData) {
        return null;
    }

    public short[] getSectionProperties(int nodeData) {
        return null;
    }

    /**
     * Like the margin setters, it returns null whatever paperSize is.
     */
    public short[] setPaperSize(short[] oi1, int paperSize) {
        return null;
    }

    public void setBackground(ReferenceParser ai, Object background) {
    }

    public void setDocumentOptions(ReferenceParser ai0, Object documentOptions) {
    }

    /**
     * The flag is not kept, so a later read cannot return it.
     */
    public void setCollapsed(ReferenceParser ai, boolean flag) {
    }
}
