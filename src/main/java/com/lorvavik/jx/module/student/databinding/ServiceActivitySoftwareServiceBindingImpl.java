/*
 * Concrete binding of the software service screen. The vm is stored and a rebind requested; the
 * rebind calls errorMessage() here, observes that LiveData and passes its current value to the
 * toast adapter.
 */
package com.lorvavik.jx.module.student.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import androidx.lifecycle.LiveData;

import com.lorvavik.jx.module.service.SoftwareServiceViewModel;
import com.lorvavik.jx.module.student.BR;

public class ServiceActivitySoftwareServiceBindingImpl extends ServiceActivitySoftwareServiceBinding {
    public ServiceActivitySoftwareServiceBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        bindRoot(root);
    }

    @Override
    public void setVm(@Nullable SoftwareServiceViewModel vm) {
        mVm = vm;
        // mVm must already hold the new vm, since the rebind this schedules reads it through
        // errorMessage().
        vmChanged();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids other than BR.vm are refused with false.
        if (variableId != BR.vm) return false;
        setVm((SoftwareServiceViewModel) variable);
        return true;
    }

    @Override
    protected LiveData<String> errorMessage() {
        // A null vm yields null: executeBindings then unregisters slot 0 and hands null to the
        // toast adapter.
        return mVm == null ? null : mVm.getErrorMessage();
    }
}
