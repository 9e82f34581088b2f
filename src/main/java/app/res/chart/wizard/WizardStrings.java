package app.res.chart.wizard;

/**
 * Class wizard strings used by the sheet program.
 */
public class WizardStrings {
    public static String[] settingsTabTitles = {"图表设置"};
    public static String[] editorTabTitles = {"数据区域"};
    public static String[] optionsTabTitles = {"图表选项"};

}
