package app.ralrorix.fragment;

import app.ralrorix.R;
import app.ralrorix.activity.MainActivity;

import app.listeners.OpenShopListener;

import text.LinkSpan;

/**
 * Listens for link clicks in the MetadataFragment and shows an explaination for why / how ads are used in the app
 */
public class WhyAdsListener implements LinkSpan.OnLinkClickListener {
  public final MetadataFragment fragment;

  public WhyAdsListener(MetadataFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A confirm dialog is built and shown for each metadata listener. Each listener must be a
   * MainActivity, or the cast throws.
   */
  @Override
  public void onLinkClick(int muscleId) {
    for (MetadataFragment.MetadataListener metadataListener : fragment.getMetadataListeners()) {
      MainActivity activity = (MainActivity) metadataListener;
      activity.showConfirmDialog(activity.getString(R.string.why_ads_title),
          activity.getString(R.string.why_ads_message),
          new OpenShopListener(activity)).show();
    }
  }
}
