/*
 * A coroutine body that, once given a scope, passes three PulseAnimation blocks to w8.t_2.k. The
 * blocks are built over first, second and third, each with repo and index 0, 1 or 2. i copies the
 * object and stores the scope, and f runs i then k on that copy.
 */
package com.ixmelia.assistant;

public final class WatchSyncCoroutine extends e8.i_2 implements l8.e_2 {
    /**
     * Set only by i; k reads it, so k relies on running on an instance returned by i.
     */
    public Object scope;

    public final v.d_2 first;
    public final e0.b1_2 repo;
    public final v.d_2 second;
    public final v.d_2 third;

    public WatchSyncCoroutine(v.d_2 first, e0.b1_2 repo, v.d_2 second, v.d_2 third, c8.c_2 completion) {
        super(2, completion);
        this.first = first;
        this.repo = repo;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object k(Object result) {
        w8.r_2 coroutineScope = (w8.r_2) this.scope;
        a.a_2.v0(result);

        w8.t_2.k(coroutineScope, null, new PulseAnimation( this.first, this.repo, null, 0), 3);
        w8.t_2.k(coroutineScope, null, new PulseAnimation( this.second, this.repo, null, 1), 3);
        w8.t_2.k(coroutineScope, null, new PulseAnimation( this.third, this.repo, null, 2), 3);
        return y7.l_2.a;
    }

    @Override
    public final c8.c_2 i(c8.c_2 completion, Object obj) {
        // A new instance per call keeps each run's scope separate while sharing the same inputs.
        WatchSyncCoroutine n = new WatchSyncCoroutine(this.first, this.repo, this.second, this.third, completion);
        n.scope = obj;
        return n;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((WatchSyncCoroutine) i((c8.c_2) obj2, (w8.r_2) obj)).k(y7.l_2.a);
    }
}
