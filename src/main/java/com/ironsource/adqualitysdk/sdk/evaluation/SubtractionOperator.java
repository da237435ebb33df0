/*
 * Subtracts the second number from the first for expressions. apply returns a Double when either
 * operand is a Double, a Long when either is a Long, and otherwise an Integer. Each call advances
 * the static state and value counters. getSymbol decodes its display text with decrypt, a
 * per-position XOR under XorState.lock.
 */
package com.ironsource.adqualitysdk.sdk.evaluation;

import android.text.TextUtils;

public final class SubtractionOperator extends ArithmeticOperator {
    private static long key = 3183573140471119607L;
    private static int state = 0;
    private static int value = 1;

    public SubtractionOperator(Expression expression, Expression expression2, Context2 context2) {
        super(expression, expression2, context2);
    }

    @Override
    public final String getSymbol() {
        int i = state + 17;
        value = i % 128;
        int i2 = i % 2;
        String intern = decrypt("", TextUtils.indexOf("", '0', 0) + 18482).intern();
        int i3 = state + 67;
        value = i3 % 128;
        int i4 = i3 % 2;
        return intern;
    }

    @Override
    public final Number apply(Number number, Number number2) {
        // The counters are updated before any type check, so even calls that return early still
        // advance state and value.
        int i = value + 125;
        int i2 = i % 128;
        state = i2;
        int i3 = i % 2;
        // A Double on either side skips to the Double difference at the end; for example, 5.0
        // minus Integer 2 gives 3.0.
        if (!(number instanceof Double)) {
            int i4 = i2 + 27;
            value = i4 % 128;
            int i5 = i4 % 2;
            if (!(number2 instanceof Double)) {
                if (!(number instanceof Long)) {
                    i2 += 99;
                    value = i2 % 128;
                    if (i2 % 2 == 0) {
                        try {
                            boolean z = number2 instanceof Long;
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    if (!(number2 instanceof Long)) {
                        // Integer subtraction wraps on overflow: Integer.MIN_VALUE minus 1 yields
                        // Integer.MAX_VALUE.
                        return Integer.valueOf(number.intValue() - number2.intValue());
                    }
                }
                // Reached when either operand is a Long. Operand order is kept, so Integer 2 minus
                // Long 5 gives Long -3.
                return Long.valueOf(number.longValue() - number2.longValue());
            }
        }
        Double valueOf = Double.valueOf(number.doubleValue() - number2.doubleValue());
        int i6 = state + 81;
        value = i6 % 128;
        int i7 = i6 % 2;
        return valueOf;
    }

    // Decodes an obfuscated literal with a position-dependent XOR.
    private static String decrypt(String str, int i) {
        char[] cArr = str != null ? str.toCharArray() : null;
        synchronized (XorState.lock) {
            XorState.seed = i;
            char[] cArr2 = new char[cArr.length];
            XorState.index = 0;
            while (XorState.index < cArr.length) {
                // The char cast keeps the low 16 bits of the XOR, so only the lower part of the
                // long key affects the output.
                cArr2[XorState.index] = (char) ((cArr[XorState.index] ^ (XorState.seed * XorState.index)) ^ key);
                XorState.index++;
            }
            return new String(cArr2);
        }
    }
}
