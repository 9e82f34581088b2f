package app.chart.dialog;

/**
 * The number format settings of a chart part that the chart format dialog edits: the format type,
 * index and code, whether it is the default format or linked to the source data, and the sample
 * shown in the dialog.
 */
public class FillTask {

    private int formatType;
    private int formatIndex;
    private String formatCode;
    private boolean defaultFormat = true;
    private boolean linkedToSource;
    private boolean sourceLinkable = true;
    private boolean sourceFormat;
    private Object sampleValue;
    private int sampleType;
    private int flags;

    public int getFormatType() {
        return formatType;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public String getFormatCode() {
        return formatCode;
    }

    public void setFormatCode(String formatCode) {
        this.formatCode = formatCode;
    }

    public boolean isDefaultFormat() {
        return defaultFormat;
    }

    public void setDefaultFormat(boolean defaultFormat) {
        this.defaultFormat = defaultFormat;
    }

    public boolean isLinkedToSource() {
        return linkedToSource;
    }

    public void setLinkedToSource(boolean linkedToSource) {
        this.linkedToSource = linkedToSource;
    }

    public boolean isSourceLinkable() {
        return sourceLinkable;
    }

    public void setSourceLinkable(boolean sourceLinkable) {
        this.sourceLinkable = sourceLinkable;
    }

    public boolean hasSourceFormat() {
        return sourceFormat;
    }

    public void setSourceFormat(boolean sourceFormat) {
        this.sourceFormat = sourceFormat;
    }

    public Object getSampleValue() {
        return sampleValue;
    }

    public void setSample(Object value, int type) {
        this.sampleValue = value;
        this.sampleType = type;
    }

    public int getSampleType() {
        return sampleType;
    }

    /** Bit 3: the part shows values as percent. */
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
