package emo.chart.dialog.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The chart types of the wizard: a list of the main types (in the order the help names them);
 * choosing one gives the wizard's chart that type, with the first subtype. Stand-in for the chart
 * renderer, which this program lacks: no preview is drawn.
 */
public class AllChartsPanel extends javax.swing.JPanel {
    /** The main chart types by number, as the program's help lists them. */
    static final String[] TYPES = {"柱形图", "条形图", "折线图", "饼图", "XY 散点图", "面积图", "圆环图", "雷达图",
            "曲面图", "气泡图", "股价图", "圆柱图", "圆锥图", "棱锥图"};

    private Vector recommendedCharts = new Vector();
    private Component previewComponent;
    private boolean opaque;
    private ChartWizardDialog wizardDialog;
    private final JList typeList = new JList(TYPES);

    public AllChartsPanel(ChartWizardDialog dialog) {
        super(new BorderLayout());
        this.wizardDialog = dialog;
        typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(typeList), BorderLayout.CENTER);
        WizardChartState state = dialog == null ? null : dialog.getModel();
        int type = state == null ? 0 : state.chartControl != null ? state.chartControl.getChartType() : state.getChartType();
        if (type >= 0 && type < TYPES.length) {
            typeList.setSelectedIndex(type);
        }
        typeList.addListSelectionListener(e -> {
            WizardChartState s = wizardDialog == null ? null : wizardDialog.getModel();
            if (s != null && typeList.getSelectedIndex() >= 0) {
                s.setChartType(typeList.getSelectedIndex(), 0);
            }
        });
    }

    /** Chooses main type {@code type} (an index of the list). */
    public void selectType(int type) {
        typeList.setSelectedIndex(type);
    }

    public void setOpaque(boolean flag) {
        this.opaque = flag;
        super.setOpaque(flag);
    }

    /** The recommended charts: every main type. */
    public void loadRecommended() {
        recommendedCharts = new Vector();
        for (String t : TYPES) {
            recommendedCharts.add(t);
        }
    }

    public Vector getRecommendedCharts() {
        return recommendedCharts;
    }

    public Component getPreviewComponent() {
        return previewComponent;
    }

    public void dispose() {
    }

    public void refresh() {
    }
}
