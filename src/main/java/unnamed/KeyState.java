/*
 * Tracks keypad input in static bit masks that every instance shares. press maps a key code to one
 * bit through toKeyMask and ORs it into pressed and latched, release clears that bit from latched
 * only, and reset clears pressed. One-shot queries such as isUp test pressed and then set
 * consumed, so only the first successful query after a press or reset returns true. The Held
 * queries read latched and never consume. Each direction mask joins a code with a digit key, e.g.
 * isUp's 4098 is 4096 for code 1 plus 2 for digit 2.
 */
package unnamed;

public final class KeyState {
    private static int pressed;
    private static int latched;
    /**
     * Set by any successful one-shot query or by takeNextKey, and cleared only by press and reset.
     */
    private static boolean consumed = false;
    private static int lastKeyCode;
    private static int mask;

    public final void press(int keyCode) {
        lastKeyCode = keyCode;
        mask = toKeyMask(keyCode);
        pressed |= mask;
        // pressed is not cleared by release, so this also re-adds every key pressed since the last
        // reset, not only the new one.
        latched |= pressed;
        consumed = false;
    }

    public final void release(int key) {
        // Only latched loses the bit; pressed keeps it until reset.
        latched &= ~toKeyMask(key);
    }

    private static boolean consumePressed(int keyMask) {
        if (consumed) {
            return false;
        }
        // An unknown key sets the sign bit in pressed, so any set bit counts, not only a positive
        // result.
        if ((pressed & keyMask) != 0) {
            consumed = true;
            return true;
        }
        return false;
    }

    private static boolean isLatched(int keyMask) {
        // Uses > 0 rather than != 0, so a result holding only the sign bit would read as not held.
        return (latched & keyMask) > 0;
    }

    public static void reset() {
        pressed = 0;
        consumed = false;
    }

    private static int toKeyMask(int keyCode) {
        if (Main.RandomUtil.absolute(keyCode) == 6) {
            return 32768;
        }
        if (Main.RandomUtil.absolute(keyCode) == 7) {
            return 65536;
        }
        switch (Main.RandomUtil.absolute(keyCode)) {
            case 48:
                return 512;
            case 49:
                return 1;
            case 50:
                return 2;
            case 51:
                return 4;
            case 52:
                return 8;
            case 53:
                return 16;
            case 54:
                return 32;
            case 55:
                return 64;
            case 56:
                return 128;
            case 57:
                return 256;
            case 1:
                return 4096;
            case 2:
                return 8192;
            case 3:
                return 1024;
            case 4:
                return 2048;
            case 5:
                return 16384;
        }
        // Unknown codes give -1, all bits set, which then matches every one-shot query and every
        // Held query.
        return -1;
    }

    public static boolean isUp() {
        return consumePressed(4098);
    }

    public static boolean isDown() {
        return consumePressed(8320);
    }

    public static boolean isLeft() {
        return consumePressed(1032);
    }

    public static boolean isRight() {
        return consumePressed(2080);
    }

    public static boolean isConfirmOrFive() {
        // 81936 is 16 for digit 5 plus 16384 for code 5 plus 65536 for code 7; isConfirm drops
        // the digit bit.
        return consumePressed(81936);
    }

    public static boolean isConfirm() {
        return consumePressed(81920);
    }

    /**
     * Held checks read latched and leave consumed alone, so they can be polled every frame.
     */
    public final boolean isUpHeld() {
        return isLatched(4098);
    }

    public final boolean isDownHeld() {
        return isLatched(8320);
    }

    public final boolean isLeftHeld() {
        return isLatched(1032);
    }

    public final boolean isRightHeld() {
        return isLatched(2080);
    }

    public static boolean isSoftLeft() {
        return consumePressed(32768);
    }

    public static boolean isSoftRight() {
        return consumePressed(65536);
    }

    public static boolean isAnyPressed() {
        // 0xFFFFFFFF is -1, so any bit at all in pressed matches.
        return consumePressed(0xFFFFFFFF);
    }

    public static int takeNextKey() {
        if (consumed) {
            return -1;
        }
        // Matches only when pressed holds exactly one digit key's bit, mapping masks 1 to 256 back
        // to digits 1 to 9 and 512 to 0. Two keys together, or any non-digit key, give -1 without
        // consuming.
        switch (pressed) {
            case 1:
                consumed = true;
                return 1;
            case 2:
                consumed = true;
                return 2;
            case 4:
                consumed = true;
                return 3;
            case 8:
                consumed = true;
                return 4;
            case 16:
                consumed = true;
                return 5;
            case 32:
                consumed = true;
                return 6;
            case 64:
                consumed = true;
                return 7;
            case 128:
                consumed = true;
                return 8;
            case 256:
                consumed = true;
                return 9;
            default:
                if (pressed != 512) {
                    return -1;
                }
                consumed = true;
                return 0;
        }
    }

    public final String toString() {
        // Shows the last raw key code and the mask it mapped to.
        return new StringBuffer().append("kC:").append(lastKeyCode).append(" -> tr: ").append(mask).toString();
    }
}
