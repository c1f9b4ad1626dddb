/*
 * Binds a job list item whose root is a LinearLayout. bind finds the job image and the title text
 * view and reuses the root as itemLayout. The first absent child stops the lookups and is reported
 * by resource name in the thrown exception.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class JobItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imgJob;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView title;

  public JobItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgJob,
      @NonNull LinearLayout itemLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.imgJob = imgJob;
    this.itemLayout = itemLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.img_job;
      ImageView imgJob = ViewBindings.findChildViewById(rootView, id);
      if (imgJob == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so itemLayout and rootView are the same
      // LinearLayout. A root of another type fails here with ClassCastException, after the image
      // lookup has already passed.
      LinearLayout itemLayout = (LinearLayout) rootView;

      // The title field is filled from the view whose id is tv_title, so the field name and the id
      // differ.
      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new JobItemBinding((LinearLayout) rootView, imgJob, itemLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
