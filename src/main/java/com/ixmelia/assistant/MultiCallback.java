/*
 * Bundles several single-method callbacks into one class, so that one instance built from a kind
 * number and a target can be registered as an insets listener, activity-result callback, refresh
 * listener, Gson object constructor or content-commit listener. Only onRefresh, construct and
 * onApplyWindowInsets branch on kind. onActivityResult, onPurchasedAppClick and onCommitContent
 * cast the target to one fixed type whatever the kind. The target carries all state: a fragment or
 * activity whose fields and methods the callback drives, a reflection constructor or class, or an
 * edit view.
 */
package com.ixmelia.assistant;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import app.watch.WatchBridgeDispatcher;

public final class MultiCallback implements androidx.core.view.OnApplyWindowInsetsListener, androidx.activity.result.ActivityResultCallback, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener, com.google.gson.internal.ObjectConstructor, androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener {

    // Selects which behaviour the callback methods use for the given target.
    public final int kind;
    /**
     * Each method casts this to its own type, so a target of the wrong type for the method being
     * called fails with ClassCastException.
     */
    public final Object target;

    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object result) {
        GadgetFragment gadgetFragment = (GadgetFragment) this.target;
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        int resultCode = activityResult.getResultCode();
        Intent intent = activityResult.getData();
        Context applicationContext = gadgetFragment.requireContext().getApplicationContext();
        WatchBridgeDispatcher deviceRegistry = AssistantConstants.defaultHolder;
        deviceRegistry.initBridge(applicationContext);
        // When the result carries no data, preferredAddress becomes null instead of keeping the
        // old address.
        gadgetFragment.preferredAddress = intent != null ? intent.getStringExtra("selected_device_address") : null;
        // The device list and preferredAddress are both refreshed before findSelectedDevice is
        // called.
        gadgetFragment.devices.clear();
        deviceRegistry.initBridge(gadgetFragment.requireContext().getApplicationContext());
        List<DeviceInfo> snapshotDevices = deviceRegistry.snapshotDevices();
        gadgetFragment.devices.addAll(snapshotDevices);
        gadgetFragment.selectedDevice = gadgetFragment.findSelectedDevice();
        // A usable selected device wins over every other outcome, even when the result code is 0.
        if (gadgetFragment.selectedDevice != null && GadgetFragment.isUsable(gadgetFragment.selectedDevice)) {
            gadgetFragment.refreshUi(gadgetFragment.getString(R.string.gadg_status_pair_success, gadgetFragment.getDeviceName(gadgetFragment.selectedDevice)));
            return;
        }
        // Otherwise result code 0 shows the cancelled message. Any other code shows the connecting
        // message only when an address came back and a device is selected, and the no-change
        // message in all remaining cases.
        if (resultCode == 0) {
            gadgetFragment.refreshUi(gadgetFragment.getString(R.string.gadg_pair_cancelled));
            return;
        }
        if (!TextUtils.isEmpty(gadgetFragment.preferredAddress) && gadgetFragment.selectedDevice != null) {
            gadgetFragment.refreshUi(gadgetFragment.getString(R.string.gadg_status_connecting, gadgetFragment.getDeviceName(gadgetFragment.selectedDevice)));
            return;
        }
        gadgetFragment.refreshUi(gadgetFragment.getString(R.string.gadg_status_pair_no_change));
    }

    /** Kind 1 (DownloadFragment): a purchased-app row's "查看" opens that app's detail screen. */
    public final void onPurchasedAppClick(PurchasedApp app) {
        // Kind is not checked, so the target must be a DownloadFragment. The app id travels under
        // the extra key app_id.
        DownloadFragment fragment = (DownloadFragment) this.target;
        Intent intent = new Intent(fragment.requireContext(), AppDetailActivity.class);
        intent.putExtra("app_id", app.getId());
        fragment.startActivity(intent);
    }

    @Override
    public final void onRefresh() {
        // Kind 3 reloads a MessageFragment, and every other kind is taken to target an
        // OrderListActivity. Both loaders are passed true.
        switch (this.kind) {
            case 3:
                ((MessageFragment) this.target).loadData(true);
                return;
            default:
                OrderListActivity orderListActivity = (OrderListActivity) this.target;
                orderListActivity.loadOrders(true);
                return;
        }
    }

    // Replaces the shared list with a copy that lacks the first entry equal to the target.
    // Library role (Compose runtime Snapshot apply-observer unregister under the snapshot lock q0.o_2); no app code constructs it.

    @Override
    public final Object construct() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // For kind 10 the target is a no-args Constructor. The null argument array is treated
            // by reflection as zero arguments.
            case 10:
                final Constructor constructor = (Constructor) target;
                try {
                    return constructor.newInstance(null);
                } catch (InstantiationException ex) {
                    throw new RuntimeException("Failed to invoke constructor '" + com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor) + "' with no args", ex);
                } catch (InvocationTargetException ex) {
                    // The constructor's own exception is unwrapped and attached as the cause, so
                    // the error shows what the constructor threw rather than the reflection
                    // wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor) + "' with no args", ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", ex);
                }
            default:
                // For any other kind the class is allocated through Gson's UnsafeAllocator without
                // running a constructor. Any failure is rethrown with a hint to register an
                // InstanceCreator or TypeAdapter.
                Class type = (Class) target;
                try {
                    return com.google.gson.internal.UnsafeAllocator.INSTANCE.newInstance(type);
                } catch (Exception ex) {
                    throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", ex);
                }
        }
    }

    public final boolean onCommitContent(androidx.core.view.inputmethod.InputContentInfoCompat inputContent, int flags, Bundle bundle) {
        // Kind is not consulted here; the target is the view that receives the committed content.
        View editText = (View) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        // requestPermission is only called from API 25 onward and when flag bit 1 is set. If it
        // throws, returning false tells the input method the content was not taken.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                inputContent.requestPermission();
            } catch (Exception ex) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", ex);
                return false;
            }
            Parcelable contentInfo = (Parcelable) inputContent.unwrap();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // Copying the bundle keeps the caller's extras unchanged when the content info is
                // added to it.
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo);
        }
        androidx.core.view.inputmethod.InputContentInfoCompat contentImpl = inputContent;
        // The clip holds a single item, the content URI, labelled with the content's description.
        ClipData clipData = new ClipData(contentImpl.getDescription(), new ClipData.Item(contentImpl.getContentUri()));
        androidx.core.view.ContentInfoCompat.Builder builder;
        if (sdkInt >= 31) {
            builder = new androidx.core.view.ContentInfoCompat.Builder(clipData, 2);
        } else {
            androidx.core.view.ContentInfoCompat.Builder compatBuilder = new androidx.core.view.ContentInfoCompat.Builder(clipData, 2);
            builder = compatBuilder;
            compatBuilder.setClip(clipData);
            compatBuilder.setSource(2);
        }
        builder.setLinkUri(contentImpl.getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns whatever the view did not consume, so this returns true
        // only when all of the content was taken.
        return androidx.core.view.ViewCompat.performReceiveContent(editText, builder.build()) == null;
    }

    // Library role (AndroidX Fragment SpecialEffectsController operation cancel, u3.t0_2, onCancel); no app code constructs it.

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                AuthorProfileActivity authorProfileActivity = (AuthorProfileActivity) target;
                androidx.core.graphics.Insets systemInsets = insets.getInsets(519);
                // For kind 0 the top padding is forced to 0, and the bottom padding becomes the
                // inset bottom plus 26 dp from dpToPx. Side padding is kept.
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), systemInsets.bottom + authorProfileActivity.dpToPx(26));
                // Returning the insets unchanged lets child views still receive them.
                return insets;
            default:
                PostPublishActivity postPublishActivity = (PostPublishActivity) target;
                androidx.core.view.WindowInsetsCompat insetsImpl = insets;
                androidx.core.graphics.Insets barInsets = insetsImpl.getInsets(519);
                androidx.core.graphics.Insets imeInsets = insetsImpl.getInsets(8);
                // The top comes from the bar insets. The bottom takes the larger of the bar and
                // ime insets, not their sum, plus 24 dp rounded to nearest. At density 2.0 with a
                // bar bottom of 48 and an ime bottom of 700, the bottom padding is 700 + 48 = 748
                // px.
                view.setPadding(view.getPaddingLeft(), barInsets.top, view.getPaddingRight(), Math.max(barInsets.bottom, imeInsets.bottom) + ((int) ((postPublishActivity.getResources().getDisplayMetrics().density * 24.0f) + 0.5f)));
                return insets;
        }
    }
}
