/*
 * A strip of numbered level buttons that, when clicked, shows the active sheet's rows or columns
 * up to that level through OutlineHelper. The number of buttons comes from the shared
 * PageStateModel. Buttons are created at construction and rebuilt in onOptionsChanged when that
 * count changes. On every paint, layoutButtons positions them and shrinks them when the host zoom
 * is below 1. Style events also move the host scroll controller's origin past the strip.
 */
package app.ui.pagenav;

import app.input.SheetView;
import app.view.events.StyleEvent;
import app.view.events.StyleListener;

import app.ui.scroll.ScrollController;
import app.model.sheet.Workbook;

import emo.ebeans.EButton;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * 灰色按钮面板
 */
public class PageButtonBar extends JComponent implements ActionListener, StyleListener{

	private SheetView host;
	
	/**
	 * createButtons fills indices 0 to buttonCount-1, so the model's slot count must not exceed
	 * nine.
	 */
	private EButton[] buttons = new EButton[ 9 ];
	
	private PageStateModel pageState;
	
	/**
	 * When true, buttons lie in one row and clicks show row levels; when false, they stack in a
	 * column and show column levels.
	 */
	private boolean vertical;

	private int buttonCount;
	
	
	public PageButtonBar(SheetView host, PageStateModel pageState, boolean vertical){
		this.vertical = vertical;
		this.pageState = pageState;
		this.host = host;
		setLayout(null);
		createButtons( );
		// 16 and 32 are the AWT mouse and mouse-motion event masks, so processMouseEvent receives
		// these events even with no listener added.
		enableEvents(16L);
		enableEvents(32L);
	}
	
	
	
	
	/**
	 * Below zoom 1 the size and font shrink with rounding; for example, 15 at zoom 0.6 gives
	 * (int)(9.0 + 0.5) = 9.
	 */
	private void createButtons(){
		int size = PageStateModel.BUTTON_SIZE;

		Font f = UIConstants.FONT;
		if (host != null) {
			float cL = host.getZoom();
			if (cL < 1.0F) {
				size = (int) (size * cL + 0.5);
				f = new Font(f.getName(), f.getStyle(),
						(int) (f.getSize() * cL + 0.5));
			}
		}
		
		buttonCount = pageState.getSlotCount();
		if(vertical){
			for (int i = 0; i < buttonCount; i++) {
				// In right-to-left hosts the labels run in reverse, so with 3 buttons index 0
				// reads "3" and index 2 reads "1", matching the tag mapping in actionPerformed.
				if( host.isRightToLeft() ){
					buttons[i] = new EButton(buttonCount - i + "");
				}else{
					buttons[i] = new EButton(i+1 + "");
				}
				
				
				buttons[i].setFont(f);

				buttons[i].setBounds(i * size + 3, 4, size, size);	//3 : 视觉调整
				buttons[i].addActionListener(this);
				buttons[i].setDefaultCapable(false);
				buttons[i].setFocusPainted(false);
				buttons[i].setFocusable(false);
				
				add(buttons[i]);
			}
		}else{
			// No bounds are set here; layoutButtons places these buttons once the bar has a width.
			for (int i = 0; i < buttonCount; i++) {
				buttons[i] = new EButton(i+1 + "");
				buttons[i].setFont(f);
				
				buttons[i].addActionListener(this);
				buttons[i].setDefaultCapable(false);
				buttons[i].setFocusPainted(false);
				buttons[i].setFocusable(false);
				
				add(buttons[i]);
			}
		}
	}
	
	/**
	 * Detaches the old buttons' listeners and clears the array before createButtons refills it, so
	 * discarded buttons no longer reach actionPerformed.
	 */
	public void rebuildButtons(){
		this.removeAll();
		EButton button;
		for (int i = 8; i >= 0; i--) {
			button = buttons[i];
			if(button == null){
				continue;
			}
			button.removeActionListener(this);
			buttons[i] = null;
		}
		createButtons();
		repaint();
	}
	
	public int getButtonCount() {
		return buttonCount;
	}
	
