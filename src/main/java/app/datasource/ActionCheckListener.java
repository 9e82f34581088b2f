/*
 * Reapplies the selector's typed location on an action event, but not while the location popup is
 * open or when the text already equals the current source's location.
 */
package app.datasource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionCheckListener implements ActionListener{
	final DataSourceSelector owner;
	ActionCheckListener(DataSourceSelector owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		if (owner.locationBox.isPopupVisible()) {
			return;
		}
		if (owner.locationBox.getSelectedText().equals(owner.currentSource.getResourceLocation())) {
			return;
		}
		owner.applyLocation();
	}
}
