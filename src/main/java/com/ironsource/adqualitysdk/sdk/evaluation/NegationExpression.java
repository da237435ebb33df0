/*
 * Implements logical NOT over one wrapped expression. doEvaluate evaluates that expression against
 * the same row and context, reads it through asBoolean, and wraps the inverse in a new Boolean
 * Value. toString puts text decoded by decrypt in front of the inner expression's own text, with
 * the decoding done under XorState.lock.
 */
package com.ironsource.adqualitysdk.sdk.evaluation;

import android.view.ViewConfiguration;

public final class NegationExpression extends Expression {
    private static long key = -7594851669953589591L;
    private static int size = 0;
    private Expression expression;

    public NegationExpression(Expression expression, Context2 context2) {
        super(context2);
        this.expression = expression;
    }

    @Override
    public final String toString() {
        // Concatenation calls the inner expression's toString, so nested expressions print
        // recursively after the prefix.
        String str = decrypt("", (ViewConfiguration.getTapTimeout() >> 16) + 19207).intern() + this.expression;
        int i = size + 49;
        int i2 = i % 128;
        int i3 = i % 2;
        return str;
    }

    @Override
    public final Value doEvaluate(Row row, EvalContext evalContext) {
        // Truthiness comes from asBoolean on the inner Value, so this negates whatever rule that
        // method applies to non-Boolean values.
        return new Value(Boolean.valueOf(!this.expression.evaluate(row, evalContext).asBoolean()));
    }

    // Decodes an obfuscated literal with a position-dependent XOR.
    private static String decrypt(String str, int i) {
        char[] cArr = str != null ? str.toCharArray() : null;
        synchronized (XorState.lock) {
            XorState.seed = i;
            char[] cArr2 = new char[cArr.length];
            XorState.index = 0;
            while (XorState.index < cArr.length) {
                // The char cast keeps the low 16 bits of the XOR with the long key; position 0
                // uses the key alone.
                cArr2[XorState.index] = (char) ((cArr[XorState.index] ^ (XorState.seed * XorState.index)) ^ key);
                XorState.index++;
            }
            return new String(cArr2);
        }
    }
}
