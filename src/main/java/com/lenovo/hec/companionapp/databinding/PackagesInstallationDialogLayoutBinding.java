/*
 * Binds the packages_installation_dialog_layout, a ConstraintLayout root with two
 * AppCompatButtons, a plain View separator and four TextViews. Both inflate overloads end in bind,
 * which resolves the seven child ids one by one and only then builds the binding, so every public
 * field is non-null. The first id not found, in bind's order, is converted to its resource name
 * and thrown as a NullPointerException. Nothing is left partly bound.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class PackagesInstallationDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnPackagesInstallationDialogCancel;

  @NonNull
  public final AppCompatButton btnPackagesInstallationDialogContinue;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View packagesInstallationDialogTitleMessageSeparator;

  @NonNull
  public final TextView tvPackagesInstallationDialogMessage1;

  @NonNull
  public final TextView tvPackagesInstallationDialogMessage2;

  @NonNull
  public final TextView tvPackagesInstallationDialogMessage3;

  @NonNull
  public final TextView tvPackagesInstallationDialogTitle;

  /**
   * Private, so instances come only from bind after all seven lookups have succeeded; the
   * arguments are stored unchanged.
   */
  private PackagesInstallationDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnPackagesInstallationDialogCancel,
      @NonNull AppCompatButton btnPackagesInstallationDialogContinue,
      @NonNull View packagesInstallationDialogTitleMessageSeparator,
      @NonNull TextView tvPackagesInstallationDialogMessage1,
      @NonNull TextView tvPackagesInstallationDialogMessage2,
      @NonNull TextView tvPackagesInstallationDialogMessage3,
      @NonNull TextView tvPackagesInstallationDialogTitle) {
    this.rootView = rootView;
    this.btnPackagesInstallationDialogCancel = btnPackagesInstallationDialogCancel;
    this.btnPackagesInstallationDialogContinue = btnPackagesInstallationDialogContinue;
    this.packagesInstallationDialogTitleMessageSeparator = packagesInstallationDialogTitleMessageSeparator;
    this.tvPackagesInstallationDialogMessage1 = tvPackagesInstallationDialogMessage1;
    this.tvPackagesInstallationDialogMessage2 = tvPackagesInstallationDialogMessage2;
    this.tvPackagesInstallationDialogMessage3 = tvPackagesInstallationDialogMessage3;
    this.tvPackagesInstallationDialogTitle = tvPackagesInstallationDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent, so the root's layout attributes are not
   * turned into LayoutParams for any container.
   */
  @NonNull
  public static PackagesInstallationDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagesInstallationDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is wanted, so the inflater returns the inflated
    // root, which bind needs, instead of parent. addView attaches it afterwards; attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.packages_installation_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in this order: cancel, continue, separator, message1, message2, message3, title.
   * If both message2 and title are absent, only message2 is reported. The root must be a
   * ConstraintLayout, and this is checked only by the cast after all lookups.
   */
  @NonNull
  public static PackagesInstallationDialogLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_packages_installation_dialog_cancel;
      // The search covers views below rootView, not rootView itself. A view found with this id
      // that is not an AppCompatButton makes the assignment throw ClassCastException.
      AppCompatButton btnPackagesInstallationDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnPackagesInstallationDialogCancel == null) {
        break missingId;
      }

      id = R.id.btn_packages_installation_dialog_continue;
      AppCompatButton btnPackagesInstallationDialogContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnPackagesInstallationDialogContinue == null) {
        break missingId;
      }

      id = R.id.packages_installation_dialog_title_message_separator;
      View packagesInstallationDialogTitleMessageSeparator = ViewBindings.findChildViewById(rootView, id);
      if (packagesInstallationDialogTitleMessageSeparator == null) {
        break missingId;
      }

      id = R.id.tv_packages_installation_dialog_message1;
      TextView tvPackagesInstallationDialogMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagesInstallationDialogMessage1 == null) {
        break missingId;
      }

      id = R.id.tv_packages_installation_dialog_message2;
      TextView tvPackagesInstallationDialogMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagesInstallationDialogMessage2 == null) {
        break missingId;
      }

      id = R.id.tv_packages_installation_dialog_message3;
      TextView tvPackagesInstallationDialogMessage3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagesInstallationDialogMessage3 == null) {
        break missingId;
      }

      id = R.id.tv_packages_installation_dialog_title;
      TextView tvPackagesInstallationDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagesInstallationDialogTitle == null) {
        break missingId;
      }

      return new PackagesInstallationDialogLayoutBinding((ConstraintLayout) rootView,
          btnPackagesInstallationDialogCancel, btnPackagesInstallationDialogContinue,
          packagesInstallationDialogTitleMessageSeparator, tvPackagesInstallationDialogMessage1,
          tvPackagesInstallationDialogMessage2, tvPackagesInstallationDialogMessage3,
          tvPackagesInstallationDialogTitle);
    }
    // getResourceName gives the full name of the failed id, ending for example in
    // id/tv_packages_installation_dialog_title. It throws Resources.NotFoundException if the id is
    // unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed directly by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
