/*
 * Stores a whole object in an app-private file with Java serialization, reads it back, deletes it,
 * and reads single fields of the stored object by name. Each typed field reader reopens the file
 * and deserializes the whole object through readField. fieldsOf then finds the named field by
 * reflection, and any failure along the way turns into the caller's default. writeState and
 * readState pass their exceptions on to the caller, while the field readers and deleteState catch
 * them.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class ObjectStorageUtils {

    /**
     * MODE_PRIVATE replaces any existing file. Exceptions reach the caller after the stream is
     * closed.
     */
    public static <T> void writeState(T objectState, Context context, String objStateFileName) throws Exception {
        // always close the outermost stream so buffered data is flushed
        OutputStream fileOutputStream=null;
        try {
            fileOutputStream = context.openFileOutput(objStateFileName, Context.MODE_PRIVATE);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            fileOutputStream = bufferedOutputStream;
            ObjectOutputStream out = new ObjectOutputStream(bufferedOutputStream);
            fileOutputStream = out;
            out.writeObject(objectState);
        } finally {
            if(fileOutputStream != null){
                fileOutputStream.close();
            }
        }
    }

    /**
     * A missing file throws FileNotFoundException. The cast to T is unchecked, so a wrong type
     * shows up as a ClassCastException where the caller uses the result.
     */
    public static <T> T readState(Context context, String objStateFileName) throws IOException, ClassNotFoundException {

        InputStream fileInputStream=null;
        try{
            fileInputStream =context.openFileInput(objStateFileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            ObjectInputStream inputData = new ObjectInputStream(bufferedInputStream);
            return (T) inputData.readObject();
        }finally {
            if(fileInputStream != null){
                fileInputStream.close();
            }
        }
    }

    /**
     * Returns false when the file does not exist or deletion throws.
     */
    public static boolean deleteState(Context context, String fileName) {
        boolean deleted = false;
        try {
            deleted = context.deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    public static String readStringState(Context context, String objStateFileName, String key, String defaultValue) {
        return readObjectState(context, objStateFileName, key, defaultValue);
    }

    /**
     * A missing field (IllegalArgumentException), a null wrapper field (unboxing failure) or a
     * field of another type all return defaultValue. For example, reading an int field with this
     * method fails the Boolean cast and gives defaultValue.
     */
    public static boolean readBooleanState(Context context, String objStateFileName, String key, boolean defaultValue) {


        ObjectInputStream.GetField readFields = readField(context, objStateFileName);

        if (readFields != null) {
            try {
                defaultValue = readFields.get(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int readIntState(Context context, String objStateFileName, String key, int defaultValue) {


        ObjectInputStream.GetField readFields = readField(context, objStateFileName);

        if (readFields != null) {
            try {
                // No widening is done: a long field holding 5 fails the Integer cast and returns
                // defaultValue, while an Integer or int field holding 5 returns 5.
                defaultValue = readFields.get(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long readLongState(Context context, String objStateFileName, String key, long defaultValue) {


        ObjectInputStream.GetField readFields = readField(context, objStateFileName);

        if (readFields != null) {
            try {
                defaultValue = readFields.get(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static float readFloatState(Context context, String objStateFileName, String key, float defaultValue) {


        ObjectInputStream.GetField readFields = readField(context, objStateFileName);

        if (readFields != null) {
            try {
                defaultValue = readFields.get(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static <T> T readObjectState(Context context, String objStateFileName, String key, T defaultValue) {


        ObjectInputStream.GetField readFields = readField(context, objStateFileName);

        if (readFields != null) {
            try {
                // The cast is unchecked, so the value is returned as stored whatever its type.
                defaultValue = (T) readFields.get(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }


    /**
     * Returns null when the file is missing or unreadable, or when readObject fails, because
     * readFields then stays null. Only the underlying file stream is closed.
     */
    private static ObjectInputStream.GetField readField(Context context, String objStateFileName) {
        InputStream fileInputStream = null;

        try {

            ObjectInputStream.GetField readFields = null;


            fileInputStream = context.openFileInput(objStateFileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            ObjectInputStream inputData = new ObjectInputStream(bufferedInputStream);


            try {
                readFields = fieldsOf(inputData.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return readFields;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    // readFields() answers only inside a class's own readObject, so the stored object's fields are read by name
    private static ObjectInputStream.GetField fieldsOf(final Object state) {
        return new ObjectInputStream.GetField() {
            // Searches the runtime class first and then each superclass, so a subclass field hides
            // a superclass field with the same name. Private and static fields are found as well.
            // A name that matches no field throws IllegalArgumentException, which the typed
            // readers catch.
            private Object value(String name) throws IOException {
                for (Class<?> c = state.getClass(); c != null; c = c.getSuperclass()) {
                    try {
                        Field field = c.getDeclaredField(name);
                        field.setAccessible(true);
                        return field.get(state);
                    } catch (NoSuchFieldException e) {
                    } catch (IllegalAccessException e) {
                        throw new IOException(e);
                    }
                }
                throw new IllegalArgumentException("no such field: " + name);
            }

            public ObjectStreamClass getObjectStreamClass() { return ObjectStreamClass.lookup(state.getClass()); }
            // The val arguments below are ignored. Defaults come only from the callers' catch
            // blocks, which is why defaulted always answers false.
            public boolean defaulted(String name) { return false; }
            public boolean get(String name, boolean val) throws IOException { return (Boolean) value(name); }
            public byte get(String name, byte val) throws IOException { return (Byte) value(name); }
            public char get(String name, char val) throws IOException { return (Character) value(name); }
            public short get(String name, short val) throws IOException { return (Short) value(name); }
            public int get(String name, int val) throws IOException { return (Integer) value(name); }
            public long get(String name, long val) throws IOException { return (Long) value(name); }
            public float get(String name, float val) throws IOException { return (Float) value(name); }
            public double get(String name, double val) throws IOException { return (Double) value(name); }
            public Object get(String name, Object val) throws IOException { return value(name); }
        };
    }
}
