package com.ixmelia.assistant;

public final class ScaleLayerBlock implements l8.c_2 {
    public final float factor;
    public final PointerState state;

    /**
     * factor is fixed at construction; only the state's scale value can change between calls.
     */
    public ScaleLayerBlock(float factor, PointerState state) {
        this.factor = factor;
        this.state = state;
    }

    // Scales the layer by the fixed factor and the state's current value
    @Override
    public final Object g(Object obj) {
        y0.v_2 graphicsLayer = (y0.v_2) obj;
        float scaled = graphicsLayer.t() * this.factor;
        graphicsLayer.k(this.state.scale.h() * scaled);
        return y7.l_2.a;
    }
}
