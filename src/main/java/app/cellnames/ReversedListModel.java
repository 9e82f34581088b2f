/*
 * List model showing the first vector of a DefineNameDialog's entries in reverse, read live on
 * each call.
 */
package app.cellnames;

import javax.swing.AbstractListModel;

class ReversedListModel extends AbstractListModel {
    private DefineNameDialog source;

    public ReversedListModel(DefineNameDialog source) {
        this.source = source;
    }

    public int getSize() {
        return source.entries[0].size();
    }

    public Object getElementAt(int i) {
        // With size 3, index 0 maps to element 2; out-of-range indexes give null.
        i = getSize() - i - 1;
        return i >= 0 && i < getSize() ? source.entries[0].elementAt(i) : null;
    }
}
