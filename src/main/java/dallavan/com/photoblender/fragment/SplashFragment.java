/*
 * Loads the image whose path is saved under "img_path" in the default shared preferences, shows it
 * in a splash-shape editor sized to the free screen area, and on save renders the edited result
 * into a new bitmap that is handed over through BitmapHolder. onCreate fills the shape list.
 * onViewCreated then resolves the listener, shows a native ad if one is loaded, builds the
 * horizontal shape list and starts LoadBitmapTask. That task shows a progress dialog, decodes the
 * image at screen size and passes it to setupSplashView. Shape-list callbacks turn an adapter
 * position p into shape p + 1 and do nothing to the editor until it exists. onDestroyView stops
 * the load, releases the editor and recycles the loaded bitmap.
 */
package dallavan.com.photoblender.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.SplashAdapter;
import dallavan.com.photoblender.custom.asynctask1.BackgroundTask;
import dallavan.com.photoblender.custom.dialog.ProgressDialogHelper;
import dallavan.com.photoblender.custom.splash.SplashShapeView;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.BitmapHelper;
import dallavan.com.photoblender.utils.BitmapLoader;
import dallavan.com.photoblender.utils.DisplayUtils;
import dallavan.com.photoblender.utils.EditorUtils;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAdView;

import holder.BitmapHolder;

public class SplashFragment extends Fragment implements SplashAdapter.SplashListener, View.OnClickListener {
    private SplashAdapter adapter;
    private RecyclerView splashRecycler;
    private FrameLayout container;
    private SplashShapeView splashView;
    private Bitmap bitmap;
    private OnSplashSaveListener listener;
    private LoadBitmapTask loadTask;

    private void setupSplashView(Bitmap bitmap) {
        // The field is set even to null, so a failed load later makes Save just pop the back
        // stack.
        this.bitmap = bitmap;
        if (bitmap == null) return;
        splashView = new SplashShapeView(getActivity());
        float w = this.bitmap.getWidth();
        float h = this.bitmap.getHeight();
        // Free area: full screen width, screen height minus the toolbar and the shape list
        int areaWidth = DisplayUtils.dpToPx(getActivity(), DisplayUtils.getScreenWidthDp(getActivity()));
        int areaHeight = DisplayUtils.dpToPx(getActivity(), DisplayUtils.getScreenHeightDp(getActivity()) - 50 - 160);
        FrameLayout.LayoutParams layoutParams;
        // Image narrower than the area fills the height: a 600x1200 image (0.5) in a 1080x1500
        // area (0.72) gives scale 1.25 and a 750x1500 view. Otherwise it fills the width: a
        // 2000x1000 image gives scale 0.54 and a 1080x540 view.
        if (w / h <= areaWidth * 1f / areaHeight) {
            float scale = areaHeight * 1f / h;
            // Shape 1 is what onShapeReset sets for list position 0.
            splashView.setShape(1);
            splashView.setImage(this.bitmap, scale);
            layoutParams = new FrameLayout.LayoutParams((int) (w * scale), areaHeight);
            layoutParams.gravity = Gravity.CENTER;
        } else {
            float scale = areaWidth * 1f / w;
            splashView.setShape(1);
            splashView.setImage(this.bitmap, scale);
            layoutParams = new FrameLayout.LayoutParams(areaWidth, (int) (h * scale));
            layoutParams.gravity = Gravity.CENTER;
        }
        container.addView(splashView, layoutParams);
    }

