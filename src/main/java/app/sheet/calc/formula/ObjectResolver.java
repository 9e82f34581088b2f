package app.sheet.calc.formula;

import app.model.sheet.ObjectLink;

/**
 * Finds the object that a link to an object in a cell stands for.
 */
public final class ObjectResolver {

    private ObjectResolver() {
    }

    /**
     * The object obj stands for. An object link carries the object itself (the link model holds
     * no separate target), so the link is the object the menus inspect.
     */
    public static Object resolve(Object obj) {
        return obj instanceof ObjectLink ? (ObjectLink) obj : obj;
    }
}
