/*
 * Computes the remainder of two numbers for expressions. apply picks the result type from its
 * operands, preferring Double, then Long, then Integer. getSymbol builds the display text through
 * decrypt, which XORs each char with the key and the product of seed and position while holding
 * XorState.lock.
 */
package com.ironsource.adqualitysdk.sdk.evaluation;

import android.graphics.Color;

public final class ModuloOperator extends ArithmeticOperator {
    private static long key = 1548824968123507105L;
    private static int state = 1;

    public ModuloOperator(Expression expression, Expression expression2, Context2 context2) {
        super(expression, expression2, context2);
    }

    @Override
    public final String getSymbol() {
        int i = state + 105;
        int i2 = i % 128;
        int i3 = i % 2;
        String intern = decrypt("", Color.alpha(0) + 44417).intern();
        int i4 = state + 19;
        int i5 = i4 % 128;
        if (i4 % 2 == 0) {
            return intern;
        }
        try {
            int i6 = 91 / 0;
            return intern;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final Number apply(Number number, Number number2) {
        int state = ModuloOperator.state;
        int i = state + 27;
        int i2 = i % 128;
        if (i % 2 == 0) {
            // Remainders follow Java semantics, so the sign follows the left operand: -7 % 3 gives
            // -1, and 5.5 % 2.0 gives 1.5. An Integer or Long divisor of zero raises
            // ArithmeticException, while the Double path yields NaN.
            if (!(number instanceof Double) && !(number2 instanceof Double)) {
                if (!(number instanceof Long)) {
                    state += 81;
                    int i3 = state % 128;
                    int i4 = state % 2;
                    if (!(number2 instanceof Long)) {
                        return Integer.valueOf(number.intValue() % number2.intValue());
                    }
                }
                return Long.valueOf(number.longValue() % number2.longValue());
            }
            return Double.valueOf(number.doubleValue() % number2.doubleValue());
        }
        boolean z = number instanceof Double;
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Decodes an obfuscated literal with a position-dependent XOR.
    private static String decrypt(String str, int i) {
        char[] cArr = str != null ? str.toCharArray() : null;
        // XorState.seed and XorState.index are static fields that other decoders share, so the
        // whole loop runs under their lock.
        synchronized (XorState.lock) {
            XorState.seed = i;
            char[] cArr2 = new char[cArr.length];
            XorState.index = 0;
            while (XorState.index < cArr.length) {
                // The char cast keeps only the low 16 bits of the long key after the XOR, so
                // position 0 is mixed with the key alone.
                cArr2[XorState.index] = (char) ((cArr[XorState.index] ^ (XorState.seed * XorState.index)) ^ key);
                XorState.index++;
            }
            return new String(cArr2);
        }
    }
}
