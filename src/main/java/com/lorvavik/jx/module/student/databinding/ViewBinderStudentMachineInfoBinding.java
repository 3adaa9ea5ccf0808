/*
 * Holds the views of the bound machine's card, each found by id once when the binding is built.
 * Because ServiceBinding takes no variables and rebinds nothing, the card's image, parts list and
 * texts are set only by code that uses these fields.
 */
package com.lorvavik.jx.module.student.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvavik.jx.module.student.R;

/** Binding of layout/view_binder_student_machine_info (the bound machine's card); hand-written, as the data binding compiler would generate it. */
public abstract class ViewBinderStudentMachineInfoBinding extends ServiceBinding {
    @NonNull public final ImageView ivImage;
    @NonNull public final RecyclerView rvParts;
    @NonNull public final TextView tvAiConsult;
    @NonNull public final TextView tvProblem;

    /**
     * Lookups follow the superclass constructor; an id the root lacks leaves that field null.
     */
    protected ViewBinderStudentMachineInfoBinding(DataBindingComponent component, View root) {
        super(component, root);
        ivImage = root.findViewById(R.id.ivImage);
        rvParts = root.findViewById(R.id.rvParts);
        tvAiConsult = root.findViewById(R.id.tvAiConsult);
        tvProblem = root.findViewById(R.id.tvProblem);
    }
}
