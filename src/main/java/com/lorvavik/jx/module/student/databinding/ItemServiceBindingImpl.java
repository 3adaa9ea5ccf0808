/*
 * Concrete binding of a service tile; its constructor only ties the root view to the binding.
 */
package com.lorvavik.jx.module.student.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class ItemServiceBindingImpl extends ItemServiceBinding {
    public ItemServiceBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        bindRoot(root);
    }
}
