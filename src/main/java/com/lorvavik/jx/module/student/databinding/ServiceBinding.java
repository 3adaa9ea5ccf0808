package com.lorvavik.jx.module.student.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Hand-written part that the generated binding of a layout without binding expressions has:
 * nothing to observe and nothing to execute. The data binding compiler does not run in this
 * build; the Binding classes of this package stand in for its output.
 */
public abstract class ServiceBinding extends ViewDataBinding {

    protected ServiceBinding(DataBindingComponent component, View root) {
        // No local fields, since these layouts observe nothing and onFieldChange is never asked.
        super(component, root, 0);
    }

    /** drops the layout tag and marks root as bound, as generated Impl constructors do */
    protected void bindRoot(View root) {
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Left empty because there is nothing to mark dirty, so hasPendingBindings stays false.
     */
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Refuses every variable. Subclasses that take a vm override this.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