    private void updateAdVisibility(View view) {
        // The ad is shown only if native ads are already loaded when the view is created; this is
        // not checked again later.
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            NativeAdView adView = view.findViewById(R.id.add_view);
            view.findViewById(R.id.add_view).setVisibility(View.VISIBLE);
            AdHelper.showNativeAd(getContext(), adView, false);
        } else {
            view.findViewById(R.id.add_view).setVisibility(View.GONE);
        }

    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        splashRecycler.setLayoutManager(linearLayoutManager);
        // EditorUtils.splashList has been filled by initSplashList in onCreate, which runs before
        // onViewCreated.
        adapter = new SplashAdapter(getActivity(), EditorUtils.splashList).setListener(this);
        splashRecycler.setAdapter(adapter);
    }

    private void bindViews(View view) {
        splashRecycler = view.findViewById(R.id.splash_rview);
        container = view.findViewById(R.id.splash_container);
        view.findViewById(R.id.btn_splash_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_splash_save).setOnClickListener(this);
    }

    /**
     * The listener is held in a plain field, not in the arguments. A listener that is a fragment
     * is also kept as the target fragment, which the fragment manager restores when the system
     * recreates this one through its no-arg constructor.
     */
    public static SplashFragment newInstance(OnSplashSaveListener listener) {
        SplashFragment fragment = new SplashFragment();
        fragment.listener = listener;
        if (listener instanceof Fragment) {
            fragment.setTargetFragment((Fragment) listener, 0);
        }
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle inState) {
        super.onViewCreated(view, inState);
        if (listener == null) {
            // After the system recreates the fragment the plain field is null, so the listener is
            // recovered from the restored target fragment; with no target it stays null.
            listener = (OnSplashSaveListener) getTargetFragment();
        }
        // updateAdVisibility looks up its own views, so it does not depend on bindViews having
        // run.
        updateAdVisibility(view);
        bindViews(view);
        setupRecyclerView();
        loadTask = new LoadBitmapTask();
        // The task must start after bindViews, since onPostExecute adds the editor to the
        // container it binds.
        loadTask.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new Void[0]);
        AnalyticsManager.logSplashScreen();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shape list has to be filled before setupRecyclerView hands it to the adapter.
        EditorUtils.initSplashList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A load still running stops with the view, and its dialog goes with it.
        loadTask.cancel(true);
        loadTask.progressDialog.dismiss();
        // The editor is released before the bitmap it draws is recycled.
        if (splashView != null) splashView.release();
        if (bitmap != null) BitmapHelper.recycleBitmap(bitmap);
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_splash_save: {
                // With no loaded image there is nothing to render, so Save just closes the
                // fragment.
                if (bitmap == null) {
                    requireActivity().getSupportFragmentManager().popBackStack();
                    return;
                }
                // The result has the source bitmap's full pixel size, not the smaller on-screen
                // size, and drawTo paints the edited image into it.
                Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                splashView.drawTo(new Canvas(resultBitmap));
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "SPLASH");
                // The result is handed over through the static BitmapHolder.resultBitmap; the bundle
                // only carries the "fun_fragment" tag. Without a listener, the bitmap is stored
                // and nothing else happens.
                if (resultBitmap != bitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
                    BitmapHolder.resultBitmap=resultBitmap;
                    if(listener!=null){
                        listener.onSaved(bundle);
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            }
            case R.id.btn_splash_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onStyleChanged(SplashShapeView.SplashStyle style) {
        if (splashView != null) splashView.setStyleMode(style);
    }

    @Override
    public void onShapeReset(int position) {
        // Shape ids start at 1 while adapter positions start at 0.
        int shape = position + 1;
        if (splashView != null) splashView.setShape(shape);
    }

    @Override
    public void onPositionChanged(int from, int to) {
        int shape = to + 1;
        if (splashView == null) return;
        splashView.setShape(shape);
        // Both the newly picked and the previous row are rebound, so each one shows its new state.
        adapter.notifyItemChanged(to);
        adapter.notifyItemChanged(from);
    }

    public interface OnSplashSaveListener {
        void onSaved(Bundle bundle);
    }

    /**
     * Inner class, so it can call the fragment's requireActivity, requireContext and
     * setupSplashView.
     */
    public class LoadBitmapTask extends BackgroundTask<Void, Void, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The path is null when no image path has been saved.
            String path = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("img_path", null);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The screen size in pixels is passed to BitmapLoader as the target width and height.
            return BitmapLoader.loadBitmap(path, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The dialog is closed before setup; a null result leaves the container empty.
            progressDialog.dismiss();
            if (bitmap != null)
                setupSplashView(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs before doInBackground, so the dialog is showing for the whole
            // load; requireContext throws if the fragment is already detached.
            progressDialog = ProgressDialogHelper.create(requireContext(), requireContext().getString(R.string.Please));
            progressDialog.show();
        }
    }
}
