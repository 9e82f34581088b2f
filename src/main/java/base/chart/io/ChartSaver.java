package base.chart.io;

import base.io.save.SavableData;

/**
 * Writes a chart's data to the document's save context when a chart cell is copied or saved.
 */
public interface ChartSaver extends SavableData {
}
