/*
 * Shows a frameless, full-screen dialog that blocks the user for a five-second countdown and then
 * reports to its registered listeners whether the user cancelled or completed it. During onStart()
 * the dialog cannot be cancelled and both views are disabled. Each tick writes the remaining whole
 * seconds on the action button, and the message becomes tappable once 2.5 seconds or less remain.
 * When the timer finishes, the button turns into a close icon and the dialog becomes cancellable
 * again. Listeners sit in a list that is guarded by synchronizing on it, and each notification
 * loops over a copied array of them.
 */
package app.ralrorix.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ralrorix.R;
import app.binding.ConstraintButtonViews;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class AdProxyDialogFragment extends DialogFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // No-frame style with a light, title-less theme
    setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
  }

  public ConstraintButtonViews binding;
  public CountDownTimer countDownTimer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.ad_proxy_fragment, container, false);
    // Holds the ID of the view being looked up, so that the exception below names whichever
    // required view was missing.
    int missingId = R.id.ad_proxy_cancel_button;
    Button cancelButton = (Button) fragmentView.findViewById(R.id.ad_proxy_cancel_button);
    if (cancelButton != null) {
      missingId = R.id.ad_proxy_text_view;
      TextView textView = (TextView) fragmentView.findViewById(R.id.ad_proxy_text_view);
      if (textView != null) {
        binding = new ConstraintButtonViews((ConstraintLayout) fragmentView, cancelButton, textView);

        // A tap on the message counts as completion. onStart() disables it, and it is enabled only late
        // in the countdown.
        binding.messageText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Skip the ad, assume it was played through
            countDownTimer.cancel();
            dismissAllowingStateLoss();
            // Loops over a snapshot, so a listener that removes itself during the callback cannot
            // disturb the iteration.
            for (AdProxyListener listener : copyListeners()) {
              listener.onAdCompleted();
            }
          }
        });

        binding.actionButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Listeners are told about the cancellation before the dialog is dismissed.
            for (AdProxyListener listener : copyListeners()) {
              listener.onAdCancelled();
            }
            dismissAllowingStateLoss();
          }
        });

        return binding.rootView;
      }
    }
    // getResourceName returns the full "package:type/name" form, which makes the error message
    // readable.
    String resourceName = fragmentView.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public void onStart() {
    super.onStart();

    if (getDialog() != null) {
      // Stops back presses and outside touches from cancelling the dialog until onFinish() allows
      // it again.
      getDialog().setCancelable(false);
    }

    binding.messageText.setEnabled(false);
    binding.actionButton.setEnabled(false);
    // Clears the button's background so only the countdown digits show until onFinish() sets the
    // close icon.
    binding.actionButton.setBackground(null);
    countDownTimer = new CountDownTimer(5 * DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
      @SuppressLint("DefaultLocale")
      @Override
      public void onTick(long millisUntilFinished) {
        // Rounds up to whole seconds, so 4998 ms left shows "5" and 900 ms left shows "1".
        binding.actionButton.setText(String.format("%d", (millisUntilFinished / DateUtils.SECOND_IN_MILLIS) + 1));

        // Give the user a way out after 2.5 seconds
        if (millisUntilFinished <= 2.5 * DateUtils.SECOND_IN_MILLIS) {
          binding.messageText.setEnabled(true);
        }
      }

      @Override
      public void onFinish() {
        binding.actionButton.setText("");
        // The countdown text is cleared and replaced by the system close icon, which is now the
        // only way out besides cancelling.
        binding.actionButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        binding.actionButton.setEnabled(true);
        if (getDialog() != null) {
          getDialog().setCancelable(true);
        }
      }
    }.start();
  }

  @Override
  public void onStop() {
    super.onStop();
    // countDownTimer is null from here until onStart() creates a new one.
    countDownTimer.cancel();
    countDownTimer = null;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Reached only when the dialog itself is cancelled, which setCancelable(false) prevents until
    // the countdown ends.
    for (AdProxyListener listener : copyListeners()) {
      listener.onAdCancelled();
    }
  }

  public interface AdProxyListener {
    void onAdCompleted();

    void onAdCancelled();
  }

  public final ArrayList<AdProxyListener> listeners = new ArrayList<>();

  /**
   * A listener that is already registered is not added a second time, so each one is notified at
   * most once per event.
   */
  public void addListener(AdProxyListener listener) {
    synchronized (listeners) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  public void removeListener(AdProxyListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * Builds the copy while holding the lock, so callers can iterate it without holding the lock
   * themselves.
   */
  public final AdProxyListener[] copyListeners() {
    synchronized (listeners) {
      AdProxyListener[] copy = new AdProxyListener[listeners.size()];
      listeners.toArray(copy);
      return copy;
    }
  }
}