	/**
	 * Maps the clicked button back to its level number and shows outline rows or columns up to
	 * that level. Does nothing while the host is busy or when several sheets are selected. A
	 * locked host shows a message instead.
	 */
	public void actionPerformed(ActionEvent e) {
		if (host != null && !host.isBusy()) {
			if(host.isLocked()){
				MessageBox.showMessage("w11393");
				return;
			}
			Object source = e.getSource();
			// Stays 0 if the source is none of the buttons.
			int tag = 0;
			for (int i = 8; i >= 0; i--) {
				if (source == buttons[i]) {
					if( vertical && host.isRightToLeft()){
						tag = buttonCount-i;
					}else{
						tag = i + 1;
					}
					break;
				}
			}
			Workbook book = host.getWorkbook();
			if (book.getSelectedSheets().length > 1)
				return;
			// Events are switched off while levels change, and the finally block restores the
			// earlier setting even if OutlineHelper throws.
			boolean b = book.isEventsEnabled();
			book.setEventsEnabled(false);
			try{
				if (vertical) {
					OutlineHelper.showOutlineLevelRows(host, book.getActiveSheet(), tag);
				} else {
					OutlineHelper.showOutlineLevelColumns(host, book.getActiveSheet(),
							tag);
				}
			}finally{
				book.setEventsEnabled(b);
			}
		}
	}
	
	/**
	 * Centres the buttons across the bar's thickness, starting 3 pixels along its length; a
	 * 21-pixel-wide stacked bar with size 15 gives offset (21-15)/2 = 3. Bounds and font are reset
	 * only when the rectangle differs, so repeated paints do no extra work.
	 */
	private void layoutButtons(){
		Font f = UIConstants.FONT;
		int size = PageStateModel.BUTTON_SIZE;
		if (host != null) {
			float cL = host.getZoom();
			if (cL < 1.0F) {
				size = (int) (size * cL + 0.5);
				f = new Font(f.getName(), f.getStyle(),
						(int) (f.getSize() * cL + 0.5));
			}
		}

		int width = getWidth();
		if(!vertical && width > 0){
			int offset = (width - size) / 2;
			for (int i = 0; i < buttonCount; i++) {
				Rectangle r = new Rectangle(offset, i * size + 3, size, size);
				if(! r.equals(buttons[i].getBounds())){
					buttons[i].setBounds(r);
					buttons[i].setFont(f);
					buttons[i].validate();
				}
			}
		}
		int height = getHeight();
		if(vertical && height > 0){
			int offset = (height - size ) / 2;
			for (int i = 0; i < buttonCount; i++) {
				Rectangle r = new Rectangle(i * size + 3, offset, size, size);
				if(! r.equals(buttons[i].getBounds())){
					buttons[i].setBounds(r);
					buttons[i].setFont(f);
					buttons[i].validate();
				}
			}
		}
	}
	
	/**
	 * Lays out first because button size depends on the current size and zoom. The gray border
	 * leaves the right edge open in a row layout and the bottom edge open when stacked.
	 */
	public void paintComponent(Graphics g) {
		layoutButtons();
		g.setColor(UIConstants.OBJECT_BACKCOLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.gray);
		int maxw = getWidth() - 1, maxh = getHeight() - 1;
		if(vertical){
			g.drawLine(0, 0, 0, maxh);
			g.drawLine(0, 0, maxw, 0);
			g.drawLine(0, maxh, maxw, maxh);
		}else{
			g.drawLine(0, 0, maxw, 0);
			g.drawLine(0, 0, 0, maxh);
			g.drawLine(maxw, 0, maxw, maxh);
		}
	}
	
	/**
	 * After any rebuild, moves the scroll origin past the bar. With 3 buttons the offset is 15*3 +
	 * 6 = 51, set on x for a row layout or on y when stacked.
	 */
	public void onOptionsChanged(StyleEvent event) {
		if (host != null) {
			if (this.buttonCount != pageState.getSlotCount()) {
				rebuildButtons();
			}
			if (buttonCount > 0) {
				ScrollController sc = host.getScrollController();
				if (sc == null) {
					return;
				}
				Point point = sc.getOrigin();
				int offset = PageStateModel.BUTTON_SIZE * buttonCount + 6;
				if (vertical) {
					point.x = offset;
				} else {
					point.y = offset;
				}
				sc.setOrigin(point.x, point.y);
			}
		}
	}
	
	/**
	 * Puts the host back on the default cursor when the pointer enters the bar.
	 */
	public void processMouseEvent( MouseEvent e ) {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_ENTERED)
        	host.setCursor( Cursor.getDefaultCursor( ) );
    }

	/**
	 * Reports the cursor of the host's parent when there is one, so the bar matches its
	 * surroundings.
	 */
	public Cursor getCursor() {
		if (host != null) {
			Component comp = host.getParent();
			if (comp != null)
				return comp.getCursor();
		}
		return super.getCursor();
	}
	
	/**
	 * Leaves the model's listener list and drops the model and button references.
	 */
	public void dispose() {
		if (pageState != null)
			pageState.removePageListener(this);
		pageState = null;
		buttons = null;
	}
}
