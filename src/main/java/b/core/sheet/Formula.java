package b.core.sheet;

/**
 * A cell value that is a formula; such values may be held by pooled cells.
 */
public interface Formula {

    /** The formula text as entered, with its leading "=". */
    String getFormulaText();
}
