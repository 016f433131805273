/*
 * Shows the second welcome page by inflating a static layout with no further logic.
 */
package welcome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.binding.WelcomeBinding;

public class Welcome2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The binding is not kept; only its root view is returned.
        return WelcomeBinding.inflate(getLayoutInflater()).getRoot();
    }
}
