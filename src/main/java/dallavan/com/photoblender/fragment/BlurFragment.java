/*
 * Lets the user lay a blur shape over the stored photo, choose among shapes, set the blur strength
 * and save the blended result. When the view is created, a background task reads the image path
 * from the default preferences and loads a bitmap bounded by the display size. It passes that
 * bitmap to showBitmap, which sizes a BlurShapeView to fit the screen and adds it to the
 * container. The shape list, the seek bar and the save button all act on that same view. Saving
 * renders it at the source bitmap's size, stores the result in BitmapHolder.resultBitmap, hands it
 * to the BlurSaveListener and pops the back stack.
 */
package dallavan.com.photoblender.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.BlurAdapter;
import dallavan.com.photoblender.custom.asynctask1.BackgroundTask;
import dallavan.com.photoblender.custom.blur.BlurShapeView;
import dallavan.com.photoblender.custom.dialog.ProgressDialogHelper;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.BitmapLoader;
import dallavan.com.photoblender.utils.DisplayUtils;
import dallavan.com.photoblender.utils.EditorUtils;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAdView;

import holder.BitmapHolder;

public class BlurFragment extends Fragment implements BlurAdapter.OnBlurSelectedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Upper end of the seek bar, so the blur level passed to the view runs from 0 to 100.
     */
    public static final int MAX_INTENSITY = 100;

    /**
     * Lost when the system recreates the fragment; onViewCreated then reads it back from the
     * target fragment.
     */
    private BlurSaveListener saveListener;
    /**
     * Source image at its loaded resolution: null until loading finishes and again after
     * onDestroyView, and save does nothing while it is null.
     */
    private Bitmap bitmap;
    private BlurShapeView blurView;
    private FrameLayout container;
    private RecyclerView recyclerView;
    private BlurAdapter adapter;
    private LoadBitmapTask loadTask;
    /**
     * 100 * 70 / 100 = 70, which is also the seek bar's starting position.
     */
    private int intensity = MAX_INTENSITY * 70 / 100; // 70% MAX_INTENSITY

    private void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        int width = bitmap.getWidth();
        int height = this.bitmap.getHeight();

        // Width over height, so a 2000x1000 bitmap gives 2.0.
        float aspectRatio = width / (float)height;

        int maxWidthDp = DisplayUtils.getScreenWidthDp(getActivity());
        int maxHeightDp = DisplayUtils.getScreenHeightDp(getActivity());

        int maxWidthPx = DisplayUtils.dpToPx(getActivity(), maxWidthDp);
        // The usable area is the full screen width by the screen height minus 210 dp, converted to
        // pixels.
        int maxHeightPx = DisplayUtils.dpToPx(getActivity(), maxHeightDp - 50 - 160);
        int canvasWidth;
        int canvasHeight;

        // fit the bitmap into the available area, keeping its aspect ratio
        float scaleRatio;
        // Example: an area of 1080x1800 px has ratio 0.6 and a 2000x1000 bitmap has ratio 2.0, so
        // the width limits it: canvas 1080 wide, scale 0.54, height 540. A 1000x2000 bitmap (ratio
        // 0.5) is limited by height instead: canvas 1800 high, scale 0.9, width 900.
        if ((maxWidthPx / (float)maxHeightPx) < aspectRatio) {
            canvasWidth = maxWidthPx;
            scaleRatio = maxWidthPx / (float)width;
            canvasHeight = (int)(this.bitmap.getHeight() * scaleRatio);
        } else {
            canvasHeight = maxHeightPx;
            scaleRatio = maxHeightPx / (float)this.bitmap.getHeight();
            canvasWidth = (int)(this.bitmap.getWidth() * scaleRatio);
        }
        // Starts on frame 1, which matches adapter index 0 because onBlurSelected passes index +
        // 1.
        blurView.setFrame(1);
        // The view receives the bitmap along with the factor from bitmap pixels to canvas pixels
        // worked out above.
        blurView.setImage(this.bitmap, scaleRatio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        params.gravity = Gravity.CENTER;
        // The view is added only once an image has loaded, and it sits centred in the container at
        // the computed size.
        container.addView(blurView, params);
    }

    private void setupAd(View view) {
        // The ad view is shown only when at least one native ad is already held by AdManager;
        // otherwise it is hidden.
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            NativeAdView adView = view.findViewById( R.id.add_view);
            view.findViewById( R.id.add_view).setVisibility(View.VISIBLE);
            AdHelper.showNativeAd(getContext(), adView, false);
        } else {
            view.findViewById( R.id.add_view).setVisibility(View.GONE);
        }
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Built from EditorUtils.blurShapes, which onViewCreated fills through loadBlurShapes
        // before this runs.
        adapter = new BlurAdapter(getActivity(), EditorUtils.blurShapes).setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.blur_recycler);
        container = view.findViewById(R.id.blur_container);

        view.findViewById(R.id.btn_blur_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_blur_save).setOnClickListener(this);

        final AppCompatSeekBar seekBar = view.findViewById(R.id.blur_intencity);
        seekBar.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        seekBar.setMax(MAX_INTENSITY);
        // The progress is set before the listener is attached, so this first value never reaches
        // onProgressChanged.
        seekBar.setProgress(intensity);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * A listener that is a fragment is also kept as the target fragment, which the fragment
     * manager restores when the system recreates this one.
     */
    public static BlurFragment newInstance(BlurSaveListener saveListener) {
        BlurFragment fragment = new BlurFragment();
        fragment.saveListener = saveListener;
        // Only a listener that is itself a fragment can be recovered after recreation; any other
        // listener is lost.
        if (saveListener instanceof Fragment) {
            fragment.setTargetFragment((Fragment) saveListener, 0);
        }
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null listener here means the fragment was recreated, so the target fragment set in
        // newInstance is cast back to the listener.
        if (saveListener == null) {
            saveListener = (BlurSaveListener) getTargetFragment();
        }
        EditorUtils.loadBlurShapes();
        // The view is created before the load task starts, because showBitmap adds it to the
        // container as soon as the image arrives.
        blurView = new BlurShapeView(getActivity());
        bindViews(view);
        setupRecycler();
        loadTask = new LoadBitmapTask();
        // Started after bindViews, since its result is placed into container and blurView.
        loadTask.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
        setupAd(view);
        AnalyticsManager.logBlurScreen();
    }

    @Override
    public void onDestroyView() {
        // The image is cleared from the view before the bitmaps are recycled. Nulling bitmap
        // afterwards makes a later save click return early. A load still running stops with the
        // view, and its dialog goes with it.
        loadTask.cancel(true);
        loadTask.progressDialog.dismiss();
        if (blurView != null) {
            blurView.setImage(null, 0f);
            blurView.recycleBitmaps();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_blur_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_blur_save:
                if (bitmap == null) {
                    return;
                }
                // The output has the source bitmap's pixel size rather than the on-screen size, so
                // the saved image keeps the loaded resolution.
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                blurView.drawScaled(canvas);


                final Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "BLUR");

                // The same output instance goes to BitmapHolder.resultBitmap and to the listener.
                // Without a listener the screen stays open.
                if (output != bitmap && output != null && ! output.isRecycled()) {
                    BitmapHolder.resultBitmap = output;
                    if(saveListener != null) {
                        saveListener.onBlurSaved(output);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.blur_intencity) {
            // The blur is applied only when the finger lifts, using the last value stored by
            // onProgressChanged, so dragging does not re-blur at every step.
            blurView.setBlurLevel(intensity, getActivity());
        }
    }

    @Override
    public void onBlurSelected(int index) {
        // Frame numbers start at 1, so adapter index 0 selects frame 1.
        blurView.setFrame(index + 1);
        adapter.setSelectedIndex(index);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blur, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the value; onStopTrackingTouch applies it.
        intensity = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Receives the rendered bitmap on save; that same instance also remains in
     * BitmapHolder.resultBitmap.
     */
    public interface BlurSaveListener {
        void onBlurSaved(Bitmap bitmap);
    }

    /**
     * An inner class, so onPostExecute can call showBitmap on the enclosing fragment;
     * onDestroyView reads its progressDialog field.
     */
    public class LoadBitmapTask extends dallavan.com.photoblender.custom.asynctask1.BackgroundTask<Void, Void, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The dialog closes whether or not loading succeeded; a null result leaves the
            // container empty and save inactive.
            progressDialog.dismiss();
            if (bitmap != null) {
                showBitmap(bitmap);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogHelper.create(requireContext(), requireContext().getString(R.string.Please));
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The path comes from the default SharedPreferences under "img_path" and is null if it
            // was never stored.
            final String imagePath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("img_path", null);
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The display's pixel width and height are passed as the bounds for the loaded bitmap.
            return BitmapLoader.loadBitmap(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
    }
}
