/*
 * Gives typed access to eleven child views of the activity_manage_pc_notification layout, under a
 * LinearLayout root. inflate builds the tree and hands it to bind. bind looks up every child in a
 * fixed order and calls the private constructor only once all of them are found. Every field is
 * final and set once, so a binding always reflects the single tree it was made from. Reusing a
 * binding for another inflated tree is not possible; call bind again instead.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ManagePcNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the all_cb id. findChildViewById is generic, so the Switch type is checked only at
   * the assignment in bind, and a different widget class under that id throws ClassCastException
   * there.
   */
  @NonNull
  public final Switch allSwitch;

  /**
   * Filled from all_cv, the same id name that ShareSwitchBinding reads for allCv. Each binding
   * searches only below its own root, so the two never pick up each other's view.
   */
  @NonNull
  public final CardView allCardView;

  @NonNull
  public final RelativeLayout allRl;

  @NonNull
  public final TextView allTv;

  @NonNull
  public final RecyclerView appsRv;

  @NonNull
  public final TextView chooseTv;

  @NonNull
  public final LinearLayout contentLl;

  @NonNull
  public final TextView noPaireDeviceTv;

  @NonNull
  public final TextView notificationAndClipboardTitleTv;

  @NonNull
  public final TextView offDesTv;

  @NonNull
  public final RadioGroup pairedDeviceRg;

  private ManagePcNotificationBinding(@NonNull LinearLayout rootView, @NonNull Switch allSwitch,
      @NonNull CardView allCardView, @NonNull RelativeLayout allRl, @NonNull TextView allTv,
      @NonNull RecyclerView appsRv, @NonNull TextView chooseTv, @NonNull LinearLayout contentLl,
      @NonNull TextView noPaireDeviceTv, @NonNull TextView notificationAndClipboardTitleTv,
      @NonNull TextView offDesTv, @NonNull RadioGroup pairedDeviceRg) {
    this.rootView = rootView;
    this.allSwitch = allSwitch;
    this.allCardView = allCardView;
    this.allRl = allRl;
    this.allTv = allTv;
    this.appsRv = appsRv;
    this.chooseTv = chooseTv;
    this.contentLl = contentLl;
    this.noPaireDeviceTv = noPaireDeviceTv;
    this.notificationAndClipboardTitleTv = notificationAndClipboardTitleTv;
    this.offDesTv = offDesTv;
    this.pairedDeviceRg = pairedDeviceRg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManagePcNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManagePcNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach forced to false lets layout params come from the parent while the
    // returned view is the inflated LinearLayout root. With true the inflater would return the
    // parent instead, and the cast in bind would fail.
    View root = inflater.inflate(R.layout.activity_manage_pc_notification, parent, false);
    // parent must be non-null here, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManagePcNotificationBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Any failed lookup breaks straight out of this labeled block to the error path, skipping the
    // constructor. id always holds the id being tried at that moment.
    missingId: {
      // Lookups run in this order, so if both all_cb and apps_rv are absent, the thrown message
      // names all_cb, the earlier one.
      id = R.id.all_cb;
      Switch allSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allSwitch == null) {
        break missingId;
      }

      id = R.id.all_cv;
      CardView allCardView = ViewBindings.findChildViewById(rootView, id);
      if (allCardView == null) {
        break missingId;
      }

      id = R.id.all_rl;
      RelativeLayout allRl = ViewBindings.findChildViewById(rootView, id);
      if (allRl == null) {
        break missingId;
      }

      id = R.id.all_tv;
      TextView allTv = ViewBindings.findChildViewById(rootView, id);
      if (allTv == null) {
        break missingId;
      }

      id = R.id.apps_rv;
      RecyclerView appsRv = ViewBindings.findChildViewById(rootView, id);
      if (appsRv == null) {
        break missingId;
      }

      id = R.id.choose_tv;
      TextView chooseTv = ViewBindings.findChildViewById(rootView, id);
      if (chooseTv == null) {
        break missingId;
      }

      id = R.id.contentLl;
      LinearLayout contentLl = ViewBindings.findChildViewById(rootView, id);
      if (contentLl == null) {
        break missingId;
      }

      id = R.id.noPaireDeviceTv;
      TextView noPaireDeviceTv = ViewBindings.findChildViewById(rootView, id);
      if (noPaireDeviceTv == null) {
        break missingId;
      }

      id = R.id.notificationAndClipboardTitleTv;
      TextView notificationAndClipboardTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (notificationAndClipboardTitleTv == null) {
        break missingId;
      }

      id = R.id.offDesTv;
      TextView offDesTv = ViewBindings.findChildViewById(rootView, id);
      if (offDesTv == null) {
        break missingId;
      }

      id = R.id.pairedDeviceRg;
      RadioGroup pairedDeviceRg = ViewBindings.findChildViewById(rootView, id);
      if (pairedDeviceRg == null) {
        break missingId;
      }

      // Reached only after all eleven lookups return non-null. The cast to LinearLayout throws
      // ClassCastException if the supplied root is another type.
      return new ManagePcNotificationBinding((LinearLayout) rootView, allSwitch, allCardView, allRl,
          allTv, appsRv, chooseTv, contentLl, noPaireDeviceTv, notificationAndClipboardTitleTv,
          offDesTv, pairedDeviceRg);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/entry
    // name, and it throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
