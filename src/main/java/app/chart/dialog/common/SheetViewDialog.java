/*
 * Builds a dialog that edits a sheet view's gridlines and zoom. The constructor reads both from
 * the view, lays out the form and packs it, but leaves showing it to the caller. OK writes the
 * choices back, repaints the view and records the confirmation. Cancel only closes the dialog.
 */
package app.chart.dialog.common;

import app.input.SheetView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The view options of a sheet view (gridlines, headings, zoom ...), opened over the view; the
 * caller shows it.
 * <p>
 * Plain form: the gridlines and the zoom of the view, set on OK; Cancel leaves them.
 */
public class SheetViewDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final SheetView view;
    private boolean confirmed;
    final javax.swing.JCheckBox gridlines;
    final javax.swing.JSpinner zoom;

    public SheetViewDialog(Frame owner, SheetView view, boolean modal) {
        super(owner, modal);
        this.view = view;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        // the view's gridlines and zoom, set on OK
        boolean grid = view == null || !(view.getWorkbook() instanceof emo.sheet.SheetBase)
                || ((emo.sheet.SheetBase) view.getWorkbook()).isGridVisible();
        // The box starts checked when there is no view or its workbook is not a SheetBase, so only
        // a SheetBase's own setting can start it unchecked.
        gridlines = new javax.swing.JCheckBox("Gridlines", grid);
        // The zoom factor becomes a rounded percent clamped to the spinner's 10 to 400 range: 1.25
        // gives 125, 0.05 gives 10 and 5.0 gives 400.
        zoom = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(
                Math.max(10, Math.min(400, Math.round((view == null ? 1f : view.getZoom()) * 100))), 10, 400, 10));
        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(gridlines);
        options.add(new javax.swing.JLabel("Zoom %:"));
        options.add(zoom);
        getContentPane().add(options, BorderLayout.CENTER);
        ok.addActionListener(e -> {
            // This is set before the null checks, so isConfirmed reports true after OK even
            // without a view.
            confirmed = true;
            if (this.view != null) {
                if (this.view.getWorkbook() != null) {
                    this.view.getWorkbook().setGridVisible(gridlines.isSelected());
                }
                // The percent goes back to a factor, so 150 gives 1.5.
                this.view.setZoom(((Number) zoom.getValue()).intValue() / 100f);
                this.view.repaint();
            }
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        // The dialog stays hidden here, so the caller must call setVisible.
        setLocationRelativeTo(owner);
    }

    public SheetView getView() {
        return view;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
