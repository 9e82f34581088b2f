/*
 * A list model over the static SheetPreviewDialog.nameList. getElementAt sorts a fresh copy on
 * every call, so an index refers to sorted order, not to the list's own order.
 */
package app.formula2;

import app.ss.util.SortComparator;

import javax.swing.AbstractListModel;

class SheetListModel extends AbstractListModel {
	private static final long serialVersionUID = 1L;

    public int getSize() {
        return SheetPreviewDialog.nameList.size();
    }

    public Object getElementAt(int index) {
    	String[] nameArray = new String[SheetPreviewDialog.nameList.size()];
    	for(int i = 0; SheetPreviewDialog.nameList.size() > i; i ++) {
    		nameArray[i] = ((String) SheetPreviewDialog.nameList.get(i)).toString();
    	}
    	SortComparator.sort(nameArray);
        return nameArray[index];
    }

}
