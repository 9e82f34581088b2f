package app.filter.ui;

import app.doors.obj.FilterCriteria;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ESpinner;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

/**
 * The top 10 choice of the AutoFilter drop-down: the largest or smallest values, how many, as
 * items or as a percent. OK hands the filter a criteria (top, count, percent) and clears its
 * dialog-open flag, which AutoFilter.chooseTopTen reads as confirmed.
 */
public class TopTenDialog extends EDialog implements ActionListener {
    private static int sCopyCount;
    AutoFilter autoFilter;
    EComboBox topCombo;
    ESpinner countSpinner;
    EComboBox unitCombo;

    public TopTenDialog(Object frame, AutoFilter autoFilter) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.autoFilter = autoFilter;
        setTitle("Top 10 AutoFilter");
        topCombo = new EComboBox(new String[]{"Top", "Bottom"}, 100);
        topCombo.added(panel, 0, 10);
        countSpinner = new ESpinner(10, 1, 60);
        countSpinner.setLimit(1, 500, true, true, 10);
        countSpinner.added(panel, 110, 10);
        unitCombo = new EComboBox(new String[]{"Items", "Percent"}, 100);
        unitCombo.added(panel, 180, 10);
        ok = new EButton(UIManager.getString("OptionPane.okButtonText"), panel, 120, 45, this);
        ok.addActionListener(this);
        cancel = new EButton(UIManager.getString("OptionPane.cancelButtonText"), panel, 200, 45, this);
        sCopyCount = init(sCopyCount, 280, 70);
    }

    /** Chooses the values as OK will pass them: the largest or smallest, how many, percent or items. */
    public void setChoice(boolean largest, int count, boolean percent) {
        topCombo.setSelectedIndex(largest ? 0 : 1);
        countSpinner.setValue(Integer.valueOf(count));
        unitCombo.setSelectedIndex(percent ? 1 : 0);
    }

    public void actionPerformed(ActionEvent e) {
        int count = (int) countSpinner.getDoubleValue();
        // AutoFilter's rules for a criteria marked top (2, 3: filterTopCount, filterTopPercent)
        // keep the smallest values and the others (5, 6) the largest, so the largest choice
        // passes top false.
        FilterCriteria criteria = new FilterCriteria(topCombo.getSelectedIndex() != 0, count,
                unitCombo.getSelectedIndex() == 1, 0, null, false, 0, null);
        autoFilter.setDialogOpen(false);
        autoFilter.setCurrentCriteria(criteria);
        close();
    }
}
