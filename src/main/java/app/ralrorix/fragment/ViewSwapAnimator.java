package app.ralrorix.fragment;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Switches between a content view and its placeholder. After either callback, exactly one of the
 * two is visible.
 */
public class ViewSwapAnimator extends AdListener {

  public final View contentView;
  public final View placeholderView;

  public ViewSwapAnimator(MetadataFragment metadataFragment, View contentView, View placeholderView) {
    this.contentView = contentView;
    this.placeholderView = placeholderView;
  }

  /**
   * On this path the content is hidden and the placeholder takes its place. onAdLoaded()
   * does the reverse.
   */
  @Override
  public void onAdFailedToLoad(LoadAdError error) {
    contentView.setVisibility(View.GONE);
    placeholderView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAdLoaded() {
    contentView.setVisibility(View.VISIBLE);
    placeholderView.setVisibility(View.GONE);
  }
}
