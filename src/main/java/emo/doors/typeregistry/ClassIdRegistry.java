/*
 * Maps between integer type ids, class-name strings and Java Class objects, and builds new objects
 * and arrays for a given id. lookupId turns a name into an id through the parallel classNames and
 * classIds arrays. createById and createByIdWithContext turn an id back into a fresh instance,
 * either with new or by name through ClassFactory, and hand an AppContext to the types that take
 * one; newTypedArray does the same for a few array types. idOfClass starts from a Class instead:
 * keyOfClass packs a type head and an array depth into a long, and idFromKey folds that into one
 * int id. The two static arrays are the only shared state.
 */
package emo.doors.typeregistry;

import b.a0.c.ab;
import app.ss.util.ClassFactory;
import emo.doors.CellData;

import emo.commonkit.font.a7;
import emo.doors.CellAttribute;
import emo.doors.t;
import emo.doors.u;
import emo.ebeans.data.IPluginObject;
import emo.eiobeans.com.MacroComponentContainer;
import emo.macro.model.MacroBean;
import emo.macro.model.ay;
import emo.macro.model.az;
import emo.macro.model.b0;
import emo.macro.model.b2;
import emo.macro.model.b3;
import emo.macro.model.b4;
import emo.macro.model.b7;
import emo.macro.model.ba;
import emo.macro.model.v;
import emo.net.onlinediscussion.SSRangeCells;
import emo.system.AppContext;

import java.util.ArrayList;
import java.util.Vector;

/**
 * All members are static, so callers reach the tables and methods through the class name.
 */
