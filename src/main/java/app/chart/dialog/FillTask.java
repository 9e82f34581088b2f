package app.chart.dialog;

/**
 * The settings of a chart part that the chart format dialog edits: on the pattern page its border
 * (automatic, none or custom, with line style, colour and weight) and its area (automatic, none or
 * a colour); on the alignment page its horizontal and vertical alignment and the angle of its
 * text; on the number page the format type, index and code, whether it is the default format or
 * linked to the source data, and the sample shown in the dialog.
 */
public class FillTask {

    /** The border or area as the chart draws it by itself. */
    public static final int AUTOMATIC = 0;
    /** No border line, or no area fill. */
    public static final int NONE = 1;
    /** The border or area the user set: the line style, colour and weight, or the fill colour. */
    public static final int CUSTOM = 2;

    /** The chart part (0 the title, 1, 2, 4 and 9 the axis titles, 5 to 8 the tick labels, above 9 the data labels). */
    private final int part;
    private int borderType = AUTOMATIC;
    private int lineStyle;
    private java.awt.Color lineColor = java.awt.Color.BLACK;
    private int lineWeight = 1;
    private int fillType = AUTOMATIC;
    private java.awt.Color fillColor;
    /** 0 left, 1 centre, 2 right, 3 justify (the codes of the chart's horizontal alignment). */
    private int horizontalAlignment = 1;
    /** 0 top, 1 centre, 2 bottom, 3 justify, 4 distributed (the codes of the vertical alignment). */
    private int verticalAlignment = 1;
    /** The angle of the text in degrees, -90 to 90. */
    private int rotation;

    public FillTask() {
        this(0);
    }

    public FillTask(int part) {
        this.part = part;
    }

    public int getPart() {
        return part;
    }

    /** True for the tick labels (parts 5 to 8): their text only turns, it is not aligned. */
    public boolean isTickLabels() {
        return part >= 5 && part <= 8;
    }

    public int getBorderType() {
        return borderType;
    }

    public void setBorderType(int borderType) {
        this.borderType = borderType;
    }

    /** 0 solid, 1 dashed, 2 dotted, 3 dash-dot. */
    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public java.awt.Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(java.awt.Color lineColor) {
        this.lineColor = lineColor;
    }

    /** 0 hairline, 1 thin, 2 medium, 3 thick. */
    public int getLineWeight() {
        return lineWeight;
    }

    public void setLineWeight(int lineWeight) {
        this.lineWeight = lineWeight;
    }

    public int getFillType() {
        return fillType;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    /** The area colour (fill type CUSTOM); null otherwise. */
    public java.awt.Color getFillColor() {
        return fillType == CUSTOM ? fillColor : null;
    }

    /** Fills the area with the colour; null leaves the area automatic. */
    public void setFillColor(java.awt.Color fillColor) {
        this.fillColor = fillColor;
        this.fillType = fillColor == null ? AUTOMATIC : CUSTOM;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public int getRotation() {
        return rotation;
    }

    /** Sets the angle of the text, kept within -90 to 90 degrees. */
    public void setRotation(int rotation) {
        this.rotation = Math.max(-90, Math.min(90, rotation));
    }

    /** The size of an element's text when none is set. */
    public static final float DEFAULT_FONT_SIZE = 10;
    /** The indent of the text (levels, 0 none). */
    private int indent;
    /** The size of the text in points; 0 the default size. */
    private float fontSize;

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = Math.max(0, indent);
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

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
