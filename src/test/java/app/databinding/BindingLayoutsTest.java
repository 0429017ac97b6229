package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.jaldavia.app.R;

import consent.ui.binding.*;
import databinding.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each layout holds the views its binding looks up, with the ids and the types it casts to. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void layoutsInflateThroughTheirBindings() {
        SplashFlashRowBinding row = SplashFlashRowBinding.inflate(inflater, null, false);
        assertNotSame(row.flashWarning.title, row.splashWarning.title);
        assertEquals(R.id.flash_warning, row.flashWarning.row.getId());
        PublisherItemBinding publisher = PublisherItemBinding.inflate(inflater, null, false);
        assertEquals(R.id.pmVlPublisherLayout, publisher.pmVlPublisherLayout.parentSwitch.getId());
        MainDrawerBinding.inflate(inflater);
        MeteoBlockBinding.inflate(inflater, null, false);
        PageActualWeatherBinding.inflate(inflater, null, false);
        FlashHelpBinding.inflate(inflater, null, false);
        FragmentSplashHelpBinding.inflate(inflater, null, false);
        EnsemblesBinding.inflate(inflater);
        EnsembleItemBinding.inflate(inflater, null, false);
        RegionCheckerBinding.inflate(inflater);
        RegionItemBinding.inflate(inflater, null, false);
        LocalClimateBinding.inflate(inflater, null, false);
        AskForCookiesBinding.inflate(inflater);
        SubscribeBinding.inflate(inflater).motionLayout.transitionToEnd();
        ActivityNativeAdsWebViewBinding.inflate(inflater);
        VendorsDetailsBinding.inflate(inflater, null, false);
        PurposesListBinding.inflate(inflater, null, false);
        ItemDisclosureBinding.inflate(inflater, null, false);
        ItemStackDetailsBinding.inflate(inflater, null, false);
        PurposeSwitchLayoutBinding.inflate(inflater, null, false);
        ResetIdDialogBinding.inflate(inflater, null, false);
        ShowHideListLayoutBinding.inflate(inflater, null, false);
        SwitchGroupParentBinding.inflate(inflater, null, false);
        VendorViewLayoutBinding.inflate(inflater, null, false);
        OurPartnersBinding.inflate(inflater, null, false);
        VendorsListBinding.inflate(inflater, null, false);
        WebviewScreenBinding.inflate(inflater, null, false);
        PmHeaderBinding.bind(inflater.inflate(R.layout.lr_privacy_manager_header, null, false));
        TabBarBinding.bind(inflater.inflate(R.layout.lr_privacy_manager_tab_bar, null, false));
    }
}
