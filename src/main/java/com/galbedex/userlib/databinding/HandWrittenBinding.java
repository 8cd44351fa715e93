package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * The dirty-flag bookkeeping of a generated binding, once for the hand-written ones: invalidateAll
 * marks the binding dirty and asks for a rebind; executeBindings clears the mark and calls
 * bindViews. No field of these layouts is observed.
 */
public abstract class HandWrittenBinding extends ViewDataBinding {
    private boolean mDirty;

    protected HandWrittenBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirty = false;
        }
        bindViews();
    }

    /**
     * Puts the variables' values into the views; layouts whose expressions are only clicks have none.
     */
    protected void bindViews() {
    }
}
