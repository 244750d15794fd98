package app.ralrorix.fragment;

import app.ralrorix.activity.MainActivity;

import text.LinkSpan;

/**
 * Listens for link clicks in the MetadataFragment and acts on them by updating the MainActivity
 */
public class ActivityRelayListener implements LinkSpan.OnLinkClickListener {
  public final MetadataFragment fragment;

  public ActivityRelayListener(MetadataFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Every metadata listener must be a MainActivity, or the cast throws. Each one is asked to
   * select the clicked muscle.
   */
  @Override
  public void onLinkClick(int muscleId) {
    // Pass-through
    for (MetadataFragment.MetadataListener metadataListener : fragment.getMetadataListeners()) {
      ((MainActivity) metadataListener).selectMuscleById(muscleId);
    }
  }
}
