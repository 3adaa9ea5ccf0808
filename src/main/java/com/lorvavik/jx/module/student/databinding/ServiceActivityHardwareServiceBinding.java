package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.service.HardwareServiceViewModel;

/** Binding of layout/service_activity_hardware_service (the hardware service screen); hand-written, as the data binding compiler would generate it. */
public abstract class ServiceActivityHardwareServiceBinding extends ServiceHelpScreenBinding<HardwareServiceViewModel> {
    /**
     * Views and vm come from ServiceHelpScreenBinding, and the errorMessage observing comes from
     * ServiceToastErrorBinding.
     */
    protected ServiceActivityHardwareServiceBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
