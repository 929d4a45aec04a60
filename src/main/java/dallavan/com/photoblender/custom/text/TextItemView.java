/*
 * Renders its text into an ALPHA_8 bitmap that holds only coverage. The bitmap is rebuilt whenever
 * the text, size, padding or typeface changes. Colour and shader stay on textPaint and are applied
 * at draw time, so changing them needs no new mask. Each rebuild goes through replaceBitmap, so
 * the item keeps its centre on screen while its size changes.
 */
package dallavan.com.photoblender.custom.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A text item. Its bitmap is an ALPHA_8 mask of the text (padding around it), so the paint's
 * colour or pattern shader fills it both on screen and in the saved picture.
 */
public class TextItemView extends TextItem {
    /**
     * Only the typeface is copied into the mask paint; colour and shader act when the mask is
     * drawn.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private String text = "";
    /**
     * In dp; render multiplies it by the display density.
     */
    private float textSize = 22;
    private float padding = 0;

    public TextItemView(CollageView collageView) {
        super(collageView);
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Only the first text is centred at scale 1; later texts keep the position, scale and turn
        // the user gave the item.
        boolean first = bitmap == null;
        render();
        if (first) {
            center(1f);
        }
    }

    public void setColor(int color) {
        textPaint.setColor(color);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
        render();
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        render();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        render();
    }

    public void setShader(Shader shader) {
        textPaint.setShader(shader);
    }

    public Paint getPaint() {
        return textPaint;
    }

    /**
     * Draws the text's lines into a new mask; sizes are in dp.
     */
    private void render() {
        float density = collageView.getResources().getDisplayMetrics().density;
        TextPaint maskPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setTypeface(textPaint.getTypeface());
        maskPaint.setTextSize(textSize * density);
        Paint.FontMetrics fm = maskPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float pad = padding * density;
        // String.split drops trailing empty strings, so "a\n" gives one line, while "" gives a
        // single empty line.
        String[] lines = text.split("\n");
        // Starting at 1 keeps the mask at least one pixel wide for empty text or zero padding.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, maskPaint.measureText(line));
        }
        // For example, 22 dp at density 2 is 44 px. Two lines and 4 dp of padding (8 px) give a
        // height of 2 line heights plus 16 px.
        Bitmap mask = Bitmap.createBitmap((int) Math.ceil(width + 2 * pad),
                (int) Math.ceil(lineHeight * lines.length + 2 * pad), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        for (int i = 0; i < lines.length; i++) {
            // The ascent is negative, so subtracting it puts the top of line i at pad plus i line
            // heights.
            canvas.drawText(lines[i], pad, pad + i * lineHeight - fm.ascent, maskPaint);
        }
        replaceBitmap(mask);
    }

    @Override
    void draw(Canvas canvas) {
        // When Android draws an ALPHA_8 bitmap, it fills the mask with the paint's colour or
        // shader, which is why textPaint is used here instead of the inherited paint.
        canvas.drawBitmap(bitmap, matrix, textPaint);
    }
}
