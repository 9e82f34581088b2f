/*
 * Draws each row of the name list as a panel with two labels: the name on the left and, for
 * two-element String[] values, the quoted reference on the right. Colours follow the list's
 * selection state, and the labels are placed by hand in the absence of a layout manager.
 */
package app.cellnames;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;

import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class NameCellRenderer extends JPanel implements ListCellRenderer
{
	/**
	 * Static, yet every constructor call assigns a new border to it.
	 */
	protected static Border emptyBorder;
	protected ELabel nameLabel;
	protected ELabel refLabel;

	public NameCellRenderer()
	{
		super((LayoutManager)null);
		emptyBorder = new EmptyBorder(1, 1, 1, 1);
		nameLabel = new ELabel();
		refLabel = new ELabel();
		add(nameLabel);
		add(refLabel);
		setOpaque(true);
		setBorder(emptyBorder);
	}

	public Component getListCellRendererComponent
	(
		JList list,			  
		Object value,            // value to display
		int index,               // cell index
		boolean isSelected,      // is the cell selected
		boolean cellHasFocus     // the list and the cell have the focus
	)
	{
		this.setComponentOrientation( list.getComponentOrientation() );

        if(isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
			nameLabel.setBackground(list.getSelectionBackground());
			nameLabel.setForeground(list.getSelectionForeground());
			refLabel.setBackground(list.getSelectionBackground());
			refLabel.setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
			nameLabel.setBackground(list.getBackground());
			nameLabel.setForeground(list.getForeground());
			refLabel.setBackground(list.getBackground());
			refLabel.setForeground(list.getForeground());
        }
        
		// String[] values of length 0, 1, or 2 and more fill none, the name only, or both labels;
		// any other value shows its toString as the name.
		if (value instanceof String[])
		{
			String[] backVal = (String[])value;
			if (backVal.length == 0)
			{
				nameLabel.setText("");
				refLabel.setText("");
			}
			else if (backVal.length == 1)
			{
				nameLabel.setText(backVal[0] == null ? "" : backVal[0]);
				refLabel.setText("");
			}
			else
			{
				nameLabel.setText(backVal[0] == null ? "" : backVal[0]);
				// The reference is wrapped in single quotes; e.g. {"Total", "Sheet1!A1"} shows
				// Total and 'Sheet1!A1'.
				refLabel.setText(backVal[1] == null ? "" : "\'".concat(backVal[1].concat("\'")));
			}
		}
		else
		{
			nameLabel.setText(value == null ? "" : value.toString());
			refLabel.setText("");
		}

		Font font = list.getFont();
		nameLabel.setEnabled(list.isEnabled());
		nameLabel.setFont(font);
		refLabel.setEnabled(list.isEnabled());
		refLabel.setFont(font);

        int leftWidth = EBeanUtilities.getTextWidth(nameLabel.getText(), font, 0, 0);
        int rightWidth = EBeanUtilities.getTextWidth(refLabel.getText(), font, 0, 0);
        int width = list.getWidth();
        int height = list.getFixedCellHeight();
        
		this.setSize(width, height);
        // Each label gets its text width plus 10 pixels, across the list's fixed cell height.
        EBeanUtilities.setBounds(nameLabel, this, 0, 0, leftWidth + 10, height);
        
        // The reference is right-aligned when both texts plus 20 pixels fit the row; e.g. width
        // 300, name 50 and reference 80 give 150 < 300, so it starts at x = 215. Otherwise it
        // follows the name at leftWidth + 10.
        if(rightWidth + leftWidth + 20 < width)
            EBeanUtilities.setBounds(refLabel, this, width - rightWidth - 5, 0, rightWidth + 10, height);
        else
            EBeanUtilities.setBounds(refLabel, this, leftWidth + 10, 0, rightWidth + 10, height);

        // The focused cell gets the look-and-feel focus border; other cells get the 1-pixel empty
        // border.
        if (cellHasFocus) setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		else setBorder(emptyBorder);
		return this;
    }
}
