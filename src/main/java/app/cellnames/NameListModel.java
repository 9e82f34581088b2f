/*
 * Shows the owning PasteNameDialog's pasteNames vector in reverse order, so row 0 is the last
 * element; rows out of range return null.
 */
package app.cellnames;

import javax.swing.AbstractListModel;

class NameListModel extends AbstractListModel
{
	private PasteNameDialog owner;

	public NameListModel( PasteNameDialog _owner)
	{
		this.owner = _owner;
	}

	public int getSize()
	{
		return owner.pasteNames.size();
	}

	public Object getElementAt(int index)
	{
		index = getSize() - index - 1;
		if (index < 0 || index >= getSize())
			return null;
		return owner.pasteNames.elementAt(index);
	}
}
