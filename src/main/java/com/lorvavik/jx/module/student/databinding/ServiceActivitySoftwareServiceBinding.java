package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.service.SoftwareServiceViewModel;

/** Binding of layout/service_activity_software_service (the software service screen); hand-written, as the data binding compiler would generate it. */
public abstract class ServiceActivitySoftwareServiceBinding extends ServiceHelpScreenBinding<SoftwareServiceViewModel> {
    /**
     * Shares its views and vm with the hardware screen. Only the Impl's vm type differs.
     */
    protected ServiceActivitySoftwareServiceBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
