package androidx.databinding;

import android.view.View;

import com.alrevia.binding.AppDetailBinding;
import com.alrevia.binding.HomeBinding;
import com.android.store.R;

/**
 * The app's layout to binding table, as the data-binding compiler makes it from the layouts'
 * root tags.
 */
public class DataBinderMapperImpl {

    public static ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.app_details_layout && "layout/app_details_layout_0".equals(tag)) {
            return new AppDetailBinding(component, view);
        }
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(tag)) {
            return new HomeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
    }
}
