/*
 * Wraps the paywall layout's four required children in a binding whose fields are all set once it
 * is built. inflate builds the layout without attaching it, optionally adds it to the parent, and
 * hands it to bind. bind looks the children up one at a time and records the id it is about to
 * check. The first missing child breaks out of the labelled block, and the recorded id becomes the
 * exception message.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

/**
 * Binding for fragment_paywall: the waiting container and the message/button container.
 */
public final class FragmentPaywallBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final LinearLayout alternateContainer;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button actionButton;

  /**
   * Public, but it stores its arguments without checks; only bind guarantees that each one was
   * found in the layout.
   */
  public FragmentPaywallBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
      @NonNull LinearLayout alternateContainer, @NonNull TextView messageText,
      @NonNull Button actionButton) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.alternateContainer = alternateContainer;
    this.messageText = messageText;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root while still applying the parent's
    // layout params; the add below is explicit.
    View root = inflater.inflate(R.layout.fragment_paywall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaywallBinding bind(@NonNull View rootView) {
    // Always holds the last id tried, so after a break it names exactly the view that was absent.
    int id;
    // Execution passes the end of this block only through a break; a full success returns from
    // inside it.
    missingId: {
      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }
      id = R.id.alternate_container;
      LinearLayout alternateContainer = ViewBindings.findChildViewById(rootView, id);
      if (alternateContainer == null) {
        break missingId;
      }
      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      // The root is cast after the lookups, so a missing child is reported before a root that is
      // not a FrameLayout.
      return new FragmentPaywallBinding((FrameLayout) rootView, contentContainer,
          alternateContainer, messageText, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
