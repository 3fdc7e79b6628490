/*
 * Turns Serializable objects into strings and back. Java serialization produces the bytes, and
 * encodeBytes writes each byte as two letters from 'a' to 'p', one letter per 4-bit half.
 * serialize and deserialize are inverses, and they treat a null object and an empty string as
 * matching values.
 */
package com.caltanix.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer  {

    /*
     * 将一个Serializable对象序列化，返回编码后的字符串
     *
     * @param obj
     *            参加序列化的对象
     * @return String
     *
     * @throws Exception
     */
    public static String serialize(Serializable obj) throws Exception {
        // null becomes "", and deserialize turns "" back into null.
        if(obj == null){
            return "";
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.close();
            return encodeBytes(baos.toByteArray()); // 将二进制流转换成String类型
        } catch (Exception e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new Exception(e.getMessage());
        }
    }


    /*
     * 将一个序列化后编码生成的字符串还原为一个Object
     *
     * @param str
     *            序列化后编码生成的字符串
     * @return Object
     *
     * @throws IOException
     */
    public static Object deserialize(String str) throws IOException {
        Object object = null;
        try {
            if (str == null || str.length() == 0) {
                return null;
            }
            byte[] mByte=decodeBytes(str);
            ByteArrayInputStream bais = new ByteArrayInputStream(mByte);
            ObjectInputStream ois = new ObjectInputStream(bais);
            object = ois.readObject();
        } catch (Exception e) {
            // Every failure is printed and returned as null, so callers see null instead of an
            // exception.
            try {
                throw new Exception("Deserialization error: " + e.getMessage(), e);
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
        return object;

    }


    /**
     * The high half of the byte comes first. Example: 0x3F gives 'd','p', and -1 gives 'p','p',
     * because the & 0xF masks off the sign bits left by >>.
     */
    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }

        return strBuf.toString();
    }


    /**
     * The input is expected to have an even length and use only 'a' to 'p'. Example: "dp" gives (3
     * << 4) + 15 = 63.
     */
    public static byte[] decodeBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i + 1);
            bytes[i / 2] += (c - 'a');

        }

        return bytes;
    }

}
