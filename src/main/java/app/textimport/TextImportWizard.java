package app.textimport;

/**
 * Class text import wizard used by the sheet program.
 */
public class TextImportWizard {
}
