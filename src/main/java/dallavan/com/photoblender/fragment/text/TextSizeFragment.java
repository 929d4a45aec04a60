/*
 * Shows two seek bars that adjust text size and padding and forwards every change to a listener
 * given in newInstance. The bars start from values read from the fragment arguments. The size bar
 * uses an offset scale, so progress 0 to 50 maps to sizes 14 to 64, while padding progress is
 * passed through unchanged.
 */
package dallavan.com.photoblender.fragment.text;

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

public class TextSizeFragment extends TextBaseFragment implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = TextSizeFragment.class.getSimpleName();

    private TextSizeListener textSizeListener;
    private AppCompatSeekBar sizeSeekBar;
    private AppCompatSeekBar paddingSeekBar;

    private void setupSeekBars(View view) {
        sizeSeekBar = view.findViewById(R.id.sb_size_text);
        paddingSeekBar = view.findViewById(R.id.sb_padding_text);
        sizeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        paddingSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        // Size progress is offset by 14, the smallest text size
        sizeSeekBar.setMax(50);
        // The saved size is truncated to an int before the offset is subtracted, so the default 22
        // gives progress 8. Arguments must be set before the view is created, because
        // getArguments() returns null otherwise.
        sizeSeekBar.setProgress((int) getArguments().getFloat("TEXT_SIZE", 22) - 14);
        paddingSeekBar.setMax(50);
        // Padding has no offset, so a missing value starts the bar at 0.
        paddingSeekBar.setProgress((int) getArguments().getFloat("PADDING_TEXT", 0));
        // Listeners are attached only after the initial progress is set, so seeding the bars does
        // not send callbacks.
        sizeSeekBar.setOnSeekBarChangeListener(this);
        paddingSeekBar.setOnSeekBarChangeListener(this);
    }

    public static TextSizeFragment newInstance(TextSizeListener listener) {
        TextSizeFragment fragment = new TextSizeFragment();
        // The listener is kept only in this field, and each callback checks it for null before
        // use.
        fragment.textSizeListener = listener;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSeekBars(view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // One callback serves both bars by switching on the view ID. fromUser is ignored, so
        // programmatic changes are forwarded too.
        switch (seekBar.getId()) {
            case R.id.sb_size_text:
                // The offset is added back here, so progress 8 reports size 22 and progress 50
                // reports 64.
                if (textSizeListener != null)
                    textSizeListener.onSizeChanged(progress + 14);
                break;
            case R.id.sb_padding_text:
                if (textSizeListener != null)
                    textSizeListener.onPaddingChanged(progress);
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

    public interface TextSizeListener {
        void onSizeChanged(int size);

        void onPaddingChanged(int padding);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_edit_fragment, container, false);
    }

}
