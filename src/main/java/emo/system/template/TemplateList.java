/*
 * Each list of the start page carries the TemplatePanel it belongs to, which listeners read back
 * through getPanel; the three constructors differ only in where the entries come from.
 */
package emo.system.template;

import emo.ebeans.EList;

import javax.swing.DefaultListModel;

/** A list of the start page (categories, template types, ranking) of the given size. */
public class TemplateList extends EList {
    private static final long serialVersionUID = 1L;

    private final TemplatePanel panel;

    /**
     * Starts with an empty model for entries added later and always passes true where the other
     * constructors pass single.
     */
    public TemplateList(TemplatePanel panel, int width, int height) {
        super(new DefaultListModel<Object>(), width, height, true);
        this.panel = panel;
    }

    public TemplateList(TemplatePanel panel, String[] items, int width, int height, boolean single) {
        super(items, width, height, single);
        this.panel = panel;
    }

    public TemplateList(TemplatePanel panel, DefaultListModel<?> model, int width, int height, boolean single) {
        super(model, width, height, single);
        this.panel = panel;
    }

    public TemplatePanel getPanel() {
        return panel;
    }
}
