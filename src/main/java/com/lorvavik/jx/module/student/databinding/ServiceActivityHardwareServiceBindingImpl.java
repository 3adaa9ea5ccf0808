/*
 * Concrete binding of the hardware service screen. Setting the vm stores it and asks
 * ServiceToastErrorBinding for a rebind, whose executeBindings reads errorMessage() to observe the
 * vm's error LiveData and hand each value to the toast adapter.
 */
package com.lorvavik.jx.module.student.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import androidx.lifecycle.LiveData;

import com.lorvavik.jx.module.service.HardwareServiceViewModel;
import com.lorvavik.jx.module.student.BR;

public class ServiceActivityHardwareServiceBindingImpl extends ServiceActivityHardwareServiceBinding {
    public ServiceActivityHardwareServiceBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        bindRoot(root);
    }

    @Override
    public void setVm(@Nullable HardwareServiceViewModel vm) {
        mVm = vm;
        // Runs after the assignment so the rebind sees the new vm: it sets dirty flag 0x2,
        // notifies BR.vm and schedules executeBindings.
        vmChanged();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.vm is accepted; any other id returns false.
        if (variableId != BR.vm) return false;
        setVm((HardwareServiceViewModel) variable);
        return true;
    }

    @Override
    protected LiveData<String> errorMessage() {
        // With no vm this gives null, so executeBindings drops the LiveData observation and passes
        // null to bindToastError.
        return mVm == null ? null : mVm.getErrorMessage();
    }
}
