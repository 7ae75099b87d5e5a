/*
 * Compose graphics-layer block that shifts the layer sideways by the state's current value times
 * the factor converted from dp to pixels. Factor 8, density 2 and value 0.5 give a translationX of
 * 8 pixels.
 */
package com.ixmelia.assistant;

public final class ScaleLayerBlock implements kotlin.jvm.functions.Function1<androidx.compose.ui.graphics.GraphicsLayerScope, kotlin.Unit> {
    public final float factor;
    public final SpringValueHolder state;

    public ScaleLayerBlock(float factor, SpringValueHolder state) {
        this.factor = factor;
        this.state = state;
    }

    // Scales the layer by the fixed factor and the state's current value
    @Override
    public final kotlin.Unit invoke(androidx.compose.ui.graphics.GraphicsLayerScope obj) {
        androidx.compose.ui.graphics.GraphicsLayerScope graphicsLayer = obj;
        float scaled = graphicsLayer.getDensity() * this.factor;
        graphicsLayer.setTranslationX(this.state.current.getFloatValue() * scaled);
        return kotlin.Unit.INSTANCE;
    }
}
