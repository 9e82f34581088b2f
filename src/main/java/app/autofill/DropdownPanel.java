package app.autofill;

/**
 * Dropdown panel.
 */
public class DropdownPanel {

    private CellTextReflow cellTextReflow;

    public DropdownPanel(CellTextReflow cellTextReflow, int n) {
        this.cellTextReflow = cellTextReflow;
    }
}
