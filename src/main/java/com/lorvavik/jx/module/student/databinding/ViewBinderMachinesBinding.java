package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/view_binder_machines (the machine pager card); hand-written, as the data binding compiler would generate it. */
public abstract class ViewBinderMachinesBinding extends ServiceBinding {
    @NonNull public final ViewPager vpMachines;

    protected ViewBinderMachinesBinding(DataBindingComponent component, View root) {
        super(component, root);
        // vpMachines must exist in view_binder_machines. Otherwise the @NonNull field is null and
        // its first use throws.
        vpMachines = root.findViewById(R.id.vpMachines);
    }
}
