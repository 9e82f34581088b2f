/*
 * Shows and applies the page setup of the workbook's active sheet. openDialog builds a modal
 * PageSetupDialog, which fills its controls from the sheet's PrintSettings and the print range
 * texts of PrintRangeManager. On OK, confirm writes every choice back and then calls
 * applySettings. applyFitToPage and applyNormalScale flip only the fit flag and go through
 * applySettings as well. applySettings marks the sheet changed with the flag it passes and
 * repaints the active view.
 */
package app.sheet.input.preview;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.PrintRangeManager;
import emo.file.print.PrintSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * The page setup of the active sheet: the Page Setup dialog (paper, orientation, scaling or
 * fitting to pages, margins, gridlines and headings, print area and print titles) and the page
 * setup commands of the File menu that change one setting.
 */
public class PrintPreviewHelper {
    /** Names of the papers of PrintSettings.PAPER_SIZES, in that order. */
    static final String[] PAPER_NAMES = {"Letter", "Legal", "A3", "A4", "A5", "B5"};

    private Object layout;
    /**
     * May be null; each command checks it before asking for the active sheet.
     */
    private Workbook workbook;

    public PrintPreviewHelper(Workbook workbook, Object layout) {
        this.workbook = workbook;
        this.layout = layout;
    }

    /** What follows a number of pages in the page-count menus (" 页": the menus strip it again). */
    public static Object pageSuffix(int pages) {
        // The result is the same whatever the page count.
        return " \u9875";
    }

    /** The settings of the sheet take effect: the sheet is marked changed and the views repainted. */
    public void applySettings(SheetModel sheet, PrintSettings settings) {
        // A null sheet skips only the change mark; the view is still repainted.
        if (sheet != null) {
            sheet.markChanged(16777216L);
        }
        // Each link of the chain is checked, so a workbook without a context or an active view
        // just skips the repaint.
        if (workbook != null && workbook.getAppContext() != null && workbook.getAppContext().getActiveView() != null) {
            workbook.getAppContext().getActiveView().repaint();
        }
    }

    /** Opens the Page Setup dialog of the active sheet (modal); true when it was closed with OK. */
    public Object openDialog(Object parent, boolean flag) {
        // With no workbook or no active sheet, no dialog is shown and FALSE is returned.
        SheetModel sheet = workbook == null ? null : workbook.getActiveSheet();
        if (sheet == null) {
            return Boolean.FALSE;
        }
        // A parent that is not a Frame gives an ownerless dialog, which
        // setLocationRelativeTo(null) centres on the screen.
        PageSetupDialog d = new PageSetupDialog(parent instanceof Frame ? (Frame) parent : null, sheet);
        // The dialog is modal, so this blocks until confirm or Cancel disposes it, or the window
        // is closed; only then is confirmed read.
        d.setVisible(true);
        return d.confirmed;
    }

    /** Fits the active sheet's pages to its pages wide and tall. */
    public void applyFitToPage(Object parent, boolean flag) {
        SheetModel sheet = workbook == null ? null : workbook.getActiveSheet();
        if (sheet != null) {
            // Only the flag changes; the pages wide and tall last set in the dialog apply again.
            sheet.getPrintSettings().setFitEnabled(true);
            applySettings(sheet, sheet.getPrintSettings());
        }
    }

    /** Prints the active sheet at its scale percentage again (no fitting). */
    public void applyNormalScale(Object parent, boolean flag) {
        SheetModel sheet = workbook == null ? null : workbook.getActiveSheet();
        if (sheet != null) {
            // The scale percentage kept from before applies again.
            sheet.getPrintSettings().setFitEnabled(false);
            applySettings(sheet, sheet.getPrintSettings());
        }
    }

    /** The Page Setup dialog; OK writes every choice to the sheet's print settings. */
    final class PageSetupDialog extends JDialog {
        private static final long serialVersionUID = 1L;

