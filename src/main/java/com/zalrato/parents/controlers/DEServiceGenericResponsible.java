package com.zalrato.parents.controlers;

import android.app.Activity;

/**
 * The generic call as the responsible's screens make it; it works as DEServiceGenericParents.
 */
public abstract class DEServiceGenericResponsible extends DEServiceGenericParents {

    public DEServiceGenericResponsible(Activity activity) {
        super(activity);
    }
}
