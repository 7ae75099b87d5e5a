/*
 * Keeps a float that is animated toward a target inside a coroutine scope, with an offset state
 * supplying the start velocity. animateTo keeps one job reference, cancels the previous job and
 * launches a new one, taking its start value from current each time.
 */
package com.ixmelia.assistant;

public final class SpringValueHolder {
    public kotlinx.coroutines.Job job;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final androidx.compose.animation.core.Animatable<Float, androidx.compose.animation.core.AnimationVector1D> spring;
    public float target;
    public final androidx.compose.runtime.MutableFloatState current;
    public final androidx.compose.runtime.MutableFloatState offset;

    public SpringValueHolder(float initialValue, kotlinx.coroutines.CoroutineScope scope) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scope, "scope");
        this.scope = scope;
        this.current = androidx.compose.runtime.PrimitiveSnapshotStateKt.mutableFloatStateOf(initialValue);
        this.offset = androidx.compose.runtime.PrimitiveSnapshotStateKt.mutableFloatStateOf(0.0f);
        // The Animatable starts at the initial value with 0.01 as its visibility threshold.
        this.spring = androidx.compose.animation.core.AnimatableKt.Animatable(initialValue, 0.01f);
        this.target = initialValue;
    }

    public void setOffset(float value) {
        this.offset.setFloatValue(value);
    }

    public void animateTo(float targetValue) {
        kotlinx.coroutines.Job runningJob = this.job;
        // Skip restarting when the same target is already being animated.
        if (runningJob == null || !runningJob.isActive() || this.target != targetValue) {
            kotlinx.coroutines.Job previousJob = this.job;
            if (previousJob != null) {
                // The older job is told to stop before target changes and its replacement is
                // launched.
                previousJob.cancel((java.util.concurrent.CancellationException) null);
            }
            this.target = targetValue;
            float startValue = this.current.getFloatValue();
            // Velocity is the offset clamped to [-12, 12]; an offset of 20 starts at 12, and one
            // of -3 stays -3.
            float velocity = kotlin.ranges.RangesKt.coerceIn(this.offset.getFloatValue(), -12.0f, 12.0f);
            this.job = kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new AnimateThenReset(this, startValue, targetValue, velocity));
        }
    }
}
