package emo.commonkit.spell.spelling;

import app.input.SheetView;

/**
 * The spell check of a sheet (Tools, Spelling): made with the main control, the parent frame, the
 * modality and the sheet view, it checks the view's sheet at once (see spellCheck).
 */
public class ControlSpelling {
    private Object mainControl;
    private Object frame;
    private boolean trueValue;
    private SheetView activeView;
    public ControlSpelling(Object mainControl, Object frame, boolean modal, SheetView activeView) {
        this.mainControl = mainControl;
        this.frame = frame;
        this.trueValue = modal;
        this.activeView = activeView;
        spellCheck(frame, activeView);
    }

    // F16: spell check
    private static final java.util.regex.Pattern WORD = java.util.regex.Pattern.compile("[A-Za-z']+");
    private static java.util.Set<String> words;

    /**
     * Checks the text cells of the view's sheet against the word list (the file the system
     * property "emo.spell.dictionary" names, else /usr/share/dict/words). Each unknown word is
     * shown with its cell; a replacement typed changes the cell. Without a word list the check
     * reports that no dictionary is installed.
     */
    public static void spellCheck(Object frame, app.input.SheetView view) {
        app.model.sheet.SheetModel sheet = view == null ? null : view.getActiveSheet();
        java.awt.Component parent = frame instanceof java.awt.Component ? (java.awt.Component) frame : null;
        if (sheet == null) {
            return;
        }
        java.util.Set<String> dict = dictionary();
        if (dict == null) {
            javax.swing.JOptionPane.showMessageDialog(parent, "No spelling dictionary is installed.", "Spelling",
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (int[] cell : unknownWords(sheet, dict)) {
            String text = String.valueOf(sheet.getCellValue(cell[0], cell[1]));
            String word = text.substring(cell[2], cell[3]);
            Object answer = javax.swing.JOptionPane.showInputDialog(parent, "Not in dictionary: \"" + word
                    + "\" in \"" + text + "\"\nChange to:", "Spelling", javax.swing.JOptionPane.QUESTION_MESSAGE,
                    null, null, word);
            if (answer == null) {
                return;
            }
            replace(view, sheet, cell, String.valueOf(answer));
            // the changed word shows in its cell at once, while the check goes on
            view.repaint();
        }
        javax.swing.JOptionPane.showMessageDialog(parent, "The spelling check is complete.", "Spelling",
                javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }

    /** The word list, loaded once; null when none is installed. */
    public static synchronized java.util.Set<String> dictionary() {
        if (words == null) {
            java.nio.file.Path p = java.nio.file.Paths.get(
                    System.getProperty("emo.spell.dictionary", "/usr/share/dict/words"));
            if (!java.nio.file.Files.isReadable(p)) {
                return null;
            }
            try {
                java.util.Set<String> set = new java.util.HashSet<String>();
                for (String w : java.nio.file.Files.readAllLines(p, java.nio.charset.StandardCharsets.UTF_8)) {
                    set.add(w.trim().toLowerCase(java.util.Locale.ROOT));
                }
                words = set;
            } catch (java.io.IOException e) {
                return null;
            }
        }
        return words;
    }

    /** Sets the word list (a list the program ships, or a test's). */
    public static synchronized void setDictionary(java.util.Set<String> dictionary) {
        words = dictionary;
    }

    /**
     * The unknown words of the sheet's text cells, {row, column, start, end} each; the last ones
     * first, so that replacing a word keeps the offsets of the earlier ones of its cell.
     */
    public static java.util.List<int[]> unknownWords(app.model.sheet.SheetModel sheet, java.util.Set<String> dict) {
        java.util.List<int[]> found = new java.util.ArrayList<int[]>();
        for (int row = 0; row <= sheet.getLastRow(); row++) {
            for (int col = 0; col <= sheet.getLastColumn(); col++) {
                Object v = sheet.getCellValue(row, col);
                if (!(v instanceof String) || ((String) v).startsWith("=")) {
                    continue;
                }
                java.util.regex.Matcher m = WORD.matcher((String) v);
                while (m.find()) {
                    String w = m.group().toLowerCase(java.util.Locale.ROOT);
                    if (!dict.contains(w) && !dict.contains(w.replace("'", ""))) {
                        found.add(new int[] {row, col, m.start(), m.end()});
                    }
                }
            }
        }
        java.util.Collections.reverse(found);
        return found;
    }

    /** Replaces the word at {row, column, start, end} of the view's cell with replacement. */
    public static void replace(app.input.SheetView view, app.model.sheet.SheetModel sheet, int[] cell, String replacement) {
        String text = String.valueOf(sheet.getCellValue(cell[0], cell[1]));
        if (!replacement.equals(text.substring(cell[2], cell[3]))) {
            // entered as typed into the cell, so that Undo and tracked changes take it
            view.selectCell(0, cell[0], cell[1]);
            view.setEditingText(text.substring(0, cell[2]) + replacement + text.substring(cell[3]));
            view.stopCellEdit();
        }
    }
}
