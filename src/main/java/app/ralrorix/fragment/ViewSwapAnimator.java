package app.ralrorix.fragment;

import android.view.View;

import e.b.b.a.a.c_2;
import e.b.b.a.a.k;

/**
 * Switches between a content view and its placeholder. After either callback, exactly one of the
 * two is visible.
 */
public class ViewSwapAnimator extends c_2 {

  public final View contentView;
  public final View placeholderView;

  public ViewSwapAnimator(MetadataFragment metadataFragment, View contentView, View placeholderView) {
    this.contentView = contentView;
    this.placeholderView = placeholderView;
  }

  /**
   * On this path the content is hidden and the placeholder takes its place. e() does the reverse.
   */
  @Override
  public void c(k error) {
    contentView.setVisibility(View.GONE);
    placeholderView.setVisibility(View.VISIBLE);
  }

  @Override
  public void e() {
    contentView.setVisibility(View.VISIBLE);
    placeholderView.setVisibility(View.GONE);
  }
}
