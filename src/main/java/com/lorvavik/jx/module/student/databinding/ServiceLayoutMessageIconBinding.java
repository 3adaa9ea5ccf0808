package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/service_layout_message_icon (a message icon with an unread count); hand-written, as the data binding compiler would generate it. */
public abstract class ServiceLayoutMessageIconBinding extends ServiceBinding {
    /**
     * ivMessage is declared as a TextView, so the layout's view must be one.
     */
    @NonNull public final TextView ivMessage;
    @NonNull public final TextView tvCount;

    protected ServiceLayoutMessageIconBinding(DataBindingComponent component, View root) {
        super(component, root);
        // Both ids must exist in service_layout_message_icon, or a field is null despite @NonNull.
        ivMessage = root.findViewById(R.id.ivMessage);
        tvCount = root.findViewById(R.id.tvCount);
    }
}
