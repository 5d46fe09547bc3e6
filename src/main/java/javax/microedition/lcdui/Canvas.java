/*
 * Holds MIDP key codes for game input: the KEY_ values are the character codes of their keys, and
 * the direction and fire values are game action numbers.
 */
package javax.microedition.lcdui;

/**
 * The MIDP key and game action codes. Nothing else of MIDP's Canvas is used on Android.
 */
public class Canvas {
    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;

    /**
     * Each equals its key's character code, so (char) KEY_NUM5 is '5', KEY_STAR is '*' and
     * KEY_POUND is '#'.
     */
    public static final int KEY_NUM0 = 48;
    public static final int KEY_NUM1 = 49;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM3 = 51;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM8 = 56;
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;
}
