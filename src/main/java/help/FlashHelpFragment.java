/* The lightning map's help page (fragment_flash_help). */
package help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.databinding.FlashHelpBinding;

public class FlashHelpFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the container for layout params but unattached, since the fragment manager
        // adds the returned root itself; the binding is not kept.
        return FlashHelpBinding.inflate(inflater, container, false).getRoot();
    }
}
