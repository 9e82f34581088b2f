/*
 * Applies the selector's location when Enter is released; pressed and typed keys are ignored.
 */
package app.datasource;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class EnterKeyListener implements KeyListener{
	final DataSourceSelector owner;
	
	EnterKeyListener(DataSourceSelector owner) {
		this.owner = owner;
	}
	public void keyTyped(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.applyLocation();
		}
	}

	public void keyPressed(KeyEvent e) {

	}
}
