/*
 * Maps raw key codes onto a set of negative codes and tracks five of those codes as bits in one
 * shared static mask.
 */
package tools;

public final class KeyMask {
    private static int mask = 0;

    public static void setKey(int keyCode) {
        mask |= keyBit(keyCode);
    }

    public static void clearKey(int keyCode) {
        mask &= ~keyBit(keyCode);
    }

    /**
     * Codes -1 to -5 get bits 1, 2, 4, 8 and 16; any other code maps to 0, so setKey and clearKey
     * leave the mask unchanged for it.
     */
    private static int keyBit(int keyCode) {
        switch (keyCode) {
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Folds the listed digit, star and hash codes onto the same negative codes as their pairs,
     * keeps 49 as it is, and turns every other code into 0.
     */
    public static int normalizeKey(int keyCode) {
        switch (keyCode) {
            case 50: // '2'
            case -1:
                return -1;

            case 56: // '8'
            case -2:
                return -2;

            case 52: // '4'
            case -3:
                return -3;

            case 54: // '6'
            case -4:
                return -4;

            case 53: // '5'
            case -5:
                return -5;

            case 42: // '*'
            case -6:
                return -6;

            case 35: // '#'
            case -7:
                return -7;

            case 49: // '1'
                return 49;
        }
        return 0;
    }
}
