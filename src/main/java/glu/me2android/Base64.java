package glu.me2android;

/** Base64 text form of the byte arrays that GameLet keeps in its preferences. */
public class Base64 {

    public static String encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String encoded)
    {
        return java.util.Base64.getDecoder().decode(encoded);
    }
}
