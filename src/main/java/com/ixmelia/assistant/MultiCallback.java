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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.watch.WatchBridgeDispatcher;

/**
 * One class serving several callback interfaces. Methods that switch on kind pick a behaviour. The
 * others always cast target to one fixed type, so the instance must be built with a matching
 * target.
 */
public final class MultiCallback implements g3.q_2, e.b_2, m4.j, j7.n_2, c3.a_2 {

    // Selects which behaviour the callback methods use for the given target.
    public final int kind;
    public final Object target;

    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Handles the pairing result. The device list is rebuilt first, then the status is chosen in
     * order: a paired selected device, cancellation, connecting to a returned address, and
     * otherwise no change.
     */
    @Override
    public final void a(Object result) {
        GadgetFragment gadgetFragment = (GadgetFragment) this.target;
        e.a_2 activityResult = (e.a_2) result;
        int resultCode = activityResult.a;
        Intent intent = activityResult.b;
        Context applicationContext = gadgetFragment.L().getApplicationContext();
        WatchBridgeDispatcher deviceRegistry = AssistantConstants.defaultHolder;
        deviceRegistry.initBridge(applicationContext);
        // A null result intent clears the preferred address.
        gadgetFragment.preferredAddress = intent != null ? intent.getStringExtra("selected_device_address") : null;
        // The list is replaced by a fresh snapshot. findSelectedDevice reads this list, so it must
        // run after addAll.
        gadgetFragment.devices.clear();
        deviceRegistry.initBridge(gadgetFragment.L().getApplicationContext());
        List<DeviceInfo> snapshotDevices = deviceRegistry.snapshotDevices();
        gadgetFragment.devices.addAll(snapshotDevices);
        gadgetFragment.selectedDevice = gadgetFragment.findSelectedDevice();
        if (gadgetFragment.selectedDevice != null && GadgetFragment.isPaired(gadgetFragment.selectedDevice)) {
            gadgetFragment.refreshUi(gadgetFragment.n(R.string.gadg_status_pair_success, gadgetFragment.getDeviceName(gadgetFragment.selectedDevice)));
            return;
        }
        // Result code 0 is Activity.RESULT_CANCELED. It is checked only after a paired device has
        // already been ruled out.
        if (resultCode == 0) {
            gadgetFragment.refreshUi(gadgetFragment.m(R.string.gadg_pair_cancelled));
            return;
        }
        if (!TextUtils.isEmpty(gadgetFragment.preferredAddress) && gadgetFragment.selectedDevice != null) {
            gadgetFragment.refreshUi(gadgetFragment.n(R.string.gadg_status_connecting, gadgetFragment.getDeviceName(gadgetFragment.selectedDevice)));
            return;
        }
        gadgetFragment.refreshUi(gadgetFragment.m(R.string.gadg_status_pair_no_change));
    }

    @Override
    public final void b() {
        switch (this.kind) {
            // Kind 3 reloads messages; every other kind reloads orders.
            case 3:
                ((MessageFragment) this.target).loadData(true);
                return;
            default:
                OrderListActivity orderListActivity = (OrderListActivity) this.target;
                String[] statusFilters = OrderListActivity.STATUS_FILTERS;
                orderListActivity.loadOrders(true);
                return;
        }
    }

    // Replaces the shared list with a copy that lacks the first entry equal to the target.
    public final void removeFirstMatch() {
        l8.e_2 listener = (l8.e_2) this.target;
        // Under the lock a new list is built and the reference swapped, so anyone holding the old
        // list never sees it change. Only the first equal entry is dropped, and later duplicates
        // stay.
        synchronized (q0.o_2.c) {
            Object current = q0.o_2.h;
            ArrayList list = new ArrayList<>(z7.l_2.Z((Iterable) current));
            Iterator iterator = ((Iterable) current).iterator();
            boolean removed = false;
            while (iterator.hasNext()) {
                Object item = iterator.next();
                boolean keep = true;
                if (!removed && m8.g_2.a(item, listener)) {
                    removed = true;
                    keep = false;
                }
                if (keep) {
                    list.add(item);
                }
            }
            q0.o_2.h = list;
        }
    }

