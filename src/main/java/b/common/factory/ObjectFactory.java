package b.common.factory;

import app.ss.util.ClassFactory;

/**
 * Creates the stored object of type id 0x450000, which ClassIdRegistry lists under the class
 * name b.a3.f.g.
 */
public class ObjectFactory {

    /** The type id of the objects this factory creates. */
    public static final int TYPE_ID = 0x450000;
    static final String CLASS_NAME = "b.a3.f.g";

    private ObjectFactory() {
    }

    public static Object newInstance() {
        return ClassFactory.create(CLASS_NAME);
    }
}
