package com.lorvavik.jx.module.student.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lorvavik.jx.module.service.binding.ViewBinding;
import com.lorvavik.jx.module.student.BR;

/**
 * Hand-written part of the generated binding of a layout whose root binds
 * {@code app:toastError="@{vm.errorMessage}"}: it observes the view model's errorMessage (with the
 * binding's lifecycle owner) and hands each value to the binding adapter ViewBinding.toastError.
 */
public abstract class ServiceToastErrorBinding extends ViewDataBinding {
    // 0x1 errorMessage changed, 0x2 vm changed, 0x4 everything
    private long mDirtyFlags = 0xffffffffffffffffL;

    protected ServiceToastErrorBinding(DataBindingComponent component, View root) {
        // One local field, id 0: the errorMessage LiveData registered in executeBindings.
        super(component, root, 1);
    }

    /** vm.errorMessage, null while there is no vm */
    protected abstract LiveData<String> errorMessage();

    protected void bindRoot(View root) {
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    protected void vmChanged() {
        synchronized (this) {
            // The vm flag is set under the lock, since rebinds may read the flags from another
            // thread.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        // Only schedules the rebind; executeBindings then re-reads errorMessage() from the new vm.
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This replaces the flags rather than ORing them, because 0x4 alone already makes
            // executeBindings do its full work.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a change of the errorMessage LiveData (field 0) dirties the binding. Returning true
        // asks for a rebind.
        if (localFieldId != 0 || fieldId != BR._all) return false;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = mDirtyFlags;
            // Flags are taken and cleared under the lock, so a change that arrives during the bind
            // waits for the next pass.
            mDirtyFlags = 0;
        }
        // Every flag leads to the same work: re-read the message and hand its current value on.
        if ((dirty & 0x7L) == 0) return;
        LiveData<String> message = errorMessage();
        // Re-registering moves the observer to the current vm's LiveData. Null unregisters it.
        updateLiveDataRegistration(0, message);
        ViewBinding.bindToastError(getRoot(), message == null ? null : message.getValue());
    }
}
