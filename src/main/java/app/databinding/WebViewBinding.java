/*
 * Wraps a layout whose root is itself a JPWebView, so rootView and webView are the same object;
 * inflate builds it from the view_jpwebview layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.jp.android.features.webContent.JPWebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import no.energiwatch.R;

public final class WebViewBinding implements ViewBinding {
  @NonNull
  public final JPWebView rootView;

  @NonNull
  public final JPWebView webView;

  public WebViewBinding(@NonNull JPWebView rootView, @NonNull JPWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public JPWebView getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, since attaching calls addView on it.
   */
  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_jpwebview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens here. The root is cast to JPWebView, which throws ClassCastException
    // for a view of another class.
    JPWebView webView = (JPWebView) rootView;

    return new WebViewBinding((JPWebView) rootView, webView);
  }
}
