/*
 * Builds the about screen from its inflated layout and sets its toolbar and title. It then turns
 * the feedback string inside the formatted about text into a single link, handled by a
 * FeedbackResultListener for this activity.
 */
package app.ralrorix.activity;

import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.binding.CoordinatorViews;
import app.listeners.BaseThemedActivity;
import app.listeners.FeedbackResultListener;
import app.ralrorix.R;

import java.util.Collections;

import text.LinkSpan;
import text.SpanRange;

/**
 * Shows the about text; its feedback link returns to the main activity, which sends the e-mail.
 */
public class AboutActivity extends BaseThemedActivity {

    public CoordinatorViews views;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; setContentView below attaches the root as the window content.
        final View root = getLayoutInflater().inflate(R.layout.about_activity, null, false);
        final CoordinatorLayout coordinator = (CoordinatorLayout) root;
        // The same coordinator view is passed first and again as the eighth argument.
        views = new CoordinatorViews(coordinator,
                root.findViewById(R.id.about_title),
                root.findViewById(R.id.info_about),
                root.findViewById(R.id.info),
                root.findViewById(R.id.appbar),
                root.findViewById(R.id.about_scroll),
                root.findViewById(R.id.about_container),
                coordinator,
                root.findViewById(R.id.toolbar));
        setContentView(views.rootView);
        setUpToolbar();
        setTitle(R.string.about_title);

        // The feedback link closes this screen with the result that opens the feedback e-mail.
        final String link = getString(R.string.about_feedback_link);
        final String text = getString(R.string.about_info, link);
        // indexOf gives the first place the link text appears in the formatted text. The one range
        // gets id 0, the value the listener receives.
        LinkSpan.setLinks(views.descriptionText, text,
                Collections.singletonList(new SpanRange(text.indexOf(link), link.length(), 0)),
                true, new FeedbackResultListener(this));
    }
}
