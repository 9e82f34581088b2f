package emo.system.template;

/** A template: its name, its key (the path of its file) and its category. */
public class TemplateItem {

    private final String name;
    private final String key;
    private final int category;

    public TemplateItem(String name, String key, int category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public int getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return name;
    }
}
