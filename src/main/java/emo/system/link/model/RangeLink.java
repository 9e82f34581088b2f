package emo.system.link.model;

/** A linked range kept in the link cache, with the id of the object that hosts it. */
public class RangeLink extends LinkBase {

    private int hostId = -1;

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }
}
