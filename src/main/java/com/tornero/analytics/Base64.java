package com.tornero.analytics;

/**
 * Standard alphabet with '=' padding and no line breaks.
 */
public class Base64 {
    //
    // encode()
    // This method takes an array of bytes and
    // uses the character set [A-Z][a-z][0-9][+/] to create a
    // Base 64 encoded string.  This string will be approximately
    // a third bigger than the original data.
    //
    public static String encode(byte[] arrayIn)
    {


        // An empty array gives "". Each 3-byte group becomes 4 characters, e.g. 5 bytes give 8
        // characters ending in one '='.
        int size = arrayIn.length;
        StringBuffer strBuff = new StringBuffer();
        int i = 0;
        while (i<size) {
            strBuff.append(encodeBlock(arrayIn,i));
            i=i+3;
        }

        String ret = strBuff.toString();
        return ret;
    }

    protected static char[] encodeBlock(byte[] arrIn, int startPos) {

        // octets is the index of the last byte in this block (0..2), not a count. E.g. a 5-byte
        // input at startPos 3 gives 1: two bytes, one '='.
        int octets = arrIn.length - startPos -1;

        if ( octets > 2 ) {
            octets = 2;
        }

        // we won't need to mask any bits out if
        // the actual data size is smaller than
        // 3 bytes.
        int working = 0;
        for (int i=0; i<=octets; i++) {
            int temp = arrIn[startPos + i];
            // Java bytes are signed; adding 256 maps -1 to 255 so the shift below does not spread
            // sign bits into other bytes.
            if (temp < 0) {
                temp = 256 + temp;
            }
            // The first byte lands in bits 16-23 and the third in bits 0-7; absent bytes stay
            // zero.
            temp = temp << (8*(2-i));
            working = working | temp;
        }
        char[] ret = new char[4];
        for (int i=0; i<4; i++) {
            int temp = working >>> (6*(3-i));
            ret[i] = encodeSextet(temp & 0x3f);
        }

        // Pad characters here if needed
        if (octets < 1) {
            ret[2] = '=';
        }
        if (octets < 2) {
            ret[3] = '=';
        }
        return ret;

    }

    protected static char encodeSextet(int b) {
        char ret;

        if ( b >= 0 && b <=25 ) {
            ret = (char) (65+b);
        }
        else if ( b >= 26 && b <=51)
            ret = (char) (97+(b-26));
        else if ( b >= 52 && b <=61)
            ret = (char) (48+(b-52));
        else if ( b == 62)
            ret = '+';
        else if (b == 63)
            ret = '/';
        else
            ret = '?';

        return ret;
    }

    public static byte[] decode(String str)  {

        int padding = 0;

        // Counts trailing '=' characters. An empty string throws here, since charAt(-1) is out of
        // range.
        for (int i=str.length()-1; str.charAt(i)=='='; i--)
            padding++;

        // now determine the size of the byte array.  Length * 6 / 8 will
        // give us the number of bytes, but remove the padding bytes
        // We know each group of 4 is 24 bits, and we know # of padding
        // chars at end.
        int size = str.length()*6/8 - padding;

        // Example: "QUI=" gives 4*6/8 - 1 = 2 bytes.
        byte[] outArr = new byte[size];


        int pos=0;
        for (int i=0; i<str.length(); i=i+4) {
            int work=0;
            for (int j=0; j<4; j++) {
                // The input length must be a multiple of 4, or charAt runs past the end.
                char c = str.charAt(i+j);
                int bits = decodeSextet(c);
                int bitPos = 18 - 6*j;
                bits = (bits << bitPos);
                work = work + bits;
            }
            for (int j=0; j<3; j++) {
                // Drops the zero bytes that padding produces in the last group.
                if (pos+j < outArr.length) {
                    int mask = 255 << (2-j)*8;
                    int temp = (work & mask) >> 8*(2-j);
                    byte b = (byte) temp;
                    outArr[pos+j] = b;
                }
            }
            pos=pos+3;
        }
        return outArr;
    }

    protected static int decodeSextet(char c) {

        int ret=-1;

        if (c >= 'A' && c <= 'Z')
            ret = c-65;
        else if (c >= 'a' && c<= 'z')
            ret = c-97+26;
        else if (c >= '0' && c<= '9')
            ret = c-48+52;
        else if (c == '+')
            ret = 62;
        else if (c == '/')
            ret = 63;
        else if (c == '=')
            ret = 0;
        else
            ret = -1;

        return ret;

    }
}
