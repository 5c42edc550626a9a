package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A slot of the collection-found banner (CollectionFoundDialogViewBase): an ensemble item with the
 * number the user has in storage, as in the ensemble list.
 */
public class CollectionItemView extends EnsembleItemView {
    public CollectionItemView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public CollectionItemView(Context context) {
        super(context);
    }
}
