/*
 * Provides an expression whose evaluation yields a Value holding null. The static initializer runs
 * initKeys first and then creates the instance that getInstance returns, so the key fields are set
 * before anything decodes. toString builds its text with decrypt, which XORs each char with a
 * generated value and the three key fields. Calls to getInstance, toString and doEvaluate each
 * update the size and handleValue counters.
 */
package com.ironsource.adqualitysdk.sdk.evaluation;

import android.view.KeyEvent;
import android.view.ViewConfiguration;

public final class NullExpression extends Expression {
    private static long key;
    private static int keyMask;
    private static char state;
    private static int handleValue;
    private static NullExpression value;
    private static int size;

    /**
     * Sets the three fields that decrypt XORs into every output char; they must be set before any
     * decode.
     */
    static void initKeys() {
        key = -4597690013238802569L;
        keyMask = 0;
        state = '\0';
    }

    static {
        size = 1;
        // Runs before the instance is created, so every later decrypt call sees the assigned key
        // values.
        initKeys();
        value = new NullExpression();
        int i = handleValue + 65;
        size = i % 128;
        if (i % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public NullExpression() {
        super(Context2.of("", -1));
    }

    /**
     * The method is synchronized on the class, and it returns the object assigned once during
     * static initialization, so repeated calls return the same instance.
     */
    public static synchronized NullExpression getInstance() {
        int i = handleValue;
        int i2 = i + 95;
        size = i2 % 128;
        int i3 = i2 % 2;
        NullExpression nullExpression = value;
        int i4 = i + 93;
        size = i4 % 128;
        int i5 = i4 % 2;
        return nullExpression;
    }

    @Override
    public final String toString() {
        int shift;
        char c;
        int i = size + 37;
        handleValue = i % 128;
        if (i % 2 == 0) {
            shift = ViewConfiguration.getFadingEdgeLength() >> 16;
            c = (char) (48113 - (byte) KeyEvent.getModifierMetaStateMask());
        } else {
            shift = ViewConfiguration.getFadingEdgeLength() << 54;
            c = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 48113);
        }
        String intern = decrypt("", "", "", shift, c).intern();
        int i2 = size + 83;
        handleValue = i2 % 128;
        if (i2 % 2 == 0) {
            return intern;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final Value doEvaluate(Row row, EvalContext evalContext) {
        // Each call creates a new Value, so callers never share the result object.
        Value value2 = new Value(null);
        int i = handleValue + 27;
        size = i % 128;
        int i2 = i % 2;
        return value2;
    }

    // Decodes an obfuscated literal with a keystream from a multiply-with-carry generator.
    private static String decrypt(String str, String str2, String str3, int i, char c) {
        char[] cArr = str3 != null ? str3.toCharArray() : null;
        char[] cArr2 = str2 != null ? str2.toCharArray() : null;
        char[] cArr3 = str != null ? str.toCharArray() : null;
        synchronized (ModState.lock) {
            // Both arrays are cloned before mutation so the caller's arrays stay unchanged. The
            // generator updates them at indexes 0 to 3 taken modulo 4, so each needs at least four
            // chars.
            char[] cArr4 = (char[]) cArr.clone();
            char[] cArr5 = (char[]) cArr3.clone();
            cArr4[0] = (char) (c ^ cArr4[0]);
            cArr5[2] = (char) (cArr5[2] + ((char) i));
            int length = cArr2.length;
            char[] cArr6 = new char[length];
            ModState.index = 0;
            while (ModState.index < length) {
                int index = ModState.index;
                int i3 = (index + 2) % 4;
                int i4 = (index + 3) % 4;
                // The next value is (cArr4[index % 4] * 32718 + cArr5[(index + 2) % 4]) % 65535.
                // For a product of 3 * 32718 plus 1, that is 98155, which gives 32620.
                char c2 = ModState.last = (char) (((cArr4[index % 4] * 32718) + cArr5[i3]) % 65535);
                // The carry uses cArr4[i4] before the next line overwrites it, so swapping these
                // two lines would change the whole stream. With the same 98155 sum, the carry is
                // 1.
                cArr5[i4] = (char) (((cArr4[i4] * 32718) + cArr5[i3]) / 65535);
                cArr4[i4] = c2;
                int i5 = ModState.index;
                // Each output char XORs the input char with the new generator value and with key,
                // keyMask and state, and the char cast keeps the low 16 bits.
                cArr6[i5] = (char) (cArr2[i5] ^ cArr4[i4] ^ key ^ keyMask ^ state);
                ModState.index = i5 + 1;
            }
            return new String(cArr6);
        }
    }
}
