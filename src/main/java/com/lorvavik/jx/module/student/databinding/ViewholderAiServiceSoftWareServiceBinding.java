package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/viewholder_ai_service_soft_ware_service (a card of service tiles); hand-written, as the data binding compiler would generate it. */
public abstract class ViewholderAiServiceSoftWareServiceBinding extends ServiceBinding {
    /**
     * No layout manager or adapter is set here, so the caller supplies both.
     */
    @NonNull public final RecyclerView rvServices;
    @NonNull public final TextView tvTitle;

    protected ViewholderAiServiceSoftWareServiceBinding(DataBindingComponent component, View root) {
        super(component, root);
        // Both ids must exist in the layout, or a field is null despite @NonNull.
        rvServices = root.findViewById(R.id.rvServices);
        tvTitle = root.findViewById(R.id.tvTitle);
    }
}
