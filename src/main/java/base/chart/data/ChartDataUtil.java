package base.chart.data;

import app.model.sheet.SheetModel;
import app.ss.util.GraphicUtil;

import emo.doors.CellData;

/**
 * Helpers for the attributes a chart keeps in its cell data record.
 */
public class ChartDataUtil {

    /** Attribute group of a chart record. */
    public static final int CHART_GROUP = 196608;
    /** Attribute holding the chart's link to its sheet. */
    public static final int LINK_KEY = 32703;
    /** Value that marks an attribute as unset. */
    public static final int UNSET = -1;

    private ChartDataUtil() {
    }

    /**
     * Resets attribute key of the chart at pointer. series and point (-1 for the whole chart)
     * narrow it to one series or data point. With all set, the attribute is reset even where it
     * is not stored yet; otherwise only a stored attribute is reset.
     */
    public static void resetAttribute(CellData data, int pointer, int group, int series, int point,
            int key, boolean all) {
        if (data == null) {
            return;
        }
        int attributeKey = series < 0 ? key : (point < 0 ? key | (series << 16) : key | (series << 16) | (point << 24));
        if (all || GraphicUtil.findAttributeIndex(data, pointer, group, attributeKey) >= 0) {
            GraphicUtil.setAttribute(data, pointer, group, attributeKey, UNSET);
        }
    }

    /** The sheet the chart at pointer is linked to, or null. */
    public static SheetModel getLinkedSheet(CellData data, int pointer) {
        if (data == null) {
            return null;
        }
        Object link = GraphicUtil.getAttribute(data, pointer, CHART_GROUP, LINK_KEY);
        return link instanceof SheetModel ? (SheetModel) link : null;
    }
}
