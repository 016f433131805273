/*
 * Binds a page built around three checkboxes (app permission, core permission, privacy policy)
 * together with their row layouts and several text views, all inside a ScrollView. inflate builds
 * the tree from its layout and passes the root to bind. bind checks fourteen child IDs in a fixed
 * order and throws on the first one not found. The private constructor stores each view under its
 * layout-derived name, and thirteen of them under a second descriptive name too, so callers may
 * use either name and reach the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class PermissionsWelcomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox appPermissionCb;

  @NonNull
  public final LinearLayout appPermissionLl;

  @NonNull
  public final TextView coreNameTv;

  @NonNull
  public final CheckBox corePermissionCb;

  @NonNull
  public final LinearLayout corePermissionLl;

  @NonNull
  public final LinearLayout prcLl;

  @NonNull
  public final TextView prcPrivacyTv;

  @NonNull
  public final CheckBox privacyPolicyCb;

  @NonNull
  public final TextView privacyPolicyTv;

  @NonNull
  public final LinearLayout rowLl;

  @NonNull
  public final LinearLayout storageLl;

  @NonNull
  public final TextView switchTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvHelperContentPolicy;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final CheckBox appPermissionCheck;

  @NonNull
  public final CheckBox corePermissionCheck;

  @NonNull
  public final CheckBox privacyPolicyCheck;

  @NonNull
  public final LinearLayout appPermissionLayout;

  @NonNull
  public final LinearLayout corePermissionLayout;

  @NonNull
  public final LinearLayout prcLayout;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final LinearLayout storageLayout;

  @NonNull
  public final TextView coreNameText;

  @NonNull
  public final TextView prcPrivacyText;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final TextView switchText;

  @NonNull
  public final TextView helperContentPolicyText;

  private PermissionsWelcomeBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox appPermissionCb, @NonNull LinearLayout appPermissionLl,
      @NonNull TextView coreNameTv, @NonNull CheckBox corePermissionCb,
      @NonNull LinearLayout corePermissionLl, @NonNull LinearLayout prcLl,
      @NonNull TextView prcPrivacyTv, @NonNull CheckBox privacyPolicyCb,
      @NonNull TextView privacyPolicyTv, @NonNull LinearLayout rowLl,
      @NonNull LinearLayout storageLl, @NonNull TextView switchTv, @NonNull TextView titleTv,
      @NonNull TextView tvHelperContentPolicy) {
    this.rootView = rootView;
    // Alias pattern: Cb fields get a Check name, Ll fields get a Layout name, and Tv fields other
    // than titleTv get a Text name. For example, appPermissionCb is also appPermissionCheck and
    // prcLl is also prcLayout. titleTv is the only view with no second name.
    this.appPermissionCheck = appPermissionCb;
    this.corePermissionCheck = corePermissionCb;
    this.privacyPolicyCheck = privacyPolicyCb;
    this.appPermissionLayout = appPermissionLl;
    this.corePermissionLayout = corePermissionLl;
    this.prcLayout = prcLl;
    this.rowLayout = rowLl;
    this.storageLayout = storageLl;
    this.coreNameText = coreNameTv;
    this.prcPrivacyText = prcPrivacyTv;
    this.privacyPolicyText = privacyPolicyTv;
    this.switchText = switchTv;
    this.helperContentPolicyText = tvHelperContentPolicy;
    // The layout-named fields are assigned after the aliases. Both sets receive the same
    // constructor arguments, so the order makes no difference to what any field holds.
    this.appPermissionCb = appPermissionCb;
    this.appPermissionLl = appPermissionLl;
    this.coreNameTv = coreNameTv;
    this.corePermissionCb = corePermissionCb;
    this.corePermissionLl = corePermissionLl;
    this.prcLl = prcLl;
    this.prcPrivacyTv = prcPrivacyTv;
    this.privacyPolicyCb = privacyPolicyCb;
    this.privacyPolicyTv = privacyPolicyTv;
    this.rowLl = rowLl;
    this.storageLl = storageLl;
    this.switchTv = switchTv;
    this.titleTv = titleTv;
    this.tvHelperContentPolicy = tvHelperContentPolicy;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionsWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the new tree is neither sized against any parent nor
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionsWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and attaching by hand below means bind always receives the
    // layout's own root rather than the parent. The ScrollView cast in bind relies on this.
    View root = inflater.inflate(R.layout.fragment_welcome3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionsWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in a fixed order starting here. Each step sets id first, so a break leaves the
      // failed ID for the message. For example, a layout lacking only rowLl fails at the tenth
      // step and reports rowLl.
      id = R.id.app_permission_cb;
      CheckBox appPermissionCb = ViewBindings.findChildViewById(rootView, id);
      if (appPermissionCb == null) {
        break missingId;
      }

      id = R.id.app_permission_ll;
      LinearLayout appPermissionLl = ViewBindings.findChildViewById(rootView, id);
      if (appPermissionLl == null) {
        break missingId;
      }

      id = R.id.core_name_tv;
      TextView coreNameTv = ViewBindings.findChildViewById(rootView, id);
      if (coreNameTv == null) {
        break missingId;
      }

      id = R.id.core_permission_cb;
      CheckBox corePermissionCb = ViewBindings.findChildViewById(rootView, id);
      if (corePermissionCb == null) {
        break missingId;
      }

      id = R.id.core_permission_ll;
      LinearLayout corePermissionLl = ViewBindings.findChildViewById(rootView, id);
      if (corePermissionLl == null) {
        break missingId;
      }

      // The IDs mix naming styles (prcLl beside app_permission_ll), so each lookup must use the
      // exact R.id name from the layout. The Java field names are camelCase either way.
      id = R.id.prcLl;
      LinearLayout prcLl = ViewBindings.findChildViewById(rootView, id);
      if (prcLl == null) {
        break missingId;
      }

      id = R.id.prcPrivacyTv;
      TextView prcPrivacyTv = ViewBindings.findChildViewById(rootView, id);
      if (prcPrivacyTv == null) {
        break missingId;
      }

      id = R.id.privacyPolicyCb;
      CheckBox privacyPolicyCb = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyCb == null) {
        break missingId;
      }

      id = R.id.privacyPolicyTv;
      TextView privacyPolicyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTv == null) {
        break missingId;
      }

      id = R.id.rowLl;
      LinearLayout rowLl = ViewBindings.findChildViewById(rootView, id);
      if (rowLl == null) {
        break missingId;
      }

      id = R.id.storageLl;
      LinearLayout storageLl = ViewBindings.findChildViewById(rootView, id);
      if (storageLl == null) {
        break missingId;
      }

      id = R.id.switchTv;
      TextView switchTv = ViewBindings.findChildViewById(rootView, id);
      if (switchTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tv_helper_content_policy;
      TextView tvHelperContentPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvHelperContentPolicy == null) {
        break missingId;
      }

      // The ScrollView cast is unchecked, so a root of another type fails here with
      // ClassCastException even after all fourteen views were found.
      return new PermissionsWelcomeBinding((ScrollView) rootView, appPermissionCb, appPermissionLl,
          coreNameTv, corePermissionCb, corePermissionLl, prcLl, prcPrivacyTv, privacyPolicyCb,
          privacyPolicyTv, rowLl, storageLl, switchTv, titleTv, tvHelperContentPolicy);
    }
    // getResourceName converts the int ID back to its resource name, so the message is readable
    // rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
