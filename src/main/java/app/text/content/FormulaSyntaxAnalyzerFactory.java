package app.text.content;

/**
 * Class formula syntax analyzer factory used by the sheet program.
 */
public class FormulaSyntaxAnalyzerFactory {
}
