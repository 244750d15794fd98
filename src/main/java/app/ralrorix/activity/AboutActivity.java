package app.ralrorix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import app.binding.CoordinatorViews;
import app.listeners.BaseThemedActivity;
import app.listeners.FeedbackResultListener;
import app.ralrorix.R;

import com.google.android.material.appbar.AppBarLayout;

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
        final View root = getLayoutInflater().inflate(R.layout.about_activity, null, false);
        final CoordinatorLayout coordinator = (CoordinatorLayout) root;
        views = new CoordinatorViews(coordinator,
                (TextView) root.findViewById(R.id.about_title),
                (TextView) root.findViewById(R.id.info_about),
                (TextView) root.findViewById(R.id.info),
                (AppBarLayout) root.findViewById(R.id.appbar),
                (NestedScrollView) root.findViewById(R.id.about_scroll),
                (LinearLayout) root.findViewById(R.id.about_container),
                coordinator,
                (Toolbar) root.findViewById(R.id.toolbar));
        setContentView(views.rootView);
        setUpToolbar();
        setTitle(R.string.about_title);

        // The feedback link closes this screen with the result that opens the feedback e-mail.
        final String link = getString(R.string.about_feedback_link);
        final String text = getString(R.string.about_info, link);
        LinkSpan.setLinks(views.descriptionText, text,
                Collections.singletonList(new SpanRange(text.indexOf(link), link.length(), 0)),
                true, new FeedbackResultListener(this));
    }
}
