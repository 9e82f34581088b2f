package app.sheet.validation;

import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class PopupScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private CellPopup popup;
	final CellPopup owner;

	/**
	 * Shows the list with a vertical bar only when needed and never a horizontal one.
	 */
	PopupScrollPane(CellPopup owner, JList list, CellPopup popup) {
		super(list);
		this.owner = owner;
		this.popup = popup;
		// the bar made by the super constructor had no popup yet, so it is made again with its zoom
		setVerticalScrollBar(createVerticalScrollBar());

		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	/**
	 * JScrollPane calls this from its own constructor, so it runs before the fields of this class
	 * are assigned; the constructor calls it again once popup is set.
	 */
	@Override
	public JScrollBar createVerticalScrollBar() {
		return new PopupScrollBar(this, popup);
	}

}
