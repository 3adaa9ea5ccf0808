package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/view_binder_machines_title (the header row of machine titles); hand-written, as the data binding compiler would generate it. */
public abstract class ViewBinderMachinesTitleBinding extends ServiceBinding {
    @NonNull public final RecyclerView rvTitles;

    protected ViewBinderMachinesTitleBinding(DataBindingComponent component, View root) {
        super(component, root);
        // rvTitles must exist in view_binder_machines_title, or the @NonNull field is null.
        rvTitles = root.findViewById(R.id.rvTitles);
    }
}
