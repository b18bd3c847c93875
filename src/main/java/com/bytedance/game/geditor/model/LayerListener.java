/*
 * Callback with one method that receives a boolean flag and a RenderLayer.
 */
package com.bytedance.game.geditor.model;

import com.bytedance.game.geditor.render.layer.RenderLayer;

public interface LayerListener {
    void onLayerUpdated(boolean value, RenderLayer layer);
}
