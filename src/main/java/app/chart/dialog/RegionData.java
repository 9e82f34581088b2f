package app.chart.dialog;

import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;

import javax.swing.JPanel;

/**
 * The alignment page (对齐) of the chart format dialog, over the settings of the part being
 * formatted: the horizontal and vertical alignment of its text and the angle of the text in
 * degrees. Tick labels are not aligned, only turned, so their alignment lists are off. The dialog
 * has only a Close button, so each control writes its value to the settings as it changes.
 */
public class RegionData extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ChartFormatDialog dialog;
    private final FillTask settings;

    /** 靠左, 居中, 靠右, 两端对齐: the codes 0 to 3 of the settings. */
    final EComboBox horizontal;
    /** 靠上, 居中, 靠下, 两端对齐, 分散对齐: the codes 0 to 4 of the settings. */
    final EComboBox vertical;
    /** The angle, -90 to 90 degrees. */
    final ESpinner degrees;

    public RegionData(ChartFormatDialog dialog, FillTask settings) {
        this.dialog = dialog;
        this.settings = settings;
        setLayout(null);

        new ETitle("文本对齐方式", 380, this, 10, 10);
        horizontal = new EComboBox(new String[] {"靠左", "居中", "靠右", "两端对齐"}, 120);
        horizontal.setSelectedIndex(settings.getHorizontalAlignment());
        horizontal.added(this, 20, 36, new ELabel("水平对齐:"), 80, dialog);
        vertical = new EComboBox(new String[] {"靠上", "居中", "靠下", "两端对齐", "分散对齐"}, 120);
        vertical.setSelectedIndex(settings.getVerticalAlignment());
        vertical.added(this, 20, 64, new ELabel("垂直对齐:"), 80, dialog);
        boolean aligned = !settings.isTickLabels();
        horizontal.setEnabled(aligned);
        vertical.setEnabled(aligned);
        horizontal.addActionListener(e -> settings.setHorizontalAlignment(horizontal.getSelectedIndex()));
        vertical.addActionListener(e -> settings.setVerticalAlignment(vertical.getSelectedIndex()));

        new ETitle("方向", 380, this, 10, 100);
        degrees = new ESpinner(settings.getRotation(), 1, 60);
        degrees.setLimit(-90, 90, true, true, 0);
        new ELabel("度", this, 90, 126, 30, 22);
        emo.ebeans.EBeanUtilities.place(this, degrees, 20, 126, 60);
        degrees.addChangeListener(e -> settings.setRotation((int) degrees.getDoubleValue()));
    }

    public ChartFormatDialog getDialog() {
        return dialog;
    }

    public FillTask getSettings() {
        return settings;
    }
}
