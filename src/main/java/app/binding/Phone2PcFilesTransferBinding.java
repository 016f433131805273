/*
 * Inflates a screen rooted in a CoordinatorLayout and exposes fourteen required descendants:
 * several layouts, a scroll view, a RecyclerView, text and image views and a card view. Both
 * inflate overloads build the tree and pass it to bind. bind finds each child by id in a fixed
 * order and either returns a binding with every field set or throws naming the first absent id.
 * Three views are also stored under second names: deviceLayout, scanLineView and searchingLayout
 * are the same objects as hasDeviceFoundLl, noDeviceFoundIv and noDeviceFoundRl, so a change made
 * through one name shows through the other.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class Phone2PcFilesTransferBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout closeFl;

  /**
   * Typed as NestedScrollView; if the view with this id is of another type, the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final NestedScrollView contentView;

  @NonNull
  public final LinearLayout deviceIndicatorLl;

  @NonNull
  public final RecyclerView deviceRv;

  @NonNull
  public final LinearLayout hasDeviceFoundLl;

  @NonNull
  public final ImageView noDeviceFoundIv;

  @NonNull
  public final RelativeLayout noDeviceFoundRl;

  @NonNull
  public final TextView searchingDesTv;

  @NonNull
  public final ImageView settingIv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final ImageView transferFileIv;

  @NonNull
  public final ImageView transferTextIv;

  @NonNull
  public final CardView trasferPicCv;

  @NonNull
  public final ImageView trasferPicIv;

  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final LinearLayout deviceLayout;

  /**
   * Same object as noDeviceFoundIv, under a second name.
   */
  @NonNull
  public final ImageView scanLineView;

  /**
   * Same object as noDeviceFoundRl, under a second name.
   */
  @NonNull
  public final RelativeLayout searchingLayout;

  private Phone2PcFilesTransferBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout closeFl, @NonNull NestedScrollView contentView,
      @NonNull LinearLayout deviceIndicatorLl, @NonNull RecyclerView deviceRv,
      @NonNull LinearLayout hasDeviceFoundLl, @NonNull ImageView noDeviceFoundIv,
      @NonNull RelativeLayout noDeviceFoundRl, @NonNull TextView searchingDesTv,
      @NonNull ImageView settingIv, @NonNull TextView titleTv, @NonNull ImageView transferFileIv,
      @NonNull ImageView transferTextIv, @NonNull CardView trasferPicCv,
      @NonNull ImageView trasferPicIv) {
    this.rootView = rootView;
    // Aliases are filled from the same arguments as their originals, so a pair can never diverge.
    this.deviceLayout = hasDeviceFoundLl;
    this.scanLineView = noDeviceFoundIv;
    this.searchingLayout = noDeviceFoundRl;
    this.closeFl = closeFl;
    this.contentView = contentView;
    this.deviceIndicatorLl = deviceIndicatorLl;
    this.deviceRv = deviceRv;
    this.hasDeviceFoundLl = hasDeviceFoundLl;
    this.noDeviceFoundIv = noDeviceFoundIv;
    this.noDeviceFoundRl = noDeviceFoundRl;
    this.searchingDesTv = searchingDesTv;
    this.settingIv = settingIv;
    this.titleTv = titleTv;
    this.transferFileIv = transferFileIv;
    this.transferTextIv = transferTextIv;
    this.trasferPicCv = trasferPicCv;
    this.trasferPicIv = trasferPicIv;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Phone2PcFilesTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Phone2PcFilesTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false with a parent gives the root layout params from parent without adding it;
    // addView below needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_phone2_pc_files_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Phone2PcFilesTransferBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      // The fourteen lookups run in this order; when several ids are absent, only the first one
      // met is reported.
      id = R.id.close_fl;
      FrameLayout closeFl = ViewBindings.findChildViewById(rootView, id);
      if (closeFl == null) {
        break missingId;
      }

      id = R.id.content_view;
      NestedScrollView contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.device_indicator_ll;
      LinearLayout deviceIndicatorLl = ViewBindings.findChildViewById(rootView, id);
      if (deviceIndicatorLl == null) {
        break missingId;
      }

      id = R.id.device_rv;
      RecyclerView deviceRv = ViewBindings.findChildViewById(rootView, id);
      if (deviceRv == null) {
        break missingId;
      }

      // This view becomes both hasDeviceFoundLl and deviceLayout.
      id = R.id.has_device_found_ll;
      LinearLayout hasDeviceFoundLl = ViewBindings.findChildViewById(rootView, id);
      if (hasDeviceFoundLl == null) {
        break missingId;
      }

      // This view becomes both noDeviceFoundIv and scanLineView, and the next one both
      // noDeviceFoundRl and searchingLayout.
      id = R.id.no_device_found_iv;
      ImageView noDeviceFoundIv = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceFoundIv == null) {
        break missingId;
      }

      id = R.id.no_device_found_rl;
      RelativeLayout noDeviceFoundRl = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceFoundRl == null) {
        break missingId;
      }

      id = R.id.searching_des_tv;
      TextView searchingDesTv = ViewBindings.findChildViewById(rootView, id);
      if (searchingDesTv == null) {
        break missingId;
      }

      id = R.id.setting_iv;
      ImageView settingIv = ViewBindings.findChildViewById(rootView, id);
      if (settingIv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.transfer_file_iv;
      ImageView transferFileIv = ViewBindings.findChildViewById(rootView, id);
      if (transferFileIv == null) {
        break missingId;
      }

      id = R.id.transferTextIv;
      ImageView transferTextIv = ViewBindings.findChildViewById(rootView, id);
      if (transferTextIv == null) {
        break missingId;
      }

      // The constant is spelled as in the layout's id and must match it exactly.
      id = R.id.trasfer_pic_cv;
      CardView trasferPicCv = ViewBindings.findChildViewById(rootView, id);
      if (trasferPicCv == null) {
        break missingId;
      }

      id = R.id.trasfer_pic_iv;
      ImageView trasferPicIv = ViewBindings.findChildViewById(rootView, id);
      if (trasferPicIv == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; swapping two views of the same
      // type, such as two of the ImageViews, would still compile but bind the wrong views.
      return new Phone2PcFilesTransferBinding((CoordinatorLayout) rootView, closeFl, contentView,
          deviceIndicatorLl, deviceRv, hasDeviceFoundLl, noDeviceFoundIv, noDeviceFoundRl,
          searchingDesTv, settingIv, titleTv, transferFileIv, transferTextIv, trasferPicCv,
          trasferPicIv);
    }
    // Reached only through a break, with id naming the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
