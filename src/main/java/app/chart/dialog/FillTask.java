package app.chart.dialog;

/**
 * Fill task.
 */
public interface FillTask {

    boolean isLinkedToSource();

    boolean hasSourceFormat();

    int getFormatType();

    int getFormatIndex();

    int getFlags();

    boolean isSourceLinkable();

    Object getSampleValue();

    int getSampleType();
}
