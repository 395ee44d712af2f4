// Stand-in: short name for androidx.lifecycle.ViewModelProviders; wraps the ViewModelProvider it returns.
package androidx.lifecycle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class w {
    private final ViewModelProvider provider;

    private w(ViewModelProvider provider) {
        this.provider = provider;
    }

    public static w a(FragmentActivity activity) {
        return new w(ViewModelProviders.of(activity));
    }

    public static w b(Fragment fragment) {
        return new w(ViewModelProviders.of(fragment));
    }

    public <T extends ViewModel> T a(Class<T> modelClass) {
        return provider.get(modelClass);
    }
}
