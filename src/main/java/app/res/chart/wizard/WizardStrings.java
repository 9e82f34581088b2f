package app.res.chart.wizard;

/**
 * Class wizard strings used by the sheet program.
 */
public class WizardStrings {
    public static String[] settingsTabTitles;
    public static String[] editorTabTitles;
    public static String[] optionsTabTitles;

}
