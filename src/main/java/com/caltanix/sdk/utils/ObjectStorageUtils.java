package com.caltanix.sdk.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectStorageUtils {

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

    public static boolean deleteState(Context context, String fileName) {
        boolean b = false;
        try {
            b = context.deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static String readStringState(Context context, String objStateFileName, String key, String defaultValue) {
        return readObjectState(context, objStateFileName, key, defaultValue);
    }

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
                defaultValue = (T) readFields.get(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }


    private static ObjectInputStream.GetField readField(Context context, String objStateFileName) {
        InputStream fileInputStream = null;

        try {

            ObjectInputStream.GetField readFields = null;


            fileInputStream = context.openFileInput(objStateFileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            ObjectInputStream inputData = new ObjectInputStream(bufferedInputStream);


            try {
                readFields = inputData.readFields();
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
}
