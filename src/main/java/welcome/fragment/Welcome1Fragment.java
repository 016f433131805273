/*
 * Shows the first welcome page, inflating its layout through a view binding and choosing one of
 * two description strings.
 */
package welcome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.binding.WelcomeFragment1Binding;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.readyfor.plugin.appstreaming.R;

public class Welcome1Fragment extends Fragment {
    private WelcomeFragment1Binding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = WelcomeFragment1Binding.inflate(getLayoutInflater());
        // Uses the display-oriented description when DisplayPort output is enabled or the core
        // feature reports Miracast support; otherwise the plain PC description.
        if(DesktopUtils.isDisplayPortEnabled() || MotoDesktopCoreFeature.miracastSupported){
            binding.description.setText(R.string.welcome_1_pc_display_des);
        } else {
            binding.description.setText(R.string.welcome_1_pc_des);
        }

        return binding.getRoot();
    }
}
