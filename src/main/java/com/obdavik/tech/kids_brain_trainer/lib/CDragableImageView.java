package com.obdavik.tech.kids_brain_trainer.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A picture of a drag and drop lesson. Its id is its image id: on a stack it is dragged, in a
 * grid it takes the picture whose drop id is its own.
 */
public class CDragableImageView extends ImageView implements IDragSource, IDropTarget {
    public boolean m_enableDrag;
    public boolean m_acceptDrop;
    private CDragController m_dragController;

    public CDragableImageView(Context context) {
        super(context);
    }

    public void setDragController(CDragController dragController) {
        m_dragController = dragController;
    }

    @Override
    public int getDragThumbId() {
        return getId();
    }

    @Override
    public int getDropId() {
        return m_dragController.getDropId(getId());
    }

    @Override
    public boolean acceptDrop(IDragSource source) {
        return m_acceptDrop && source.getDropId() == getId();
    }

    @Override
    public void onDrop(IDragSource source) {
        m_acceptDrop = false;
    }

    // A right drop fills the target with the result picture and takes this one off its stack.
    @Override
    public void onDropCompleted(View target, boolean success) {
        if (!success) {
            return;
        }
        target.setBackgroundResource(m_dragController.getDropBackgroundImageId());
        ((ImageView) target).setImageResource(m_dragController.getDropResultThumbId(getId()));
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
