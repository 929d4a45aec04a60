/*
 * Shows a copy of a bitmap in a crop view held to a square (1:1) frame with its handles always
 * shown, and passes the cropped result to a listener supplied by the caller. newInstance sets the
 * listener, the copy and the exit flag on the new instance before any view exists, and
 * onViewCreated relies on them when it binds the buttons and loads the copy. Save delivers the
 * crop and pops the back stack, Rotate turns the image by 90 degrees, and Exit and Back either
 * finish the activity or pop the back stack.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.editor.photoeditor.R;
import com.isseiaoki.simplecropview.CropImageView;

public class CropBackgroundFragment extends BasePermissionFragment  implements View.OnClickListener {
    private Bitmap bitmap;
    private CropImageView cropView;
    private OnCropResultListener listener;
    /**
     * Exiting finishes the activity unless the caller passes false.
     */
    private boolean finishOnExit = true;

    private void bindViews(View view) {
        cropView = view.findViewById(R.id.cropImageView);

        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_rotate).setOnClickListener(this);
    }

    /**
     * The bitmap must not be null, because it is copied at once.
     */
    public static CropBackgroundFragment newInstance(Bitmap bitmap, OnCropResultListener listener,boolean finishOnExit) {
        CropBackgroundFragment fragment = new CropBackgroundFragment();
        fragment.listener = listener;
        // Bitmap.copy makes a new immutable ARGB_8888 bitmap, so the crop view never shares pixels
        // with the caller's bitmap, which may be recycled afterwards.
        fragment.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        fragment.finishOnExit = finishOnExit;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle inState) {
        super.onViewCreated(view, inState);
        bindViews(view);
        cropView.setImageBitmap(bitmap);
        cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        // A 1:1 custom ratio keeps the crop frame square whatever the image's shape.
        cropView.setCustomRatio(1, 1);
    }



    @Override
    public void onBackPressed() {
        // A detached fragment has no activity to finish or pop, so the call does nothing.
        if(getActivity()==null)return;
        if(finishOnExit){
            getActivity().finish();
        }else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (listener != null) {
                    // The crop is only computed when someone will receive it.
                    listener.onCropResult(cropView.getCroppedBitmap());
                }
                // The fragment closes after Save whether or not a listener was set.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_rotate:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.btn_exit:
                // Exit shares the Back path, so both follow finishOnExit.
                onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_replace_bg_quare, container, false);
    }

    public interface OnCropResultListener {
        void onCropResult(Bitmap bitmap);
    }
}
