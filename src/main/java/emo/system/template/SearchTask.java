package emo.system.template;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

/** Searches the templates for a text in the background and shows the results on the start page. */
public class SearchTask implements Runnable {

    private final TemplatePanel panel;
    private final String text;

    public SearchTask(TemplatePanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    public void run() {
        TemplateManager manager = TemplateManager.getInstance();
        ArrayList<TemplateItem> results = manager == null ? null : manager.search(text);
        final TemplateItem[] items = results == null || results.isEmpty() ? null
                : results.toArray(new TemplateItem[0]);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panel.showResults(null, 1, true, items);
            }
        });
    }
}
