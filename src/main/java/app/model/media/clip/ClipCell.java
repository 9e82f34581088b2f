package app.model.media.clip;

/**
 * One cell of a clip: the objects it refers to and their assistants.
 */
public class ClipCell {

    private int[][] objectRefs;
    private Object assistants;

    public ClipCell(int[][] objectRefs, Object assistants) {
        this.objectRefs = objectRefs;
        this.assistants = assistants;
    }

    public int[][] getObjectRefs() {
        return objectRefs;
    }

    public Object getAssistants() {
        return assistants;
    }
}
