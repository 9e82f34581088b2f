package emo.system.template;

import emo.system.SystemPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the online template service: the templates are read from a local folder,
 * "templates" in the program's user folder, with a sub-folder per category (0 table, 1 text,
 * 2 report) and in it a folder per template type. {@link #getInstance()} returns null when the
 * folder is missing, which the start page shows as offline.
 */
public class TemplateManager {

    private static final String[] CATEGORIES = {"table", "text", "report"};

    private final File root;
    private int category = -1;
    private int viewMode = 1;
    private TemplateCell[][] cells;

    TemplateManager(File root) {
        this.root = root;
    }

    /** The manager of the local template folder, or null when there is none. */
    public static TemplateManager getInstance() {
        File root = template.service.LocalTemplateService.getRoot(new File(SystemPaths.getPath(SystemPaths.USER_DATA)));
        return root.isDirectory() ? new TemplateManager(root) : null;
    }

    private File categoryDir(int cat) {
        return new File(root, cat >= 0 && cat < CATEGORIES.length ? CATEGORIES[cat] : CATEGORIES[1]);
    }

    /** The template types of a category (its sub-folders), sorted. */
    public String[] getTypeNames(int cat) {
        File[] dirs = categoryDir(cat).listFiles(File::isDirectory);
        if (dirs == null) {
            return new String[0];
        }
        String[] names = new String[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            names[i] = dirs[i].getName();
        }
        Arrays.sort(names);
        return names;
    }

    /** The templates of a category, by name. */
    public TemplateItem[] getRanking(int cat) {
        List<TemplateItem> r = new ArrayList<TemplateItem>();
        collect(categoryDir(cat), cat, null, r);
        r.sort(Comparator.comparing(TemplateItem::getName));
        return r.toArray(new TemplateItem[0]);
    }

    /** The templates of a type of a category. */
    public TemplateItem[] getTemplates(String typeName, int cat) {
        List<TemplateItem> r = new ArrayList<TemplateItem>();
        File dir = typeName == null ? categoryDir(cat) : new File(categoryDir(cat), typeName);
        collect(dir, cat, null, r);
        return r.toArray(new TemplateItem[0]);
    }

    /** The templates whose name contains text, in every category. */
    public ArrayList<TemplateItem> search(String text) {
        ArrayList<TemplateItem> r = new ArrayList<TemplateItem>();
        for (int c = 0; c < CATEGORIES.length; c++) {
            collect(categoryDir(c), c, text.toLowerCase(), r);
        }
        return r;
    }

    private void collect(File dir, int cat, String filter, List<TemplateItem> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, cat, filter, out);
            } else if (filter == null || f.getName().toLowerCase().contains(filter)) {
                String n = f.getName();
                int dot = n.lastIndexOf('.');
                out.add(new TemplateItem(dot > 0 ? n.substring(0, dot) : n, f.getPath(), cat));
            }
        }
    }

    public void selectCategory(int cat) {
        category = cat;
    }

    public int getCategory() {
        return category;
    }

    /** 1 for the normal grid, 2 for the small one (four rows). */
    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    /** The cells of the result page shown. */
    public void setCells(TemplateCell[][] cells) {
        this.cells = cells;
    }

    public TemplateCell[][] getCells() {
        return cells;
    }
}
