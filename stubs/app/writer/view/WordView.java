package app.writer.view;

/**
 * Stand-in for the word processor, which this project does not hold: WordView keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class WordView {
}
