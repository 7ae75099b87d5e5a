/*
 * A pointer input handler that, only while its PointerController reports the flag set, starts a
 * PointerInputCoroutine over the pointer input scope using the captured actions, position and
 * three state values. The constructor stores its seven values unchanged, and each invoke passes
 * all of them into a new coroutine. invoke returns either the COROUTINE_SUSPENDED marker, so the
 * caller suspends, or the unit value.
 */
package com.ixmelia.assistant;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class SuspendPointerInputHandler implements PointerInputEventHandler {
    public final PointerController flag;
    public final PointerState receiver;
    public final int[] actions;
    public final float position;
    public final e0.b1_2 fastScrollThumbRatio;
    public final e0.b1_2 adapterPosition;
    public final e0.b1_2 targetPosition;

    public SuspendPointerInputHandler(
        PointerController flag,
        PointerState receiver,
        int[] actions,
        float position,
        e0.b1_2 fastScrollThumbRatio,
        e0.b1_2 adapterPosition,
        e0.b1_2 targetPosition
    ) {
        this.flag = flag;
        this.receiver = receiver;
        this.actions = actions;
        this.position = position;
        this.fastScrollThumbRatio = fastScrollThumbRatio;
        this.adapterPosition = adapterPosition;
        this.targetPosition = targetPosition;
    }

    @Override
    public final Object invoke(
        h1.t_2 pointerInputScope,
        c8.c_2 completion
    ) {
        y7.l_2 unit = y7.l_2.a;
        // 检查标志位
        var shouldTrigger = flag.isFlagSet();

        if (shouldTrigger) {
            // 挂起式地处理指针输入事件
            PointerInputCoroutine block = new PointerInputCoroutine(
                    receiver,
                    flag,
                    actions,
                    position,
                    pointerInputScope,
                    fastScrollThumbRatio,
                    adapterPosition,
                    targetPosition,
                    null
            );
            c8.h_2 context = completion.n();
            x.e_2 wrappedBlock = new x.e_2(context, block, null);
            // The scope must be an h1.b0_2, or this cast throws ClassCastException.
            h1.b0_2 inputScope = (h1.b0_2) pointerInputScope;
            c8.c_2 interceptedCompletion = com.bumptech.glide.d_2.C(completion);
            w8.g_2 cancellable = new w8.g_2(1, interceptedCompletion);
            cancellable.t();
            h1.a0_2 handlerCoroutine = new h1.a0_2(inputScope, cancellable);
            d8.a_2 suspended;
            Object result;
            // 注册处理协程并启动输入块
            synchronized (inputScope.v) {
                inputScope.u.b(handlerCoroutine);
                c8.c_2 startCompletion = com.bumptech.glide.d_2.C(
                        com.bumptech.glide.d_2.t(handlerCoroutine, handlerCoroutine, wrappedBlock));
                suspended = d8.a_2.COROUTINE_SUSPENDED;
                c8.j safeContinuation = new c8.j(startCompletion);
                result = y7.l_2.a;
                safeContinuation.p(result);
            }
            cancellable.v(new b1.a_2(1, handlerCoroutine));
            Object outcome = cancellable.r();
            // result starts as the unit value and is replaced only when the outcome is the
            // suspended marker, so any other outcome is discarded and the unit value is returned.
            if (outcome == suspended) {
                result = outcome;
            }
            if (result == d8.a_2.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        // 不触发操作
        return unit;
    }
}
