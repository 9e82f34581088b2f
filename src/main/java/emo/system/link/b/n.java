package emo.system.link.b;

/** A stored link name of the type registry (type id 0x210000). */
public class n {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
