/*
 * Reports a location edit to the selector on each key release other than Enter; pressed and typed
 * keys do nothing.
 */
package app.datasource;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ReleaseKeyListener implements KeyListener{
	final DataSourceSelector owner;
	ReleaseKeyListener(DataSourceSelector owner) {
		this.owner = owner;
	}
	public void keyTyped(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			return;
		}
		owner.locationEdited();
	}

	public void keyPressed(KeyEvent e) {

	}
}
