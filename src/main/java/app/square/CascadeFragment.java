/*
 * Shows a panel with two sliders and save and close buttons for a cascade effect, and forwards
 * every user action to a CascadeListener supplied through newInstance. newInstance stores the
 * listener and the starting blur and count in fields. onViewCreated then calls bindViews, which
 * pushes those values into the sliders before attaching callbacks. The count slider reports each
 * progress change, while the blur slider reports only when a drag ends.
 */
package app.square;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

public class CascadeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Set only by newInstance; a fragment built through the empty constructor keeps it null, so
     * every callback checks it before use.
     */
    private CascadeListener listener;
    private int blurRadius = 15;
    private int count = 3;

    public CascadeFragment () {

    }

    private void bindViews(View rootView) {
        final SeekBar seekBar = rootView.findViewById(R.id.seekbar_sblur);
        final SeekBar seekCount = rootView.findViewById(R.id.seekbar_scount);
        rootView.findViewById(R.id.btn_save_square_cascade).setOnClickListener(this);
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        seekCount.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // Progress is set before the change listeners are attached, so these starting values are
        // not reported back through onCountChanged.
        seekBar.setProgress(blurRadius);
        seekCount.setProgress(count);
        // setMax runs after setProgress, so a starting count above 3 is clamped to 3 by the
        // SeekBar.
        seekCount.setMax(3);
        seekBar.setOnSeekBarChangeListener(this);
        seekCount.setOnSeekBarChangeListener(this);
    }

    public static CascadeFragment newInstance (CascadeListener listener, int blur, int count) {
        CascadeFragment fragment = new CascadeFragment();
        fragment.listener = listener;
        fragment.blurRadius = blur;
        fragment.count = count;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_save_square_cascade) {
            if (listener != null) listener.onCascadeSaved();
        } else if (id == R.id.btn_close) {
            if (listener != null) listener.onCascadeClosed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        // Only the count slider is handled here, so it sends one update per step of a drag, while
        // blur waits for onStopTrackingTouch.
        if (id == R.id.seekbar_scount) {
            if (listener != null)
                listener.onCountChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        // Reads the final progress when the finger lifts, so the listener gets one blur value per
        // drag.
        if (id == R.id.seekbar_sblur) {
            if (listener != null)
                listener.onCascadeBlurChanged(seekBar.getProgress());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cascade, container, false);
    }

    public interface CascadeListener {
        public void onCascadeBlurChanged(int progress);

        public void onCountChanged(int progress);

        public void onCascadeSaved();

        public void onCascadeClosed();
    }
}
