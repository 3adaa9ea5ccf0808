/*
 * Shares the views and the vm slot of the two help-item screens, whose layouts are alike. The
 * constructor finds each view by id once. A subclass's setVm stores the vm, and the superclass
 * ServiceToastErrorBinding then observes that vm's errorMessage through the errorMessage() each
 * subclass supplies. VM is a type parameter, so getVm returns each screen's own view model type
 * without a cast.
 */
package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvavik.jx.lib.widget.common.OKTitleLayout;
import com.lorvavik.jx.module.student.R;

/**
 * The views and the vm of the two help-item screens (hardware and software service), whose layouts
 * are the same; each layout's Binding names its view model.
 */
public abstract class ServiceHelpScreenBinding<VM> extends ServiceToastErrorBinding {
    @NonNull public final ConstraintLayout clList;
    @NonNull public final LinearLayout llKf;
    @NonNull public final TextView menuRight1;
    @NonNull public final RecyclerView rv;
    @NonNull public final OKTitleLayout titleLayout;
    @NonNull public final TextView tvLabel1;
    /**
     * Null until setVm; the subclasses read it in errorMessage() on every rebind.
     */
    @Nullable protected VM mVm;

    /**
     * The superclass registers its single observable slot with ViewDataBinding before the views
     * are looked up here.
     */
    protected ServiceHelpScreenBinding(DataBindingComponent component, View root) {
        super(component, root);
        clList = root.findViewById(R.id.clList);
        llKf = root.findViewById(R.id.llKf);
        menuRight1 = root.findViewById(R.id.menuRight1);
        rv = root.findViewById(R.id.rv);
        titleLayout = root.findViewById(R.id.titleLayout);
        tvLabel1 = root.findViewById(R.id.tvLabel1);
    }

    /**
     * The shown implementations assign mVm and then call vmChanged, in that order, so the rebind
     * sees the new vm.
     */
    public abstract void setVm(@Nullable VM vm);

    @Nullable
    public VM getVm() {
        // May be null, either before setVm or after setVm(null).
        return mVm;
    }
}
