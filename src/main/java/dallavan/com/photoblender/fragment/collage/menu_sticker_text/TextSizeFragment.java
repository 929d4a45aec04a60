/*
 * Bottom panel for text layout: one seek bar sets text size, another sets padding, and three
 * buttons choose left, center or right alignment. Starting values come from the arguments. Every
 * seek bar change, including one made through setPaddingProgress or setTextSizeProgress, is
 * reported at once to the TextSizeListener. Size uses an offset of 14, so the bar's 0 to 55 range
 * stands for sizes 14 to 69. After layout the panel is moved above the tab layout, and its expand
 * button asks for tab 2.
 */
package dallavan.com.photoblender.fragment.collage.menu_sticker_text;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.app.editor.photoeditor.R;

import app.helper.AppLog;

public class TextSizeFragment extends BaseTextMenuFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = TextSizeFragment.class.getSimpleName();
    /**
     * Argument key for the starting padding, which is 0 when absent.
     */
    public static final String EXTRA_TEXT_SIZE_PADDING = "EXTRA_TEXT_SIZE_PADDING";
    /**
     * Argument key for the starting text size, given in size units rather than as a seek bar
     * position.
     */
    public static final String EXTRA_TEXT_SIZE_KEY = "EXTRA_TEXT_SIZE_KEY";

    private TextSizeListener listener;
    private AppCompatSeekBar textSizeSeekBar;
    private AppCompatSeekBar paddingSeekBar;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the seek bars stay null, so setPaddingProgress and setTextSizeProgress
        // must not be called in that case.
        if (getArguments()==null)
            return;

        textSizeSeekBar = view.findViewById(R.id.sb_size_text);
        paddingSeekBar = view.findViewById(R.id.sb_padding_text);

        textSizeSeekBar.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        paddingSeekBar.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        textSizeSeekBar.setMax(55);
        int progress = getArguments().getInt(EXTRA_TEXT_SIZE_KEY, 22);
        // The default size 22 becomes position 8; a size below 14 gives a negative position, which
        // the seek bar clamps to 0.
        textSizeSeekBar.setProgress(progress - 14);
        // The listener is attached after the starting position is set, so restoring the value is
        // not reported back as a change.
        textSizeSeekBar.setOnSeekBarChangeListener(this);

        int curProgressPadding = getArguments().getInt(EXTRA_TEXT_SIZE_PADDING, 0);
        AppLog.debugTagged(TAG, "curProgressPadding2="+curProgressPadding);
        paddingSeekBar.setMax(100);
        // Padding uses the raw position from 0 to 100, with no offset.
        paddingSeekBar.setProgress(curProgressPadding);
        paddingSeekBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.ic_left_alignment).setOnClickListener(this);
        view.findViewById(R.id.ic_center_alignment).setOnClickListener(this);
        view.findViewById(R.id.ic_right_alignment).setOnClickListener(this);

        view.findViewById(R.id.ivExpand).setOnClickListener(this::onExpandClick);
        // Deferred so the heights are read after layout, not while they are still 0.
        view.post(() -> alignToContentBottom(view));
    }

    private void onExpandClick(View view) {

        if(menuListener !=null) {
            menuListener.onTabSelected(2);
        }
    }

    // Places the panel at the bottom of the content area, above the tab layout
    private void alignToContentBottom(View layoutRoot) {
        // With content 1600 px, panel 500 and tab layout 150, translationY becomes 950.
        float moveTo = requireActivity().findViewById(R.id.content_main).getHeight()
                - layoutRoot.getHeight() - getArguments().getFloat("EXTRA_TAB_LAYOUT_HEIGHT");
        layoutRoot.setTranslationY(moveTo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_size_text, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ic_left_alignment:
                if(listener!=null){

                    listener.onLeftAlignSelected();
                }
                break;
            case R.id.ic_center_alignment:
                if(listener!=null){
                    listener.onCenterAlignSelected();
                }
                break;
            case R.id.ic_right_alignment:
                if(listener!=null){
                    listener.onRightAlignSelected();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic changes are reported the same way as drags.
        switch (seekBar.getId()){
            case R.id.sb_size_text:
                if(listener!=null){
                    // Position 8 is reported as size 22.
                    listener.onTextSizeChanged(progress+14);
                }
                break;
            case R.id.sb_padding_text:
                if(listener!=null){
                    listener.onPaddingChanged(progress);
                }
                break;
        }
    }

    public TextSizeFragment setTextSizeListener(TextSizeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Takes a raw padding position, and the listener is notified because the seek bar's listener
     * is already attached.
     */
    public void setPaddingProgress(int process){
        paddingSeekBar.setProgress(process);
    }
    /**
     * Takes a seek bar position, not a size: to show size 22, pass 8, because onProgressChanged
     * adds 14 before reporting.
     */
    public void setTextSizeProgress(int process){
        textSizeSeekBar.setProgress(process);
    }

    public interface TextSizeListener{
        void onRightAlignSelected();
        void onPaddingChanged(int process);
        void onLeftAlignSelected();
        void onTextSizeChanged(int curProgressCurrent);
        void onCenterAlignSelected();
    }
}
