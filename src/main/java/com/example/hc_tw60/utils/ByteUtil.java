/*
 * Converts floats, doubles, chars, shorts, ints, longs and strings to byte arrays and back, for
 * data carried over a network. Multi-byte values are laid out little-endian, lowest byte at index
 * 0, and every get* reader expects that order. Floats and doubles travel as their IEEE 754 bit
 * patterns through the int and long paths. Strings default to the GBK charset.
 */
package com.example.hc_tw60.utils;

import java.nio.charset.Charset;

/**
 * 这是一个进行位运算的类，对于网络传输数据有很大作用<br>
 * 支持基本数据类型存入字节数组以及从字节数组取出变为基本数据类型<br>
 * 字符串设置编码格式
 */
public class ByteUtil
{
    /*-------------------基本类型转字节数组-------------------*/

    public static byte[] getBytes(float value)
    {
        // Float.floatToIntBits keeps the exact bit pattern, so getFloat(getBytes(f)) returns f,
        // except that any NaN comes back as the canonical NaN.
        return getBytes(Float.floatToIntBits(value));
    }

    public static byte[] getBytes(double value)
    {
        return getBytes(Double.doubleToLongBits(value));
    }

    public static byte[] getBytes(String str,String encode)
    {
        return str.getBytes(Charset.forName(encode));
    }
    public static byte[] getBytes(String str)
    {
        return getBytes(str, "GBK");
    }

    public static byte[] getBytes(char value)
    {
        byte answer[]={(byte)value,(byte)(value >> 8)};
        return answer;
    }

    public static byte[] getBytes(int value)
    {
        // Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. In the last element the shift of a
        // negative int extends the sign, but that does no harm because the byte cast keeps only
        // the low eight bits.
        byte answer[]={(byte) (value&0xff),(byte) ((value&0xff00)>>8),(byte)((value&0xff0000)>>16),(byte)((value&0xff000000)>>24)};
        return answer;
    }

    public static byte[] getBytes(long value)
    {
        byte answer[]={(byte) (value&0xff),(byte) ((value>>8)&0xff),(byte)((value>>16)&0xff),(byte)((value>>24)&0xff),(byte)((value>>32)&0xff),(byte)((value>>40)&0xff),(byte)((value>>48)&0xff),(byte)((value>>56)&0xff)};
        return answer;
    }

    public static byte[] getBytes(short value)
    {
        byte answer[]={(byte)(value&0xff),(byte)((value&0xff00)>>8)};
        return answer;
    }

    /*-------------------字节数组转基本类型-------------------*/
    public static short getShort(byte bits[])
    {
        return  (short) (
                bits[0]&0xff|
                        bits[1]<<8&0xff00);

    }

    public static char getChar(byte bits[])
    {
        return (char) (bits[0]&0xff|
            bits[1]<<8&0xff00);

    }

    public static int getInt(byte bits[])
    {
        // Every byte is masked after shifting, so a negative byte cannot sign-extend over the
        // higher bytes; {0x78, 0x56, 0x34, 0x12} gives 0x12345678. Only the first four bytes are
        // read, and a shorter array throws ArrayIndexOutOfBoundsException.
        return bits[0]&0xff|
            bits[1]<<8&0xff00|
            bits[2]<<16&0xff0000|
            bits[3]<<24&0xff000000;
    }

    public static long getLong(byte bits[])
    {
        return 	bits[0]&0xffL|
                (long)bits[1]<<8&0xff00L|
                (long)bits[2]<<16&0xff0000L|
                (long)bits[3]<<24&0xff000000L|
                (long)bits[4]<<32&0xff00000000L|
                (long)bits[5]<<40&0xff0000000000L|
                (long)bits[6]<<48&0xff000000000000L|
                (long)bits[7]<<56&0xff00000000000000L ;

    }

    public static float getFloat(byte bits[])
    {
        return Float.intBitsToFloat(getInt(bits));
    }

    public static double getDouble(byte bits[])
    {
        long l=getLong(bits);
        System.out.println(l);
        return Double.longBitsToDouble(l);
    }

    public static String getString(byte bits[],String encode)
    {
        return new String(bits, Charset.forName(encode));

    }
    public static String getString(byte bits[])
    {
        return getString(bits, "GBK");

    }

}
