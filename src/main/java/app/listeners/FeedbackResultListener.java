/*
 * On a link click, returns RESULT_OK to the caller with the activity's own intent flagged
 * openFeedbackEmail, then closes the About activity.
 */
package app.listeners;

import android.app.Activity;

import app.ralrorix.activity.AboutActivity;

import text.LinkSpan;

public class FeedbackResultListener implements LinkSpan.OnLinkClickListener {

    public final AboutActivity activity;

    public FeedbackResultListener(AboutActivity activity) {
        this.activity = activity;
    }

    /**
     * The id is ignored, so every link gives the same result.
     */
    @Override
    public void onLinkClick(int id) {

        activity.setResult(
            Activity.RESULT_OK,
            activity.getIntent().putExtra("openFeedbackEmail", true)
        );
        activity.finish();
    }
}
