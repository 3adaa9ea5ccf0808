/*
 * Holds the views of the AI-service tab's layout and the AiServiceViewModel set on it. Each view
 * is found by id once, when the binding is built. ServiceBinding's rebind methods do nothing, so
 * these views change only through code that uses the fields.
 */
package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvavik.jx.module.service.model.viewmodel.AiServiceViewModel;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/hd_ai_service_fragment (the AI-service tab); hand-written, as the data binding compiler would generate it. */
public abstract class HdAiServiceFragmentBinding extends ServiceBinding {
    @NonNull public final RecyclerView rvService;
    @NonNull public final RecyclerView rvTitle;
    @NonNull public final TextView tvFailed;
    /**
     * Null until a subclass's setVm assigns it; getVm hands back whatever was last stored.
     */
    @Nullable protected AiServiceViewModel mVm;

    /**
     * ServiceBinding's constructor runs first, then each lookup; findViewById gives null for an id
     * the root does not hold.
     */
    protected HdAiServiceFragmentBinding(DataBindingComponent component, View root) {
        super(component, root);
        rvService = root.findViewById(R.id.rvService);
        rvTitle = root.findViewById(R.id.rvTitle);
        tvFailed = root.findViewById(R.id.tvFailed);
    }

    /**
     * Abstract so the concrete binding decides what assigning the vm does.
     */
    public abstract void setVm(@Nullable AiServiceViewModel vm);

    @Nullable
    public AiServiceViewModel getVm() {
        return mVm;
    }
}
