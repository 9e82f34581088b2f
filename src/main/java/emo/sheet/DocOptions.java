package emo.sheet;

/**
 * Options of a workbook document that edits consult. The flag, when on, lets a fill into a
 * protected sheet go ahead only when its caller asks for it; when off every such fill is checked.
 */
public class DocOptions {
    private boolean flagOn;

    public boolean isFlagOn() {
        return flagOn;
    }

    public void setFlagOn(boolean flagOn) {
        this.flagOn = flagOn;
    }
}
