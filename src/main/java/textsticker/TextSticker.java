/*
 * Renders multi-line text into a fresh bitmap whenever a text property changes, and hands that
 * bitmap to the BitmapSticker base as its image. Every setter stores its value and calls render,
 * except setBackgroundBitmap. That one only stores the texture until applyBackground turns it into
 * the paint's shader. The first render centres the sticker in the collage view; later renders keep
 * its matrix.
 */
package textsticker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.lib.collageview.CollageView;

import sticker.BitmapSticker;

/**
 * A text sticker: the text is drawn into the sticker bitmap with its size (sp), colour or
 * texture, typeface, letter spacing, padding and alignment (19 left, 18 centre, 17 right).
 */
public class TextSticker extends BitmapSticker {
    public static final int ALIGN_LEFT = 19;
    public static final int ALIGN_CENTER = 18;
    public static final int ALIGN_RIGHT = 17;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int textSize = 22;
    private int padding = 0;
    private int align = ALIGN_CENTER;
    private Bitmap backgroundBitmap;

    /**
     * No bitmap is drawn until the first setter runs, so the sticker has no image right after
     * construction.
     */
    public TextSticker(CollageView collageView) {
        super(collageView);
        stickerType = 1;
        textPaint.setColor(Color.BLACK);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        render();
    }

    public String getText() {
        return text;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public void setTextColor(int color) {
        // The shader must be cleared, because a texture shader set by applyBackground takes
        // precedence over the plain paint colour.
        textPaint.setShader(null);
        textPaint.setColor(color);
        render();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        render();
    }

    public void setTextSize(int size) {
        textSize = size;
        render();
    }

    public int getSizeProgress() {
        return textSize;
    }

    public int getPaddingProgress() {
        return padding;
    }

    /**
     * Reached by the text menu's padding bar (0..100), which it pairs with getPaddingProgress.
     */
    public void setPaddingProgress(int progress) {
        padding = progress;
        render();
    }

    public void setLetterSpacing(float spacing) {
        textPaint.setLetterSpacing(spacing);
        render();
    }

    public void setTextAlign(int align) {
        this.align = align;
        render();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    /**
     * Fills the letters with the texture set by setBackgroundBitmap.
     */
    public void applyBackground() {
        if (backgroundBitmap != null) {
            textPaint.setShader(new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            render();
        }
    }

    private void render() {
        float density = collageView.getResources().getDisplayMetrics().scaledDensity;
        // Size is kept in sp and scaled here: 22 sp at a scaled density of 2 paints at 44 px.
        textPaint.setTextSize(textSize * density);
        // Empty text renders one space, so the bitmap still has one line's height. split drops
        // trailing empty strings, so a final newline adds no line.
        String[] lines = text.isEmpty() ? new String[]{" "} : text.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // Half the density-scaled padding goes on each side: padding 20 at density 2 adds 20 px
        // left and 20 px right, 40 in total.
        float pad = padding * density / 2f;
        // Each side is at least 1 px, since Bitmap.createBitmap rejects a zero width or height.
        int w = Math.max(1, (int) Math.ceil(width + pad * 2));
        int h = Math.max(1, (int) Math.ceil(lineHeight * lines.length + pad * 2));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            float lw = textPaint.measureText(lines[i]);
            // Any align value other than left or right centres the line.
            float x = align == ALIGN_LEFT ? pad : align == ALIGN_RIGHT ? w - pad - lw : (w - lw) / 2f;
            // ascent is negative, so subtracting it puts the top of line i at pad plus i line
            // heights.
            canvas.drawText(lines[i], x, pad + lineHeight * i - fm.ascent, textPaint);
        }
        boolean first = stickerBitmap == null;
        stickerBitmap = bitmap;
        refreshBitmapSize();
        refreshControls();
        // Only the first bitmap is centred; later ones keep the matrix, so the top-left corner
        // stays put while the text grows or shrinks.
        if (first) {
            matrix.setTranslate((collageView.getWidth() - w) / 2f, (collageView.getHeight() - h) / 2f);
        }
        collageView.invalidate();
    }
}
