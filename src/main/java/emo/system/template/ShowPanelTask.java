package emo.system.template;

/** Shows the start page: loads the templates and lays the page out again. */
public class ShowPanelTask implements Runnable {

    private final TemplatePanel panel;

    public ShowPanelTask(TemplatePanel panel) {
        this.panel = panel;
    }

    public void run() {
        panel.loadTemplates();
        // the page is laid out from now on (doLayout skips it before)
        panel.initialized = true;
        panel.setVisible(true);
        panel.revalidate();
        panel.repaint();
    }
}
