// A small stand-in for the fixed-point library: 16.16 fixed point in a long, only the members
// Border uses.
package net.jscience.math;

public class MathFP {
    private MathFP() {
    }

    /** The whole number i in fixed point. */
    public static long toFP(long i) {
        return i << 16;
    }

    /** a / b, both fixed point. */
    public static long div(long a, long b) {
        return (a << 16) / b;
    }

    /** The whole part, rounded down. */
    public static long toLong(long fp) {
        return fp >> 16;
    }

    /** Decimal with three fraction digits, rounded: toString(div(toFP(36), toFP(160))) is "0.225". */
    public static String toString(long fp) {
        String sign = fp < 0 ? "-" : "";
        long abs = Math.abs(fp);
        long whole = abs >> 16;
        long thousandths = ((abs & 0xFFFF) * 1000 + 0x8000) >> 16;
        if (thousandths == 1000) {
            whole++;
            thousandths = 0;
        }
        String digits = "00" + thousandths;
        return sign + whole + "." + digits.substring(digits.length() - 3);
    }
}
