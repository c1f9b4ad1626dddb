/*
 * Binds a frame around web content under a ConstraintLayout root. It holds three ConstraintLayout
 * panels for consent, error and loading, with matching text views, a consent button, a retry
 * button, a ProgressBar and two Guidelines. inflate builds the tree from the web_content_frame
 * layout, and bind resolves eleven children, returning a binding only when every one exists.
 * Callers can then show or hide the panels through the layout fields; which panel is shown is not
 * decided here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class WebContentFrameBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnConsent;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ConstraintLayout webviewConsentLayout;

  @NonNull
  public final ConstraintLayout webviewErrorLayout;

  @NonNull
  public final ConstraintLayout webviewLoadingLayout;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TextView textWebviewConsent;

  @NonNull
  public final TextView textWebviewError;

  @NonNull
  public final TextView textWebviewLoading;

  public WebContentFrameBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnConsent,
      @NonNull Button btnRetry, @NonNull ConstraintLayout webviewConsentLayout,
      @NonNull ConstraintLayout webviewErrorLayout,
      @NonNull ConstraintLayout webviewLoadingLayout, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3, @NonNull ProgressBar progressLoading,
      @NonNull TextView textWebviewConsent, @NonNull TextView textWebviewError,
      @NonNull TextView textWebviewLoading) {
    this.rootView = rootView;
    this.btnConsent = btnConsent;
    this.btnRetry = btnRetry;
    this.webviewConsentLayout = webviewConsentLayout;
    this.webviewErrorLayout = webviewErrorLayout;
    this.webviewLoadingLayout = webviewLoadingLayout;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.progressLoading = progressLoading;
    this.textWebviewConsent = textWebviewConsent;
    this.textWebviewError = textWebviewError;
    this.textWebviewLoading = textWebviewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent goes to the inflater with attachToRoot false, so the root gets layout params suited to
   * that parent. The root is added to parent only when attachToParent is true. Inflating attached
   * and then calling addView would add the root twice, which ViewGroup rejects.
   */
  @NonNull
  public static WebContentFrameBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.web_content_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Field names differ from ids. The three layout fields come from the constraintlayout_webview_*
   * ids and the three text fields from the textView_webview_* ids, so renaming an id in the layout
   * means updating the matching constant here.
   */
  @NonNull
  public static WebContentFrameBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.btn_consent;
      Button btnConsent = ViewBindings.findChildViewById(rootView, id);
      if (btnConsent == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.constraintlayout_webview_consent;
      ConstraintLayout webviewConsentLayout = ViewBindings.findChildViewById(rootView, id);
      if (webviewConsentLayout == null) {
        break missingId;
      }

      id = R.id.constraintlayout_webview_error;
      ConstraintLayout webviewErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (webviewErrorLayout == null) {
        break missingId;
      }

      id = R.id.constraintlayout_webview_loading;
      ConstraintLayout webviewLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (webviewLoadingLayout == null) {
        break missingId;
      }

      // Both Guidelines are required as well, so a layout that drops either one fails to bind even
      // though neither holds content.
      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      // progress_loading is also the id that LoadingBinding looks up. This lookup searches from
      // this frame's root, so it finds this frame's ProgressBar.
      id = R.id.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.textView_webview_consent;
      TextView textWebviewConsent = ViewBindings.findChildViewById(rootView, id);
      if (textWebviewConsent == null) {
        break missingId;
      }

      id = R.id.textView_webview_error;
      TextView textWebviewError = ViewBindings.findChildViewById(rootView, id);
      if (textWebviewError == null) {
        break missingId;
      }

      id = R.id.textView_webview_loading;
      TextView textWebviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (textWebviewLoading == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the last step and runs only after all eleven lookups succeed.
      return new WebContentFrameBinding((ConstraintLayout) rootView, btnConsent, btnRetry,
          webviewConsentLayout, webviewErrorLayout, webviewLoadingLayout, guideline2, guideline3,
          progressLoading, textWebviewConsent, textWebviewError, textWebviewLoading);
    }
    // The message names the first missing id in lookup order. For example, a layout without
    // btn_retry reports btn_retry even if views looked up later are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
