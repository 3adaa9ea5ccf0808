package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/viewholder_ai_service_member_zone (the member-zone card); hand-written, as the data binding compiler would generate it. */
public abstract class ViewholderAiServiceMemberZoneBinding extends ServiceBinding {
    @NonNull public final TextView tvContent;
    @NonNull public final TextView tvTitle;

    protected ViewholderAiServiceMemberZoneBinding(DataBindingComponent component, View root) {
        super(component, root);
        // Both ids must exist in viewholder_ai_service_member_zone. A missing one gives a null
        // @NonNull field.
        tvContent = root.findViewById(R.id.tvContent);
        tvTitle = root.findViewById(R.id.tvTitle);
    }
}
