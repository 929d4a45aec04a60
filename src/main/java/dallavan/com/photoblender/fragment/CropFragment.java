/*
 * Lets the user crop a bitmap with a chosen aspect ratio, rotate it either way and flip it, then
 * passes the result, rescaled to fit the screen, to a listener. newInstance stores the bitmap and
 * the listener on the instance. onViewCreated binds the buttons, loads a banner ad, shows the
 * bitmap and builds a horizontal ratio list whose picks come back through onRatioSelected. Done
 * and Exit both pop the back stack, and only Done calls the listener, while Back is ignored.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.RatioAdapter;
import dallavan.com.photoblender.utils.EditorUtils;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.isseiaoki.simplecropview.CropImageView;

public class CropFragment extends BasePermissionFragment implements View.OnClickListener, RatioAdapter.RatioListener {
    /**
     * Key under which onSaveInstanceState stores the crop view's actual crop rectangle.
     */
    private static final String FRAME_RECT_KEY = "FrameRect";
    /**
     * Static, so all instances share it; it is handed to the ratio adapter as the starting
     * position, and this class only reads it.
     */
    public static int ratioIndex = 0;
    private OnCropDoneListener listener;
    private Bitmap bitmap;
    private CropImageView cropView;
    private RecyclerView ratioRecycler;

    private void setupRatioRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(layoutManager);
        // The adapter gets the same EditorUtils.getRatioItems() list that onRatioSelected indexes,
        // so adapter positions and list positions must match.
        RatioAdapter ratioAdapter = new RatioAdapter(getActivity(), EditorUtils.getRatioItems(), ratioIndex).setListener(this);
        ratioRecycler.setAdapter(ratioAdapter);
    }

    private void bindViews(View view) {
        cropView = view.findViewById(R.id.cropImageView);
        view.findViewById(R.id.btn_crop_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_crop_done).setOnClickListener(this);
        view.findViewById(R.id.ic_rotate90).setOnClickListener(this);
        view.findViewById(R.id.ic_rotate_90).setOnClickListener(this);
        view.findViewById(R.id.ic_flip).setOnClickListener(this);
        ratioRecycler = view.findViewById(R.id.recycler_ratio);
        // requireView() returns the view that onCreateView inflated, so bindViews only works when
        // called from onViewCreated or later.
        FrameLayout frameLayout = requireView().findViewById(R.id.container_ads_banner);
        AdHelper.loadBanner(getActivity(),frameLayout, getString(R.string.ads_banner));
    }

    public static CropFragment newInstance(Bitmap bitmap,OnCropDoneListener listener) {
        CropFragment fragment = new CropFragment();
        fragment.listener = listener;
        // Unlike CropBackgroundFragment, the bitmap is kept as given, not copied, so the caller
        // must not recycle it while this fragment shows it.
        fragment.bitmap=bitmap;

        return fragment;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Calls the crop view, so it assumes the view was bound; the rectangle is in the image's
        // own pixels as the crop view reports them.
        outState.putParcelable(FRAME_RECT_KEY, cropView.getActualCropRect());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle inState) {
        super.onViewCreated(view, inState);
        bindViews(view);
        cropView.setImageBitmap(bitmap);
        setupRatioRecycler();
    }





    @Override
    public void onRatioSelected(int position) {
        // Special ratio values select fit, circle and free crop modes
        if (EditorUtils.getRatioItems().get(position).getWidth() == 0) {
            cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        } else if (EditorUtils.getRatioItems().get(position).getWidth() == 100) {
            cropView.setCropMode(CropImageView.CropMode.CIRCLE);
        } else if (EditorUtils.getRatioItems().get(position).getWidth() == 1000) {
            cropView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            // The casts drop fractions, so a ratio item of 1.5 by 1 would become a 1:1 frame.
            cropView.setCustomRatio((int) EditorUtils.getRatioItems().get(position).getWidth(), (int) EditorUtils.getRatioItems().get(position).getHeight());
        }
    }
    /**
     * Returns the largest size with bm's aspect ratio that fits the screen in pixels, which may
     * enlarge a small crop. For example, a 1000x500 image (imageRatio = 2) on a 1080x1920 screen
     * (screenRatio = 0.5625) gives scaleY = 0.28125 and a 1080x540 result. Scaling is
     * unfiltered (nearest neighbour).
     */
    public Bitmap scaleToScreen(Bitmap bm){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        float scaleX=1;
        float scaleY=1;
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float imageRatio=(float)bm.getWidth()/(float)bm.getHeight();
        float screenRatio=(float)displaymetrics.widthPixels/(float)displaymetrics.heightPixels;
        // Taller-than-screen case: a 500x1000 image (0.5) on a 1080x1920 screen (0.5625) takes the
        // else branch, giving scaleX = 0.5 / 0.5625 = 0.888... and a result of about 960x1920.
        if(imageRatio>screenRatio){
            scaleY=screenRatio/imageRatio;
        }else{
            scaleX=imageRatio/screenRatio;
        }
        // The int casts truncate, so a side can come out one pixel short of the exact ratio.
        return Bitmap.createScaledBitmap(bm,(int)(displaymetrics.widthPixels*scaleX),(int)(displaymetrics.heightPixels*scaleY),false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_flip:
                cropView.flipHorizontal();
                break;
            case R.id.ic_rotate90:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.ic_rotate_90:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.btn_crop_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_crop_done:
                if(listener!=null){
                    // The crop is taken only when a listener exists, then scaled to the screen
                    // before it is delivered.
                    Bitmap bm=cropView.getCroppedBitmap();
                    listener.onCropDone(scaleToScreen(bm));
                }
                // The fragment closes after Done even without a listener.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Back does nothing, so within this class the fragment closes only through the exit and done
     * buttons.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    public interface OnCropDoneListener {
        void onCropDone(Bitmap bitmap);
    }
}
