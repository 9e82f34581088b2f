/*
 * Holds the page settings for printing a workbook as mutable fields with plain getters and
 * setters, and none of the setters checks its value.
 */
package emo.file.print;

/**
 * Page settings used to lay out a workbook for printing.
 */
public class PrintStyle {

    private boolean landscape;
    /**
     * Starts at 100, and setScale accepts any int, including zero and negative values.
     */
    private int scale = 100;
    private double[] margins = {0.75, 0.75, 0.7, 0.7};
    private boolean gridLines;
    private String header = "";
    private String footer = "";

    public boolean isLandscape() { return landscape; }
    public void setLandscape(boolean landscape) { this.landscape = landscape; }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    /**
     * Returns the stored array itself, so writing into it changes this style's margins; setMargins
     * likewise keeps the caller's array.
     */
    public double[] getMargins() { return margins; }
    public void setMargins(double[] margins) { this.margins = margins; }
    public boolean isGridLines() { return gridLines; }
    public void setGridLines(boolean gridLines) { this.gridLines = gridLines; }
    public String getHeader() { return header; }
    public void setHeader(String header) { this.header = header; }
    public String getFooter() { return footer; }
    public void setFooter(String footer) { this.footer = footer; }
}
