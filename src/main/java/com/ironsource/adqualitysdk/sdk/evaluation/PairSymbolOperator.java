package com.ironsource.adqualitysdk.sdk.evaluation;

import android.text.TextUtils;
import android.view.KeyEvent;

public final class PairSymbolOperator extends Operator {
    private static char width = '\u0002';
    private static int size = 0;
    private static char[] table = {'<', '=', '>', '?'};

    @Override
    final boolean isPositive(int i2) {
        int size = PairSymbolOperator.size;
        int i3 = size + 63;
        int i4 = i3 % 128;
        int i5 = i3 % 2;
        if (i2 > 0) {
            return false;
        }
        size += 93;
        int i6 = size % 128;
        int i7 = size % 2;
        return true;
    }

    public PairSymbolOperator(Expression expression, Expression expression2, Context2 context2) {
        super(expression, expression2, context2);
    }

    @Override
    public final String getSymbol() {
        int length;
        int shift;
        int i2 = size + 93;
        int i3 = i2 % 128;
        if (i2 % 2 == 0) {
            length = 3 >> TextUtils.getTrimmedLength("");
            shift = 28 << KeyEvent.normalizeMetaState(1);
        } else {
            length = TextUtils.getTrimmedLength("") + 2;
            shift = 50 - KeyEvent.normalizeMetaState(0);
        }
        String intern = decrypt(length, (byte) shift, "").intern();
        int i4 = size + 17;
        int i5 = i4 % 128;
        if (i4 % 2 == 0) {
            try {
                int i6 = 7 / 0;
                return intern;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            return intern;
        }
    }

    // Decodes an obfuscated literal with a digraph substitution over the table grid.
    private static String decrypt(int i2, byte b, String str) {
        char[] cArr = str != null ? str.toCharArray() : null;
        String result;
        synchronized (PairState.lock) {
            char[] cArr2 = table;
            char c = width;
            char[] cArr3 = new char[i2];
            if (i2 % 2 != 0) {
                i2--;
                cArr3[i2] = (char) (cArr[i2] - b);
            }
            if (i2 > 1) {
                PairState.index = 0;
                while (PairState.index < i2) {
                    PairState.first = cArr[PairState.index];
                    PairState.second = cArr[PairState.index + 1];
                    if (PairState.first == PairState.second) {
                        cArr3[PairState.index] = (char) (PairState.first - b);
                        cArr3[PairState.index + 1] = (char) (PairState.second - b);
                    } else {
                        PairState.row1 = PairState.first / c;
                        PairState.col1 = PairState.first % c;
                        PairState.row2 = PairState.second / c;
                        PairState.col2 = PairState.second % c;
                        if (PairState.col1 == PairState.col2) {
                            PairState.row1 = (PairState.row1 + c - 1) % c;
                            PairState.row2 = (PairState.row2 + c - 1) % c;
                            int i10 = PairState.row1 * c + PairState.col1;
                            int i11 = PairState.row2 * c + PairState.col2;
                            cArr3[PairState.index] = cArr2[i10];
                            cArr3[PairState.index + 1] = cArr2[i11];
                        } else if (PairState.row1 == PairState.row2) {
                            PairState.col1 = (PairState.col1 + c - 1) % c;
                            PairState.col2 = (PairState.col2 + c - 1) % c;
                            int i10 = PairState.row1 * c + PairState.col1;
                            int i11 = PairState.row2 * c + PairState.col2;
                            cArr3[PairState.index] = cArr2[i10];
                            cArr3[PairState.index + 1] = cArr2[i11];
                        } else {
                            int i12 = PairState.row1 * c + PairState.col2;
                            int i13 = PairState.row2 * c + PairState.col1;
                            cArr3[PairState.index] = cArr2[i12];
                            cArr3[PairState.index + 1] = cArr2[i13];
                        }
                    }
                    PairState.index += 2;
                }
            }
            result = new String(cArr3);
        }
        return result;
    }
}
