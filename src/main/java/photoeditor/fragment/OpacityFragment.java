/*
 * Shows a white-tinted seek bar for opacity and passes each progress change to a Callback supplied
 * through newInstance. onCreateView inflates the layout, then onViewCreated hands it to
 * bindSeekBar, which sets the tint, the range, the starting value and finally the listener. The
 * callback is held in a plain field rather than in the arguments Bundle, so only instances built
 * through newInstance have one.
 */
package photoeditor.fragment;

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

import dallavan.com.photoblender.fragment.BaseFragment;
import dallavan.com.photoblender.utils.EditorUtils;

public class OpacityFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private Callback callback;

    public interface Callback {
        void onOpacityChanged(int value);
    }

    private void bindSeekBar(View view) {
        AppCompatSeekBar seekbarOpacity = view.findViewById(R.id.seekbar_opacity);
        // SRC_IN keeps the drawable's shape and replaces its colours with white.
        seekbarOpacity.getProgressDrawable().setColorFilter((getResources().getColor(R.color.white)), PorterDuff.Mode.SRC_IN);
        seekbarOpacity.setMax(225);
        // The seek bar clamps the shared last value into 0..225, and because the listener is
        // attached afterwards, this starting value is not reported to the callback.
        seekbarOpacity.setProgress(EditorUtils.lastOpacity);

        seekbarOpacity.setOnSeekBarChangeListener(this);


    }

    public static OpacityFragment newInstance(Bundle bundle, Callback stickerOpacityListener) {
        OpacityFragment opacityFragment = new OpacityFragment();
        opacityFragment.callback = stickerOpacityListener;
        opacityFragment.setArguments(bundle);
        return opacityFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // fromUser is ignored, so programmatic changes made after binding are forwarded too;
        // callback is null for a fragment built through the no-arg constructor, as on system
        // recreation.
        if (callback != null) {
            callback.onOpacityChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_opacity, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindSeekBar(view);
    }
}
