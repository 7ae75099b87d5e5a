/*
 * Composable body, run inside a BoxWithConstraints, that builds a segmented bar with one segment
 * for each weights entry. It derives an equal segment width from the measured width, then caches a
 * pointer-input handler and many callback objects in the composer. After that it emits a padded
 * row of ShowLabels calls, a 56-tall upper layer with a second ShowLabels pass, a box one segment
 * wide given listState, and finally a pointer overlay. The controller (rowRenderer) and listState
 * are shared by the handler, the row callbacks, the scale block and the drop callback, which ties
 * the layers together.
 */
package com.ixmelia.assistant;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class SegmentedBarContent implements l8.f_2 {
    /**
     * Only the length is read here, as the segment count and the loop bound; the array itself is
     * passed on to the pointer handler and the row callbacks.
     */
    public final int[] weights;
    public final PointerController rowRenderer;
    public final PointerState listState;
    public final e0.b1_2 dragModifier;
    public final LiquidBackdropRenderEffect style;
    public final v.d_2 onIndexChange;
    public final long duration;
    public final r7.b_2 shape;
    public final q7.a_2 theme;
    public final v.d_2 onSelect;
    public final v.d_2 onDismiss;
    public final boolean enabled;
    public final e0.b1_2 leadingState;
    public final e0.b1_2 trailingState;
    /**
     * labels and values must each hold at least weights.length entries, or either loop fails with
     * an index error.
     */
    public final List labels;
    public final String[] values;
    public final long spacing;
    /**
     * Used only inside ShowRowBlock, where it is paired with each row's index.
     */
    public final int selectedIndex;
    public final long animationDuration;

    public SegmentedBarContent(int[] weights, PointerController rowRenderer,
            PointerState listState, e0.b1_2 dragModifier,
            LiquidBackdropRenderEffect style, v.d_2 onIndexChange, long duration,
            r7.b_2 shape, q7.a_2 theme, v.d_2 onSelect,
            v.d_2 onDismiss, boolean enabled,
            e0.b1_2 leadingState, e0.b1_2 trailingState,
            List labels, String[] values, long spacing,
            int selectedIndex, long animationDuration) {
        this.weights = weights;
        this.rowRenderer = rowRenderer;
        this.listState = listState;
        this.dragModifier = dragModifier;
        this.style = style;
        this.onIndexChange = onIndexChange;
        this.duration = duration;
        this.shape = shape;
        this.theme = theme;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.enabled = enabled;
        this.leadingState = leadingState;
        this.trailingState = trailingState;
        this.labels = labels;
        this.values = values;
        this.spacing = spacing;
        this.selectedIndex = selectedIndex;
        this.animationDuration = animationDuration;
    }

    @Override
    public final Object e(Object object, Object object2, Object object3) {
        z.k boxScope = (z.k) object;
        e0.r_2 composer = (e0.r_2) object2;
        int intValue = ((Number) object3).intValue();
        m8.g_2.e(boxScope, "$this$BoxWithConstraints");
        // When the bits under mask 6 are unset, they are filled from composer.e(boxScope): 4 if it
        // reports true, 2 otherwise.
        if ((intValue & 6) == 0) {
            intValue |= composer.e(boxScope) ? 4 : 2;
        }
        // When this check fails, the whole body is skipped and composer.O() runs instead. Example:
        // flags 2 give 2 & 0x13 = 2, which is not 18, so the second argument is true.
        if (composer.L(intValue & 1, (intValue & 0x13) != 18)) {
            i2.c_2 context = boxScope.a;
            long constraints = boxScope.b;
            // An unbounded width becomes positive infinity. A bounded width is converted through
            // the box context, and 8 is subtracted. Example: a width of 328 over 4 weights gives
            // 320 / 4 = 80 per segment.
            float widthDp = (i2.a_2.c(constraints) ? context.g0(i2.a_2.e(constraints)) : Float.POSITIVE_INFINITY) - 8;
            int weightCount = weights.length;
            float segmentWidth = widthDp / weightCount;
            i2.f_2 segmentWidthDp = new i2.f_2(segmentWidth);
            PointerController controller = rowRenderer;
            // Read from the controller on every pass and used only by the pointer overlay.
            Boolean flag = controller.e();

            boolean changed = composer.g(controller);
            Object existingWidth = composer.A();
            boolean widthChanged;
            // segmentWidth is stored through composer.c0() and compared against on the next pass,
            // so a width change counts as an input change for the handler below.
            if (existingWidth instanceof Float && segmentWidth == ((Number) existingWidth).floatValue()) {
                widthChanged = false;
            } else {
                composer.c0(segmentWidth);
                widthChanged = true;
            }
            boolean changed2 = changed | widthChanged | composer.g(weights)
                    | composer.g(listState)
                    | composer.e(dragModifier);
            Object existingPointer = composer.I();
            e0.g_2 empty = e0.l_2.a;
            // Every cached object follows this pattern: it is read with composer.I() and rebuilt
            // and stored with composer.b0() when its input check is true or the read equals
            // e0.l_2.a. Here the pointer handler is rebuilt when the controller, the width,
            // weights, listState or dragModifier changes.
            if (changed2 || existingPointer == empty) {
                SuspendPointerInputHandler newHandler = new SuspendPointerInputHandler(controller, listState, weights, segmentWidth, leadingState, trailingState, dragModifier);
                composer.b0(newHandler);
                existingPointer = newHandler;
            }
            PointerInputEventHandler pointerModifier = (PointerInputEventHandler) existingPointer;
            h1.j pointerDefaults = h1.w_2.a;
            // Built here but attached only at the very end of the body, after the stacked layer.
            s0.l_2 pointerElement = new h1.v_2(segmentWidthDp, flag, pointerModifier);
            Object actionObj = composer.I();
            // Objects with no inputs, like this one, are created on the first pass and reused
            // afterward.
            if (actionObj == empty) {
                actionObj = new b0.b_2(4);
                composer.b0(actionObj);
            }
            l8.a_2 finishAction = (l8.a_2) actionObj;
            Object stateObj = composer.I();
            if (stateObj == empty) {
                stateObj = new a2.y_2(1);
                composer.b0(stateObj);
            }
            l8.c_2 stateCallback = (l8.c_2) stateObj;
            // onIndexChange feeds the first layer's index action, the upper rows, BackdropDrawer2,
            // and three AnimationValueSupplier kinds in the stacked layer.
            v.d_2 indexCallback = onIndexChange;
            boolean indexChanged = composer.g(indexCallback);
            Object indexObj = composer.I();
            if (indexChanged || indexObj == empty) {
                indexObj = new a2.k(1, indexCallback);
                composer.b0(indexObj);
            }
            l8.c_2 indexAction = (l8.c_2) indexObj;
            long duration = this.duration;
            boolean durationChanged = composer.d(duration);
            Object durationObj = composer.I();
            // Rebuilt whenever duration changes; a second BackdropDrawAction, with kind 1 and the
            // same duration, serves the upper layer.
            if (durationChanged || durationObj == empty) {
                durationObj = new BackdropDrawAction(0, duration);
                composer.b0(durationObj);
            }
            l8.c_2 durationAction = (l8.c_2) durationObj;
            z.p_2 shapeAction = z.u_2.c;
            s0.l_2 styledModifier = q7.c_2.b(
                shapeAction,
                style,
                finishAction,
                stateCallback,
                null, null, null,
                indexAction,
                null,
                durationAction,
                3000
            );
            float padding = 4;
            // Four units of padding around the first layer; the same padding value is reused for
            // the upper layer and for the scaled box.
            styledModifier = z.u_2.d(styledModifier, padding);
            z.b_2 alignmentCenter = z.d_2.a;
            z.z_2 measurePolicy = z.y_2.a(composer);
            int compositionInt = Long.hashCode(composer.T);
            e0.q1_2 compositionLocals = composer.k();
            s0.l_2 contentModifier = a.a_2.T(composer, styledModifier);
            n1.f_2.A.getClass();
            n1.u_2 constructor = n1.e_2.b;
            // The composer.S flag picks between composer.j(constructor) and composer.e0(). The
            // five e0.t_2 calls that follow apply the measure policy, the locals, the hash of
            // composer.T and the modifier. The upper layer repeats this exact sequence.
            composer.U();
            if (composer.S) {
                composer.j(constructor);
            } else {
                composer.e0();
            }
            e0.t_2.t(composer, measurePolicy, n1.e_2.e);
            e0.t_2.t(composer, compositionLocals, n1.e_2.d);
            e0.t_2.m(composer, compositionInt, n1.e_2.f);
            e0.t_2.q(composer, n1.e_2.g);
            e0.t_2.t(composer, contentModifier, n1.e_2.c);
            // The loop is bracketed by S(1530052450) before it and by o(false) then o(true) after
            // it, and the upper layer mirrors this; edits must keep each of these calls in place.
            composer.S(1530052450);
            for (int index = 0, count = weights.length; index < count; index++) {
                String label = (String) labels.get(index);
                String value = values[index];
                Object clickActionObj = composer.I();
                if (clickActionObj == empty) {
                    clickActionObj = new b0.b_2(1);
                    composer.b0(clickActionObj);
                }
                l8.a_2 clickAction = (l8.a_2) clickActionObj;
                s0.l_2 rowModifier = z.a0_2.a();
                // Each row's callback is rebuilt when its index, selectedIndex, listState, the
                // controller or weights changes, so a new selectedIndex refreshes every row.
                boolean rowChanged = composer.c(index)
                        | composer.c(selectedIndex)
                        | composer.g(listState)
                        | composer.g(controller)
                        | composer.g(weights);
                Object rowCallbackObj = composer.I();
                if (rowChanged || rowCallbackObj == empty) {
                    rowCallbackObj = new ShowRowBlock(index, selectedIndex, listState, controller, weights);
                    composer.b0(rowCallbackObj);
                }
                l8.c_2 rowCallback = (l8.c_2) rowCallbackObj;
                AtomicInteger rowKeyCounter = u1.n_2.a;
                s0.l_2 callbackModifier = rowModifier.c(new u1.b_2(rowCallback));
                // The first layer passes spacing and flag 3072; the upper layer passes
                // animationDuration and 0.
                controller.ShowLabels(label, value, spacing, clickAction, callbackModifier, composer, 3072);
            }
            composer.o(false);
            composer.o(true);
            Object clickActionObj = composer.I();
            if (clickActionObj == empty) {
                clickActionObj = new a2.y_2(2);
                composer.b0(clickActionObj);
            }
            l8.c_2 clickAction = (l8.c_2) clickActionObj;
            AtomicInteger clickKeyCounter = u1.n_2.a;
            // The upper layer's modifier wraps the a2.y_2(2) callback and is combined with shape
            // through r7.d_2.a.
            s0.l_2 callbackClickModifier = r7.d_2.a(y0.u_2.j(new u1.c_2(clickAction)), shape);
            Object clickCallbackObj = composer.I();
            if (clickCallbackObj == empty) {
                clickCallbackObj = new b0.b_2(2);
                composer.b0(clickCallbackObj);
            }
            l8.a_2 topClickAction = (l8.a_2) clickCallbackObj;
            Object topCallbackObj = composer.I();
            if (topCallbackObj == empty) {
                topCallbackObj = new a2.y_2(3);
                composer.b0(topCallbackObj);
            }
            l8.c_2 topCallback = (l8.c_2) topCallbackObj;
            Object rightClickActionObj = composer.I();
            if (rightClickActionObj == empty) {
                rightClickActionObj = new b0.b_2(3);
                composer.b0(rightClickActionObj);
            }
            l8.a_2 rightClickAction = (l8.a_2) rightClickActionObj;
            boolean rightDurationChanged = composer.d(duration);
            Object rightCallbackObj = composer.I();
            if (rightDurationChanged || rightCallbackObj == empty) {
                rightCallbackObj = new BackdropDrawAction(1, duration);
                composer.b0(rightCallbackObj);
            }
            s0.l_2 topModifier = q7.c_2.b(
                callbackClickModifier,
                style,
                topClickAction,
                topCallback,
                rightClickAction,
                null, null, null, null,
                (l8.c_2) rightCallbackObj,
                3040
            );
            float segmentBarHeight = 56;
            // The upper layer is 56 tall, is combined with z.u_2.a, and is then padded by 4.
            s0.l_2 sized = z.u_2.e(z.u_2.b(topModifier, segmentBarHeight).c(z.u_2.a), padding);
            z.b_2 alignmentLayer = z.d_2.a;
            z.z_2 layerPolicy = z.y_2.a(composer);
            int layerInvalidationCount = Long.hashCode(composer.T);
            e0.q1_2 layerLocals = composer.k();
            s0.l_2 layerContent = a.a_2.T(composer, sized);
            n1.f_2.A.getClass();
            n1.u_2 layerConstructor = n1.e_2.b;
            composer.U();
            if (composer.S) {
                composer.j(layerConstructor);
            } else {
                composer.e0();
            }
            e0.t_2.t(composer, layerPolicy, n1.e_2.e);
            e0.t_2.t(composer, layerLocals, n1.e_2.d);
            e0.t_2.m(composer, layerInvalidationCount, n1.e_2.f);
            e0.t_2.q(composer, n1.e_2.g);
            e0.t_2.t(composer, layerContent, n1.e_2.c);
            composer.S(910428014);
            int layerCount = weights.length;
            // Second pass over the same labels and values. Every row shares one
            // AnimationValueSupplier of kind 2, which is rebuilt only when onIndexChange changes.
            for (int index = 0; index < layerCount; index++) {
                String labelAnim = (String) labels.get(index);
                String valueAnim = values[index];
                boolean animationCallbackChanged = composer.g(indexCallback);
                Object modifierObj = composer.I();
                if (animationCallbackChanged || modifierObj == empty) {
                    modifierObj = new AnimationValueSupplier(indexCallback, 2);
                    composer.b0(modifierObj);
                }
                l8.a_2 modifierAction = (l8.a_2) modifierObj;
                s0.l_2 animationModifier = z.a0_2.a();
                controller.ShowLabels(
                    labelAnim,
                    valueAnim,
                    animationDuration,
                    modifierAction,
                    animationModifier,
                    composer,
                    0
                );
            }
            composer.o(false);
            composer.o(true);
            s0.l_2 contentSized = z.u_2.f(s0.i_2.a, padding, 0.0F, 14);
            Object storedWidth = composer.A();
            boolean changedWidth;
            // The same check on segmentWidth as earlier, repeated because each stored value has
            // its own position. The scale block is rebuilt when the width or listState changes.
            if (storedWidth instanceof Float && segmentWidth == ((Number) storedWidth).floatValue()) {
                changedWidth = false;
            } else {
                composer.c0(segmentWidth);
                changedWidth = true;
            }
            boolean scaleChanged = changedWidth | composer.g(listState);
            Object scaleObj = composer.I();
            if (scaleChanged || scaleObj == empty) {
                scaleObj = new ScaleLayerBlock(segmentWidth, listState);
                composer.b0(scaleObj);
            }
            // The scaled box is segmentWidth wide and 56 tall and passes through ScaleLayerBlock,
            // which is given the width and listState.
            s0.l_2 finalModifier = z.u_2.b(z.u_2.g(y0.u_2.i(contentSized, (l8.c_2) scaleObj), segmentWidth), segmentBarHeight);

            Object alignmentObj = composer.I();
            if (alignmentObj == empty) {
                alignmentObj = new b0.b_2(5);
                composer.b0(alignmentObj);
            }
            l8.a_2 alignmentAction = (l8.a_2) alignmentObj;
            boolean rendererChanged = composer.g(listState) | composer.g(indexCallback);
            Object rendererObj = composer.I();
            if (rendererChanged || rendererObj == empty) {
                rendererObj = new BackdropDrawer2(listState, indexCallback);
                composer.b0(rendererObj);
            }
            l8.c_2 rendererAction = (l8.c_2) rendererObj;
            boolean spacerChanged = composer.g(indexCallback);
            Object spacerObj = composer.I();
            if (spacerChanged || spacerObj == empty) {
                // Kinds 3, 0 and 1 of AnimationValueSupplier wrap onIndexChange for the stacked
                // layer, and each is rebuilt only when onIndexChange changes.
                spacerObj = new AnimationValueSupplier(indexCallback, 3);
                composer.b0(spacerObj);
            }
            l8.a_2 spacerAction = (l8.a_2) spacerObj;
            boolean sizeChanged = composer.g(indexCallback);
            Object sizeObj = composer.I();
            if (sizeChanged || sizeObj == empty) {
                sizeObj = new AnimationValueSupplier(indexCallback, 0);
                composer.b0(sizeObj);
            }
            l8.a_2 sizeAction = (l8.a_2) sizeObj;
            boolean weightChanged = composer.g(indexCallback);
            Object weightObj = composer.I();
            if (weightChanged || weightObj == empty) {
                weightObj = new AnimationValueSupplier(indexCallback, 1);
                composer.b0(weightObj);
            }
            l8.a_2 weightAction = (l8.a_2) weightObj;
            boolean dropChanged = composer.g(listState)
                    | composer.g(onSelect)
                    | composer.g(onDismiss);

            Object dropObj = composer.I();
            if (dropChanged || dropObj == empty) {
                // Rebuilt when listState, onSelect or onDismiss changes; in this body, onSelect
                // and onDismiss are used only here.
                dropObj = new BackdropDrawer(listState, onSelect, onDismiss);
                composer.b0(dropObj);
            }
            l8.c_2 dropAction = (l8.c_2) dropObj;
            boolean dragChanged = composer.g(listState);
            Object dragObj = composer.I();
            if (dragChanged || dragObj == empty) {
                dragObj = new a9.v_2(1, listState);
                composer.b0(dragObj);
            }
            l8.e_2 dragAction = (l8.e_2) dragObj;
            boolean enableClick = this.enabled;
            boolean enableChanged = composer.f(enableClick);
            Object effectObj = composer.I();
            if (enableChanged || effectObj == empty) {
                // The enabled flag reaches only this BackdropBlurEffect, which is rebuilt when the
                // flag flips.
                effectObj = new BackdropBlurEffect(enableClick);
                composer.b0(effectObj);
            }
            l8.c_2 actionEffect = (l8.c_2) effectObj;
            s0.l_2 stackedModifier = q7.c_2.b(
                finalModifier,
                theme,
                alignmentAction,
                rendererAction,
                spacerAction,
                sizeAction,
                weightAction,
                dropAction,
                dragAction,
                actionEffect,
                2432
            );
            // The stacked box is emitted before the pointer overlay; the overlay carries the
            // pointer handler and the controller's e() flag and fills the box through z.u_2.c.
            z.f_2.a(stackedModifier, composer, 0);
            s0.l_2 bottomModifier = pointerElement.c(z.u_2.c);
            z.f_2.a(bottomModifier, composer, 0);
        } else {
            composer.O();
        }
        return y7.l_2.a;
    }
}
