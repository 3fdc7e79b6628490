// Stand-in for Helpshift's com.helpshift.support.storage.IMAppSessionStorage (Helpshift SDK 7.x): the in-memory state of
// Helpshift's screens. The stand-in's ParentActivity records no screen, so every key answers null.
package com.helpshift.support.storage;

public class IMAppSessionStorage {
    private static final IMAppSessionStorage instance = new IMAppSessionStorage();

    public static IMAppSessionStorage getInstance() {
        return instance;
    }

    public Object get(String key) {
        return null;
    }
}