public final class ClassIdRegistry {
    /**
     * Parallel to classIds: the name at index i maps to the id at the same index, and the trailing
     * hex note repeats that id. lookupId reads both arrays with one index, so an entry added or
     * removed here must be added or removed at the same index there, or names resolve to the wrong
     * ids. For example, index 0 pairs emo.doors.d with 0xf0000, and createByIdWithContext turns
     * 0xf0000 back into a new emo.doors.d.
     */
    public static String[] classNames = {
            "emo.doors.d",  // 0xf0000
            "emo.doors.ae",  // 0x130000
            "b.o.i.g",  // 0x1b0000
            "b.o.i.f",  // 0x1b6000
            "b.o.n.d",  // 0x1c0000
            "b.a4.c.ac",  // 0x380000
            "b.o.n.g",  // 0x1c3000
            "b.o.n.f",  // 0x1c3100
            "b.m.a.a.e",  // 0x1c4000
            "b.o.n.m.a",  // 0x4a0000
            "b.o.n.e",  // 0x1c2000
            "b.o.n.c",  // 0x1c1000
            "b.n.f.g",  // 0x1a1000
            "emo.graphics.wordart.h",  // 0x1c5000
            "b.o.n.q",  // 0x1c6000
            "b.f.q",  // 0x1a0000
            "b.a3.f.g",  // 0x450000
            "b.e.d.b",  // 0x460000
            "b.a2.c.i",  // 0x470000
            "emo.net.onlinediscussion.SSRangeCells",  // 0x480000
            "emo.commonkit.font.a7",  // 0x490000
            "b.k.a.l",  // 0x150000
            "b.o.i.c",  // 0x1b2000
            "b.o.i.a",  // 0x1b1000
            "b.k.c.b.a",  // 0x1b3000
            "b.k.c.b.b",  // 0x1b5000
            "b.k.c.b.c",  // 0x1b4000
            "b.a0.c.u",  // 0x410000
            "b.a0.c.f",  // 0xf3000
            "b.a0.c.ab",  // 0x420000
            "emo.doors.u",  // 0x421000
            "b.a0.b.c.a",  // 0x3a0000
            "b.a0.d.c",  // 0x330000
            "b.a0.d.y",  // 0x350000
            "b.a0.d.p",  // 0x340000
            "b.a4.e.e.a",  // 0x390000
            "b.a0.b.e.b",  // 0x3c0000
            "b.a0.b.e.a",  // 0x3b0000
            "b.a0.b.f.b",  // 0x3e0000
            "b.f.y.j",  // 0x3f0000
            "b.a0.b.i.a",  // 0x400000
            "b.f.y.k",  // 0x3d0000
            "b.a4.i.f",  // 0x370000
            "b.a4.i.d",  // 0x360000
            "emo.system.link.b.d",  // 0x1f0000
            "b.f.y.q",  // 0xe0000
            "b.a2.j.m.l",  // 0x430000
            "b.a2.k.d",  // 0x310000
            "b.a2.k.g",  // 0x320000
            "emo.system.link.b.l",  // 0x200000
            "emo.system.link.b.n",  // 0x210000
            "b.x.e.g",  // 0x290000
            "b.f.p.d",  // 0x280000
            "b.f.p.h",  // 0x270000
            "b.x.e.j.a",  // 0x250000
            "b.x.e.i.a",  // 0x230000
            "b.f.p.a",  // 0x220000
            "b.e.g.c",  // 0x1e0000
            "b.e.a1.a",  // 0x1a3000
            "b.e.a1.g",  // 0x1a3100
            "b.e.a1.d",  // 0x1a3200
            "b.n.d.a",  // 0x1a4000
            "b.x.e.i.g",  // 0x240000
            "b.f.p.c",  // 0x260000
            "b.x.e.j.i",  // 0x334000
            "b.x.e.j.j",  // 0x335000
            "b.x.e.j.l",  // 0x336000
            "b.x.e.j.g",  // 0x332000
            "b.x.e.j.d",  // 0x331000
            "b.x.e.j.h",  // 0x333000
            "emo.ss1.Cell",  // 0x2b0000
            "emo.ss1.g",  // 0x2b1000
            "emo.ss1.f",  // 0x2b1100
            "emo.ss1.e.c",  // 0x2c0000
            "b.a2.j.m.n",  // 0xf2000
            "emo.ss1.e.d",  // 0x2d0000
            "emo.doors.ab.a",  // 0xf1000
            "b.a2.j.m.m",  // 0x2e0000
            "b.a2.j.m.q",  // 0x300000
            "b.f.o",  // 0x2f0000
            "emo.doors.ab.b",  // 0x2a0000
            "b.f.f.b",  // 0x30000
            "b.f.f.c",  // 0x40000
            "b.f.f.e",  // 0x60000
            "b.f.f.a",  // 0x20000
            "b.f.f.k",  // 0xc0000
            "b.f.f.f",  // 0x70000
            "b.f.f.g",  // 0x80000
            "b.f.f.i",  // 0xa0000
            "b.f.f.j",  // 0xb0000
            "b.f.f.d",  // 0x50000
            "b.f.f.l",  // 0xd0000
            "b.f.f.h",  // 0x90000
            "b.c.d.d",  // 0x10000
            "b.k.d.n",  // 0x180000
            "b.k.d.g",  // 0x160000
            "b.k.d.k",  // 0x171000
            "b.k.d.i",  // 0x170000
            "b.k.d.q",  // 0x190000
            "b.k.d.p",  // 0x173000
            "b.k.d.o",  // 0x172000
            "b.k.d.d",  // 0x110000
            "emo.eiobeans.com.MacroComponentContainer",  // 0x1
            "emo.doors.r.i",  // 0x10
            "emo.doors.r.h",  // 0xf
            "emo.macro.model.n",  // 0x2
            "emo.macro.model.MacroBean",  // 0x5
            "emo.macro.model.v",  // 0x6
            "emo.macro.model.b2",  // 0xa
            "emo.macro.model.b3",  // 0xb
            "emo.macro.model.b4",  // 0xc
            "emo.macro.model.ba",  // 0xd
            "emo.macro.model.r",  // 0x7
            "emo.macro.model.az",  // 0x8
            "emo.macro.model.b0",  // 0xe
            "emo.macro.model.ay",  // 0x3
            "emo.macro.model.b7",  // 0x4
            "emo.macro.model.f",  // 0x9
            "b.a4.h.b0",  // 0x11
            "b.a4.h.ay",  // 0x12
            "b.a3.f.b.a",  // 0x1b
            "emo.doors.t",  // 0x9001
            "b.a0.c.r",  // 0x4b0000
            "emo.doors.r.r",  // 0xffff
            "emo.doors.h",  // 0x4c0000
            "emo.doors.r.g",  // 0x4d0000
            "emo.doors.k",  // 0x4e0000
            "emo.neiobeans.EIOBean",  // 0x500000
            "emo.sketchapp.model.SketchObj",  // 0x520000
            "emo.sketchapp.model.SketchContent",  // 0x530000
            "emo.sketchapp.model.Animator",  // 0x560000
            "emo.edu.navigation.eduplugin.ScieduPluginContent",  // 0x580000
            "emo.ballot.KeyInfo",  // 0x590000
            "b.f.p.f",  // 0x19
            "b.f.p.e",  // 0x1a
            "emo.sketchapp.model.IteratorAttr",  // 0x600000
    };

