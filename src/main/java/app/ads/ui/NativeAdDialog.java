package app.ads.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.e0_2;
import com.bumptech.glide.load.resource.bitmap.l_2;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows one native ad with cancel and OK buttons, or a warning icon placeholder when no ad is
 * given.
 */
public class NativeAdDialog extends DialogFragment implements View.OnClickListener {
    private NativeAdDialogListener listener;

    /**
     * Both arguments may be null. A null ad shows the placeholder, and a null listener means the
     * OK button does nothing.
     */
    public static NativeAdDialog newInstance(NativeAdDialogListener onDialogEvent, NativeAd nativeAd) {
        NativeAdDialog afs = new NativeAdDialog();
        afs.listener = onDialogEvent;
        afs.nativeAd = nativeAd;
        return afs;
    }

    /**
     * Every asset view is registered with the ad view, even when hidden. setNativeAd comes last so
     * the ad is bound with all asset views already in place.
     */
    private void populateAdViews(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = (MediaView) adView.findViewById(singleCollageAPI.R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        TextView headline = (TextView) adView.findViewById(singleCollageAPI.R.id.headline);
        headline.setText(nativeAd.i());
        adView.setHeadlineView(headline);
        Button callToAction = (Button) adView.findViewById(singleCollageAPI.R.id.call_to_action);
        callToAction.setText(nativeAd.g());
        adView.setCallToActionView(callToAction);
        ImageView appIcon = (ImageView) adView.findViewById(singleCollageAPI.R.id.ad_app_icon);
        NativeAd.Image icon = nativeAd.j();
        // With no icon, the view is collapsed instead of left empty.
        if (icon == null) {
            appIcon.setVisibility(View.GONE);
        } else {
            appIcon.setImageDrawable(icon.a());
            appIcon.setVisibility(View.VISIBLE);
        }
        adView.setIconView(appIcon);
        TextView tvInfo = (TextView) adView.findViewById(singleCollageAPI.R.id.tvInfo);
        RatingBar ratingBar = (RatingBar) adView.findViewById(singleCollageAPI.R.id.ratingBar);

        Double rating = nativeAd.p();

        // The info text is shown only when there is no rating and e() is non-null. When there is a
        // rating, its visibility is left as the layout set it.
        if (rating == null) {
            ratingBar.setVisibility(View.GONE);
            if (nativeAd.e() == null) {
                tvInfo.setVisibility(View.GONE);
            } else {
                tvInfo.setText(nativeAd.e());
                tvInfo.setVisibility(View.VISIBLE);
            }
        } else {
            ratingBar.setRating(rating.floatValue());
            ratingBar.setVisibility(View.VISIBLE);
        }

        adView.setAdvertiserView(tvInfo);
        adView.setStarRatingView(ratingBar);
        adView.setNativeAd(nativeAd);
    }

    private void bindAdOrPlaceholder(View rootView) {
        // Exactly one of the ad view and the placeholder icon ends up visible.
        if (nativeAd != null) {
            final NativeAdView adView =
                    (NativeAdView) rootView.findViewById(singleCollageAPI.R.id.native_ad_view);
            populateAdViews(nativeAd, adView);
            rootView.findViewById(singleCollageAPI.R.id.imgIcon).setVisibility(View.GONE);
            rootView.findViewById(singleCollageAPI.R.id.native_ad_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(singleCollageAPI.R.id.native_ad_view).setVisibility(View.GONE);
            rootView.findViewById(singleCollageAPI.R.id.imgIcon).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void B4() {
        // Stretch the dialog window to full width
        WindowManager.LayoutParams params = j6().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height follows the content so the dialog is not stretched vertically.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.j6().getWindow().setAttributes(params);
        super.B4();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAdOrPlaceholder(view);

        ImageView imageView = (ImageView) view.findViewById(singleCollageAPI.R.id.imgIcon);

        Glide.with(this)
                .v()
                .n(singleCollageAPI.R.drawable.vec_warning)
                .T0(new l_2(), new e0_2(8))
                .into(imageView);
        view.findViewById(singleCollageAPI.R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(singleCollageAPI.R.id.btn_ok).setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When j6() is null, no window feature is requested. The request comes before inflation,
        // since window features must be set before content is added.
        if (j6() != null) {
            j6().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(singleCollageAPI.R.layout.dialog_native_ad, container, false);
    }

    //referance variable for native ad
    private NativeAd nativeAd;

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if(viewId == singleCollageAPI.R.id.btn_cancel){
            g6();
        }else if (viewId== singleCollageAPI.R.id.btn_ok){
            // OK closes and notifies only when a listener is set. g6() runs before the callback.
            if (listener != null) {
                g6();
                listener.onCloseRequested();
            }
        }
    }

    public interface NativeAdDialogListener{
        void onCloseRequested();
    }
}
