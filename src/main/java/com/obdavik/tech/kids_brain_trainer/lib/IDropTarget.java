package com.obdavik.tech.kids_brain_trainer.lib;

/**
 * A place that a dragged picture can be dropped on.
 */
public interface IDropTarget {
    boolean acceptDrop(IDragSource source);

    void onDrop(IDragSource source);
}
