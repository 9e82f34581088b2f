package app.sheet.grid.overlay;

import app.autofill.SequenceFill;
import app.input.SheetView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The Fill Series dialog (PivotMenuHandler 229): series in rows or columns; type linear, growth,
 * date or auto fill; the date unit (day, weekday, month, year); step and stop values. OK fills
 * the selection of the view through SequenceFill.fillRange. It opens with rows picked for a
 * selection wider than tall.
 */
public class FillSeriesDialog extends JDialog {

    private final JRadioButton rows = new JRadioButton("行", false);
    private final JRadioButton columns = new JRadioButton("列", true);
    private final JRadioButton[] types = {new JRadioButton("等差序列", true), new JRadioButton("等比序列"),
        new JRadioButton("日期"), new JRadioButton("自动填充")};
    private final JRadioButton[] units = {new JRadioButton("日", true), new JRadioButton("工作日"),
        new JRadioButton("月"), new JRadioButton("年")};
    private final JTextField stepField = new JTextField("1", 8);
    private final JTextField stopField = new JTextField("", 8);
    private SheetView view;

    public FillSeriesDialog(Frame owner) {
        super(owner, "序列", true);
        JPanel options = new JPanel(new GridLayout(1, 3));
        options.add(group("序列产生在", new JRadioButton[] {rows, columns}));
        options.add(group("类型", types));
        options.add(group("日期单位", units));
        JPanel values = new JPanel(new FlowLayout(FlowLayout.LEFT));
        values.add(new JLabel("步长值:"));
        values.add(stepField);
        values.add(new JLabel("终止值:"));
        values.add(stopField);
        JButton ok = new JButton("确定");
        ok.addActionListener(e -> {
            if (apply()) {
                dispose();
            }
        });
        JButton cancel = new JButton("取消");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(options, BorderLayout.NORTH);
        getContentPane().add(values, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    private static JPanel group(String title, JRadioButton[] buttons) {
        JPanel p = new JPanel(new GridLayout(buttons.length, 1));
        p.setBorder(BorderFactory.createTitledBorder(title));
        ButtonGroup g = new ButtonGroup();
        for (JRadioButton b : buttons) {
            g.add(b);
            p.add(b);
        }
        return p;
    }

    /** Shows the dialog for the selection of the view; OK fills it. */
    public void open(SheetView view) {
        this.view = view;
        // a selection wider than tall is a series in rows
        java.util.Vector<?> v = view == null || view.getWorkbook() == null ? null : view.getWorkbook().getActiveSheet().getSelectedRanges();
        emo.doors.CellRange r = v == null || v.isEmpty() ? null : (emo.doors.CellRange) v.get(0);
        (r != null && r.getColumnCount() > r.getRowCount() ? rows : columns).setSelected(true);
        setVisible(true);
    }

    /** The type chosen: 0 linear, 1 growth, 2 date, 3 auto fill. */
    int getMode() {
        for (int i = 0; i < types.length; i++) {
            if (types[i].isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /** The date unit chosen: 0 day, 1 weekday, 2 month, 3 year. */
    int getUnit() {
        for (int i = 0; i < units.length; i++) {
            if (units[i].isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /** Fills the selection with the chosen series; false (the dialog stays) on a bad number. */
    boolean apply() {
        double step;
        double stop;
        try {
            step = stepField.getText().trim().isEmpty() ? 1.0 : Double.parseDouble(stepField.getText().trim());
            stop = stopField.getText().trim().isEmpty() ? Double.NaN : Double.parseDouble(stopField.getText().trim());
        } catch (NumberFormatException ex) {
            return false;
        }
        if (view == null || view.getWorkbook() == null) {
            return true;
        }
        int mode = getMode();
        // fillRange's flag is true for a series down the columns (AbstractFill's vertical).
        // A date series steps in the chosen unit (DateFill); the other types are linear (0),
        // growth (1) and auto fill (3).
        SequenceFill.fillRange(view.getWorkbook(), columns.isSelected(), mode, getUnit(), step, stop, mode == 2);
        return true;
    }
}
