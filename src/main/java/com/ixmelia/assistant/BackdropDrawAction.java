/*
 * Runs one of two actions on the receiver, chosen by kind, and returns the same fixed value in
 * every case. Kinds 0 and 1 cast the receiver and pass it with the stored time to a static call.
 * Any other kind calls a block held by the receiver with the time and hands the outcome to a
 * second receiver field.
 */
package com.ixmelia.assistant;

public final class BackdropDrawAction implements l8.c_2 {
    public final int kind;
    public final long time;

    public BackdropDrawAction(int kind, long time) {
        this.kind = kind;
        this.time = time;
    }

    @Override
    public final Object g(Object receiver) {
        switch (this.kind) {
            case 0: {
                a1.g_2 scope = (a1.g_2) receiver;
                a1.g_2.d0(scope, this.time);
                break;
            }
            case 1: {
                a1.g_2 scope = (a1.g_2) receiver;
                a1.g_2.d0(scope, this.time);
                break;
            }
            default: {
                long time = this.time;
                e0.d_2 awaiter = (e0.d_2) receiver;
                l8.c_2 block = awaiter.b;
                if (block != null) {
                    w8.g_2 sink = awaiter.a_3;
                    if (sink != null) {
                        Object result;
                        // Nothing runs when either field is null, and a throwable from the block
                        // is converted and sent to the sink in place of a result rather than
                        // rethrown.
                        try {
                            result = block.g(time);
                        } catch (Throwable e) {
                            result = a.a_2.q(e);
                        }
                        sink.p(result);
                    }
                }
                break;
            }
        }
        return y7.l_2.a;
    }
}
