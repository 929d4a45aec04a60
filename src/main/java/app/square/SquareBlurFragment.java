/*
 * Shows a rounded preview of a bitmap with a blur slider and save, close and preview-tap actions,
 * all reported to a BlurListener. newInstance stores the listener, the bitmap and the starting
 * radius. onViewCreated calls bindViews, which loads the preview with Glide and sets the slider
 * before wiring callbacks. The radius is reported only when a drag ends, and saving reports a save
 * followed by a close.
 */
package app.square;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class SquareBlurFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Read only once, in bindViews; later images go straight through loadPreview.
     */
    private Bitmap bitmap;
    private BlurListener listener;
    private int blurRadius = 15;
    private ImageView preview;

    public SquareBlurFragment () {

    }

    private void bindViews (View rootView){
        SeekBar seekBar = rootView.findViewById(R.id.square_blur_seekbar);
        preview = rootView.findViewById(R.id.img_square_preview);
        rootView.findViewById(R.id.btn_save_blur).setOnClickListener(this);
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        // preview is assigned just above and is the Glide target, so this call must follow that
        // assignment.
        loadPreview(bitmap);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        seekBar.setProgress(blurRadius);
        seekBar.setOnSeekBarChangeListener(this);
        preview.setOnClickListener(this);
    }

    public static SquareBlurFragment newInstance (BlurListener listener, Bitmap bitmap, int blurRadius) {
        SquareBlurFragment fragment = new SquareBlurFragment();
        fragment.listener = listener;
        fragment.bitmap = bitmap;
        fragment.blurRadius = blurRadius;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Public so a caller can change the shown image. It needs preview bound and the fragment
     * attached, since requireContext throws when detached. Glide center-crops the bitmap to the
     * view and rounds its corners with a 7-pixel radius.
     */
    public void loadPreview (Bitmap bitmap) {
        Glide.with(requireContext())
                .load(bitmap)
                .transform(new CenterCrop(), new RoundedCorners(7))
                .into(preview);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            if (listener != null) listener.onBlurClosed();
        } else if (id == R.id.btn_save_blur) {
            // saving also closes the panel
            if (listener != null) listener.onBlurSaved();
            if (listener != null) listener.onBlurClosed();
        } else if (id == R.id.img_square_preview) {
            if (listener != null) listener.onPreviewClick();
        }
    }

    /**
     * Left empty, so positions during a drag are not reported; the value is sent from
     * onStopTrackingTouch instead.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends one value per drag, read when the finger lifts.
        if (listener != null) listener.onBlurChanged(seekBar.getProgress());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sblur, container, false);
    }

    public interface BlurListener {
        public void onBlurChanged(int progress);

        public void onBlurSaved();

        public void onBlurClosed();

        public void onPreviewClick();
    }

}
