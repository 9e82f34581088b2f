package app.sheet.edit;

import emo.doors.undo.Change;
import emo.system.AppContext;
import java.util.HashMap;

/**
 * DoorChange of the sheet (app.sheet.edit).
 */
public class DoorChange extends Change {
    private boolean p6;
    private boolean p5;
    private HashMap hashMap6;
    private HashMap doorMap6;
    private int i2;
    private String str26;
    private AppContext appContext6;
    private boolean p9;
    private HashMap map4;
    private HashMap map2;
    private int i4;
    private String str2;
    private HashMap map3;
    private HashMap map;
    private int i9;
    private String str9;
    private AppContext appContext9;
    private HashMap hashMap;
    private HashMap doorMap;
    private int i;
    private String str;
    private AppContext appContext;

    public DoorChange(AppContext appContext, String str, int i, HashMap doorMap, HashMap hashMap) {
        this.appContext = appContext;
        this.str = str;
        this.i = i;
        this.doorMap = doorMap;
        this.hashMap = hashMap;
    }

    public DoorChange(AppContext appContext, String str, int i, HashMap map, HashMap map3, String str2, int i4, HashMap map2, HashMap map4, boolean p9) {
        this.appContext9 = appContext;
        this.str9 = str;
        this.i9 = i;
        this.map = map;
        this.map3 = map3;
        this.str2 = str2;
        this.i4 = i4;
        this.map2 = map2;
        this.map4 = map4;
        this.p9 = p9;
    }

    public DoorChange(AppContext appContext, String str2, int i2, HashMap doorMap, HashMap hashMap, boolean p5, boolean p6) {
        this.appContext6 = appContext;
        this.str26 = str2;
        this.i2 = i2;
        this.doorMap6 = doorMap;
        this.hashMap6 = hashMap;
        this.p5 = p5;
        this.p6 = p6;
    }
}
