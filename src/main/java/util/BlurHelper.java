package util;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;

/** Blurs what a view draws (API 31+, RenderEffect); FrostedToolbarBackdrop's frosted glass. */
public final class BlurHelper {
    private BlurHelper() {
    }

    public static void apply(View view, float radius) {
        view.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
    }
}
