/*
 * Converts primitives and strings to and from byte arrays. The byte order is little-endian
 * throughout: the least significant byte sits at index 0. Each decoder reads only the first N
 * bytes and ignores any extra ones. Each getBytes overload is the inverse of the matching getter.
 * The String helpers fall back to GBK.
 */
package com.example.network;

import java.nio.charset.Charset;

/**
 * <p/>
 * 1-字节数组与基本数据类型转换类
 *
 * 2-任何数据都可以用字节数组来表示
 *
 * 3-字节数组大都以网络与磁盘间传输用的。
 *
 */

public class ByteUtil {

    /**
     *
     * 2-short占两个字节
     *
     * @param array
     *            此字节数组从第一个字节开始解析，获取
     *
     * @return 原short数据，有符号
     *
     */
    public static short getShort(byte array[]) {

        // Masking with 0xff stops a negative byte from sign-extending over the high bits. For
        // example, {0x34, 0x12} gives 0x1234. An array shorter than 2 throws
        // ArrayIndexOutOfBoundsException.
        return (short) ((0xff & array[0]) | (0xff00 & (array[1] << 8)));

    }

    /**
     *
     * 3-char占两个字节
     *
     * @param array
     *            此字节数组从第一个字节开始解析，获取
     *
     * @return 原char数据
     *
     */
    public static char getChar(byte array[]) {

        // The layout is the same as getShort, but char is unsigned: {0xFF, 0xFF} gives 65535 here,
        // while getShort gives -1.
        return (char) ((0xff & array[0]) | (0xff00 & (array[1] << 8)));

    }

    /**
     *
     * 4-int占四个字节
     *
     * @param array
     *            此字节数组从第一个字节开始解析，获取
     *
     * @return 原int数据，有符号
     *
     */

    public static int getInt(byte array[]) {

        // Each byte is shifted into place and masked to its own lane. For example, {0x78, 0x56,
        // 0x34, 0x12} gives 0x12345678. The mask 0xff000000 is a negative int but still keeps only
        // the top byte.
        return (0xff & array[0]) | (0xff00 & (array[1] << 8))
                | (0xff0000 & (array[2] << 16)) | (0xff000000 & (array[3] << 24));

    }

    /**
     *
     * 5-long占8个字节
     *
     * @param array
     *            此字节数组从第一个字节开始解析，获取
     *
     * @return 原long数据，有符号
     *
     */

    public static long getLong(byte array[]) {

        // Each byte is widened to long before shifting. An int shift distance is taken mod 32, so
        // shifting an int by 32 or more would wrap and misplace the upper bytes.
        return (0xffL & array[0])
                | (0xff00L & ((long) array[1] << 8))
                | (0xff0000L & ((long) array[2] << 16))
                | (0xff000000L & ((long) array[3] << 24))
                | (0xff00000000L & ((long) array[4] << 32))
                | (0xff0000000000L & ((long) array[5] << 40))
                | (0xff000000000000L & ((long) array[6] << 48))
                | (0xff00000000000000L & ((long) array[7] << 56));

    }

    /**
     *
     * 6-float占4个字节
     *
     * @param array
     *            此字节数组从第一个字节开始解析，获取float数据，有符号
     *
     * @return 原float数据
     *
     */

    public static float getFloat(byte array[]) {

        // Reinterprets the little-endian int bits as an IEEE 754 float, so it round-trips with
        // getBytes(float).
        return Float.intBitsToFloat(getInt(array));

    }

    /**
     *
     * 8-double占8个字节
     *
     * @param array
     *            此字节数组从第一个字节开始解析，获取double数据，有符号
     *
     * @return 原double数据
     *
     */

    public static double getDouble(byte array[]) {
        long l = getLong(array);
        // Prints the raw bit pattern to standard output on every call.
        System.out.println(l);
        return Double.longBitsToDouble(l);

    }

    /**
     *
     * 9-String数据转字节数据
     *
     * @param value
     *            转此字符
     * @param charset
     *            转此编码，如：GBK，UTF-8
     * @return
     *
     */

    public static byte[] getBytes(String value, String charset) {
        // Charset.forName throws for an unknown or illegal charset name.
        return value.getBytes(Charset.forName(charset));

    }

