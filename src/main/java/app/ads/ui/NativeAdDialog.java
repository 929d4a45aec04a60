/*
 * Shows a full-width dialog that renders a native ad, or a warning image when no ad is given.
 * newInstance stores the listener and ad on the fragment's fields. onCreateView inflates the
 * layout without a title, onViewCreated binds the ad or placeholder and wires both buttons, and
 * onResume widens the window. Cancel only dismisses, while OK dismisses and then calls the
 * listener's onCloseRequested.
 */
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set only through newInstance; when null, the OK button does nothing.
     */
    private NativeAdDialogListener listener;

    /**
     * Fills the fields directly rather than through a Bundle; a null ad leads to the placeholder
     * in bindAdOrPlaceholder.
     */
    public static NativeAdDialog newInstance(NativeAdDialogListener onDialogEvent, NativeAd nativeAd) {
        NativeAdDialog dialog = new NativeAdDialog();
        dialog.listener = onDialogEvent;
        dialog.nativeAd = nativeAd;
        return dialog;
    }

    /**
     * Each asset view is looked up inside the NativeAdView, filled from the ad and registered with
     * the ad view; setNativeAd comes last, so the ad is attached only after every asset view is
     * registered.
     */
    private void populateAdViews(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(singleCollageAPI.R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        TextView headline = adView.findViewById(singleCollageAPI.R.id.headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        Button callToAction = adView.findViewById(singleCollageAPI.R.id.call_to_action);
        callToAction.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(callToAction);
        ImageView appIcon = adView.findViewById(singleCollageAPI.R.id.ad_app_icon);
        NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon hides the image view instead of leaving the layout's default content in
        // place.
        if (icon == null) {
            appIcon.setVisibility(View.GONE);
        } else {
            appIcon.setImageDrawable(icon.getDrawable());
            appIcon.setVisibility(View.VISIBLE);
        }
        adView.setIconView(appIcon);
        TextView tvInfo = adView.findViewById(singleCollageAPI.R.id.tvInfo);
        RatingBar ratingBar = adView.findViewById(singleCollageAPI.R.id.ratingBar);

        Double rating = nativeAd.getStarRating();

        // The info text is shown only when there is no rating and getAdvertiser() is non-null. When there is a
        // rating, its visibility is left as the layout set it.
        if (rating == null) {
            ratingBar.setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                tvInfo.setVisibility(View.GONE);
            } else {
                tvInfo.setText(nativeAd.getAdvertiser());
                tvInfo.setVisibility(View.VISIBLE);
            }
        } else {
            // The rating arrives as a Double and RatingBar takes a float, so 4.5 becomes 4.5f.
            ratingBar.setRating(rating.floatValue());
            ratingBar.setVisibility(View.VISIBLE);
        }

        adView.setAdvertiserView(tvInfo);
        adView.setStarRatingView(ratingBar);
        adView.setNativeAd(nativeAd);
    }

    /**
     * Exactly one of the ad view and the imgIcon placeholder ends up visible: the ad view when an
     * ad was supplied, the placeholder otherwise.
     */
    private void bindAdOrPlaceholder(View rootView) {
        if (nativeAd != null) {
            final NativeAdView adView =
                    rootView.findViewById(singleCollageAPI.R.id.native_ad_view);
            populateAdViews(nativeAd, adView);
            rootView.findViewById(singleCollageAPI.R.id.imgIcon).setVisibility(View.GONE);
            rootView.findViewById(singleCollageAPI.R.id.native_ad_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(singleCollageAPI.R.id.native_ad_view).setVisibility(View.GONE);
            rootView.findViewById(singleCollageAPI.R.id.imgIcon).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the window to the parent's full width and its content's height before resuming; this
     * relies on getDialog() being non-null at this point.
     */
    @Override
    public void onResume() {
        // Stretch the dialog window to full width
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAdOrPlaceholder(view);

        ImageView imageView = view.findViewById(singleCollageAPI.R.id.imgIcon);

        // The placeholder image loads on every view creation, even when the ad is shown and the
        // placeholder is hidden; it is center-cropped and given rounded corners of radius 8.
        Glide.with(this)
                .asBitmap()
                .load(singleCollageAPI.R.drawable.vec_warning)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .into(imageView);
        // Both buttons share this fragment as their click listener, and onClick tells them apart
        // by view id.
        view.findViewById(singleCollageAPI.R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(singleCollageAPI.R.id.btn_ok).setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When getDialog() is null, no window feature is requested. The request comes before inflation,
        // since window features must be set before content is added.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(singleCollageAPI.R.layout.dialog_native_ad, container, false);
    }

    //referance variable for native ad
    private NativeAd nativeAd;

    /**
     * Cancel always dismisses; OK with no listener set does nothing, so the dialog stays open.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if(viewId == singleCollageAPI.R.id.btn_cancel){
            dismiss();
        }else if (viewId== singleCollageAPI.R.id.btn_ok){
            // OK closes and notifies only when a listener is set. dismiss() runs before the callback.
            if (listener != null) {
                dismiss();
                listener.onCloseRequested();
            }
        }
    }

    /**
     * Receives the close request after the OK button has already dismissed the dialog.
     */
    public interface NativeAdDialogListener{
        void onCloseRequested();
    }
}
