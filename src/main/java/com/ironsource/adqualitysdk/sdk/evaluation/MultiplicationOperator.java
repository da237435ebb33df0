/*
 * Multiplies two numbers for expressions. apply returns a Double when either operand is a Double,
 * a Long when either is a Long, and otherwise an Integer. The static counters state and value are
 * rewritten on each getSymbol and apply call, and their parity decides which branch runs.
 * getSymbol builds its display text through decrypt, which walks the input two ints at a time
 * under BlockState.lock.
 */
package com.ironsource.adqualitysdk.sdk.evaluation;

import android.text.TextUtils;

public final class MultiplicationOperator extends ArithmeticOperator {
    private static int state = 0;
    private static int value = 1;
    private static int[] key = {};

    public MultiplicationOperator(Expression expression, Expression expression2, Context2 context2) {
        super(expression, expression2, context2);
    }

    @Override
    public final String getSymbol() {
        int i = state + 47;
        value = i % 128;
        String intern = (i % 2 == 0
                ? decrypt(new int[]{1279620617, 665441575}, 1 >>> TextUtils.indexOf("", "", 0, 0))
                : decrypt(new int[]{1279620617, 665441575}, 1 - TextUtils.indexOf("", "", 0, 0))).intern();
        int i2 = value + 119;
        state = i2 % 128;
        if (i2 % 2 != 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            return intern;
        }
    }

    @Override
    public final Number apply(Number number, Number number2) {
        // The local copy of state is advanced here, while the static field is updated separately
        // further down, so the two can differ within one call.
        int state = MultiplicationOperator.state;
        int i = state + 23;
        value = i % 128;
        if (i % 2 != 0) {
            if (!(number instanceof Double)) {
                state += 79;
                int i2 = state % 128;
                value = i2;
                if (state % 2 != 0) {
                    if (number2 instanceof Double) {
                        return Double.valueOf(number.doubleValue() * number2.doubleValue());
                    }
                } else {
                    boolean z = number2 instanceof Double;
                    int i3;
                    try {
                        int i4 = 61 / 0;
                        i3 = z ? 64 : 94;
                    } catch (Throwable th) {
                        throw th;
                    }
                    if (i3 != 94) {
                        return Double.valueOf(number.doubleValue() * number2.doubleValue());
                    }
                }
                // Past the Double checks, neither operand is a Double; an Integer product needs
                // both operands to be non-Long, and otherwise control falls through to the Long
                // product.
                if (!(number instanceof Long)) {
                    i2 += 95;
                    MultiplicationOperator.state = i2 % 128;
                    if (i2 % 2 != 0) {
                        try {
                            boolean z2 = number2 instanceof Long;
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    if (!(number2 instanceof Long)) {
                        // Integer multiplication wraps on overflow: 65536 * 65536 gives 0, because
                        // the true product is 2 to the power 32.
                        Integer valueOf = Integer.valueOf(number.intValue() * number2.intValue());
                        int i5 = MultiplicationOperator.state + 35;
                        value = i5 % 128;
                        if (i5 % 2 != 0) {
                            return valueOf;
                        }
                        try {
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                }
                // Reached when either operand is a Long; Long products also wrap on overflow
                // instead of failing.
                Long valueOf2 = Long.valueOf(number.longValue() * number2.longValue());
                int i6 = MultiplicationOperator.state + 85;
                value = i6 % 128;
                int i7 = i6 % 2;
                return valueOf2;
            }
            // Reached when the first operand is a Double, whatever the type of the second.
            return Double.valueOf(number.doubleValue() * number2.doubleValue());
        }
        boolean z3 = number instanceof Double;
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Decodes an obfuscated literal with a Feistel block cipher over pairs of ints.
    private static String decrypt(int[] iArr, int i) {
        synchronized (BlockState.lock) {
            char[] cArr = new char[4];
            char[] cArr2 = new char[iArr.length << 1];
            // expandKey receives this copy, so whatever it does to the array leaves the static key
            // unchanged between calls.
            int[] iArr2 = (int[]) key.clone();
            BlockState.index = 0;
            while (BlockState.index < iArr.length) {
                int i2 = BlockState.index;
                // Each int is split into a high and a low 16-bit char, so each step reads a pair
                // of ints and needs an even-length input; an odd length indexes past the end at i2
                // + 1.
                cArr[0] = (char) (iArr[i2] >> 16);
                cArr[1] = (char) iArr[i2];
                cArr[2] = (char) (iArr[i2 + 1] >> 16);
                i2++;
                cArr[3] = (char) iArr[i2];
                // Rebuilds the 32-bit halves from the chars. Because chars are unsigned, (high <<
                // 16) + low reproduces each original int exactly.
                BlockState.left = (cArr[0] << 16) + cArr[1];
                BlockState.right = (cArr[2] << 16) + cArr[3];
                BlockState.expandKey(iArr2);
                for (int i3 = 0; i3 < 16; i3++) {
                    // Each of the 16 rounds XORs left with the next round-key entry, feeds it
                    // through roundFunction, XORs that into right, and then swaps the halves.
                    BlockState.right = BlockState.roundFunction(BlockState.left ^= iArr2[i3]) ^ BlockState.right;
                    int i6 = BlockState.left;
                    BlockState.left = BlockState.right;
                    BlockState.right = i6;
                }
                // Undoes the final round's swap, then XORs entries 16 and 17 into the two halves,
                // so the copied key needs at least 18 entries.
                int i7 = BlockState.left;
                BlockState.left = BlockState.right;
                BlockState.right = i7;
                BlockState.right = i7 ^ iArr2[16];
                BlockState.left ^= iArr2[17];
                int i8 = BlockState.right;
                int i9 = BlockState.left;
                // An unsigned shift splits each half back into two chars, so four output chars
                // come from each pair of input ints.
                cArr[0] = (char) (i9 >>> 16);
                cArr[1] = (char) i9;
                int i10 = BlockState.right;
                cArr[2] = (char) (i10 >>> 16);
                cArr[3] = (char) i10;
                BlockState.expandKey(iArr2);
                int i11 = BlockState.index;
                cArr2[i11 << 1] = cArr[0];
                cArr2[(i11 << 1) + 1] = cArr[1];
                cArr2[(i11 << 1) + 2] = cArr[2];
                cArr2[(i11 << 1) + 3] = cArr[3];
                // Advances by two ints per step, and the output buffer holds twice as many chars
                // as the input has ints.
                BlockState.index = i11 + 2;
            }
            // Keeps only the first i chars, so two input ints with i of 1 return a single char.
            return new String(cArr2, 0, i);
        }
    }
}
