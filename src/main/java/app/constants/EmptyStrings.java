package app.constants;

public interface EmptyStrings {

    /**
     * Empty String
     */
    String EMPTY = "";

    /**
     * Empty String
     */
    String BLANK = "";
}
