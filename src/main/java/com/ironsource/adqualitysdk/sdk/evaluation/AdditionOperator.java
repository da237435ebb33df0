/*
 * Evaluates a binary plus over two subexpressions. doEvaluate evaluates the left operand, then the
 * right, against the same row and context. It joins them as text when either side holds a String,
 * and otherwise adds them in the widest operand type: Double, then Long, then Integer. getSymbol
 * builds the operator's display text through decrypt, which holds ShiftState.lock because its loop
 * counter is a shared static field.
 */
package com.ironsource.adqualitysdk.sdk.evaluation;

public final class AdditionOperator extends BinaryExpression {
    private static int length = 1;
    private static char[] resId = {24};

    // Decodes an obfuscated literal from a slice of resId; iArr holds offset, count, delta and rotation.
    private static String decrypt(String str, boolean z, int[] iArr) {
        try {
            // getBytes with a named charset declares UnsupportedEncodingException, so the outer
            // catch passes any throwable to sneakyThrow and the method needs no throws clause. A
            // null str skips the chaining pass below.
            byte[] bytes = str != null ? str.getBytes("ISO-8859-1") : null;
            String result;
            // ShiftState.index is a static loop counter that other callers share, so every pass
            // runs under this lock to stop concurrent decodes from overwriting it.
            synchronized (ShiftState.lock) {
                int offset = iArr[0];
                int count = iArr[1];
                int delta = iArr[2];
                int rotation = iArr[3];
                char[] source = resId;
                char[] cArr = new char[count];
                System.arraycopy(source, offset, cArr, 0, count);
                if (bytes != null) {
                    char[] cArr2 = new char[count];
                    ShiftState.index = 0;
                    char c = '\0';
                    while (ShiftState.index < count) {
                        int i = ShiftState.index;
                        if (bytes[i] == 1) {
                            // Each output char is twice the source char, plus one when the
                            // matching byte is 1, minus the previous output char, so each char
                            // depends on the one before it. For source {3, 5} with bytes {1, 0}
                            // this gives 7, then 10 - 7 = 3.
                            cArr2[i] = (char) ((cArr[i] << 1) + 1 - c);
                        } else {
                            cArr2[i] = (char) ((cArr[i] << 1) - c);
                        }
                        c = cArr2[i];
                        ShiftState.index = i + 1;
                    }
                    cArr = cArr2;
                }
                if (rotation > 0) {
                    char[] cArr2 = new char[count];
                    System.arraycopy(cArr, 0, cArr2, 0, count);
                    // Rotates left by rotation places. With count 5 and rotation 2, i is 3, the
                    // first two chars move to the end and the rest shift forward, so abcde becomes
                    // cdeab.
                    int i = count - rotation;
                    System.arraycopy(cArr2, 0, cArr, i, rotation);
                    System.arraycopy(cArr2, rotation, cArr, 0, i);
                }
                if (z) {
                    char[] cArr2 = new char[count];
                    ShiftState.index = 0;
                    while (ShiftState.index < count) {
                        int i = ShiftState.index;
                        cArr2[i] = cArr[count - i - 1];
                        ShiftState.index = i + 1;
                    }
                    cArr = cArr2;
                }
                if (delta > 0) {
                    ShiftState.index = 0;
                    while (ShiftState.index < count) {
                        int i = ShiftState.index;
                        // Subtracts the same amount, iArr[2], from every char; a delta of zero or
                        // less skips this pass entirely.
                        cArr[i] -= iArr[2];
                        ShiftState.index = i + 1;
                    }
                }
                result = new String(cArr);
            }
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public AdditionOperator(Expression expression, Expression expression2, Context2 context2) {
        super(expression, expression2, context2);
    }

    @Override
    public final String getSymbol() {
        int i = length + 33;
        int i2 = i % 128;
        int i3 = i % 2;
        String intern = decrypt("", true, new int[]{}).intern();
        int i4 = length + 97;
        int i5 = i4 % 128;
        int i6 = i4 % 2;
        return intern;
    }

    @Override
    public final Value doEvaluate(Row row, EvalContext evalContext) {
        Value evaluate = getLeft().evaluate(row, evalContext);
        Value evaluate2 = getRight().evaluate(row, evalContext);
        if (!(evaluate.getValue() instanceof String)) {
            int i = length + 19;
            int i2 = i % 128;
            if (i % 2 != 0) {
                try {
                    boolean z = evaluate2.getValue() instanceof String;
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            if (!(evaluate2.getValue() instanceof String)) {
                Number number = evaluate.getNumber();
                Number number2 = evaluate2.getNumber();
                // A single Double operand makes the sum a Double, so 1.5 plus Integer 2 gives 3.5.
                if ((number instanceof Double) || (number2 instanceof Double)) {
                    return new Value(Double.valueOf(number.doubleValue() + number2.doubleValue()));
                }
                // Integer arithmetic is used only when neither operand is a Long; otherwise
                // control reaches the Long sum below, so Integer 2 plus Long 3 gives Long 5.
                if (!(number instanceof Long)) {
                    int i3 = length + 45;
                    int i4 = i3 % 128;
                    if (i3 % 2 != 0) {
                        try {
                            boolean z2 = number2 instanceof Long;
                            throw null;
                        } catch (Throwable th2) {
                            throw th2;
                        }
                    }
                    if (!(number2 instanceof Long)) {
                        // Integer addition wraps on overflow: Integer.MAX_VALUE plus 1 yields
                        // Integer.MIN_VALUE.
                        return new Value(Integer.valueOf(number.intValue() + number2.intValue()));
                    }
                }
                Value value = new Value(Long.valueOf(number.longValue() + number2.longValue()));
                int i5 = length + 59;
                int i6 = i5 % 128;
                if (i5 % 2 != 0) {
                    try {
                        int i7 = 97 / 0;
                        return value;
                    } catch (Throwable th3) {
                        throw th3;
                    }
                }
                return value;
            }
        }
        // Reached when either operand holds a String. Concatenation keeps operand order, so 1 and
        // "a" give "1a", and a null value prints as the text null.
        return new Value(evaluate.getValue() + "" + evaluate2.getValue());
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