    /**
     * Ids for classNames, in the same order; the trailing note names the class at that index. The
     * values fall into small ones up to 0xffff and larger ones from 0x10000 upward. Each value has
     * its own case in createByIdWithContext except 0xffff, which reaches that method's default
     * branch.
     */
    public static int[] classIds = {
            0xf0000, // emo.doors.d
            0x130000, // emo.doors.ae
            0x1b0000, // b.o.i.g
            0x1b6000, // b.o.i.f
            0x1c0000, // b.o.n.d
            0x380000, // b.a4.c.ac
            0x1c3000, // b.o.n.g
            0x1c3100, // b.o.n.f
            0x1c4000, // b.m.a.a.e
            0x4a0000, // b.o.n.m.a
            0x1c2000, // b.o.n.e
            0x1c1000, // b.o.n.c
            0x1a1000, // b.n.f.g
            0x1c5000, // emo.graphics.wordart.h
            0x1c6000, // b.o.n.q
            0x1a0000, // b.f.q
            0x450000, // b.a3.f.g
            0x460000, // b.e.d.b
            0x470000, // b.a2.c.i
            0x480000, // emo.net.onlinediscussion.SSRangeCells
            0x490000, // emo.commonkit.font.a7
            0x150000, // b.k.a.l
            0x1b2000, // b.o.i.c
            0x1b1000, // b.o.i.a
            0x1b3000, // b.k.c.b.a
            0x1b5000, // b.k.c.b.b
            0x1b4000, // b.k.c.b.c
            0x410000, // b.a0.c.u
            0xf3000, // b.a0.c.f
            0x420000, // b.a0.c.ab
            0x421000, // emo.doors.u
            0x3a0000, // b.a0.b.c.a
            0x330000, // b.a0.d.c
            0x350000, // b.a0.d.y
            0x340000, // b.a0.d.p
            0x390000, // b.a4.e.e.a
            0x3c0000, // b.a0.b.e.b
            0x3b0000, // b.a0.b.e.a
            0x3e0000, // b.a0.b.f.b
            0x3f0000, // b.f.y.j
            0x400000, // b.a0.b.i.a
            0x3d0000, // b.f.y.k
            0x370000, // b.a4.i.f
            0x360000, // b.a4.i.d
            0x1f0000, // emo.system.link.b.d
            0xe0000, // b.f.y.q
            0x430000, // b.a2.j.m.l
            0x310000, // b.a2.k.d
            0x320000, // b.a2.k.g
            0x200000, // emo.system.link.b.l
            0x210000, // emo.system.link.b.n
            0x290000, // b.x.e.g
            0x280000, // b.f.p.d
            0x270000, // b.f.p.h
            0x250000, // b.x.e.j.a
            0x230000, // b.x.e.i.a
            0x220000, // b.f.p.a
            0x1e0000, // b.e.g.c
            0x1a3000, // b.e.a1.a
            0x1a3100, // b.e.a1.g
            0x1a3200, // b.e.a1.d
            0x1a4000, // b.n.d.a
            0x240000, // b.x.e.i.g
            0x260000, // b.f.p.c
            0x334000, // b.x.e.j.i
            0x335000, // b.x.e.j.j
            0x336000, // b.x.e.j.l
            0x332000, // b.x.e.j.g
            0x331000, // b.x.e.j.d
            0x333000, // b.x.e.j.h
            0x2b0000, // emo.sheet.Cell
            0x2b1000, // emo.ss1.g
            0x2b1100, // emo.ss1.f
            0x2c0000, // emo.ss1.e.c
            0xf2000, // b.a2.j.m.n
            0x2d0000, // emo.ss1.e.d
            0xf1000, // emo.doors.ab.a
            0x2e0000, // b.a2.j.m.m
            0x300000, // b.a2.j.m.q
            0x2f0000, // b.f.o
            0x2a0000, // emo.doors.ab.b
            0x30000, // b.f.f.b
            0x40000, // b.f.f.c
            0x60000, // b.f.f.e
            0x20000, // b.f.f.a
            0xc0000, // b.f.f.k
            0x70000, // b.f.f.f
            0x80000, // b.f.f.g
            0xa0000, // b.f.f.i
            0xb0000, // b.f.f.j
            0x50000, // b.f.f.d
            0xd0000, // b.f.f.l
            0x90000, // b.f.f.h
            0x10000, // b.c.d.d
            0x180000, // b.k.d.n
            0x160000, // b.k.d.g
            0x171000, // b.k.d.k
            0x170000, // b.k.d.i
            0x190000, // b.k.d.q
            0x173000, // b.k.d.p
            0x172000, // b.k.d.o
            0x110000, // b.k.d.d
            0x1, // emo.eiobeans.com.MacroComponentContainer
            0x10, // emo.doors.r.i
            0xf, // emo.doors.r.h
            0x2, // emo.macro.model.n
            0x5, // emo.macro.model.MacroBean
            0x6, // emo.macro.model.v
            0xa, // emo.macro.model.b2
            0xb, // emo.macro.model.b3
            0xc, // emo.macro.model.b4
            0xd, // emo.macro.model.ba
            0x7, // emo.macro.model.r
            0x8, // emo.macro.model.az
            0xe, // emo.macro.model.b0
            0x3, // emo.macro.model.ay
            0x4, // emo.macro.model.b7
            0x9, // emo.macro.model.f
            0x11, // b.a4.h.b0
            0x12, // b.a4.h.ay
            0x1b, // b.a3.f.b.a
            0x9001, // emo.doors.t
            0x4b0000, // b.a0.c.r
            0xffff, // emo.doors.r.r
            0x4c0000, // emo.doors.h
            0x4d0000, // emo.doors.r.g
            0x4e0000, // emo.doors.k
            0x500000, // emo.neiobeans.EIOBean
            0x520000, // emo.sketchapp.model.SketchObj
            0x530000, // emo.sketchapp.model.SketchContent
            0x560000, // emo.sketchapp.model.Animator
            0x580000, // emo.edu.navigation.eduplugin.ScieduPluginContent
            0x590000, // emo.ballot.KeyInfo
            0x19, // b.f.p.f
            0x1a, // b.f.p.e
            0x600000, // emo.sketchapp.model.IteratorAttr
    };

