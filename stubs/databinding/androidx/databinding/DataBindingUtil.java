// Stand-in for the androidx data-binding runtime (no registry serves it): sets an activity's
// layout and hands back its binding from the app's layout table (DataBinderMapperImpl).
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        return (T) DataBinderMapperImpl.getDataBinder(null, root, layoutId);
    }
}
