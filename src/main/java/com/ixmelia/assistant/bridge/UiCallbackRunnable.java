package com.ixmelia.assistant.bridge;

import android.widget.TextView;
import android.widget.Toast;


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
                activity.connectTransport(svcData);
                break;
            }
            case 2:
                // Library role (runs an operation and then releases its ReleasableLock); no app code constructs it.
                break;
            case 3:
                // Library role (Compose ContentCapture/translation: applies a LongSparseArray mapping to its ViewStateStore); no app code constructs it.
                break;
            case 4:
                // Library role (AndroidX transition end: restores a removed holder view's layer type); no app code constructs it.
                break;
            default:
                // Library role (ResourcesCompat font callback delivering the loaded Typeface); no app code constructs it.
                break;
        }
    }

    // The mode-4 constructor (ArrayList, ViewHolderItem, ViewTransitionContainer) belonged to the library role above.
}
