package com.obdavik.tech.kids_brain_trainer.lib;

import android.view.View;

/**
 * A picture that can be dragged onto the drop target whose id is its drop id.
 */
public interface IDragSource {
    int getDragThumbId();

    int getDropId();

    // Called once the drag lands: success tells whether the target took the picture.
    void onDropCompleted(View target, boolean success);
}