    /**
     * Linear scan, so the cost grows with the table, and the first matching name wins. A missing
     * name returns 0, which is not among classIds. A null name throws NullPointerException because
     * equals is called on it.
     */
    public static int lookupId(String className) {
        // The same index i is read from classIds, so that array must be at least as long as
        // classNames, or a match past its end throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < classNames.length; i++) {
            if (className.equals(classNames[i])) {
                return classIds[i];
            }
        }
        return 0;
    }

    /**
     * Builds an empty array of length len for one of five ids; any other id returns null. The two
     * arrays made with new have that class as their runtime component type, so storing another
     * type in them throws ArrayStoreException, and a negative len throws
     * NegativeArraySizeException on those paths. The other three come from ClassFactory by class
     * name.
     */
    public static Object[] newTypedArray(int classId, int len) {
        Object[] array = null;
        // Each id handled here also has a case in createByIdWithContext that builds a single
        // instance of the same class.
        switch (classId) {
            case 0xf0000:
                array = new emo.doors.d[len];
                break;
            case 0x110000:
                // The factory result is cast to Object[], so a value of any other kind fails here
                // with ClassCastException.
                array = (Object[]) ClassFactory.createArray("b.k.d.d", len);
                break;
            case 0x260000:
                array = new b.f.p.c_2[len];
                break;
            case 0x340000:
                array = (Object[]) ClassFactory.createArray("b.a0.d.p", len);
                break;
            case 0x350000:
                array = (Object[]) ClassFactory.createArray("b.a0.d.y", len);
                break;
        }
        return array;
    }

    /**
     * Passes a null context, so the cases that take one, such as 0x1, 0x7 and 0x480000, receive
     * null.
     */
    public static Object createById(int id) {
        return createByIdWithContext(null, id);
    }

    /**
     * One switch maps each known id to a way of building it. Some classes are built with new and
     * others by name through ClassFactory. The cases that need an AppContext get it as a
     * constructor argument, through createWithContext, or through a setter called right after
     * construction. Several ids can share one case, so ids and classes are not one-to-one. An
     * unknown id, including the 0 that lookupId returns for a missing name, yields a new r instead
     * of null.
     */
    public static Object createByIdWithContext(AppContext context, int id) {
        Object type = null;
        switch (id) {
            // The container is created first and then given the context by setMainControl; through
            // createById that argument is null.
            case 0x1:
                type = new MacroComponentContainer();
                ((MacroComponentContainer) type).setMainControl(context);
                break;
            case 0x2:
                type = new emo.macro.model.n();
                break;
            case 0x3:
                type = new ay();
                break;
            case 0x4:
                type = new b7();
                break;
            case 0x5:
                type = new MacroBean();
                break;
            case 0x6:
                type = new v();
                break;
            case 0x7:
                // This type and b3 below take the context in their constructors.
                type = new emo.macro.model.r(context);
                break;
            case 0x8:
                type = new az();
                break;
            case 0x9:
                type = new emo.macro.model.f();
                break;
            case 0xa:
                type = new b2();
                break;
            case 0xb:
                type = new b3(context);
                break;
            case 0xc:
                type = new b4();
                break;
            case 0xd:
                type = new ba();
                break;
            case 0xe:
                type = new b0();
                break;
            case 0xf:
                type = new h();
                break;
            case 0x10:
                type = new i();
                break;
            case 0x11:
                // Quoted class names here match the strings in classNames for the same id, for
                // example 0x11 and "b.a4.h.b0".
                type = ClassFactory.create("b.a4.h.b0");
                break;
            case 0x12:
                type = ClassFactory.create("b.a4.h.ay");
                break;
            case 0x19:
                type = ClassFactory.create("b.f.p.f");
                break;
            case 0x1a:
                type = ClassFactory.create("b.f.p.e");
                break;
            case 0x1b:
                type = ClassFactory.create("b.a3.f.b.a");
                break;
            // Ids from 0x9001 up form a second range that aliases some larger ids: 0x9002 shares
            // the case of 0x421000, and 0x9003 shares that of 0x1b6000. Of this range only 0x9001
            // appears in classIds.
            case 0x9001:
                type = new t();
                break;
            case 0x9002:
            case 0x421000:
                type = new u();
                break;
            case 0x9003:
            case 0x1b6000:
                type = ClassFactory.create("b.o.i.f");
                break;
            // Five ids in the 0x98xx range and 0x2b0000 all build emo.ss1.Cell, so each of them
            // returns the same class; only 0x2b0000 is listed in classIds.
            case 0x9801:
            case 0x9803:
            case 0x9805:
            case 0x9807:
            case 0x980c:
            case 0x2b0000:
                type = ClassFactory.create("emo.ss1.Cell");
                break;
            case 0x9802:
            case 0x9804:
            case 0x9806:
            case 0x9808:
            case 0x980d:
            case 0x2b1000:
                // The cast to CellData makes a factory result of another type fail here with
                // ClassCastException rather than later in the caller.
                type = (CellData) ClassFactory.create("emo.ss1.g");
                break;
            // Three more 0x98xx ids share the class of 0x2c0000.
            case 0x9809:
            case 0x980a:
            case 0x980b:
            case 0x2c0000:
                type = ClassFactory.create("emo.ss1.e.c");
                break;
            // createWithContext passes the context along with the class name; 0x320000 and
            // 0x430000 use the same form.
            case 0x10000:
                type = ClassFactory.createWithContext("b.c.d.d", context);
                break;
            case 0x20000:
                type = new b.f.f.a_2();
                break;
            case 0x30000:
                type = new b.f.f.b_2();
                break;
            case 0x40000:
                type = new b.f.f.c_2();
                break;
            case 0x50000:
                type = new b.f.f.d();
                break;
            case 0x60000:
                type = new b.f.f.e();
                break;
            case 0x70000:
                type = new b.f.f.f();
                break;
            case 0x80000:
                type = new b.f.f.g();
                break;
            case 0x90000:
                type = new b.f.f.h(context);
                break;
            case 0xa0000:
                type = new b.f.f.i();
                break;
            case 0xb0000:
                type = new b.f.f.j();
                break;
            case 0xc0000:
                type = new b.f.f.k();
                break;
            case 0xd0000:
                type = new b.f.f.l();
                break;
            case 0xe0000:
                type = ClassFactory.create("b.f.y.q");
                break;
            // Same id as index 0 of classNames, the pair used in the example on that array.
            case 0xf0000:
                type = new emo.doors.d();
                break;
            case 0xf1000:
                type = new emo.doors.ab.a_2();
                break;
            case 0xf2000:
                type = ClassFactory.create("b.a2.j.m.n");
                break;
            case 0xf3000:
                type = new b.a0.c.f();
                break;
            case 0x110000:
                type = ClassFactory.create("b.k.d.d");
                break;
            case 0x130000:
                type = new emo.doors.ae();
                break;
            case 0x150000:
                type = ClassFactory.create("b.k.a.l");
                break;
            case 0x160000:
                type = ClassFactory.create("b.k.d.g");
                break;
            case 0x170000:
                type = ClassFactory.create("b.k.d.i");
                break;
            case 0x171000:
                type = ClassFactory.create("b.k.d.k");
                break;
            case 0x172000:
                type = ClassFactory.create("b.k.d.o");
                break;
            case 0x173000:
                type = ClassFactory.create("b.k.d.p");
                break;
            case 0x180000:
                type = ClassFactory.create("b.k.d.n");
                break;
            case 0x190000:
                type = ClassFactory.create("b.k.d.q");
                break;
            case 0x1a0000:
                type = new b.f.q();
                break;
            case 0x1a1000:
                type = ClassFactory.create("b.n.f.g");
                break;
            case 0x1a3000:
                type = new b.e.a1.a_2();
                break;
            case 0x1a3100:
                type = new b.e.a1.g();
                break;
            case 0x1a3200:
                type = new b.e.a1.d();
                break;
            case 0x1a4000:
                type = new b.n.d.a_2();
                break;
            case 0x1b0000:
                type = ClassFactory.create("b.o.i.g");
                break;
            case 0x1b1000:
                type = ClassFactory.create("b.o.i.a");
                break;
            case 0x1b2000:
                type = ClassFactory.create("b.o.i.c");
                break;
            case 0x1b3000:
                type = ClassFactory.create("b.k.c.b.a");
                break;
            case 0x1b4000:
                type = ClassFactory.create("b.k.c.b.c");
                break;
            case 0x1b5000:
                type = ClassFactory.create("b.k.c.b.b");
                break;
            case 0x1c0000:
                type = ClassFactory.create("b.o.n.d");
                break;
            case 0x1c1000:
                type = ClassFactory.create("b.o.n.c");
                break;
            case 0x1c2000:
                type = ClassFactory.create("b.o.n.e");
                break;
            case 0x1c3000:
                type = ClassFactory.create("b.o.n.g");
                break;
            case 0x1c3100:
                type = ClassFactory.create("b.o.n.f");
                break;
            case 0x1c4000:
                type = new b.m.a.a.e();
                break;
            case 0x1c5000:
                type = ClassFactory.create("emo.graphics.wordart.h");
                break;
            case 0x1c6000:
                type = ClassFactory.create("b.o.n.q");
                break;
            case 0x1e0000:
                type = new b.e.g.c_2();
                break;
            case 0x1f0000:
                type = new emo.system.link.b.d(context);
                break;
            case 0x200000:
                type = new emo.system.link.b.l();
                break;
            case 0x210000:
                type = new emo.system.link.b.n();
                break;
            case 0x220000:
                type = new b.f.p.a_2();
                break;
            case 0x230000:
                type = ClassFactory.create("b.x.e.i.a");
                break;
            case 0x240000:
                type = ClassFactory.create("b.x.e.i.g");
                break;
            case 0x250000:
                type = ClassFactory.create("b.x.e.j.a");
                break;
            case 0x260000:
                type = new b.f.p.c_2();
                break;
            case 0x270000:
                type = new b.f.p.h();
                break;
            case 0x280000:
                type = new b.f.p.d();
                break;
            case 0x290000:
                type = ClassFactory.create("b.x.e.g");
                break;
            case 0x2a0000:
                type = new emo.doors.ab.b_2();
                break;
            case 0x2b1100:
                type = ClassFactory.create("emo.ss1.f");
                break;
            case 0x2d0000:
                type = ClassFactory.create("emo.ss1.e.d");
                break;
            case 0x2e0000:
                type = ClassFactory.create("b.a2.j.m.m");
                break;
            case 0x2f0000:
                type = new b.f.o();
                break;
            // Built with new and then given the context through setContext before it is returned,
            // like MacroComponentContainer above.
            case 0x300000:
                type = new b.a2.j.m.q();
                ((b.a2.j.m.q) type).setContext(context);
                break;
            case 0x310000:
                type = ClassFactory.create("b.a2.k.d");
                break;
            case 0x320000:
                type = ClassFactory.createWithContext("b.a2.k.g", context);
                break;
            case 0x330000:
                type = ClassFactory.create("b.a0.d.c");
                break;
            case 0x331000:
                type = ClassFactory.create("b.x.e.j.d");
                break;
            case 0x332000:
                type = ClassFactory.create("b.x.e.j.g");
                break;
            case 0x333000:
                type = ClassFactory.create("b.x.e.j.h");
                break;
            case 0x334000:
                type = ClassFactory.create("b.x.e.j.i");
                break;
            case 0x335000:
                type = ClassFactory.create("b.x.e.j.j");
                break;
            case 0x336000:
                type = ClassFactory.create("b.x.e.j.l");
                break;
            case 0x340000:
                type = ClassFactory.create("b.a0.d.p");
                break;
            case 0x350000:
                type = ClassFactory.create("b.a0.d.y");
                break;
            case 0x360000:
                type = ClassFactory.create("b.a4.i.d");
                break;
            case 0x370000:
                type = ClassFactory.create("b.a4.i.f");
                break;
            case 0x380000:
                type = ClassFactory.create("b.a4.c.ac");
                break;
            case 0x390000:
                type = ClassFactory.create("b.a4.e.e.a");
                break;
            case 0x3a0000:
                type = new b.a0.b.c.a_2();
                break;
            case 0x3b0000:
                type = new b.a0.b.e.a_2();
                break;
            case 0x3c0000:
                type = new b.a0.b.e.b_2();
                break;
            case 0x3d0000:
                type = ClassFactory.create("b.f.y.k");
                break;
            case 0x3e0000:
                type = new b.a0.b.f.b_2();
                break;
            case 0x3f0000:
                type = ClassFactory.create("b.f.y.j");
                break;
            case 0x400000:
                type = new b.a0.b.i.a_2();
                break;
            case 0x410000:
                type = new b.a0.c.u();
                break;
            case 0x420000:
                type = new ab();
                break;
            case 0x430000:
                type = ClassFactory.createWithContext("b.a2.j.m.l", context);
                break;
            case 0x450000:
                // Unlike its neighbours, this id is built by ObjectFactory.newInstance and not
                // from a class name.
                type = b.common.factory.ObjectFactory.newInstance();
                break;
            case 0x460000:
                type = new b.e.d.b_2();
                break;
            case 0x470000:
                type = ClassFactory.create("b.a2.c.i");
                break;
            case 0x480000:
                type = new SSRangeCells(context);
                break;
            case 0x490000:
                type = new a7();
                break;
            case 0x4a0000:
                type = ClassFactory.create("b.o.n.m.a");
                break;
            case 0x4b0000:
                type = new b.a0.c.r();
                break;
            case 0x4c0000:
                type = new emo.doors.h();
                break;
            // 0x4d0000 is also the head keyOfClass gives a non-array IPluginObject class that is
            // not a CellAttribute, so idOfClass on such a class returns the id this case builds as
            // g.
            case 0x4d0000:
                type = new g();
                break;
            case 0x4e0000:
                type = new emo.doors.k();
                break;
            case 0x500000:
                type = ClassFactory.create("emo.neiobeans.EIOBean");
                break;
            case 0x520000:
                type = ClassFactory.create("emo.sketchapp.model.SketchObj");
                break;
            case 0x530000:
                type = ClassFactory.create("emo.sketchapp.model.SketchContent");
                break;
            case 0x560000:
                type = ClassFactory.create("emo.sketchapp.model.Animator");
                break;
            case 0x580000:
                type = ClassFactory.create("emo.edu.navigation.eduplugin.ScieduPluginContent");
                break;
            case 0x590000:
                type = ClassFactory.create("emo.ballot.KeyInfo");
                break;
            case 0x600000:
                type = ClassFactory.create("emo.sketchapp.model.IteratorAttr");
                break;
            // Any id without its own case lands here, including 0xffff from classIds, 0, and gaps
            // such as 0x13 between the listed small ids.
            default:
                type = new r();
                break;
        }
        return type;
    }

    /**
     * Chains the two steps below: the Class becomes a packed long key, and the key becomes an int
     * id. A class that matches no branch in keyOfClass gives key 0 and so id 0, but an array of
     * such a class still gets depth bits: one level gives key 1 and id 0x10000000.
     */
    public static int idOfClass(Class<?> value) {
        return idFromKey(keyOfClass(value));
    }

    // The high 32 bits of the key hold the type id, the low bits the array depth.
    public static int idFromKey(long key) {
        // An arithmetic shift and a cast recover the head as an int. Each fixed head in keyOfClass
        // fits in an int, so negative heads come back unchanged.
        int head = (int) (key >> 32);
        // The cast keeps the low 32 bits, which keyOfClass fills with the array depth.
        int id = (int) key;
        // Depth 0, a plain class, returns the head as is.
        if (id == 0) return head;
        // The depth moves to bits 28 to 30 and the mask keeps only three bits. Depth 2 gives
        // 0x20000000 and depth 7 gives 0x70000000, but depth 8 gives 0x80000000, which masks to 0
        // and leaves only the head.
        int arrayCount = ((id << 28) & 0x70000000);
        // Example: IPluginObject[] has key (0x4d0000L << 32) + 1, so head is 0x4d0000, depth is 1,
        // the bits are 0x10000000, and the id is 0x104d0000. The OR keeps any bits the head
        // already has in that range.
        id = head | arrayCount;
        return id;
    }

    /**
     * Returns head << 32 plus depth. A null value throws NullPointerException at isArray. For an
     * array the head stays 0 and the component's key plus one is returned, so the innermost
     * element's head sits in the high bits and the low bits count levels: int[][] gives key(int) +
     * 2.
     */
    public static long keyOfClass(Class<?> value) {
        long arrayCount = 0;
        long head = 0;
        if (value.isArray()) {
            arrayCount = keyOfClass(value.getComponentType()) + 1;
        } else if (value == Boolean.TYPE) {
            head = -1879048193L;
        } else if (value == Byte.TYPE) {
            head = -1879048194L;
        } else if (value == Character.TYPE) {
            head = -1879048195L;
        } else if (value == Short.TYPE) {
            head = -1879048196L;
        } else if (value == Integer.TYPE) {
            head = -1879048197L;
        } else if (value == Long.TYPE) {
            head = -1879048198L;
        } else if (value == Float.TYPE) {
            head = -1879048199L;
        } else if (value == Double.TYPE) {
            head = -1879048200L;
        } else if (value == String.class) {
            head = -1879048201L;
        } else if (value == Boolean.class) {
            head = -1879048203L;
        } else if (value == Byte.class) {
            head = -1879048204L;
        } else if (value == Character.class) {
            head = -1879048205L;
        } else if (value == Short.class) {
            head = -1879048206L;
        } else if (value == Integer.class) {
            head = -1879048207L;
        } else if (value == Long.class) {
            head = -1879048208L;
        } else if (value == Float.class) {
            head = -1879048209L;
        } else if (value == Double.class) {
            head = -1879048210L;
        } else if (value == Vector.class) {
            head = 268369921L;
        } else if (value == ArrayList.class) {
            head = 268369922L;
        } else if (CellAttribute.class.isAssignableFrom(value)) {
            head = KeyCodec.forClass(value).typeKey();
        } else if (IPluginObject.class.isAssignableFrom(value)) {
            head = 0x4d0000L;
        }
        // Shifting by 32 leaves the low word zero, so adding arrayCount only sets the low word
        // while the depth stays below 2^32.
        return (head << 32) + arrayCount;
    }
}