    @Override
    public final Object d() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // Kind 10 calls the no-argument constructor. For InvocationTargetException the
            // constructor's own exception becomes the cause, not the wrapper.
            case 10:
                final Constructor constructor = (Constructor) target;
                try {
                    return constructor.newInstance(null);
                } catch (InstantiationException ex) {
                    throw new RuntimeException("Failed to invoke constructor '" + m7.c_2.b(constructor) + "' with no args", ex);
                } catch (InvocationTargetException ex) {
                    throw new RuntimeException("Failed to invoke constructor '" + m7.c_2.b(constructor) + "' with no args", ex.getCause());
                } catch (IllegalAccessException ex) {
                    o8.a_2 reflectionHelper = m7.c_2.a;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", ex);
                }
            default:
                // Every other kind creates the instance through the helper. Any failure is
                // rethrown with the type named.
                Class type = (Class) target;
                try {
                    return j7.u_2.a.a(type);
                } catch (Exception ex) {
                    throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", ex);
                }
        }
    }

    public final boolean commitContent(g4.c_2 inputContent, int flags, Bundle bundle) {
        o.v_2 editText = (o.v_2) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 25 and later with bit 1 of flags set, permission is requested first. If that
        // fails, nothing is inserted and false is returned.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                ((i3.f_2) inputContent.b).n();
            } catch (Exception ex) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", ex);
                return false;
            }
            Parcelable contentInfo = (Parcelable) ((i3.f_2) inputContent.b).l();
            // The caller's bundle is copied rather than modified; a null bundle gets a fresh one.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo);
        }
        i3.f_2 contentImpl = (i3.f_2) inputContent.b;
        ClipData clipData = new ClipData(contentImpl.f(), new ClipData.Item(contentImpl.m()));
        g3.e_2 builder;
        // API 31 and later use the platform-backed builder. Older versions fill the compat builder
        // with the same clip and source value.
        if (sdkInt >= 31) {
            builder = new g3.d_2(clipData, 2);
        } else {
            g3.f_2 compatBuilder = new g3.f_2();
            builder = compatBuilder;
            compatBuilder.b = clipData;
            compatBuilder.c = 2;
        }
        builder.e(contentImpl.o());
        builder.setExtras(bundle);
        // The content counts as accepted only when the call returns null.
        return g3.q0_2.j(editText, builder.build()) == null;
    }

    @Override
    public final void onCancel() {
        u3.t0_2 operation = (u3.t0_2) this.target;
        operation.a();
    }

    @Override
    public final g3.y1_2 r(View view, g3.y1_2 insets) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                AuthorProfileActivity authorProfileActivity = (AuthorProfileActivity) target;
                int authorInitialState = AuthorProfileActivity.INITIAL_STATE;
                y2.b_2 systemInsets = insets.a.f(519);
                // Top padding is zeroed. Bottom padding is the system bottom inset plus 26 dp.
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), systemInsets.d + authorProfileActivity.dpToPx(26));
                return insets;
            default:
                PostPublishActivity postPublishActivity = (PostPublishActivity) target;
                int publishInitialState = PostPublishActivity.INITIAL_STATE;
                g3.v1_2 insetsImpl = insets.a;
                y2.b_2 barInsets = insetsImpl.f(519);
                y2.b_2 imeInsets = insetsImpl.f(8);
                // The bottom uses the larger of the bar and keyboard insets, so content clears the
                // keyboard. 24 dp is rounded to nearest: at density 1.33, 31.92 + 0.5 truncates to
                // 32 px.
                view.setPadding(view.getPaddingLeft(), barInsets.b, view.getPaddingRight(), Math.max(barInsets.d, imeInsets.d) + ((int) ((postPublishActivity.getResources().getDisplayMetrics().density * 24.0f) + 0.5f)));
                return insets;
        }
    }
}
