/*
 * Lets the user pick a blur radius from 0 to 40 on a seek bar and reports the value once a drag
 * ends. onViewCreated connects the parent listener, restores the last value from PrefsManager
 * under KEY_RADIUS_BLUR, and only then attaches itself as the seek bar listener.
 * onStopTrackingTouch saves the new value under the same key and passes it to the
 * RadiusBlurListener given through setBlurListener.
 */
package dallavan.com.photoblender.fragment.collage;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.app.editor.photoeditor.R;

import app.helper.AppLog;
import dallavan.com.photoblender.utils.PrefsManager;

public class RadiusBlurFragment extends CollageBaseFragment implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = RadiusBlurFragment.class.getSimpleName();

    private AppCompatSeekBar radiusSeekBar;
    private RadiusBlurListener blurListener;

    public static RadiusBlurFragment newInstance() {
        RadiusBlurFragment fragment = new RadiusBlurFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener found here is the one the expand button later asks to switch to tab 0.
        setListener(findEditorFragment());

        view.findViewById(R.id.ivExpand).setOnClickListener(this::onExpandClick);

        radiusSeekBar = view.findViewById(R.id.discreteRadiusBlur);
        radiusSeekBar.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.color_text), PorterDuff.Mode.SRC_IN);

        // The radius range is 0 to 40, and the same max is sent to the listener as the upper
        // bound.
        radiusSeekBar.setMax(40);
        // Restoring the saved value means reopening the panel shows the radius last committed, or
        // 0 when nothing was stored.
        int curProgress = PrefsManager.getInstance().getInt("KEY_RADIUS_BLUR", 0);
        radiusSeekBar.setProgress(curProgress);
        radiusSeekBar.setOnSeekBarChangeListener(this);
    }

    private void onExpandClick(View view) {

        if(getListener()!=null) {
            getListener().selectTab(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_radius_blur, container, false);
    }

    /**
     * Left empty so dragging sends no updates; the radius is applied only on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int curProgress = seekBar.getProgress();
        AppLog.debugTagged(TAG, "onStopTrackingTouch=" + curProgress);
        if(seekBar.getId()==R.id.discreteRadiusBlur){
                // Saved before notifying, so the stored radius matches what the listener receives.
                PrefsManager.getInstance().putInt("KEY_RADIUS_BLUR", curProgress);
            if(blurListener !=null){
                // For example, releasing at 25 sends (25, 0, 40).
                blurListener.onRadiusChanged(curProgress, 0, radiusSeekBar.getMax());
            }
        }
    }

    public interface RadiusBlurListener {
        public void onRadiusChanged(int radius, int minRadius, int maxRadius);
    }

    /**
     * Returns this so the call can be chained after newInstance; with no listener set, releases
     * are still saved but not reported.
     */
    public RadiusBlurFragment setBlurListener(RadiusBlurListener mBlurRadiusListener) {
        this.blurListener = mBlurRadiusListener;
        return this;
    }
}
