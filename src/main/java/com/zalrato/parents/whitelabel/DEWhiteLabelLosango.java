/*
 * Reuses the default label's main menu setup, then swaps the center image according to the schema
 * id read from DEUserPreferences.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.widget.ImageView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEMenuUpdates;

public class DEWhiteLabelLosango extends DEWhiteLabelDefault {

    public DEWhiteLabelLosango(){
        super();
    }

    @Override
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {

        // Super runs first, so the image set below replaces anything super put on imageCenter.
        super.setupMainMenu(activity, menuUpdates);

        // Setup Specific for this White Label
        ImageView imageCenter = (ImageView) activity.findViewById(R.id.imageCenter);

        int idSchema = DEUserPreferences.getIdSchema(activity);
        // Only ids 896, 897 and 898 get their own image. Every other id falls to the losango
        // default image.
        if(idSchema == 896) {
            imageCenter.setImageResource(R.drawable.ic_main_diary_uba);
        } else if (idSchema == 897) {
            imageCenter.setImageResource(R.drawable.ic_main_diary_calcadao);
        } else if (idSchema == 898) {
            imageCenter.setImageResource(R.drawable.ic_main_diary_manhuacu);
        } else {
            imageCenter.setImageResource(R.drawable.ic_main_diary_losango_default);
        }
    }
}
