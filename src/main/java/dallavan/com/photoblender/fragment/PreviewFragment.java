/*
 * Shows the images of the shared ShareUtils.images list in a swipeable pager, starting at a given
 * position, and acts on whichever image is current. The actions are delete, open in gallery,
 * generic share, share to a specific installed app, exit and home. A page-change listener keeps
 * currentIndex in step with the pager, and every action reads ShareUtils.images at that index. A
 * delete is done directly on older releases or through a MediaStore delete request on Android 11
 * and later. Either way it ends by reporting to the target fragment's onActivityResult, showing a
 * toast and popping the back stack.
 */
package dallavan.com.photoblender.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dallavan.com.photoblender.custom.viewpager.HackyViewPager;
import dallavan.com.photoblender.utils.ActivityLauncher;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.FileUtils;
import dallavan.com.photoblender.utils.ShareUtils;
import media.UriHelper;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends BasePermissionFragment implements View.OnClickListener {
    /**
     * Pages are built on demand from ShareUtils.images, and getCount reads the list's size on
     * every call.
     */
    static class PreviewPagerAdapter extends PagerAdapter {
        private final Context context;
        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page gets a zoomable PhotoView, and Glide loads the image into it
            // asynchronously from a MediaStore URI built from the item's id.
            PhotoView photoView = new PhotoView(container.getContext());

            Uri uri = UriHelper.toUri(ShareUtils.images.get(position).id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            com.bumptech.glide.Glide.with(context).asBitmap().load(uri).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page view itself serves as the page key, which is why isViewFromObject compares
            // by identity.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return ShareUtils.images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
    /**
     * Marks the result of the system delete request in onActivityResult.
     */
    private final int DELETE_REQUEST_CODE = 400;
    /**
     * Kept equal to the pager's selected page; it starts at startPosition.
     */
    private int currentIndex = 0; // Default value
    /**
     * Set only in newInstance, before the view exists.
     */
    private int startPosition;
    private HackyViewPager pager;

    private void deletePhoto(){
        Uri uri = UriHelper.toUri(ShareUtils.images.get(currentIndex).id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        List<Uri> uri_list = new ArrayList<>();
        uri_list.add(uri);
        // From Android 11 (R), media is deleted through a system request that the user confirms;
        // the outcome arrives in onActivityResult with DELETE_REQUEST_CODE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            PendingIntent pi = MediaStore.createDeleteRequest(requireActivity().getContentResolver(), uri_list);
            IntentSender sender = pi.getIntentSender();
            try {
                startIntentSenderForResult(sender, DELETE_REQUEST_CODE, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                // If the request cannot be launched, the error is only printed, no result arrives
                // and the screen stays open.
                e.printStackTrace();
            }
        } else {
            // Older releases delete by file path at once, then report the same success that
            // onActivityResult reports on newer releases.
            FileUtils.deleteFile(requireContext(), ShareUtils.images.get(currentIndex).getPath());
            Intent resultValue = new Intent();
            getTargetFragment().onActivityResult(69,Activity.RESULT_OK,resultValue);
            Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void setupAds(View view) {
        FrameLayout adContainer = view.findViewById(R.id.preview_containerAds);
        // Loads a banner into the container, using the ad unit id from resources.
        AdHelper.loadBanner(getActivity(), adContainer, getString(R.string.admob_banner_ad));
    }

    private void bindViews(View view) {
        pager = view.findViewById(R.id.view_pager);
        view.findViewById(R.id.btn_preview_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_preview_gallery).setOnClickListener(this);
        view.findViewById(R.id.btn_preview_share).setOnClickListener(this);
        view.findViewById(R.id.btn_preview_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_preview_home).setOnClickListener(this);
        view.findViewById(R.id.btn_share_instar).setOnClickListener(this);
        view.findViewById(R.id.btn_share_fb).setOnClickListener(this);
        view.findViewById(R.id.btn_printerest).setOnClickListener(this);
        view.findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    public static PreviewFragment newInstance(int startPosition) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.startPosition = startPosition;
        return fragment;
    }

    private void shareTo(Uri uri, String packageName){
        // The file's existence is checked first and the package second; for example, a missing
        // "com.instagram.android" produces the need_install_app toast.
        if (!(new File(ShareUtils.images.get(currentIndex).getPath())).exists()) {
            Toast.makeText(requireActivity(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        } else if(isAppInstalled(packageName, getContext().getPackageManager())) {
            ShareUtils.shareToApp(packageName, requireActivity(), uri);
        }else {
            Toast.makeText(getContext(), requireContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard hidden while this screen is shown.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setupAds(view);
        bindViews(view);
        // With no shared list there is nothing to page, so the host activity closes; the ads and
        // click listeners are already set up by this point.
        if (ShareUtils.images == null) {
            requireActivity().finish();
            return;
        }
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getActivity());
        pager.setAdapter(adapter);
        // The listener is not attached yet, so onPageSelected does not fire for the start page and
        // currentIndex is set by hand on the next line.
        pager.setCurrentItem(startPosition);
        currentIndex = startPosition;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                PreviewFragment.this.currentIndex = position;
            }
        });
        AnalyticsManager.logPreviewImageScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed deletion is handled here; a cancelled request leaves the screen open.
        if (requestCode == DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Photo successfully deleted
            Intent resultValue = new Intent();
            getTargetFragment().onActivityResult(69,Activity.RESULT_OK,resultValue);
            Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
            requireActivity().getSupportFragmentManager().popBackStack();

        }
    }

    @Override
    public void onClick(View v) {
        // The URI is built before the switch, so every click, exit and home included, reads
        // ShareUtils.images at currentIndex.
        Uri uri = UriHelper.toUri(ShareUtils.images.get(currentIndex).id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

        switch (v.getId()) {
            case R.id.btn_preview_delete:
                if (!(new File(ShareUtils.images.get(currentIndex).getPath())).exists()) {
                    Toast.makeText(requireActivity(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Up to Android 10 the app asks for confirmation in its own alert; later releases
                // go straight to deletePhoto, where the system request asks instead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ){
                    showPermissionDialog(getString(R.string.Confirm),
                            getString(R.string.delete_image),(dialog, which) -> {
                                deletePhoto();
                            },getString(R.string.yes), (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            },getString(android.R.string.cancel));
                } else {
                    deletePhoto();
                }
                break;
            case R.id.btn_preview_gallery:
                if (!(new File(ShareUtils.images.get(currentIndex).getPath())).exists()) {
                    Toast.makeText(requireActivity(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                } else {
                    ShareUtils.openInGallery(getActivity(), uri);
                }
                break;
            case R.id.btn_preview_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                // The back stack is popped first, then an interstitial is requested on the
                // activity.
                ActivityLauncher.showInterstitialAd(getActivity());
                break;
            case R.id.btn_preview_home:
                // Closes the whole host activity rather than only this screen.
                if (getActivity() != null)
                    getActivity().finish();
                break;
            case R.id.btn_printerest:
                shareTo(uri,"com.pinterest");
                break;
            case R.id.btn_share_instar:
                shareTo(uri,"com.instagram.android");
                break;
            case R.id.btn_share_fb:
                shareTo(uri,"com.facebook.katana");
                break;
            case R.id.btn_share_twitter:
                shareTo(uri,"com.twitter.android");
                break;
            case R.id.btn_preview_share:
                if (!(new File(ShareUtils.images.get(currentIndex).getPath())).exists()) {
                    Toast.makeText(requireActivity(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // A generic share through the system chooser, unlike shareTo, which targets a
                    // single package.
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    getActivity().startActivity(Intent.createChooser(intent, "Share Image!"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; flag 0 asks
     * for no extra detail.
     */
    private boolean isAppInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_view, container, false);
    }

    @Override
    public void onBackPressed() {
    }
}
