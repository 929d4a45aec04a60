/*
 * Lets the user crop, turn by quarter turns and flip an image, then hands the result back. The
 * image comes from the "crop_image" path in the arguments or from BitmapHolder.sharedBitmap. Each
 * turn or flip replaces sourceBitmap with a transformed copy and shows it in imageView. Cropping
 * opens CropFragment with this fragment as its OnCropDoneListener, and onCropDone scales the
 * cropped bitmap to fit the screen. Saving stores the bitmap in BitmapHolder.resultBitmap, calls
 * the EditResultListener with a tagged bundle and pops the back stack; a missing listener is taken
 * from the target fragment.
 */
package dallavan.com.photoblender.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dallavan.com.lib_scrapbook.util.ScaledBitmapLoader;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.ByteArrayOutputStream;

import holder.BitmapHolder;

public class ImageEditFragment extends BasePermissionFragment implements View.OnClickListener, CropFragment.OnCropDoneListener {
    /**
     * Working image; each edit swaps in a new bitmap rather than changing pixels in place. Null
     * until loadCropImage or onCropDone has run, and every transform reads it without a null
     * check.
     */
    private Bitmap sourceBitmap;
   private ImageView imageView;
    private EditResultListener listener;
    private Matrix imageMatrix = new Matrix();

    /**
     * Scaling y by -1 and then turning 180° about the same centre mirrors left to right. For a
     * 100x50 bitmap with centre (50,25), the corner (0,0) goes to (0,50) and then to (100,0).
     */
    private void flipHorizontal() {
        imageMatrix = new Matrix();
        imageMatrix.postScale(1f, -1f, sourceBitmap.getWidth()/2, sourceBitmap.getHeight()/2);
        imageMatrix.postRotate(180f, sourceBitmap.getWidth()/2, sourceBitmap.getHeight()/2);
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true);
        imageView.setImageBitmap(sourceBitmap);
        // The flip is now in sourceBitmap, so the crop and save branches, which pass the field to
        // createBitmap, must not apply it again (nor the view's display matrix).
        imageMatrix.reset();
    }

    /**
     * Scaling x by -1 and then turning 180° mirrors top to bottom. For 100x50, the corner (0,0)
     * goes to (100,0) and then to (0,50).
     */
    private void flipVertical() {
        imageMatrix = new Matrix();
        imageMatrix.postScale(-1f, 1f, sourceBitmap.getWidth()/2, sourceBitmap.getHeight()/2);
        imageMatrix.postRotate(180f, sourceBitmap.getWidth()/2, sourceBitmap.getHeight()/2);
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true);
        imageView.setImageBitmap(sourceBitmap);
        imageMatrix.reset();
    }

    /**
     * The ad view is shown only when the manager's native ad list is non-empty; otherwise it is
     * set to GONE and takes no space.
     */
    private void setupAd(View view) {
        //make ad
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            NativeAdView adView = view.findViewById(R.id.add_view);
            view.findViewById(R.id.add_view).setVisibility(View.VISIBLE);
            AdHelper.showNativeAd(getContext(), adView, false);
        } else {
            view.findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * All seven buttons share this fragment as click listener and are told apart in onClick by
     * view id.
     */
    private void bindViews(View view) {
        imageView = view.findViewById(R.id.img_edit);
        view.findViewById(R.id.btn_crop).setOnClickListener(this);
        view.findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        view.findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        view.findViewById(R.id.btn_flip_left).setOnClickListener(this);
        view.findViewById(R.id.btn_flip_top).setOnClickListener(this);
        view.findViewById(R.id.btn_edit_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_edit_save).setOnClickListener(this);
    }

    /**
     * The listener lives in this field, not in the arguments. A listener that is a fragment is
     * also kept as the target fragment, which the fragment manager restores when the system
     * recreates this one from its arguments.
     */
    public static ImageEditFragment newInstance(Bundle bundle, EditResultListener listener) {
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.listener = listener;
        if (listener instanceof Fragment) {
            fragment.setTargetFragment((Fragment) listener, 0);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A -90° turn is a quarter turn anticlockwise. createBitmap sizes the result to the turned
     * bounds, so a 400x300 bitmap becomes 300x400.
     */
    private void rotateLeft() {
        imageMatrix = new Matrix();
        imageMatrix.postRotate(-90, sourceBitmap.getWidth()/2, sourceBitmap.getHeight()/2);
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true);
        imageView.setImageBitmap(sourceBitmap);
        imageMatrix.reset();
    }

    private void rotateRight() {
        imageMatrix = new Matrix();
        imageMatrix.postRotate(90, sourceBitmap.getWidth()/2, sourceBitmap.getHeight()/2);
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true);
        imageView.setImageBitmap(sourceBitmap);
        imageMatrix.reset();

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the system recreates the fragment, the field set in newInstance is empty and the
        // target fragment supplies it. The cast throws if the target does not implement
        // EditResultListener. A null target leaves listener null, and saving then only stores the
        // bitmap.
        if (listener == null) {
            listener = (EditResultListener) getTargetFragment();
        }
        bindViews(view);
        // A view recreated on return from the crop screen keeps the cropped, turned and flipped image
        if (sourceBitmap == null) {
            loadCropImage();
        } else {
            imageView.setImageBitmap(sourceBitmap);
        }
        setupAd(view);
    }

    @Override
    public void onCropDone(Bitmap bitmap) {
        // The crop result is scaled to fit the screen before it replaces the working image, so
        // later turns work on the scaled copy.
        sourceBitmap = scaleToScreen(bitmap);
        imageView.setImageBitmap(sourceBitmap);
    }

    /**
     * Inserts the bitmap into the shared MediaStore images collection under the title "Title". The
     * returned string is parsed into a content Uri; null when the insert fails.
     */
    public Uri saveToGallery(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Fits the bitmap inside the screen while keeping its aspect ratio, which may enlarge it. On a
     * 1080x1920 screen (ratio 0.5625), a 2000x1000 bitmap (ratio 2) gets scaleX 1 and scaleY
     * 0.28125, giving 1080x540. A 500x1000 bitmap (ratio 0.5) gets scaleY 1 and scaleX about
     * 0.889, giving 960x1920. Filtering is off, so pixels are sampled without smoothing.
     */
    public Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float scaleX, scaleY;

        float bitMapWidthHeightRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float screenWidthHeightRatio = (float) displayMetrics.widthPixels / (float) displayMetrics.heightPixels;

        if (bitMapWidthHeightRatio > screenWidthHeightRatio) {
            scaleX = 1f;
            scaleY = screenWidthHeightRatio / bitMapWidthHeightRatio;
        } else {
            scaleY = 1f;
            scaleX = bitMapWidthHeightRatio / screenWidthHeightRatio;
        }

        float finalWidth = scaleX * displayMetrics.widthPixels;
        float finalHeight = scaleY * displayMetrics.heightPixels;

        return Bitmap.createScaledBitmap(bitmap, (int) finalWidth, (int) finalHeight, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_crop:
                // CropFragment gets a copy, not the working bitmap. Replace with addToBackStack
                // lets a pop return here, where onViewCreated finds sourceBitmap already set.
                Bitmap dst = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .replace(R.id.content_main, CropFragment.newInstance(dst, this))
                        .addToBackStack(CropFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_flip_left:
                flipHorizontal();
                break;
            case R.id.btn_flip_top:
                flipVertical();
                break;
            case R.id.btn_rotate_left:
                rotateLeft();
                break;
            case R.id.btn_rotate_right:
                rotateRight();
                break;
            case R.id.btn_edit_exit:
                // Leaves without setting BitmapHolder.resultBitmap or calling the listener.
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_edit_save:
                // The result goes out through the static BitmapHolder.resultBitmap. The bundle
                // only tags it with "fun_fragment" = "EDIT".
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true);
                BitmapHolder.resultBitmap = sourceBitmap;
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "EDIT");
                // The back stack is popped only when a listener exists, so with no listener the
                // screen stays open after saving.
                if (listener != null) {
                    listener.onResult(bundle);
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
                break;
        }
    }

    public void loadCropImage() {
        // Any non-null arguments bundle takes this branch, even one without "crop_image".
        // BitmapHolder.sharedBitmap is read only when no arguments were set. The loaded image is
        // limited to the screen width.
        if (getArguments() != null) {
            // A missing key passes a null path to the loader.
            String path = getArguments().getString("crop_image", null);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            sourceBitmap = new ScaledBitmapLoader(getActivity()).loadBitmapByWidth(path, displayMetrics.widthPixels);
        } else {
            sourceBitmap = BitmapHolder.sharedBitmap;
            }
        imageView.setImageBitmap(sourceBitmap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback for the save button; the bundle carries only the "fun_fragment" tag, and the image
     * must be read from BitmapHolder.resultBitmap.
     */
    public interface EditResultListener {
        void onResult(Bundle bundle);
    }
}
