package app.text.cell;

/**
 * Class ext document model used by the sheet program.
 */
public class ExtDocumentModel {
}
