package emo.chart.control;

import app.chart.dialog.FillTask;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart formatter class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame. The
 * toolbar's alignment, indent and font-size commands go to the selected element's settings.
 */
public class ChartFormatter {

    /** The font sizes the font grows and shrinks through (as the cells' font steps). */
    private static final float[] FONT_SIZES = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

    /** Aligns the selected element: kind 6 vertically (0 top to 4 distributed), else horizontally (0 left to 3 justify). */
    public static void setAlignment(ChartControl chartControl, int alignment, int kind) {
        FillTask part = chartControl.getPartSettings(chartControl.getSelectedIndex());
        if (kind == 6) {
            part.setVerticalAlignment(alignment);
        } else {
            part.setHorizontalAlignment(alignment);
        }
        refresh(chartControl);
    }

    /**
     * The selected element's indent and font size: {@code command} 0 sets the indent to {@code indent}, 1 indents one
     * more, 2 grows the font, 3 shrinks it, 4 gives back the default size.
     */
    public static void setIndent(ChartControl chartControl, int command, int indent) {
        FillTask part = chartControl.getPartSettings(chartControl.getSelectedIndex());
        switch (command) {
            case 0:
                part.setIndent(indent);
                break;
            case 1:
                part.setIndent(part.getIndent() + 1);
                break;
            case 4:
                part.setFontSize(0);
                break;
            default:
                float current = part.getFontSize() > 0 ? part.getFontSize() : FillTask.DEFAULT_FONT_SIZE;
                int i = 0;
                while (i < FONT_SIZES.length - 1 && FONT_SIZES[i] < current) {
                    i++;
                }
                part.setFontSize(FONT_SIZES[Math.max(0, Math.min(FONT_SIZES.length - 1, i + (command == 2 ? 1 : -1)))]);
                break;
        }
        refresh(chartControl);
    }

    /** Shows the chart anew where it stands. */
    public static void refresh(ChartControl chartControl) {
        chartControl.updateLayout();
    }
}
