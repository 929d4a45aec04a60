/*
 * Shows an exit confirmation screen with a native ad from AdManager when one is available. If an
 * ad comes back, it fills the ad view and hides the exit icon; if not, the ad view is hidden and
 * the icon shown. The stay button pops the back stack to return to the previous screen, and the
 * exit button finishes the hosting activity.
 */
package dallavan.com.photoblender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class ExitAppFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exit_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //binds
        View iconExit = view.findViewById(R.id.iv_exit_app);
        NativeAdView adView = view.findViewById(R.id.ad_view);

        //native ad
        NativeAd nativeAd = AdManager.getInstance().getNativeAd(getContext());
        // Only the icon is hidden in the ad branch, so the ad view keeps the visibility given by
        // the layout.
        if (nativeAd != null) {
            AdHelper.populateNativeAdView(nativeAd, adView, true);
            iconExit.setVisibility(View.GONE);
        } else {
            iconExit.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }

        //buttons
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> onExitClicked(v));
        view.findViewById(R.id.btn_stay).setOnClickListener(v -> onStayClicked(v));
    }

    private void onStayClicked(View v) {
        // getActivity() is null once the fragment is detached, so a late click then does nothing.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void onExitClicked(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
