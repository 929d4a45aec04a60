/*
 * Shared numeric constants for layout fractions, sizes and scale factors, plus integer codes for
 * the collage types.
 */
package app.helper;

public class LayoutConstants {

    public static final float HALF = .5f;
    public static final float FULL = 1;
    public static final float NONE = 0;
    public static final float THIRTY_DP = 30;

    public static final float UNIT = 1f;
    public static final float TWENTY_DP = 20;
    public static final float FOUR_DP = 4;
    /**
     * SCALE_UP and SCALE_DOWN come to 1.05 and 0.95, five percent above and below UNIT.
     */
    public static final float SCALE_UP = UNIT+.05f;
    public static final float SCALE_DOWN = UNIT-.05f;
    public static final int NO_COLOR = 30212;
    public static final float SIZE_275= 275f;
    public static final int THREE = 3;

    /**
     * The collage type codes are the consecutive ints 17, 18 and 19, so each one is distinct.
     */
    public static final int COLLAGE_PHOTO = 17;
    public static final int COLLAGE_MAGAZINE = 18;
    public static final int COLLAGE_TEXT = 19;
}
