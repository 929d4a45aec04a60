/*
 * Shows one opacity slider with a range of 0 to 255, starting from the OPACITY argument. It
 * reports every progress change to an optional OpacityListener. setOpacityProgress lets the owner
 * move the slider from outside, and that move goes through the same change callback.
 */
package dallavan.com.photoblender.fragment.collage;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.app.editor.photoeditor.R;

import app.helper.AppLog;
import dallavan.com.photoblender.fragment.BasePermissionFragment;

public class OpacityFragment extends BasePermissionFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Arguments key read in onViewCreated; a missing key gives full opacity, 255.
     */
    public static final String OPACITY_KEY = "OPACITY";
    private OpacityListener listener;

    private AppCompatSeekBar opacitySeekBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opacity_sticker_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be set before the view is created, since getInt is called on them without
        // a null check.
        final Bundle arguments = getArguments();
        final int opacity = arguments.getInt(OPACITY_KEY, 255);
        opacitySeekBar = view.findViewById(R.id.sb_opacity_sticker);
        opacitySeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        opacitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        AppLog.debug("Opacity " + opacity);

        // The listener is attached before the progress is set, so restoring the start value may
        // already reach the listener.
        opacitySeekBar.setOnSeekBarChangeListener(this);
        // The max is set before the progress, so a start value above the bar's earlier max is not
        // clamped down.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(opacity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change is forwarded, whether it comes from the user or from setProgress.
        if (listener != null) {
            listener.onOpacityChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Empty, so back presses get no handling here.
     */
    @Override
    public void onBackPressed() {

    }

    public OpacityFragment setListener(OpacityListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only usable after onViewCreated has assigned opacitySeekBar. A changed value reaches the
     * listener through onProgressChanged.
     */
    public void setOpacityProgress(int opacity) {
        this.opacitySeekBar.setProgress(opacity);
    }


    public interface OpacityListener {

        void onOpacityChanged(int opacity);
    }
}
