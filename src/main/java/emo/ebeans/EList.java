/*
 * A JList of a given width and height, with single or multiple-interval selection. init stores the
 * requested size as a client property because the list itself goes into a JScrollPane. The added
 * forms read that stored size back and give it to the scroll pane they place, or they make the
 * list the view of a scroll pane passed in as the panel.
 */
package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/** A single-selection list of the given size. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EList extends JList {
    private static final long serialVersionUID = 1L;

    private Object dialog;
    private Object color;
    private String prefix;

    public EList(int width, int height) {
        this(new DefaultListModel(), width, height, true);
    }

    public EList(ListModel model, int width, int height, boolean single) {
        super(model);
        init(width, height, single);
    }

    public EList(Object[] items, int width, int height, boolean single) {
        super(items);
        init(width, height, single);
    }

    public EList(Vector items, int width, int height, boolean single) {
        super(items);
        init(width, height, single);
    }

    // Every constructor ends here, so every list carries the EList.size property that added reads.
    private void init(int width, int height, boolean single) {
        setSelectionMode(single ? ListSelectionModel.SINGLE_SELECTION
                : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Clears any fixed preferred size, so the list's preferred size is computed from its cells
        // again.
        setPreferredSize(null);
        setSize(width, height);
        // Rows of 18 pixels fill the height: a height of 100 gives 5 rows, and a height under 18
        // still gives 1.
        setVisibleRowCount(Math.max(1, height / 18));
        // rows of 18 pixels, the height the renderers of the forms read (NameCellRenderer)
        setFixedCellHeight(18);
        // -1 lets each cell's width be measured from its item, not fixed.
        setFixedCellWidth(-1);
        // Keeps the size given at construction, since the scroll pane, not the list, is placed
        // with it.
        putClientProperty("EList.size", new Dimension(width, height));
    }

    public void setDialog(Object dialog) {
        this.dialog = dialog;
    }

    public Object getDialog() {
        return dialog;
    }

    /** Gives a list the colours of the look and feel's lists. */
    public static void setColor(javax.swing.JList<?> list) {
        list.setBackground(javax.swing.UIManager.getColor("List.background"));
        list.setForeground(javax.swing.UIManager.getColor("List.foreground"));
        list.setSelectionBackground(javax.swing.UIManager.getColor("List.selectionBackground"));
        list.setSelectionForeground(javax.swing.UIManager.getColor("List.selectionForeground"));
    }

    public void setColor(Object color) {
        this.color = color;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /** True when an item is wider than the list. */
    public boolean needHorScroll() {
        // Compares the width the list would like for its viewport with the width now visible.
        return getPreferredScrollableViewportSize().width > getVisibleRect().width;
    }

    // Empties the items, not the child components: a DefaultListModel is cleared in place and
    // keeps its listeners, while any other model is replaced by a new empty one.
    @Override
    public void removeAll() {
        if (getModel() instanceof DefaultListModel) {
            ((DefaultListModel) getModel()).removeAllElements();
        } else {
            setListData(new Object[0]);
        }
    }

    // The values come in increasing index order, from getSelectedValuesList.
    public Object[] getSelectedValues() {
        return getSelectedValuesList().toArray();
    }

    /**
     * Places the list in a scroll pane with its label above it (labelWidth -1) or left of it; given
     * its own scroll pane as the panel, the list is that pane's view.
     */
    public EList added(Container panel, int x, int y, ELabel label, int labelWidth, Object owner) {
        // In this case x, y and labelWidth play no part; the label, if any, is only tied to the
        // list.
        if (panel instanceof javax.swing.JScrollPane) {
            ((javax.swing.JScrollPane) panel).setViewportView(this);
            if (label != null) {
                label.setLabelFor(this);
            }
            return this;
        }
        // The size stored by init, given to the new scroll pane as both its preferred size and its
        // current size.
        Dimension d = (Dimension) getClientProperty("EList.size");
        javax.swing.JScrollPane sp = new javax.swing.JScrollPane(this);
        sp.setPreferredSize(d);
        sp.setSize(d);
        EBeanUtilities.placeLabelled(panel, sp, x, y, label, labelWidth, d.width);
        if (label != null) {
            label.setLabelFor(this);
        }
        return this;
    }

    public EList added(Container panel, int x, int y) {
        Dimension d = (Dimension) getClientProperty("EList.size");
        javax.swing.JScrollPane sp = new javax.swing.JScrollPane(this);
        EBeanUtilities.added(sp, panel, x, y, d.width, d.height);
        return this;
    }
}
