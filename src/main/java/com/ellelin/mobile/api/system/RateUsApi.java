/*
 * Shows the Play in-app review flow and reports whether it appeared. The review API does not say
 * so itself, so a lifecycle listener takes an onPause of the activity during the flow as the sign
 * that the review sheet covered it. cleanData resets that flag and detaches the listener after
 * every outcome.
 */
package com.ellelin.mobile.api.system;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.ActivityLifecycleKt;

class RateUsApi {

	private boolean wasShown;

	/**
	 * Every callback except onPause passes straight to an ActivityLifecycleKt method with this listener, returning
	 * its result where there is one.
	 */
	private final ActivityLifecycleListener activityLifecycleListener = new ActivityLifecycleListener() {

		@Override
		public void onPause() {
			wasShown = true;
		}

		@Override
		public void onCreate() {
			ActivityLifecycleKt.onCreate(this);
		}

		@Override
		public void onStart() {
			ActivityLifecycleKt.onStart(this);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			return ActivityLifecycleKt.onActivityResult(this, requestCode, resultCode, data);
		}

		@Override
		public void onResume() {
			ActivityLifecycleKt.onResume(this);
		}

		@Override
		public void onStop() {
			ActivityLifecycleKt.onStop(this);
		}

		@Override
		public void onDestroy() {
			ActivityLifecycleKt.onDestroy(this);
		}

		@Override
		public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			return ActivityLifecycleKt.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	};

	/**
	 * Must run on every path; otherwise the listener stays attached and the next request starts
	 * with wasShown still true.
	 */
	private void cleanData(BaseActivity activity) {
		wasShown = false;
		activity.removeListener(activityLifecycleListener);
	}

	void askRateApplication(final BaseActivity activity, final RequestRatingListener listener) {
		activity.addListener(activityLifecycleListener);
		ReviewManager manager = ReviewManagerFactory.create(activity);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					listener.onShown(wasShown);
					cleanData(activity);
				});
			} else {
				// A failed review-info request reports false without launching the flow.
				listener.onShown(false);
				cleanData(activity);
			}
		});
	}

	void openReviewURL(String url) {

	}
}
