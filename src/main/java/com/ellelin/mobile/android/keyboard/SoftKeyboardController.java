/*
 * Drives a text-input overlay together with the system soft keyboard. show and onClose set the
 * shared active flag at once on the calling thread, then post view and input-method work to the UI
 * thread. Window-inset callbacks on the host view then match the overlay to the real keyboard: it
 * stays visible only while IME insets are visible and the flag is set, and it is padded by
 * keyboard, system bar and cutout insets. System bars are hidden again on resume and after every
 * close.
 */
package com.ellelin.mobile.android.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.utils.input.InputListener;

import java.util.concurrent.atomic.AtomicBoolean;

final class SoftKeyboardController implements OnApplyWindowInsetsListener, KeyboardInputView.Listener {

  @NonNull
  private final NativeAndroidActivity activity;
  /**
   * Padding the input view had at construction. Inset padding is always added to these values, not
   * to the current padding, so repeated inset passes do not pile up.
   */
  private final Rect initialPaddings;
  @NonNull private final KeyboardInputView keyboardInputView;
  @NonNull private final WindowInsetsControllerCompat windowInsetsController;

  /**
   * Changed on the caller's thread before the UI-thread work runs, so isActive reflects a show or
   * close request immediately.
   */
  @NonNull private final AtomicBoolean isActive = new AtomicBoolean(false);

  public SoftKeyboardController(@NonNull FrameLayout hostView, @NonNull KeyboardInputView keyboardInputView, @NonNull WindowInsetsControllerCompat windowInsetsController, @NonNull NativeAndroidActivity activity) {

    this.keyboardInputView = keyboardInputView;
    this.windowInsetsController = windowInsetsController;
    this.activity = activity;

    initialPaddings = new Rect(keyboardInputView.getPaddingLeft(), keyboardInputView.getPaddingTop(), keyboardInputView.getPaddingRight(), keyboardInputView.getPaddingBottom());

    activity.addListener(new ActivityLifecycleListener() {
      @Override public void onResume() {
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
      }
    });

    ViewCompat.setOnApplyWindowInsetsListener(hostView, this);
  }

  public void hide() {
    onClose(false);
  }

  public boolean isActive() {
    return isActive.get();
  }

  @NonNull
  @Override
  public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {

    // The IME has gone while the overlay is still visible and active, so the full close path runs.
    // onClose clears the flag, so the branch below then sets the overlay to GONE.
    if (keyboardInputView.getVisibility() == View.VISIBLE && !windowInsets.isVisible(WindowInsetsCompat.Type.ime()) && isActive.get()) {
      onClose(true);
    }

    if (windowInsets.isVisible(WindowInsetsCompat.Type.ime()) && isActive.get()) {
      keyboardInputView.setVisibility(View.VISIBLE);
    } else {
      keyboardInputView.setVisibility(View.GONE);
    }

    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

    // Top padding is left as it is. Left, right and bottom become initial padding plus inset; for
    // example, an initial bottom of 8 with a 600 px keyboard inset gives 608.
    keyboardInputView.setPadding(
      insets.left + initialPaddings.left,
      keyboardInputView.getPaddingTop(),
      insets.right + initialPaddings.right,
      insets.bottom + initialPaddings.bottom
    );

    return windowInsets;
  }

  @Override
  public void onClose(boolean postAnimation) {
    isActive.set(false);

    activity.runOnUiThread(() -> {
      InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      // The IME is dismissed through the edit field's window token. After that, the overlay is
      // hidden, local focus is restored and the system bars are hidden again.
      imm.hideSoftInputFromWindow(keyboardInputView.getEdtQuery().getWindowToken(), 0);

      keyboardInputView.hide(postAnimation);
      activity.getWindow().setLocalFocus(true, true);
      windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    });
  }

  public void show(String text, boolean isMultiline, @NonNull InputListener listener) {
    isActive.set(true);

    activity.runOnUiThread(() -> {
      keyboardInputView.show(text, isMultiline, listener, this);
      InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.showSoftInput(keyboardInputView.getEdtQuery(), 0);
    });
  }
}