        private final SheetModel sheet;
        private final PrintSettings ps;
        /**
         * Set only at the end of confirm, after every write; Cancel or closing the window leaves
         * it false.
         */
        boolean confirmed;
        private final JComboBox<String> paper = new JComboBox<>(PAPER_NAMES);
        private final JRadioButton portrait = new JRadioButton("Portrait");
        private final JRadioButton landscape = new JRadioButton("Landscape");
        private final JRadioButton adjust = new JRadioButton("Adjust to %");
        private final JRadioButton fit = new JRadioButton("Fit to pages wide/tall");
        private final JSpinner scale;
        private final JSpinner wide;
        private final JSpinner tall;
        /**
         * Kept in the order top, bottom, left, right, the same order as m, marginNames, the labels
         * and confirm's writes.
         */
        private final JSpinner[] margins = new JSpinner[4];
        private final JCheckBox gridlines = new JCheckBox("Gridlines");
        private final JCheckBox headings = new JCheckBox("Row and column headings");
        private final JTextField area = new JTextField(12);
        private final JTextField rows = new JTextField(12);
        private final JTextField columns = new JTextField(12);

        PageSetupDialog(Frame owner, SheetModel sheet) {
            super(owner, "Page Setup", true);
            this.sheet = sheet;
            this.ps = sheet.getPrintSettings();
            // Matches by exact value, so with a size missing from PAPER_SIZES the combo keeps its
            // first entry; if two entries match, the later one wins.
            for (int i = 0; i < PrintSettings.PAPER_SIZES.length; i++) {
                if (PrintSettings.PAPER_SIZES[i] == ps.getPaperSize()) {
                    paper.setSelectedIndex(i);
                }
            }
            ButtonGroup orientation = new ButtonGroup();
            orientation.add(portrait);
            orientation.add(landscape);
            (ps.isLandscape() ? landscape : portrait).setSelected(true);
            ButtonGroup scaling = new ButtonGroup();
            scaling.add(adjust);
            scaling.add(fit);
            (ps.isFitEnabled() ? fit : adjust).setSelected(true);
            // Stored values are clamped into the spinner ranges, since SpinnerNumberModel rejects
            // a start value outside min..max. For example, a stored scale of 5 shows as 10 and is
            // written back as 10 on OK in Adjust mode.
            scale = new JSpinner(new SpinnerNumberModel(Math.max(10, Math.min(400, ps.getScale())), 10, 400, 1));
            wide = new JSpinner(new SpinnerNumberModel(Math.max(1, Math.min(9, ps.getPagesWide())), 1, 9, 1));
            tall = new JSpinner(new SpinnerNumberModel(Math.max(1, Math.min(9, ps.getPagesTall())), 1, 9, 1));
            double[] m = {ps.getTopMargin(), ps.getBottomMargin(), ps.getLeftMargin(), ps.getRightMargin()};
            String[] marginNames = {"topMargin", "bottomMargin", "leftMargin", "rightMargin"};
            for (int i = 0; i < 4; i++) {
                margins[i] = new JSpinner(new SpinnerNumberModel(m[i], 0.0, 10.0, 0.05));
                margins[i].setName(marginNames[i]);
            }
            gridlines.setSelected(ps.isPrintGridlines());
            headings.setSelected(ps.isPrintHeadings());
            Workbook book = sheet.getWorkbook();
            area.setText(PrintRangeManager.getPrintAreaText(book, sheet));
            rows.setText(PrintRangeManager.getRepeatRowsText(book, sheet));
            columns.setText(PrintRangeManager.getRepeatColumnsText(book, sheet));
            // The names identify each control to code that finds components by name; they are
            // never shown.
            paper.setName("paper");
            portrait.setName("portrait");
            landscape.setName("landscape");
            adjust.setName("adjust");
            fit.setName("fit");
            scale.setName("scale");
            wide.setName("wide");
            tall.setName("tall");
            gridlines.setName("gridlines");
            headings.setName("headings");
            area.setName("area");
            rows.setName("rows");
            columns.setName("columns");

            // Zero rows means the grid grows as needed with two columns, filled left then right,
            // so each label sits beside its control.
            JPanel page = new JPanel(new GridLayout(0, 2, 6, 4));
            page.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
            page.add(new JLabel("Paper size:"));
            page.add(paper);
            page.add(portrait);
            page.add(landscape);
            page.add(adjust);
            page.add(scale);
            page.add(fit);
            JPanel pages = new JPanel(new GridLayout(1, 2, 4, 0));
            pages.add(wide);
            pages.add(tall);
            page.add(pages);
            String[] labels = {"Top:", "Bottom:", "Left:", "Right:"};
            for (int i = 0; i < 4; i++) {
                page.add(new JLabel(labels[i]));
                page.add(margins[i]);
            }
            page.add(gridlines);
            page.add(headings);
            page.add(new JLabel("Print area:"));
            page.add(area);
            page.add(new JLabel("Rows to repeat at top:"));
            page.add(rows);
            page.add(new JLabel("Columns to repeat at left:"));
            page.add(columns);
            // The button texts come from the look and feel's OptionPane strings.
            JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
            JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
            ok.addActionListener(e -> confirm());
            cancel.addActionListener(e -> dispose());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(ok);
            buttons.add(cancel);
            getContentPane().add(page, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            // Enter anywhere in the dialog acts as OK.
            getRootPane().setDefaultButton(ok);
            pack();
            setLocationRelativeTo(owner);
        }

        private void confirm() {
            String areaText = area.getText().trim();
            // An empty area passes the check and reaches setPrintArea below as empty text.
            if (!areaText.isEmpty() && PrintRangeManager.normalizeRange(sheet.getWorkbook(), areaText, 0).isEmpty()) {
                // a print area that names no range (mode 0: any range) is refused; the dialog stays
                emo.system.MessageBox.show(this, "w50015", areaText);
                // Nothing has been written yet, so a refused area leaves every setting as it was.
                area.requestFocusInWindow();
                return;
            }
            // The selected index is -1 when nothing is selected, so it is clamped to the first
            // paper to keep the array accesses in range.
            int paperIndex = Math.max(0, paper.getSelectedIndex());
            ps.setPaperSize(PrintSettings.PAPER_SIZES[paperIndex]);
            // The presets are indexed like PAPER_SIZES. Entry 0 becomes the height and entry 1 the
            // width in portrait, and landscape swaps them: a preset {a, b} gives height a and
            // width b upright, or height b and width a across.
            double[] sides = PrintSettings.MARGIN_PRESETS[paperIndex];
            boolean across = landscape.isSelected();
            ps.setLandscape(across);
            ps.setPaperHeight(across ? sides[1] : sides[0]);
            ps.setPaperWidth(across ? sides[0] : sides[1]);
            ps.setFitEnabled(fit.isSelected());
            // Only the chosen mode's numbers are written; the other mode keeps its stored values
            // for when it is chosen again.
            if (fit.isSelected()) {
                ps.setPagesWide((Integer) wide.getValue());
                ps.setPagesTall((Integer) tall.getValue());
            } else {
                ps.setScalePercent((Integer) scale.getValue());
            }
            ps.setTopMargin(margins[0].getValue());
            ps.setBottomMargin(margins[1].getValue());
            ps.setLeftMargin(margins[2].getValue());
            ps.setRightMargin(margins[3].getValue());
            ps.setPrintGridlines(gridlines.isSelected());
            ps.setPrintHeadings(headings.isSelected());
            Workbook book = sheet.getWorkbook();
            // The old text is read before writing, so an unchanged print area is not set again.
            String oldArea = PrintRangeManager.getPrintAreaText(book, sheet);
            if (!area.getText().trim().equals(oldArea)) {
                PrintRangeManager.setPrintArea(book, sheet, area.getText().trim(), true);
            }
            String oldRows = PrintRangeManager.getRepeatRowsText(book, sheet);
            String oldColumns = PrintRangeManager.getRepeatColumnsText(book, sheet);
            // The row and column titles are set together whenever either of them changed.
            if (!rows.getText().trim().equals(oldRows) || !columns.getText().trim().equals(oldColumns)) {
                PrintRangeManager.setPrintTitles(book, sheet, new String[] {rows.getText().trim(), columns.getText().trim()});
            }
            // Runs after every write, so the change mark and the repaint reflect the full new
            // settings.
            applySettings(sheet, ps);
            confirmed = true;
            // Disposing ends the modal setVisible call in openDialog, which then reads confirmed
            // as true.
            dispose();
        }
    }
}
