/*
 * Binds the banner ad frame layout. inflate creates the view tree from the banner_ad_view_frame
 * layout and hands it to bind, which resolves six children by id and wraps them with the
 * LinearLayout root. The two extra margin fields are typed as plain View, so callers get only
 * generic View operations on them, such as visibility or layout params. A returned binding holds
 * every field non-null, and a missing child ends in a NullPointerException that names it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class BannerAdViewFrameBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView bannerAdBottomMargin;

  @NonNull
  public final View bannerAdExtraBottomMargin;

  @NonNull
  public final View bannerAdExtraTopMargin;

  @NonNull
  public final TextView bannerAdHeader;

  @NonNull
  public final ConstraintLayout bannerAdRoot;

  @NonNull
  public final FrameLayout bannerFrame;

  public BannerAdViewFrameBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bannerAdBottomMargin, @NonNull View bannerAdExtraBottomMargin,
      @NonNull View bannerAdExtraTopMargin, @NonNull TextView bannerAdHeader,
      @NonNull ConstraintLayout bannerAdRoot, @NonNull FrameLayout bannerFrame) {
    this.rootView = rootView;
    this.bannerAdBottomMargin = bannerAdBottomMargin;
    this.bannerAdExtraBottomMargin = bannerAdExtraBottomMargin;
    this.bannerAdExtraTopMargin = bannerAdExtraTopMargin;
    this.bannerAdHeader = bannerAdHeader;
    this.bannerAdRoot = bannerAdRoot;
    this.bannerFrame = bannerFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false but still passes parent, so the inflater can build layout
   * params for the root that suit the parent's type. The view is then added by hand only when
   * attachToParent is true. Inflating attached and also calling addView would add the root twice,
   * which ViewGroup rejects.
   */
  @NonNull
  public static BannerAdViewFrameBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.banner_ad_view_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, from the bottom margin to the frame. The LinearLayout cast comes
   * last, so a wrong root type surfaces as ClassCastException only when all six children exist.
   */
  @NonNull
  public static BannerAdViewFrameBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.banner_ad_bottom_margin;
      TextView bannerAdBottomMargin = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdBottomMargin == null) {
        break missingId;
      }

      id = R.id.banner_ad_extra_bottom_margin;
      View bannerAdExtraBottomMargin = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdExtraBottomMargin == null) {
        break missingId;
      }

      id = R.id.banner_ad_extra_top_margin;
      View bannerAdExtraTopMargin = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdExtraTopMargin == null) {
        break missingId;
      }

      id = R.id.banner_ad_header;
      TextView bannerAdHeader = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdHeader == null) {
        break missingId;
      }

      id = R.id.banner_ad_root;
      ConstraintLayout bannerAdRoot = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdRoot == null) {
        break missingId;
      }

      id = R.id.banner_frame;
      FrameLayout bannerFrame = ViewBindings.findChildViewById(rootView, id);
      if (bannerFrame == null) {
        break missingId;
      }

      return new BannerAdViewFrameBinding((LinearLayout) rootView, bannerAdBottomMargin,
          bannerAdExtraBottomMargin, bannerAdExtraTopMargin, bannerAdHeader, bannerAdRoot,
          bannerFrame);
    }
    // getResourceName turns the numeric id into a readable name for the message, such as one
    // ending in id/banner_frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
