package app.chart.dialog;

import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * The pattern page (图案) of the chart format dialog, over the settings of the part being
 * formatted: its border (automatic, none, or custom with a line style, colour and weight) and its
 * area (automatic, none or a colour). The dialog has only a Close button, so each control writes
 * its value to the settings as it changes.
 */
public class PatternPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The colours offered for the border and the area, with their names. */
    static final Color[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
        Color.ORANGE, Color.GRAY};
    static final String[] COLOR_NAMES = {"黑色", "白色", "红色", "绿色", "蓝色", "黄色", "橙色", "灰色"};

    private final FillTask settings;
    private final ChartFormatDialog dialog;
    private final int kind;

    /** Border: automatic, none, custom. */
    final ERadioButton[] border = new ERadioButton[3];
    /** Line style (solid, dashed, dotted, dash-dot), colour and weight of a custom border. */
    final EComboBox lineStyle;
    final EComboBox lineColor;
    final EComboBox lineWeight;
    /** Area: automatic, none, or the colour chosen below. */
    final ERadioButton[] area = new ERadioButton[2];
    final EComboBox fillColor;

    public PatternPanel(FillTask settings, ChartFormatDialog dialog, int kind) {
        this.settings = settings;
        this.dialog = dialog;
        this.kind = kind;
        setLayout(null);

        new ETitle("边框", 180, this, 10, 10);
        String[] borderNames = {"自动", "无", "自定义"};
        ButtonGroup borderGroup = new ButtonGroup();
        for (int i = 0; i < border.length; i++) {
            border[i] = new ERadioButton(borderNames[i], settings.getBorderType() == i).added(this, 20, 36 + i * 26);
            borderGroup.add(border[i]);
            final int type = i;
            border[i].addActionListener(e -> {
                settings.setBorderType(type);
                enableLines();
            });
        }
        lineStyle = new EComboBox(new String[] {"实线", "虚线", "点线", "点划线"}, 100);
        lineStyle.setSelectedIndex(settings.getLineStyle());
        lineStyle.added(this, 40, 116, new ELabel("样式:"), 60, dialog);
        lineColor = new EComboBox(COLOR_NAMES, 100);
        lineColor.setSelectedIndex(Math.max(0, indexOf(settings.getLineColor())));
        lineColor.added(this, 40, 144, new ELabel("颜色:"), 60, dialog);
        lineWeight = new EComboBox(new String[] {"细线", "单线", "中等", "粗线"}, 100);
        lineWeight.setSelectedIndex(settings.getLineWeight());
        lineWeight.added(this, 40, 172, new ELabel("粗细:"), 60, dialog);
        // a line chosen makes the border custom
        lineStyle.addActionListener(e -> {
            settings.setLineStyle(lineStyle.getSelectedIndex());
            custom();
        });
        lineColor.addActionListener(e -> {
            settings.setLineColor(COLORS[lineColor.getSelectedIndex()]);
            custom();
        });
        lineWeight.addActionListener(e -> {
            settings.setLineWeight(lineWeight.getSelectedIndex());
            custom();
        });

        new ETitle("区域", 180, this, 210, 10);
        String[] areaNames = {"自动", "无"};
        ButtonGroup areaGroup = new ButtonGroup();
        for (int i = 0; i < area.length; i++) {
            area[i] = new ERadioButton(areaNames[i], settings.getFillType() == i).added(this, 220, 36 + i * 26);
            areaGroup.add(area[i]);
            final int type = i;
            area[i].addActionListener(e -> settings.setFillType(type));
        }
        fillColor = new EComboBox(COLOR_NAMES, 100);
        fillColor.setSelectedIndex(settings.getFillColor() == null ? -1 : indexOf(settings.getFillColor()));
        fillColor.added(this, 220, 90, new ELabel("颜色:"), 60, dialog);
        // a colour chosen fills the area with it
        fillColor.addActionListener(e -> {
            if (fillColor.getSelectedIndex() >= 0) {
                areaGroup.clearSelection();
                settings.setFillColor(COLORS[fillColor.getSelectedIndex()]);
            }
        });
        enableLines();
    }

    private static int indexOf(Color color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].equals(color)) {
                return i;
            }
        }
        return -1;
    }

    private void custom() {
        border[FillTask.CUSTOM].setSelected(true);
        settings.setBorderType(FillTask.CUSTOM);
        enableLines();
    }

    /** The line controls show the border's values; a border of none draws no line. */
    private void enableLines() {
        boolean lines = settings.getBorderType() != FillTask.NONE;
        lineStyle.setEnabled(lines);
        lineColor.setEnabled(lines);
        lineWeight.setEnabled(lines);
    }

    public FillTask getSettings() {
        return settings;
    }

    public ChartFormatDialog getDialog() {
        return dialog;
    }

    public int getKind() {
        return kind;
    }
}