    /**
     *
     * 9-String数据转字节数据,采用默认GBK编码
     *
     * @param value
     *            转此字符
     * @return
     *
     */

    public static byte[] getBytes(String value) {

        return getBytes(value, "GBK");

    }

    /**
     *
     * 10-char数据转字节数据
     *
     * @param value
     *            转此字符
     * @return
     *
     */

    public static byte[] getBytes(char value) {

        byte[] arr = new byte[2];

        // The cast keeps only the low 8 bits. For example, 'A' (0x41) becomes {0x41, 0x00}.
        arr[0] = (byte) value;

        arr[1] = (byte) (value >> 8);

        return arr;

    }

    /**
     *
     * 11-short数据转字节数据
     *
     * @param value
     *            转此短整型
     * @return
     *
     */

    public static byte[] getBytes(short value) {

        byte b[] = new byte[2];

        b[0] = (byte) (value & 0xff);

        // The short is promoted to int first. For -2 (0xFFFE), this gives 0xFF00 >> 8 = 0xFF, so
        // the result is {0xFE, 0xFF}.
        b[1] = (byte) ((value & 0xff00) >> 8);

        return b;

    }

    /**
     *
     * 12-int数据转字节数据
     *
     * @param value
     *            转此整型
     * @return
     *
     */

    public static byte[] getBytes(int value) {

        byte b[] = new byte[4];

        b[0] = (byte) (value & 0xff);

        b[1] = (byte) ((0xff00 & value) >> 8);

        b[2] = (byte) ((0xff0000 & value) >> 16);

        // The right shift sign-extends a set top bit, but the byte cast keeps only the low 8 bits,
        // so the value stays correct.
        b[3] = (byte) ((0xff000000 & value) >> 24);

        return b;

    }

    /**
     *
     * 13-long数据转字节数据
     *
     * @param value
     *            转此长整数
     * @return
     *
     */

    public static byte[] getBytes(long value) {

        byte b[] = new byte[8];

        b[0] = (byte) (value & 0xff);

        // >> binds tighter than &, so this reads as (value >> 8) & 0xff.
        b[1] = (byte) (value >> 8 & 0xff);

        b[2] = (byte) (value >> 16 & 0xff);

        b[3] = (byte) (value >> 24 & 0xff);

        b[4] = (byte) (value >> 32 & 0xff);

        b[5] = (byte) (value >> 40 & 0xff);

        b[6] = (byte) (value >> 48 & 0xff);

        b[7] = (byte) (value >> 56 & 0xff);

        return b;

    }

    /**
     *
     * 14-float数据转字节数据
     *
     * @param value
     *            转此单精度浮点
     * @return
     *
     */

    public static byte[] getBytes(float value) {

        byte b[] = new byte[4];

        // floatToIntBits turns every NaN into one canonical pattern, so NaN payloads are not
        // preserved.
        int i = Float.floatToIntBits(value);

        b[0] = (byte) (i & 0xff);

        b[1] = (byte) ((0xff00 & i) >> 8);

        b[2] = (byte) ((0xff0000 & i) >> 16);

        b[3] = (byte) ((0xff000000 & i) >> 24);

        return b;

    }

    /**
     *
     * 15-double数据转字节数据
     *
     * @param value
     *            转此双精度浮点
     * @return
     *
     */

    public static byte[] getBytes(double value) {

        byte b[] = new byte[8];

        // doubleToLongBits likewise collapses all NaNs to one canonical pattern.
        long l = Double.doubleToLongBits(value);

        b[0] = (byte) (l & 0xff);

        b[1] = (byte) ((l >> 8) & 0xff);

        b[2] = (byte) ((l >> 16) & 0xff);

        b[3] = (byte) ((l >> 24) & 0xff);

        b[4] = (byte) ((l >> 32) & 0xff);

        b[5] = (byte) ((l >> 40) & 0xff);

        b[6] = (byte) ((l >> 48) & 0xff);

        b[7] = (byte) ((l >> 56) & 0xff);

        return b;

    }



    public static String getString(byte[] value,String charset){

        // Malformed input is replaced with the charset's replacement characters rather than
        // throwing.
        return new String(value, Charset.forName(charset));
    }
    public static String getString(byte[] value){

        // Uses GBK, the same default as getBytes(String), so the two round-trip.
        return getString(value,"GBK");
    }

}
