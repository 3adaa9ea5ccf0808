package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/view_holder_part_item (one part of the machine); hand-written, as the data binding compiler would generate it. */
public abstract class ViewHolderPartItemBinding extends ServiceBinding {
    @NonNull public final ImageView ivIcon;
    /**
     * ivMessageIcon is declared as a TextView, so the layout's view must be one.
     */
    @NonNull public final TextView ivMessageIcon;
    @NonNull public final TextView tvName;

    protected ViewHolderPartItemBinding(DataBindingComponent component, View root) {
        super(component, root);
        // All three ids must exist in view_holder_part_item, or a @NonNull field is null.
        ivIcon = root.findViewById(R.id.ivIcon);
        ivMessageIcon = root.findViewById(R.id.ivMessageIcon);
        tvName = root.findViewById(R.id.tvName);
    }
}
