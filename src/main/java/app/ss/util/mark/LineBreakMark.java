package app.ss.util.mark;

import emo.doors.CellData;
import emo.system.AppContext;

/**
 * Class line break mark used by the sheet program.
 */
public class LineBreakMark extends app.common.link.Hyperlink {
    public static final int TIP_STYLE = 909;
    String displayText;
    /** The kind of link: 5 is a place in the workbook, opened in the program. */
    int type;
    String address;
    boolean visited;
    String tooltip;
    int linkId;
    int row;
    int column;
    String text;
    int subIndex;
    boolean underline;
    CellData sheet;
    String basePath;

    public Object currentIndex() {
        return null;
    }

    public void setVisited(boolean flag) {
        this.visited = flag;
        super.setVisited(flag);
    }

    /** The text the cell shows for the link: the display text set, else its text. */
    public String getDisplayText() {
        return displayText != null ? displayText : text;
    }

    public void setTooltip(String stringValue) {
        this.tooltip = stringValue;
    }

    public void setLinkId(int n) {
        this.linkId = n;
    }

    public int getType() {
        return type;
    }

    public void setRow(int n) {
        this.row = n;
    }

    public void setColumn(int n) {
        this.column = n;
    }

    public String getTarget(AppContext appContext) {
        return null;
    }

    /** The address the link opens (as set here or on the Hyperlink). */
    public String getAddress() {
        return address != null ? address : super.getAddress();
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
        super.setAddress(address);
    }

    public void setText(String stringValue) {
        this.text = stringValue;
        super.setText(stringValue);
    }

    public void setSubIndex(int n) {
        this.subIndex = n;
    }

    public void setUnderline(boolean flag) {
        this.underline = flag;
    }

    public void setTarget(Object objectValue, int n, String stringValue) {
    }

    public void setSheet(CellData storage) {
        this.sheet = storage;
    }

    public void setBasePath(String stringValue) {
        this.basePath = stringValue;
    }
}
