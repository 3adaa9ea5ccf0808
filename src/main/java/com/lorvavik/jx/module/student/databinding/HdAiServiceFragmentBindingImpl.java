/*
 * Concrete binding of the AI-service tab: it ties the root to the binding and accepts only BR.vm
 * as a variable, storing it without any rebind.
 */
package com.lorvavik.jx.module.student.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.lorvavik.jx.module.service.model.viewmodel.AiServiceViewModel;
import com.lorvavik.jx.module.student.BR;

public class HdAiServiceFragmentBindingImpl extends HdAiServiceFragmentBinding {
    public HdAiServiceFragmentBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        // bindRoot clears the root's tag and marks it as this binding's root; its invalidateAll is
        // ServiceBinding's no-op.
        bindRoot(root);
    }

    @Override
    public void setVm(@Nullable AiServiceViewModel vm) {
        // Only stores the vm: nothing is notified or rebound, so setting it changes no view by
        // itself.
        mVm = vm;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false to show the variable was not taken; an object of another
        // class under BR.vm fails the cast below.
        if (variableId != BR.vm) return false;
        setVm((AiServiceViewModel) variable);
        return true;
    }
}
