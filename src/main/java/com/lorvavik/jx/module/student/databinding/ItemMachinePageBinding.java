package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/item_machine_page (a page of the machine pager); hand-written, as the data binding compiler would generate it. */
public abstract class ItemMachinePageBinding extends ServiceBinding {
    @NonNull public final ImageView ivMachine;
    @NonNull public final TextView tvAiConsult;
    @NonNull public final TextView tvTitle;

    /**
     * The base class observes nothing, so callers fill these views themselves.
     */
    protected ItemMachinePageBinding(DataBindingComponent component, View root) {
        super(component, root);
        // All three ids must be in item_machine_page, or a @NonNull field ends up null.
        ivMachine = root.findViewById(R.id.ivMachine);
        tvAiConsult = root.findViewById(R.id.tvAiConsult);
        tvTitle = root.findViewById(R.id.tvTitle);
    }
}
