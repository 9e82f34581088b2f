package emo.file.print;

/**
 * Printing: the page setup class keeps the page and print settings it is given.
 */
public class PageSetup extends PrintJob {

    /** The text of the page header, or null when the pages have none. */
    private String headerText;
    /** The text of the page footer, or null when the pages have none. */
    private String footerText;

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }
}
