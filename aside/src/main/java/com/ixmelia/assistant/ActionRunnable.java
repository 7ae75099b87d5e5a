// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// ActionRunnable, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 9-13
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;

// ---- first commit, lines 137-143
            case 10: {
                InputFieldHelper helper = (InputFieldHelper) target;
                boolean popupShowing = helper.dropdown.isPopupShowing();
                // The end icon and the stored flag both follow the dropdown's actual popup state
                // at this moment.
                helper.setEndIconChecked(popupShowing);
                helper.popupShowing = popupShowing;

// ---- first commit, lines 155-173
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

// ---- first commit, lines 175-318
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

// ---- first commit, lines 320-389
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

// ---- first commit, lines 391-459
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

// ---- first commit, lines 461-468
            }
            case 18: {
                BaseActivityHost activityHost = (BaseActivityHost) target;
                HostController controller = activityHost.fragments;
                Bundle savedState = activityHost.savedState;
                controller.manager.restoreSaveState(savedState);
                // Saved state is cleared after restoring, so it is applied only once.
                activityHost.savedState = null;

// ---- first commit, lines 525-533
            case 20: {
                SearchFragment fragment = (SearchFragment) target;
                ((EditText) fragment.binding.searchInput).requestFocus();
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE, and flag 1 is
                // SHOW_IMPLICIT. Focus is requested first so the keyboard has a target.
                InputMethodManager imm = (InputMethodManager) fragment.getHostContext().getSystemService("input_method");
                if (imm != null) {
                    imm.showSoftInput((EditText) fragment.binding.searchInput, 1);
                }

// ---- first commit, lines 535-548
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
