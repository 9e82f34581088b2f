package emo.commonkit.spell.thesaurus;

/**
 * Stand-in for the spelling and thesaurus service, which this program lacks: the thesaurus kit
 * class keeps what it is given.
 */
public class ThesaurusKit {
    private Object session;

    public Object getSession() {
        return session != null ? session : synonyms;
    }

    public void freeThesaurus() {
    }

    // F16: thesaurus file
    /**
     * The synonyms of each word, read from the file that the system property "emo.thesaurus"
     * names (one line a word: "word,synonym,synonym..."); null when no thesaurus is installed.
     */
    private java.util.Map<String, java.util.List<String>> synonyms = loadSynonyms();

    private static java.util.Map<String, java.util.List<String>> loadSynonyms() {
        String file = System.getProperty("emo.thesaurus");
        if (file == null) {
            return null;
        }
        try {
            java.util.Map<String, java.util.List<String>> map = new java.util.HashMap<>();
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file),
                    java.nio.charset.StandardCharsets.UTF_8)) {
                String[] f = line.split(",");
                if (f.length > 1) {
                    map.put(f[0].trim().toLowerCase(java.util.Locale.ROOT), java.util.Arrays.asList(f).subList(1, f.length));
                }
            }
            return map;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The synonyms of a word; empty when it has none or no thesaurus is installed. */
    public java.util.List<String> lookup(String word) {
        java.util.List<String> l = synonyms == null || word == null ? null
                : synonyms.get(word.trim().toLowerCase(java.util.Locale.ROOT));
        return l == null ? java.util.Collections.<String>emptyList() : l;
    }
}
