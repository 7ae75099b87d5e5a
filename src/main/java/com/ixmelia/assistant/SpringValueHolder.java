package com.ixmelia.assistant;

public final class SpringValueHolder {
    public w8.z0_2 job;
    public final w8.r_2 scope;
    public final v.d_2 spring;
    /**
     * Last requested target; animateTo compares against it to decide whether to restart.
     */
    public float target;
    public final e0.h1_2 current;
    public final e0.h1_2 offset;

    public SpringValueHolder(float initialValue, w8.r_2 scope) {
        m8.g_2.e(scope, "scope");
        this.scope = scope;
        this.current = new e0.h1_2(initialValue);
        this.offset = new e0.h1_2(0.0f);
        // The spring starts at the same initial value as current and target.
        this.spring = v.e_2.a(initialValue);
        this.target = initialValue;
    }

    public void setOffset(float value) {
        this.offset.i(value);
    }

    public void animateTo(float targetValue) {
        w8.t0_2 runningJob = this.job;
        // Skip restarting when the same target is already being animated.
        if (runningJob == null || !runningJob.b() || this.target != targetValue) {
            // The previous job is given to c(null) before a replacement is launched.
            w8.t0_2 previousJob = this.job;
            if (previousJob != null) {
                previousJob.c(null);
            }
            // The target is stored before launching, so a repeat call with the same value while
            // the job runs is skipped.
            this.target = targetValue;
            float startValue = this.current.h();
            float velocity = q9.g_2.n(this.offset.h(), -12.0f, 12.0f);
            this.job = w8.t_2.k(this.scope, null, new AnimateThenReset(this, startValue, targetValue, velocity, null), 3);
        }
    }
}
