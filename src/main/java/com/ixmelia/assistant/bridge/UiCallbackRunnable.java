package com.ixmelia.assistant.bridge;

import android.graphics.Typeface;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.watch.StableIdHelper;
import effects.ViewHolderItem;
import effects.ViewTransitionContainer;
import locks.ReleasableLock;
import text.StringBuilders;
import typeface.FontTarget;
import views.ViewStateStore;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * UI-thread callback chosen by mode. Modes without their own constructor must pass target and
 * payload of the matching types.
 */
public final class UiCallbackRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    public UiCallbackRunnable(Object obj, int mode, Object payload) {
        this.mode = mode;
        this.target = obj;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                HuaweiIdWebViewActivity activity = (HuaweiIdWebViewActivity) target;
                String msg = (String) payload;
                Pattern pattern = HuaweiIdWebViewActivity.agcTeamIdPattern;
                // A finishing or destroyed activity gets no button update and no toast.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.isPageLoaded = false;
                    TextView tv = activity.doneButton;
                    if (tv != null) {
                        // The done button is enabled again, so the user can retry the login on the
                        // same page.
                        tv.setEnabled(true);
                        activity.doneButton.setText("登录完成");
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1: {
                NativeHuaweiPairingReceiver this0 = (NativeHuaweiPairingReceiver) target;
                DiscoveredDevice svcData = (DiscoveredDevice) payload;
                NativeHuaweiPairingActivity activity = this0.activity;
                int i = NativeHuaweiPairingActivity.DEFAULT_FLAG;
                activity.connectTransport(svcData);
                break;
            }
            case 2: {
                ReleasableLock lock = (ReleasableLock) target;
                Runnable op = (Runnable) payload;
                try {
                    // The lock is released even if op throws. The break inside try still runs the
                    // finally block.
                    op.run();
                    break;
                } finally {
                    lock.release();
                }
            }
            case 3: {
                ViewStateStore store = (ViewStateStore) target;
                LongSparseArray tokenMapping = (LongSparseArray) payload;
                StableIdHelper.applyMapping(store, tokenMapping);
                break;
            }
            case 4: {
                ArrayList removing = (ArrayList) target;
                ViewHolderItem holder = (ViewHolderItem) payload;
                // Only holders still in the list are handled, so running this twice for the same
                // holder restores the layer type only once.
                if (removing.contains(holder)) {
                    removing.remove(holder);
                    View itemView = holder.owner.view;
                    int oldLayerType = holder.layerType;
                    StringBuilders.applyToView(itemView, oldLayerType);
                }
                break;
            }
            default: {
                FontTarget target2 = (FontTarget) target;
                Typeface face = (Typeface) payload;
                target2.deliver(face);
            }
        }
    }

    /**
     * Always mode 4. The container argument is not stored.
     */
    public UiCallbackRunnable(ArrayList removing, ViewHolderItem holder, ViewTransitionContainer container) {
        this.mode = 4;
        this.target = removing;
        this.payload = holder;
    }
}
