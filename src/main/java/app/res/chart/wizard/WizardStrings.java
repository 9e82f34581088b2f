package app.res.chart.wizard;

/**
 * Class wizard strings used by the sheet program.
 */
public class WizardStrings {
    public static Object[] settingsTabTitles;
    public static Object[] editorTabTitles;
    public static Object[] optionsTabTitles;

}
