/*
 * Binds a screen made of a ViewPager2, back and next text controls and an indicator row, all under
 * a LinearLayout root. Either inflate overload builds the tree and passes its root to bind. bind
 * resolves the four required children in order and throws on the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class WelcomeActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names drop the suffixes of their IDs: back comes from backTv, next from nextTv, and
   * deviceIndicator from device_indicator_ll.
   */
  @NonNull
  public final TextView back;

  @NonNull
  public final LinearLayout deviceIndicator;

  @NonNull
  public final TextView next;

  @NonNull
  public final ViewPager2 viewPager;

  private WelcomeActivityBinding(@NonNull LinearLayout rootView, @NonNull TextView back,
      @NonNull LinearLayout deviceIndicator, @NonNull TextView next,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.back = back;
    this.deviceIndicator = deviceIndicator;
    this.next = next;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the tree gets no parent layout params. The caller must
    // attach it, for example through setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides the message: if both backTv and viewPager are absent, the error names
      // backTv.
      id = R.id.backTv;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.device_indicator_ll;
      LinearLayout deviceIndicator = ViewBindings.findChildViewById(rootView, id);
      if (deviceIndicator == null) {
        break missingId;
      }

      id = R.id.nextTv;
      TextView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast to LinearLayout is unchecked. A different root type throws ClassCastException
      // after all four lookups have passed.
      return new WelcomeActivityBinding((LinearLayout) rootView, back, deviceIndicator, next,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
