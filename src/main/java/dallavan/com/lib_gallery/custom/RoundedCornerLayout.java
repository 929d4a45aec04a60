package dallavan.com.lib_gallery.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dallavan.com.lib_gallery.helper.BitmapUtils;

/**
 * FrameLayout that clips its children to a rounded rectangle by clearing the corner pixels of an
 * offscreen copy before drawing it.
 */
public class RoundedCornerLayout extends FrameLayout {

    private Paint maskPaint; // Để vẽ lớp mặt nạ lên nội dung
    private Paint layerPaint; // Để vẽ nội dung ra màn hình chính
    private Bitmap maskBitmap;
    private float cornerRadius; // Bán kính các góc bo tròn
    private static final float DEFAULT_RADIUS = 15f;

    // Constructor chính
    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * The mask is opaque everywhere except inside the rounded rectangle, so only the four corner
     * areas stay opaque. For example, a 300x300 mask with radius 30 keeps just the small regions
     * outside each 30-pixel arc.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        maskCanvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskCanvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return mask;
    }

    /**
     * Khởi tạo các thành phần cần thiết.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        context.getResources().getDisplayMetrics();
        this.cornerRadius = 30;

        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // **QUAN TRỌNG:** Thiết lập chế độ vẽ chỉ cho maskPaint.
        // Chế độ này sẽ cắt nội dung theo hình dạng của mặt nạ khi vẽ.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Ghi đè phương thức vẽ của ViewGroup.
     */
    @Override
    public void draw(Canvas canvas) {
        // --- BƯỚC 1: Vẽ nội dung gốc con (FrameLayout cũ) vào một Bitmap ---
        // Tạo một bitmap có cùng kích thước với view hiện tại để chứa nội dung con.
        Bitmap childrenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas childrenCanvas = new Canvas(childrenBitmap);
        // Gọi draw() của lớp cha để vẽ tất cả các view con vào bitmap tạm.
        super.draw(childrenCanvas);

        // The mask is built from the size of the draw and built again when that size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = BitmapUtils.toMask(maskBitmap);
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        // maskPaint's CLEAR mode erases the children's pixels wherever the mask is opaque, which
        // leaves the rounded shape.
        childrenCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        canvas.drawBitmap(childrenBitmap, 0, 0, layerPaint);
    }

    // Các constructor khác để tương thích với XML
    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }
}
