package dallavan.com.lib_filter.filter;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * TEMPORARY in branch issue10 until issue 5's FilterFragment lands on main (take theirs on merge).
 */
public class FilterFragment extends Fragment {

    public static FilterFragment newInstance(Bitmap bitmap, FilterListener listener) {
        return new FilterFragment();
    }

    public interface FilterListener {
        void deliverBitmap(Bitmap bitmap);
    }
}
