package dallavan.com.photoblender.custom.square;

import android.view.MotionEvent;

/**
 * Tracks the turn of the line between the first two fingers. The angle starts from 0 when the
 * second finger goes down and is positive for a counter-clockwise turn on screen.
 */
public class RotationGestureHelper {
    private final RotationCallback callback;
    private float startAngle;
    private float angle;
    private boolean active;

    public RotationGestureHelper(RotationCallback callback) {
        this.callback = callback;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0.0f;
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    // Screen y grows downwards, so a counter-clockwise turn lowers the line angle.
                    float turn = startAngle - lineAngle(event);
                    angle = turn > 180.0f ? turn - 360.0f : turn < -180.0f ? turn + 360.0f : turn;
                    if (callback != null) {
                        callback.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                angle = 0.0f;
                break;
            default:
                break;
        }
        return true;
    }

    private static float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public interface RotationCallback {
        void onRotation(RotationGestureHelper helper);
    }
}
