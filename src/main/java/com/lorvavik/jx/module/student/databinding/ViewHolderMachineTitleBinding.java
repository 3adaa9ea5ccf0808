package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/view_holder_machine_title (one machine title); hand-written, as the data binding compiler would generate it. */
public abstract class ViewHolderMachineTitleBinding extends ServiceBinding {
    @NonNull public final TextView tvTitle;

    protected ViewHolderMachineTitleBinding(DataBindingComponent component, View root) {
        super(component, root);
        // tvTitle must exist in view_holder_machine_title, or the field is null despite @NonNull.
        tvTitle = root.findViewById(R.id.tvTitle);
    }
}
