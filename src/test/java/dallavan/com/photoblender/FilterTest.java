/*
 * Exercises the filter strip, overlay, adjust, blend and flare tools on tiny synthetic bitmaps,
 * comparing sampled pixels with colours worked out by hand. host() places each fragment in a bare
 * FunctionActivity on a back stack. Results come back through the callback passed to newInstance,
 * or through BitmapHolder for the flare. Some tests apply filters directly, without any UI, to pin
 * down each formula. mix() gives the expected colour for partial intensity or opacity.
 */
package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adjust.BrightnessFilter;
import adjust.ContrastFilter;
import adjust.FadeFilter;
import adjust.HueFilter;
import adjust.ToneFilter;
import adjust.WarmthFilter;
import dallavan.com.lib_filter.filter.AdjustConverter;
import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_filter.filter.gpu.BlendType;
import dallavan.com.lib_filter.filter.gpu.FilterUtils;
import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;
import dallavan.com.lib_filter.filter.gpu.father.FilterGroup;
import dallavan.com.lib_filter.filter.gpu.vignette.VignetteFilter;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.custom.flares.FlareView;
import dallavan.com.photoblender.fragment.FlareFragment;
import dallavan.com.photoblender.fragment.OverlayEditFragment;
import holder.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /** A photo of four quadrants: dark, light, red and blue. */
    private static Bitmap photo() {
        // Each quadrant's index is (x < 30 ? 0 : 1) + (y < 20 ? 0 : 2). The pixel at (50, 30)
        // gives 1 + 2 = 3, the blue (40, 90, 200).
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.rgb(30, 30, 30), Color.rgb(220, 220, 220), Color.rgb(200, 50, 40), Color.rgb(40, 90, 200)};
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                b.setPixel(x, y, colors[(x < 30 ? 0 : 1) + (y < 20 ? 0 : 2)]);
            }
        }
        return b;
    }

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * The back stack entry lets a test check that saving pops the fragment, which leaves the count
     * at 0.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, fragment).addToBackStack(null).commit();
        idle(300);
        return activity;
    }

    /**
     * Scrolling and idling first make sure the row's view holder exists before it is clicked.
     */
    private static void tapItem(View root, int recyclerId, int position) {
        RecyclerView list = root.findViewById(recyclerId);
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    /**
     * Each channel's difference must be at most the tolerance, so a tolerance of 0 demands an
     * exact match. Alpha is ignored.
     */
    private static void assertColor(int expected, int actual, int tolerance) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance);
        assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance);
        assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }

    /**
     * Linear blend from a towards b, rounded per channel. With t = 0.5, channels 40 and 94 give
     * 67.
     */
    private static int mix(int a, int b, float t) {
        return Color.rgb(Math.round(Color.red(a) + t * (Color.red(b) - Color.red(a))),
                Math.round(Color.green(a) + t * (Color.green(b) - Color.green(a))),
                Math.round(Color.blue(a) + t * (Color.blue(b) - Color.blue(a))));
    }

    @Test
    public void filterStripHandsBackThePhotoWithTheTappedFilter() {
        Bitmap photo = photo();
        Bitmap[] got = new Bitmap[1];
        // The callback keeps only the latest bitmap handed back.
        FilterFragment fragment = FilterFragment.newInstance(photo, b -> got[0] = b);
        host(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.filter_recycler);
        assertEquals(7, list.getAdapter().getItemCount());

        tapItem(fragment.getView(), R.id.filter_recycler, 1); // Mono
        assertNotNull(got[0]);
        // (10, 30) lies in the red quadrant (200, 50, 40). Mono must turn it grey, with equal
        // channels between 60 and 120.
        int red = got[0].getPixel(10, 30);
        assertEquals(Color.red(red), Color.green(red), 1);
        assertEquals(Color.green(red), Color.blue(red), 1);
        assertTrue(Color.red(red) > 60 && Color.red(red) < 120);

        // Invert is applied to the original photo, not to the Mono result. Dark 30 becomes 225,
        // and blue (40, 90, 200) becomes (215, 165, 55). The source bitmap stays unchanged.
        tapItem(fragment.getView(), R.id.filter_recycler, 6); // Invert, from the photo again
        assertColor(Color.rgb(225, 225, 225), got[0].getPixel(5, 5), 1);
        assertColor(Color.rgb(215, 165, 55), got[0].getPixel(50, 30), 1);
        assertColor(Color.rgb(30, 30, 30), photo.getPixel(5, 5), 0);
    }

    @Test
    public void overlayBlendsTheTextureAtTheChosenOpacity() {
        Bitmap photo = photo();
        List<Bitmap> got = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("overlay", "TEXTURE");
        OverlayEditFragment fragment = OverlayEditFragment.newInstance(args, got::add, photo);
        FragmentActivity activity = host(fragment);
        View root = fragment.getView();
        assertEquals(7, ((RecyclerView) root.findViewById(R.id.overlay_recycler)).getAdapter().getItemCount());

        tapItem(root, R.id.overlay_recycler, 1); // texture 1: solid #4080C0, screen
        ((SeekBar) root.findViewById(R.id.overlay_seekbar)).setProgress(50);
        root.findViewById(R.id.btn_overlay_save).performClick();
        idle(100);
        assertEquals(1, got.size());
        // Saving both hands back one bitmap and pops the fragment.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        int base = photo.getPixel(50, 30);
        int tex = Color.rgb(0x40, 0x80, 0xC0);
        // Screen blend 255 − (255 − b)(255 − t)/255, in integer arithmetic. For base (40, 90, 200)
        // and texture (64, 128, 192) this gives (94, 173, 242), and the half mix gives (67, 132,
        // 221).
        int screen = Color.rgb(255 - (255 - Color.red(base)) * (255 - Color.red(tex)) / 255,
                255 - (255 - Color.green(base)) * (255 - Color.green(tex)) / 255,
                255 - (255 - Color.blue(base)) * (255 - Color.blue(tex)) / 255);
        assertColor(mix(base, screen, 0.5f), got.get(0).getPixel(50, 30), 3);

        // opacity 0 leaves the photo as it was
        fragment = OverlayEditFragment.newInstance(args, got::add, photo);
        host(fragment);
        tapItem(fragment.getView(), R.id.overlay_recycler, 1);
        ((SeekBar) fragment.getView().findViewById(R.id.overlay_seekbar)).setProgress(0);
        fragment.getView().findViewById(R.id.btn_overlay_save).performClick();
        assertEquals(2, got.size());
        // At opacity 0 the returned bitmap must have the same pixels as the photo.
        assertTrue(got.get(1).sameAs(photo));

        // nothing picked: save just closes
        fragment = OverlayEditFragment.newInstance(args, got::add, photo);
        activity = host(fragment);
        // With no texture picked, save closes the fragment and calls back nothing, so got still
        // holds two bitmaps.
        fragment.getView().findViewById(R.id.btn_overlay_save).performClick();
        idle(100);
        assertEquals(2, got.size());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void adjustSlidersCombine() {
        Bitmap photo = solid(Color.rgb(100, 100, 100));
        List<Bitmap> got = new ArrayList<>();
        OverlayEditFragment fragment = OverlayEditFragment.newInstance(new Bundle(), got::add, photo);
        host(fragment);
        View root = fragment.getView();
        SeekBar slider = root.findViewById(R.id.adjust_seekbar);
        root.findViewById(R.id.btn_adjust).performClick();
        slider.setProgress(75); // brightness +0.25
        // Each adjustment keeps its own value. Switching to vignette shows 0, and switching back
        // to brightness shows 75 again.
        root.findViewById(R.id.img_adjust_7).performClick();
        assertEquals(0, slider.getProgress());
        slider.setProgress(100); // vignette
        root.findViewById(R.id.img_adjust_1).performClick();
        assertEquals(75, slider.getProgress());
        root.findViewById(R.id.btn_overlay_save).performClick();

        assertEquals(1, got.size());
        // Brightness +0.25 lifts grey 100 by 0.25 × 255, to 163.75, about 164. The vignette at
        // full strength darkens the corner below 120.
        assertColor(Color.rgb(164, 164, 164), got.get(0).getPixel(20, 20), 2);
        assertTrue(Color.red(got.get(0).getPixel(0, 0)) < 120);
    }

    @Test
    public void adjustFiltersChangePixelsAsNamed() {
        Bitmap photo = photo();
        int dark = photo.getPixel(5, 5);
        int light = photo.getPixel(50, 5);
        int red = photo.getPixel(5, 30);

        // the slider defaults change nothing
        FilterGroup none = new FilterGroup(new ArrayList<>(Arrays.<BaseFilter>asList(
                new BrightnessFilter(AdjustConverter.toBrightness(50)), new ContrastFilter(AdjustConverter.toContrast(50)),
                new HueFilter(AdjustConverter.toHue(50)), new ToneFilter(AdjustConverter.toTone(50)),
                new WarmthFilter(AdjustConverter.toWarmth(50), 1, 1), new FadeFilter(AdjustConverter.toFade(0), 1))));
        VignetteFilter vignette = new VignetteFilter();
        vignette.setRadius(AdjustConverter.toVignette(0));
        none.addFilter(vignette);
        Bitmap same = none.apply(photo);
        for (int[] p : new int[][]{{0, 0}, {59, 0}, {0, 39}, {59, 39}, {30, 20}}) {
            assertColor(photo.getPixel(p[0], p[1]), same.getPixel(p[0], p[1]), 1);
        }

        // Dark 30 must become 157, which is 30 plus half of 255 after rounding.
        assertColor(Color.rgb(157, 157, 157), new BrightnessFilter(AdjustConverter.toBrightness(100)).apply(photo).getPixel(5, 5), 1);
        Bitmap contrast = new ContrastFilter(AdjustConverter.toContrast(100)).apply(photo);
        assertTrue(Color.red(contrast.getPixel(5, 5)) < Color.red(dark) && Color.red(contrast.getPixel(50, 5)) > Color.red(light));
        // A hue shift of 120 must make green the strongest channel of the red quadrant.
        int hue = new HueFilter(120).apply(photo).getPixel(5, 30);
        assertTrue(Color.green(hue) > Color.red(hue) && Color.green(hue) > Color.blue(hue));
        assertColor(Color.rgb(60, 60, 60), new ToneFilter(AdjustConverter.toTone(100)).apply(photo).getPixel(5, 5), 1);
        int warm = new WarmthFilter(AdjustConverter.toWarmth(100), 1, 0).apply(photo).getPixel(50, 5);
        int cool = new WarmthFilter(AdjustConverter.toWarmth(0), 1, 0).apply(photo).getPixel(50, 5);
        assertTrue(Color.red(warm) > Color.blue(warm) && Color.blue(cool) > Color.red(cool));
        Bitmap fade = new FadeFilter(AdjustConverter.toFade(100), 1).apply(photo);
        // Full fade lifts the dark quadrant more than the light one. A fade of 0.4 still leaves
        // white at 255.
        assertTrue(Color.red(fade.getPixel(5, 5)) - Color.red(dark) > Color.red(fade.getPixel(50, 5)) - Color.red(light));
        assertEquals(255, Color.red(new FadeFilter(0.4f, 1).apply(solid(Color.WHITE)).getPixel(0, 0)), 1);
        vignette.setRadius(AdjustConverter.toVignette(100));
        Bitmap dim = vignette.apply(solid(Color.WHITE));
        // The vignette keeps white at the centre and darkens the corner below 100. The last check
        // confirms that no filter changed its input.
        assertColor(Color.WHITE, dim.getPixel(20, 20), 1);
        assertTrue(Color.red(dim.getPixel(0, 0)) < 100);
        assertColor(red, photo.getPixel(5, 30), 0);
    }

    @Test
    public void blendTypesFollowTheirFormulas() {
        int b = Color.rgb(60, 120, 200);
        int t = Color.rgb(200, 100, 40);
        // Each row stores the blend type's ordinal, so it fits an int array, with the
        // full-strength result. Screen gives 255 − 195 × 55/255 = 213 in red, multiply gives 60 ×
        // 200/255 = 47, difference gives |60 − 200| = 140, and add clamps 260 to 255.
        int[][] expected = {
                {BlendType.BLEND_SCREEN.ordinal(), Color.rgb(213, 173, 209)},
                {BlendType.BLEND_MULTIPLY.ordinal(), Color.rgb(47, 47, 31)},
                {BlendType.BLEND_DARKEN.ordinal(), Color.rgb(60, 100, 40)},
                {BlendType.BLEND_LIGHTEN.ordinal(), Color.rgb(200, 120, 200)},
                {BlendType.BLEND_ADD.ordinal(), Color.rgb(255, 220, 240)},
                {BlendType.BLEND_DIFFERENCE.ordinal(), Color.rgb(140, 20, 160)},
                {BlendType.BLEND_OVERLAY.ordinal(), Color.rgb(94, 94, 162)}};
        for (int[] e : expected) {
            BaseFilter filter = FilterUtils.createBlendFilter(null, BlendType.values()[e[0]], solid(t));
            filter.setIntensity(0.5f);
            Bitmap[] out = new Bitmap[1];
            FilterUtils.applyFilter(solid(b), filter, r -> out[0] = r);
            // At intensity 0.5 the output lies halfway between the base and the full blend. At
            // intensity 0 it must equal the base exactly.
            assertColor(mix(b, e[1], 0.5f), out[0].getPixel(3, 3), 3);
            filter.setIntensity(0f);
            assertColor(b, filter.apply(solid(b)).getPixel(3, 3), 0);
        }
    }

    @Test
    public void flareIsDrawnWherePlacedAtTheChosenOpacity() {
        Bitmap photo = solid(Color.rgb(40, 40, 40));
        // FlareFragment reads its photo from BitmapHolder.sharedBitmap and writes its output to
        // resultBitmap. Clearing resultBitmap first keeps a stale result from passing.
        BitmapHolder.sharedBitmap = photo;
        BitmapHolder.resultBitmap = null;
        List<Bundle> got = new ArrayList<>();
        FlareFragment fragment = FlareFragment.newInstance(got::add);
        FragmentActivity activity = host(fragment);
        View root = fragment.getView();
        FlareView flare = root.findViewById(R.id.flare_view);
        // The 40×40 photo is square, so the flare view is sized square too.
        assertEquals(flare.getWidth(), flare.getHeight()); // sized to the square image

        tapItem(root, R.id.flares_rview, 1); // light 2: #FFB050
        ((SeekBar) root.findViewById(R.id.flares_seekbar)).setProgress(50);
        // The touch places the flare 20% across and halfway down. In the 40×40 result that is (8,
        // 20), which must show the flare colour mixed in halfway, while (20, 2) stays exactly the
        // photo's colour.
        float x = flare.getWidth() * 0.2f;
        float y = flare.getHeight() * 0.5f;
        long now = SystemClock.uptimeMillis();
        flare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.findViewById(R.id.btn_flares_save).performClick();
        idle(100);

        assertEquals(1, got.size());
        // The returned bundle names the tool as "FLARE" under "fun_fragment", and the fragment has
        // popped itself.
        assertEquals("FLARE", got.get(0).getString("fun_fragment"));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        Bitmap result = BitmapHolder.resultBitmap;
        assertColor(mix(photo.getPixel(0, 0), Color.rgb(0xFF, 0xB0, 0x50), 0.5f), result.getPixel(8, 20), 3);
        assertColor(photo.getPixel(0, 0), result.getPixel(20, 2), 0);
    }
}
