/* The radar's help page (fragment_splash_help). */
package help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.databinding.FragmentSplashHelpBinding;

public class HelpFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager attaches the returned view; only
        // the root is returned, so the binding object is dropped here.
        return FragmentSplashHelpBinding.inflate(inflater, container, false).getRoot();
    }
}
