/*
 * Holds the views of a service tile, each found by id once when the binding is built. With no
 * variables and ServiceBinding's empty rebind, the views change only through code that uses these
 * fields.
 */
package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/item_service (a service tile); hand-written, as the data binding compiler would generate it. */
public abstract class ItemServiceBinding extends ServiceBinding {
    @NonNull public final ImageView ivBg;
    @NonNull public final ImageView ivBottomShadow;
    @NonNull public final ImageView ivIcon;
    @NonNull public final TextView tvTitle;

    /**
     * The superclass constructor runs before the lookups; an id the root does not hold leaves its
     * field null.
     */
    protected ItemServiceBinding(DataBindingComponent component, View root) {
        super(component, root);
        ivBg = root.findViewById(R.id.ivBg);
        ivBottomShadow = root.findViewById(R.id.ivBottomShadow);
        ivIcon = root.findViewById(R.id.ivIcon);
        tvTitle = root.findViewById(R.id.tvTitle);
    }
}
