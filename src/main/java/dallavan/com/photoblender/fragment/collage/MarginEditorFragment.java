/*
 * Drives two sliders, one for margin and one for corner rounding. onViewCreated restores their
 * last positions from PrefsManager. onProgressChanged then saves each new position and reports it
 * to marginListener, with 0 and the bar's max as the range. The margin is reported inverted, so a
 * bar at its maximum reports margin 0, while rounding is reported as the raw progress. Both
 * listeners come from findMenuFragment, and the expand icon asks for tab 3.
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

import dallavan.com.photoblender.utils.PrefsManager;

/**
 * Margin and corner-rounding sliders. Values are saved in PrefsManager and forwarded to
 * marginListener.
 */
public class MarginEditorFragment extends CollageBaseFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Null until set. Saving to PrefsManager still happens without it.
     */
    private MarginListener marginListener;
    /**
     * Both bars are kept as fields because onProgressChanged reads their max values.
     */
    private AppCompatSeekBar marginSeekBar;
    private AppCompatSeekBar roundSeekBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_margin_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener(findMenuFragment());
        setMarginListener(findMenuFragment());
        view.findViewById(R.id.ivExpand).setOnClickListener(v -> onExpandClicked(v));
        marginSeekBar = view.findViewById(R.id.discreteMargin);
        roundSeekBar = view.findViewById(R.id.discreteRoundConner);

        // SRC_IN keeps the track drawable's shape and replaces its color with white.
        marginSeekBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        roundSeekBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        // Both values default to 0 the first time. They are restored before the change listeners
        // are attached, so restoring neither re-saves them nor notifies marginListener.
        int margin = PrefsManager.getInstance().getInt("KEY_MARGIN_SIZE", 0);
        marginSeekBar.setProgress(margin);
        marginSeekBar.setOnSeekBarChangeListener(this);

        int roundValue = PrefsManager.getInstance().getInt("KEY_ROUND_SIZE", 0);
        roundSeekBar.setProgress(roundValue);
        roundSeekBar.setOnSeekBarChangeListener(this);
    }

    private void onExpandClicked(View view) {
        if (getListener() != null) {
            // Nothing happens when no tab listener is set.
            getListener().selectTab(3);
        }
    }

    public MarginEditorFragment setMarginListener(MarginListener listener) {
        this.marginListener = listener;
        return this;
    }

    /**
     * fromUser is not checked, so any setProgress made after a listener is attached also saves and
     * reports.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // idx never changes, so every report passes 0 as the min argument.
        int idx = 0;
        switch (seekBar.getId()) {
            case R.id.discreteMargin:
                // the listener gets the margin inverted against the bar's maximum
                int marginValue = marginSeekBar.getMax() - progress;
                // The raw progress, not the inverted value, is saved so onViewCreated can put the
                // bar back where it was. If max is 20, progress 5 is stored as 5 and reported as
                // margin 15.
                PrefsManager.getInstance().putInt("KEY_MARGIN_SIZE", progress);
                if (marginListener != null) {
                    marginListener.onMarginChanged(marginValue, idx, marginSeekBar.getMax());
                }
                break;
            case R.id.discreteRoundConner:
                PrefsManager.getInstance().putInt("KEY_ROUND_SIZE", progress);
                if (marginListener != null) {
                    // Rounding is reported without inversion, from 0 up to the bar's max.
                    marginListener.onRoundChanged(progress, idx, roundSeekBar.getMax());
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface MarginListener {
        void onMarginChanged(int margin, int min, int max);

        void onRoundChanged(int round, int min, int max);
    }

    /**
     * Starts with an empty arguments bundle, so getArguments() is non-null for this instance.
     */
    public static MarginEditorFragment newInstance() {
        final MarginEditorFragment fragment = new MarginEditorFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
}
