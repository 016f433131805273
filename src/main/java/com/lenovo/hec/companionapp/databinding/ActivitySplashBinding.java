/*
 * Binds the activity_splash layout to its two required children, an image view and a ProgressBar,
 * under a ConstraintLayout root: inflate builds the tree, bind finds both ids and builds the
 * holder, and a missing id becomes a NullPointerException naming it.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView lenovoSplashScreen;

  @NonNull
  public final ProgressBar progress;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView lenovoSplashScreen, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.lenovoSplashScreen = lenovoSplashScreen;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so attaching happens below only when asked; the parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left for the error below.
    int id;
    missingId: {
      id = R.id.lenovo_splash_screen;
      ImageView lenovoSplashScreen = ViewBindings.findChildViewById(rootView, id);
      if (lenovoSplashScreen == null) {
        break missingId;
      }

      // Reached only when the image view was found; the cast fails with ClassCastException if the
      // progress id belongs to another widget class.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ActivitySplashBinding((ConstraintLayout) rootView, lenovoSplashScreen, progress);
    }
    // id here is whichever of the two lookups found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
