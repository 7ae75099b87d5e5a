package com.ixmelia.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.watch.WatchBridgeDispatcher;
import capture.StructEvent;
import capture.StructEventType;
import capture.ViewStateStore;
import collection.IntHashSet;
import collection.LookupMap;
import composeui.AccessibilityChangeTracker;
import composeui.ComposeHostView;
import drag.DragHelper;
import emoji.FontProviderState;
import fonts.FontResult;
import frame.ChoreographerHolder;
import host.BaseActivityHost;
import host.HostController;
import inputfield.InputBinder;
import inputfield.InputFieldHelper;
import metadata.MultipartPart;
import motion.MotionState;
import recreate.ActivityRestarter;
import recreate.RecreationCallbacks;
import runner.TaskRunnable;
import search.SearchFragment;
import sheet.SheetSettleTracker;
import spring.FrameAnimationScheduler;
import spring.SpringMotion;
import spring.SpringSpec;
import tasks.PostedTask;
import typeface.TypefaceFactory;
import unit.UnitValue;
import util.JsonParser;
import vsync.FrameCallbackAdapter;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

/** @noinspection unused*/
public final class ActionRunnable implements Runnable {
    /**
     * kind picks the action run() performs, and target is cast to the type that case expects, so a
     * mismatched pair fails with ClassCastException only when run. Any kind above 20 takes the
     * side sheet settling path.
     */
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((WatchBridgeDispatcher) target).onMessage("未登录");
                break;
            case 1:
                ((BuildStatusCallback) target).onMessage("未登录");
                break;
            case 2:
                ((OrderListCallback) target).onMessage("未登录");
                break;
            case 3: {
                MessageThreadActivity activity = (MessageThreadActivity) target;
                // Scrolls the thread to its bottom so the newest message is in view.
                activity.scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            }
            case 4: {
                OrderListActivity activity = (OrderListActivity) target;
                new AlertDialog.Builder(activity).setTitle("公益捐赠声明").setMessage(
                                "捐赠加速获取应用属于公益性质，不属于商品买卖。\n\n"
                                        + "由于服务器资源紧张，为保证网站运营，你可在同意后前往捐赠网站获取激活码，再返回站内完成激活。")
                        .setNegativeButton("不同意", null)
                        .setPositiveButton("同意并前往", new ActionDialogListener(activity, 0)).show();
                break;
            }
            case 5: {
                PointsCenterActivity activity = (PointsCenterActivity) target;
                ApiService api = activity.pointsApi;
                PointsCallback callback = new PointsCallback(activity, 0);
                // The points request is queued on the client's executor, and loadPoints() runs
                // right away without waiting for it.
                api.executor.execute(new ApiCall(api, callback, 9));
                activity.loadPoints();
                break;
            }
            case 6: {
                PostDetailActivity activity = ((PostActionCallback) target).activity;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(activity.commentInput, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
            case 7: {
                PostDetailActivity activity = ((PostDetailCallback) target).activity;
                activity.detailScrollView.fullScroll(View.FOCUS_DOWN);
                // Scrolls to the last comment only when the list exists and is non-empty; for 5
                // comments the index passed is 4.
                if (activity.commentsRecycler != null && activity.commentAdapter.comments.size() > 0) {
                    activity.commentsRecycler.h0(activity.commentAdapter.comments.size() - 1);
                }
                break;
            }
            case 8:
                Toast.makeText((Context) ((CaptchaResultHandler) ((TaskRunnable) target).callback).owner,
                        "已经是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                ((InputBinder) target).refreshState(true);
                break;
            case 10: {
                InputFieldHelper helper = (InputFieldHelper) target;
                boolean popupShowing = helper.dropdown.isPopupShowing();
                // The end icon and the stored flag both follow the dropdown's actual popup state
                // at this moment.
                helper.setEndIconChecked(popupShowing);
                helper.popupShowing = popupShowing;
                break;
            }
            case 11:
                ((TextInputLayout) target).e.requestLayout();
                break;
            case 12:
                MaterialButton.a((MaterialButton) target);
                break;
            case 13:
                ((CarouselLayoutManager) target).p0();
                break;
            case 14: {
                AccessibilityChangeTracker tracker = (AccessibilityChangeTracker) target;
                // Each section is closed in a finally so the trace stays balanced when a step
                // throws. Layout runs before the semantics check, so the check sees the laid-out
                // tree.
                Trace.beginSection("measureAndLayout");
                try {
                    tracker.view.measureAndLayout(true);
                } finally {
                    Trace.endSection();
                }
                Trace.beginSection("checkForSemanticsChanges");
                try {
                    tracker.checkForSemanticsChanges();
                } finally {
                    Trace.endSection();
                }
                // Cleared only after both steps complete; a throw leaves it set.
                tracker.checkPending = false;
                break;
            }
            case 15: {
                // Advances every running spring animation by one frame.
                FrameAnimationScheduler scheduler =
                        (FrameAnimationScheduler) ((FrameAnimationScheduler) target).frameCallback.owner;
                // frameTime is used for the spring step, and currentTime decides whether a start
                // delay has passed.
                long frameTime = SystemClock.uptimeMillis();
                ArrayList animations = scheduler.animations;
                long currentTime = SystemClock.uptimeMillis();
                // Size is read on every pass, and finished motions are nulled in place rather than
                // removed, so indexes stay valid during the walk.
                for (int index = 0; index < animations.size(); index++) {
                    SpringMotion motion = (SpringMotion) animations.get(index);
                    if (motion != null) {
                        LookupMap delays = scheduler.delays;
                        Long startTime = (Long) delays.get(motion);
                        if (startTime != null) {
                            // A motion whose start time is not yet past is skipped this frame and
                            // keeps its delay entry.
                            if (startTime >= currentTime) {
                                continue;
                            }
                            delays.remove(motion);
                        }
                        long lastFrameTime = motion.lastFrameTime;
                        // A lastFrameTime of zero marks the first frame: the current value is
                        // applied with no spring step, and timing starts from here.
                        if (lastFrameTime == 0L) {
                            motion.lastFrameTime = frameTime;
                            motion.setPropertyValue(motion.value);
                        } else {
                            motion.lastFrameTime = frameTime;
                            float durationScale = SpringMotion.getScheduler().durationScale;
                            // A duration scale of zero gives the largest step, so the spring
                            // reaches its rest state at once. With scale 0.5, frames 16 ms apart
                            // give a 32 ms step.
                            long deltaTime = durationScale == 0.0F
                                    ? 2147483647L
                                    : (long) ((frameTime - lastFrameTime) / durationScale);
                            boolean finished;
                            // An end request snaps straight to the final position, using a pending
                            // target first if one is set.
                            if (motion.endRequested) {
                                float pending = motion.pendingPosition;
                                if (pending != Float.MAX_VALUE) {
                                    motion.spring.finalPosition = pending;
                                    motion.pendingPosition = Float.MAX_VALUE;
                                }
                                motion.value = (float) motion.spring.finalPosition;
                                motion.velocity = 0.0F;
                                motion.endRequested = false;
                                finished = true;
                            } else {
                                // Float.MAX_VALUE means no pending target. With one set, the step
                                // is split in two: a 16 ms step becomes 8 ms toward the old target
                                // and 8 ms toward the new one.
                                if (motion.pendingPosition != Float.MAX_VALUE) {
                                    SpringSpec spring = motion.spring;
                                    long halfDelta = deltaTime / 2L;
                                    MotionState halfway = spring.update(motion.value, motion.velocity, halfDelta);
                                    SpringSpec updatedSpring = motion.spring;
                                    updatedSpring.finalPosition = motion.pendingPosition;
                                    motion.pendingPosition = Float.MAX_VALUE;
                                    MotionState state = updatedSpring.update(halfway.value, halfway.velocity, halfDelta);
                                    motion.value = state.value;
                                    motion.velocity = state.velocity;
                                } else {
                                    MotionState state = motion.spring.update(motion.value, motion.velocity, deltaTime);
                                    motion.value = state.value;
                                    motion.velocity = state.velocity;
                                }
                                // Keeps the value within the finite float range before the
                                // threshold test.
                                motion.value = Math.max(motion.value, -3.4028235E38F);
                                motion.value = Math.min(motion.value, Float.MAX_VALUE);
                                float value = motion.value;
                                float velocity = motion.velocity;
                                SpringSpec spring = motion.spring;
                                // The motion ends only when both its speed and its distance to the
                                // target fall under their thresholds; it then snaps exactly onto
                                // the target.
                                if (!(Math.abs(velocity) < spring.velocityThreshold)
                                        || !(Math.abs(value - (float) spring.finalPosition) < spring.valueThreshold)) {
                                    finished = false;
                                } else {
                                    motion.value = (float) motion.spring.finalPosition;
                                    motion.velocity = 0.0F;
                                    finished = true;
                                }
                            }
                            motion.value = Math.min(motion.value, Float.MAX_VALUE);
                            motion.value = Math.max(motion.value, -3.4028235E38F);
                            motion.setPropertyValue(motion.value);
                            if (finished) {
                                ArrayList endListeners = motion.endListeners;
                                motion.running = false;
                                FrameAnimationScheduler current = SpringMotion.getScheduler();
                                current.delays.remove(motion);
                                ArrayList active = current.animations;
                                int position = active.indexOf(motion);
                                if (position >= 0) {
                                    // The slot is nulled and the list marked dirty, so the outer
                                    // loop's indexes do not shift. Compaction happens after the
                                    // loop.
                                    active.set(position, null);
                                    current.listDirty = true;
                                }
                                motion.lastFrameTime = 0L;
                                for (int i = 0; i < endListeners.size(); i++) {
                                    if (endListeners.get(i) != null) {
                                        throw new ClassCastException();
                                    }
                                }
                                for (int i = endListeners.size() - 1; i >= 0; i--) {
                                    if (endListeners.get(i) == null) {
                                        endListeners.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
                // Nulls are removed from the end backwards so that removal does not skip entries.
                if (scheduler.listDirty) {
                    for (int index = animations.size() - 1; index >= 0; index--) {
                        if (animations.get(index) == null) {
                            animations.remove(index);
                        }
                    }
                    // On API 33 and above, the duration scale observer is released once no
                    // animations remain.
                    if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        scheduler.scaleObserver.unregister();
                    }
                    scheduler.listDirty = false;
                }
                // The next frame is requested only while motions remain, so the loop stops by
                // itself.
                if (animations.size() > 0) {
                    ChoreographerHolder frameHolder = scheduler.choreographerHolder;
                    ActionRunnable frameRunnable = scheduler.frameRunnable;
                    ((Choreographer) frameHolder.choreographer).postFrameCallback(new FrameCallbackAdapter(frameRunnable));
                }
                break;
            }
            case 16: {
                FontProviderState loader = (FontProviderState) target;
                synchronized (loader.lock) {
                    // If no callback is left, the font is never loaded, and cleanUp() is not
                    // called on this path.
                    if (loader.callback == null) {
                        return;
                    }
                }
                Throwable error;
                try {
                    FontResult font = loader.retrieveFontInfo();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any nonzero result becomes an exception, so it reaches the error callback
                    // below.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiMetadataRepo repo;
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    try {
                        FontResult[] fonts = {font};
                        android.support.v4.media.session.a_2.h("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = TypefaceFactory.impl.createFromFontInfo(loader.context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = JsonParser.mapFile(loader.context, font.uri);
                        // Both the typeface and the mapped file are required; a missing one goes
                        // to the error path.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            repo = new EmojiMetadataRepo(typeface, MultipartPart.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, so a callback cleared meanwhile
                    // receives nothing.
                    synchronized (loader.lock) {
                        com.bumptech.glide.c_2 callback = loader.callback;
                        if (callback != null) {
                            callback.Y(repo);
                        }
                    }
                    // Success returns here, so the error delivery below runs only after a throw.
                    loader.cleanUp();
                    return;
                } catch (Throwable e) {
                    error = e;
                }
                synchronized (loader.lock) {
                    com.bumptech.glide.c_2 callback = loader.callback;
                    if (callback != null) {
                        callback.V(error);
                    }
                }
                loader.cleanUp();
                break;
            }
            case 17: {
                ViewStateStore store = (ViewStateStore) target;
                boolean enabled = store.isCaptureEnabled();
                ComposeHostView hostView = store.hostView;
                // When capture is off, nothing runs and checkScheduled keeps its value.
                if (enabled) {
                    Trace.beginSection("ContentCapture:changeChecker");
                    try {
                        hostView.measureAndLayout(true);
                        IntHashSet previousIds = store.previousNodeIds;
                        int[] elements = previousIds.elements;
                        long[] metadata = previousIds.metadata;
                        // The metadata array holds one long per group of eight slots. An array of
                        // length 1 gives a negative lastGroup, and the scan is skipped.
                        int lastGroup = metadata.length - 2;
                        if (lastGroup >= 0) {
                            int group = 0;
                            // Walks the occupied slots of the previous id set and reports ids that vanished.
                            while (true) {
                                long slots = metadata[group];
                                // A group whose control bytes all have the high bit set has no
                                // occupied slot and is skipped whole.
                                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                    // Every group gives 8 slots except the last, which gives 7.
                                    // The break below ends the walk after the last group.
                                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                    for (int slot = 0; slot < slotCount; slot++) {
                                        // A control byte under 128 (high bit clear) marks an
                                        // occupied slot.
                                        if ((0xffL & slots) < 128L) {
                                            // Group 2, slot 3 reads element 19.
                                            int id = elements[(group << 3) + slot];
                                            // An id from the previous pass that is absent now gets
                                            // a disappear event, and the channel is signalled.
                                            if (!store.currentNodes().containsKey(id)) {
                                                store.pendingEvents.add(new StructEvent(id, store.eventTime,
                                                        StructEventType.VIEW_DISAPPEAR, null));
                                                store.eventChannel.offer(UnitValue.INSTANCE);
                                            }
                                        }
                                        slots >>= 8;
                                    }
                                    if (slotCount != 8) {
                                        break;
                                    }
                                }
                                if (group == lastGroup) {
                                    break;
                                }
                                group++;
                            }
                        }
                        Trace.beginSection("ContentCapture:sendAppearEvents");
                        try {
                            store.sendAppearEvents(hostView.getSemanticsOwner().rootNode(), store.previousRoot);
                        } finally {
                            Trace.endSection();
                        }
                        // The current nodes become the baseline, so the next pass compares against
                        // this state.
                        store.storeSnapshot(store.currentNodes());
                        store.commitSnapshot();
                        // Cleared only after a full pass; a throw leaves it set.
                        store.checkScheduled = false;
                    } finally {
                        Trace.endSection();
                    }
                }
                break;
            }
            case 18: {
                BaseActivityHost activityHost = (BaseActivityHost) target;
                HostController controller = activityHost.fragments;
                Bundle savedState = activityHost.savedState;
                controller.manager.restoreSaveState(savedState);
                // Saved state is cleared after restoring, so it is applied only once.
                activityHost.savedState = null;
                break;
            }
            case 19: {
                Activity activity = (Activity) target;
                // A finishing activity is not recreated.
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRestarter.mainHandler;
                    Method relaunchMethod = ActivityRestarter.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        // Before API 28 the activity is relaunched through reflection where possible.
                        if ((sdk != 26 && sdk != 27 || relaunchMethod != null)
                                && (ActivityRestarter.stopMethod != null || ActivityRestarter.legacyStopMethod != null)) {
                            // On 26 and 27 the reflective relaunch method is required, and a stop
                            // method must also exist. Otherwise the plain recreate below is used.
                            try {
                                Object token = ActivityRestarter.tokenField.get(activity);
                                // A null token or thread field drops out to the plain recreate
                                // below.
                                if (token != null) {
                                    Object activityThread = ActivityRestarter.threadField.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                                        // The callbacks are registered before the relaunch so they
                                        // see the new instance. The follow-up task is posted in a
                                        // finally, so it is queued even if invoke throws.
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        handler.post(new PostedTask(6, callbacks, token, false));
                                        try {
                                            if (sdk == 26 || sdk == 27) {
                                                relaunchMethod.invoke(activityThread, token, null, null, 0,
                                                        Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            handler.post(new PostedTask(7, application, callbacks, false));
                                        }
                                        // The return prevents the fallback recreate from running a
                                        // second time.
                                        return;
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        // Also reached after any reflection failure, so the activity is always
                        // recreated unless it is finishing.
                        activity.recreate();
                    }
                }
                break;
            }
            case 20: {
                SearchFragment fragment = (SearchFragment) target;
                ((EditText) fragment.binding.searchInput).requestFocus();
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE, and flag 1 is
                // SHOW_IMPLICIT. Focus is requested first so the keyboard has a target.
                InputMethodManager imm = (InputMethodManager) fragment.getHostContext().getSystemService("input_method");
                if (imm != null) {
                    imm.showSoftInput((EditText) fragment.binding.searchInput, 1);
                }
                break;
            }
            default: {
                SheetSettleTracker tracker = (SheetSettleTracker) target;
                // The flag is cleared first so scheduleSettle() can post this task again.
                tracker.posted = false;
                SideSheetBehavior behavior = (SideSheetBehavior) tracker.behavior;
                DragHelper dragHelper = behavior.i;
                // While the drag helper is still settling, another settle step is scheduled;
                // otherwise the target state is applied only when h is 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.scheduleSettle(tracker.targetState);
                } else if (behavior.h == 2) {
                    behavior.r(tracker.targetState);
                }
                break;
            }
        }
    }
}
