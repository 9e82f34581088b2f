package app.api.text;

/**
 * The counts of a text document in the text API (pages, words, characters, lines ...); the
 * document statistics implement it.
 */
public interface Statistics {
}
