/*
 * Builds a home screen with a three-page ViewPager and a tab bar tied to it. Each page lists
 * collage frames of one type. The selected tab shows a highlighted icon, and the other tabs show
 * normal ones. Buttons open an info dialog, replace the screen with the studio, or go back. A
 * native ad slot appears only when AdManager already holds at least one native ad.
 */
package dallavan.com.photoblender.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.helper.LayoutConstants;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.StudioFragment;
import dallavan.com.photoblender.utils.ActivityLauncher;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.dallavan.core.CrsInfoDialog;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;

import app.helper.AppLog;

public class HomeTabFragment extends BasePermissionFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private TabLayout tabLayout;

    public static HomeTabFragment newInstance() {
        HomeTabFragment fragment = new HomeTabFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        tabLayout = v.findViewById(R.id.tab_layout);
        ViewPager viewPager = v.findViewById(R.id.view_pager);
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        // setupWithViewPager creates one tab per adapter page, which is why the loop below can
        // fetch PAGE_COUNT tabs.
        tabLayout.setupWithViewPager(viewPager);
        // The listener is added after the tabs already exist, so tab 0's highlighted icon has to
        // be set by hand in the loop below.
        tabLayout.addOnTabSelectedListener(this);
        for (int i = 0; i < HomePagerAdapter.PAGE_COUNT; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_home_tab);
            }
            // Page 0 is shown first, so it starts with the highlighted icon, and the others start
            // normal.
            if (i == 0) {
                tab.setIcon(HomePagerAdapter.selectedTabIcons[i]);
            } else {
                tab.setIcon(HomePagerAdapter.normalTabIcons[i]);
            }
        }
        v.findViewById(R.id.btn_folder).setOnClickListener(this);
        v.findViewById(R.id.btn_info).setOnClickListener(this);
        v.findViewById(R.id.btn_navi).setOnClickListener(this);
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        loadAds(v);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        AppLog.debugTagged("onTabSelectedEditor", "onTabSelected: aasasa " + tab.getPosition());
        updateTabIcons(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Walks every tab, giving position selectIndex its highlighted icon and the rest their normal
     * icons. It relies on the icon arrays having one entry per page.
     */
    private void updateTabIcons(int selectIndex) {
        int size = HomePagerAdapter.normalTabIcons.length;
        for (int i = 0; i < size; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (selectIndex == i) {
                    tab.setIcon(HomePagerAdapter.selectedTabIcons[i]);
                } else {
                    tab.setIcon(HomePagerAdapter.normalTabIcons[i]);
                }
            }
        }
    }

    /**
     * Shows and fills the ad view when the native ad list is non-empty. Otherwise the view is set
     * to GONE so that it takes no space in the layout.
     */
    private void loadAds(View v) {
        List nativeAdList = AdManager.getInstance().getNativeAds();
        if (!nativeAdList.isEmpty()) {
            NativeAdView nativeAdView = v.findViewById(R.id.add_view);
            v.findViewById(R.id.add_view).setVisibility(View.VISIBLE);
            AdHelper.showNativeAd(getContext(), nativeAdView, false);
        } else {
            v.findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Each page is a FrameListFragment for LayoutConstants.COLLAGE_PHOTO whose type is the
     * position offset by TYPE_ONE. For example, page 2 gets TYPE_ONE + 2. Both icon arrays hold
     * PAGE_COUNT entries, one per page.
     */
    private static class HomePagerAdapter extends FragmentPagerAdapter {
        private static final int PAGE_COUNT = 3;
        private static final int[] normalTabIcons = {
                R.drawable.ic_btn_shape_tab,
                R.drawable.ic_btn_square_tab,
                R.drawable.ic_btn_circle
        };

        private static final int[] selectedTabIcons = {
                R.drawable.ic_btn_shape_blue,
                R.drawable.ic_btn_square_blue,
                R.drawable.ic_btn_circle_blue,

        };

        public HomePagerAdapter(FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed, and
            // neighbouring pages stay in the started state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return FrameListFragment.newInstance(LayoutConstants.COLLAGE_PHOTO, position + FrameListFragment.TYPE_ONE);
        }

        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_info:
                CrsInfoDialog crsDialogFragment = new CrsInfoDialog();
                crsDialogFragment.setCancelable(true);
                crsDialogFragment.show(getActivity().getSupportFragmentManager(), "crsDialogFragment");
                break;
            case R.id.btn_folder:
                // The studio screen replaces content_main and is added to the back stack, so Back
                // returns to this home screen. The interstitial ad is requested after the
                // transaction is committed.
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, StudioFragment.newInstance(true))
                        .addToBackStack(StudioFragment.class.getSimpleName())
                        .commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;

            case R.id.btn_back:
                // Back is forwarded to the activity only while the fragment is attached, since
                // getActivity() returns null otherwise.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }
}
