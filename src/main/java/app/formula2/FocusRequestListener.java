/*
 * An action listener that moves keyboard focus to one field of a SheetPreviewDialog, chosen by
 * target: 0 for the address fields, 1 for display, 2 for target and 3 for address. Any other value
 * does nothing.
 */
package app.formula2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * \u7126\u70B9\u76D1\u542C\u5668
 *
 */

class FocusRequestListener implements ActionListener {

	SheetPreviewDialog owner;

	int target;

	FocusRequestListener(SheetPreviewDialog owner, int target) {
		this.owner = owner;
		this.target = target;
	}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		switch (target) {
		case 0:
			// If the static address is set and subAddress is empty, focus goes to the sub-address
			// field when that field is shown; otherwise it goes to the address field.
			if(SheetPreviewDialog.address != null && SheetPreviewDialog.address.length() != 0 && !SheetPreviewDialog.address.equals("")
					&& (SheetPreviewDialog.subAddress == null || SheetPreviewDialog.subAddress.length() <= 0 || SheetPreviewDialog.subAddress.equals(""))) {
				if(owner.subAddressField != null && owner.subAddressField.isVisible()) {
					owner.subAddressField.editor.requestFocus();
				}
			} else {
				owner.addressField.editor.requestFocus();
			}
			// When there are exactly three tabs and the first one is selected, the address field
			// takes focus, overriding the choice above.
			if(owner.tabPanel.tabs.getTabCount() == 3) {
				if(owner.tabPanel.tabs.getSelectedIndex() == 0) {
					owner.addressField.editor.requestFocus();
				}
			}
			break;
		case 1:
			if(owner.displayField != null) owner.displayField.requestFocus();
			break;
		case 2:
			if(owner.targetField != null) owner.targetField.requestFocus();
			break;
		case 3:
				if(owner.addressField != null) {
					owner.addressField.editor.requestFocus();
				}
			break;
		}
	}

}
