/*
 * Lets the user edit one image, shown with a center crop and rounded corners. Clicks on the image,
 * rotate and accept views become ImageEditListener calls. The seek bar starts at the value given
 * to newInstance and reports its value only when the user lifts the finger, not on each move.
 * Bitmap, listener and starting value are fields set by newInstance, and initViews reads them
 * after the base class runs it once the view exists.
 */
package dallavan.com.lib_scrapbook.fragment;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import scrapbook.R;

/**
 * Shows one bitmap with rotate, pick and accept actions and a seek bar whose value is reported as
 * opacity.
 */
public class ImageEditFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private ImageEditListener listener;
    private Bitmap bitmap;
    private ImageView imageView;
    private int initialProgress = 0;

    public static ImageEditFragment newInstance(Bundle bundle, ImageEditListener listener, Bitmap bitmap, int initialProgress) {
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.bitmap = bitmap;
        fragment.listener = listener;
        fragment.initialProgress = initialProgress;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        SeekBar seekbar = (SeekBar) findView(R.id.seekbar);
        imageView = (ImageView) findView(R.id.iv_show_image);
        imageView.setOnClickListener(this);
        findView(R.id.iv_rotate).setOnClickListener(this);
        // Tints only the bar's progress drawable; SRC_IN keeps its shape and replaces its colors
        // with the obj color.
        seekbar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.obj), PorterDuff.Mode.SRC_IN);
        // Set before the change listener is attached, so this starting value is not reported back.
        seekbar.setProgress(initialProgress);
        seekbar.setOnSeekBarChangeListener(this);
        findView(R.id.iv_accept).setOnClickListener(this);
        loadImage(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_edit, container, false);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Same effect as tapping the accept view: it tells the listener the edit is done.
     */
    public void confirm() {
        if (listener != null) {
            listener.onDone();
        }
    }

    public void loadImage(Bitmap bitmap) {
        // requireContext throws if the fragment is not attached; CenterCrop runs before
        // RoundedCorners, so the 7 pixel radius rounds the cropped image.
        Glide.with(requireContext()).asDrawable().load(bitmap)
                .transform(new CenterCrop(), new RoundedCorners(7)).into(imageView);
    }

    @Override
    public void onClick(View view) {
        // Tapping the image itself asks the listener to pick a photo.
        if (view.getId() == R.id.iv_show_image) {
            if (listener != null) {
                listener.onPickPhoto();
            }
        } else if (view.getId() == R.id.iv_rotate) {
            if (listener != null) {
                listener.onRotate();
            }
        } else if (view.getId() == R.id.iv_accept) {
            if (listener != null) {
                listener.onDone();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports only the final progress, e.g. releasing at 40 sends onOpacityChanged(40); moves
        // seen by onProgressChanged are ignored.
        if (seekBar.getId() == R.id.seekbar) {
            if (listener != null) {
                listener.onOpacityChanged(seekBar.getProgress());
            }
        }
    }

    public interface ImageEditListener {
        void onDone();

        void onPickPhoto();

        void onOpacityChanged(int opacity);

        void onRotate();
    }
}
