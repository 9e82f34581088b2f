package app.chart.dialog;

/**
 * Region data.
 */
public interface RegionData {

    void setOpaque(boolean flag);
}
