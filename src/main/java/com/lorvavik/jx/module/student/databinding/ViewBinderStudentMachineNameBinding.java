package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/view_binder_student_machine_name (the header "my machine" and its SN); hand-written, as the data binding compiler would generate it. */
public abstract class ViewBinderStudentMachineNameBinding extends ServiceBinding {
    @NonNull public final TextView tvName;
    @NonNull public final TextView tvSnCode;

    protected ViewBinderStudentMachineNameBinding(DataBindingComponent component, View root) {
        super(component, root);
        // Both ids must exist in view_binder_student_machine_name. A missing one leaves a null
        // @NonNull field.
        tvName = root.findViewById(R.id.tvName);
        tvSnCode = root.findViewById(R.id.tvSnCode);
    }
}
