/*
 * Callback that receives an Intent through its one method.
 */
package com.ellelin.mobile.android;

import android.content.Intent;

public interface NewIntentListener {
    void onNewIntent(Intent intent);
}
