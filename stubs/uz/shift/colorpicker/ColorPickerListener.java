// Stand-in for an unavailable library, written from the callers in this app only: what a
// swatch tap reports the picked colour to.
package uz.shift.colorpicker;

/**
 * Stand-in for the colour picker library's listener (not served by any registry): the picker
 * reports a picked ARGB colour through onColorSelected, which by default goes on to onIndexChanged.
 */
public interface ColorPickerListener {
    default void onColorSelected(int color) {
        onIndexChanged(color);
    }

    default void onIndexChanged(int color) {
    }
}
