package com.ixmelia.assistant;

import android.os.Build;

public final class LayoutBoundsRunnable implements Runnable {
    public final int mode;

    // ---- 场景1: 空任务 ----
    public LayoutBoundsRunnable(api.HuaweiDeviceStore dummy) {
        mode = 0;
    }

    // ---- 场景2: 显示布局边界更新任务 ----
    public LayoutBoundsRunnable() {
        mode = 1;
    }

    @Override
    public final void run() {
        switch (mode) {
            // ---- 场景1: 空任务 ----
            case 0: {
                // 什么都不做
                break;
            }

            // ---- 场景2: 显示布局边界更新任务 ----
            default: {
                // Library role (Compose UI AndroidComposeView: re-reads the debug "show layout bounds" setting and invalidates every root); no app code constructs it.
                break;
            }
        }
    }
}
