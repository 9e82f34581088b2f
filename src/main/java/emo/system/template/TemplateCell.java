package emo.system.template;

import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** A cell of the start page's result grid: a template's name; a double click opens the template. */
public class TemplateCell extends JPanel {
    private static final long serialVersionUID = 1L;

    /** The width of a cell and the colour of the texts of the start page. */
    public static int cellWidth = 120;
    public static Color textColor = new Color(0x33, 0x33, 0x33);

    private final TemplateItem item;

    public TemplateCell(final AppContext host, final TemplateItem item, int viewMode) {
        super(new BorderLayout());
        this.item = item;
        JLabel label = new JLabel(item == null ? "" : item.getName(), SwingConstants.CENTER);
        label.setForeground(textColor);
        add(label, BorderLayout.SOUTH);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && item != null && host != null) {
                    open(host, item);
                }
            }
        });
    }

    /**
     * Opens the template as a new document: the service delivers a copy of it, which is opened
     * as a copy (a document without a file of its own). False when it can't be read.
     */
    public static boolean open(AppContext host, TemplateItem item) {
        try {
            java.io.File copy = template.service.LocalTemplateService.fetch(new java.io.File(item.getKey()));
            return app.persist.BookFile.openChosen(host, copy, null, 3) != null;
        } catch (Exception e) {
            emo.system.ErrorLog.log("template " + item.getKey(), e);
            return false;
        }
    }

    public TemplateItem getItem() {
        return item;
    }

    /** The height of a row of cells in a view mode: lower in the small grid (mode 2). */
    public static int rowHeight(int viewMode) {
        return viewMode == 2 ? 110 : 150;
    }
}
