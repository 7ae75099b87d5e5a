// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// PointerController, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 91-149
    public static ColorStateList createButtonTint(final Context context, final int n) {
        // Resolves the highlight colour from the theme, then pairs the four state sets with four
        // colours by position: the first gets the colour resolved for colorButtonNormal, the
        // second and third get the highlight combined with n through y2.a_2.b, and the last gets n
        // itself. A ColorStateList returns the colour of the first state set that matches, so the
        // order of these pairs decides which colour wins when several sets match.
        final int highlight = o.r2_2.c(context, R.attr.colorControlHighlight);
        return new ColorStateList(new int[][]{o.r2_2.b, o.r2_2.d, o.r2_2.c, o.r2_2.f},
                new int[]{o.r2_2.b(context, R.attr.colorButtonNormal), y2.a_2.b(highlight, n), y2.a_2.b(highlight, n), n});
    }

    /**
     * Builds three layers at a square size of dimensionPixelSize pixels, read from the dimension
     * resource n. The full star fills layers 0 and 2 and the half star fills layer 1.
     */
    public static LayerDrawable createRatingDrawable(final o.k2_2 resourceManager, final Context context, final int n) {
        final int dimensionPixelSize = context.getResources().getDimensionPixelSize(n);
        final Drawable star = resourceManager.c(context, R.drawable.abc_star_black_48dp);
        final Drawable halfStar = resourceManager.c(context, R.drawable.abc_star_half_black_48dp);
        final boolean starIsBitmap = star instanceof BitmapDrawable;
        BitmapDrawable bitmapDrawable;
        BitmapDrawable bitmapDrawable2;
        // Reuses the star's own bitmap only when it is already a BitmapDrawable of exactly the
        // target size. Otherwise the star is drawn into a new ARGB_8888 bitmap. For example, a 40
        // px target with a star of any other intrinsic width or height gets redrawn into a new
        // 40×40 bitmap.
        if (starIsBitmap && star.getIntrinsicWidth() == dimensionPixelSize && star.getIntrinsicHeight() == dimensionPixelSize) {
            bitmapDrawable = (BitmapDrawable) star;
            // Layer 2 needs its own BitmapDrawable around the same bitmap, so the repeat mode set
            // below applies to that layer only. In this branch, layer 0 is the star object itself.
            bitmapDrawable2 = new BitmapDrawable(bitmapDrawable.getBitmap());
        } else {
            final Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            star.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            star.draw(canvas);
            bitmapDrawable = new BitmapDrawable(bitmap);
            bitmapDrawable2 = new BitmapDrawable(bitmap);
        }
        // Only layer 2 repeats horizontally, so when its bounds are wider than one star the bitmap
        // tiles across them instead of being drawn once. Layers 0 and 1 keep the default tile
        // mode.
        bitmapDrawable2.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable bitmapDrawable3;
        // The half star follows the same rule as the star: it is reused only if it is a
        // BitmapDrawable of the exact size. It needs no second wrapper because no tile mode is set
        // on it.
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == dimensionPixelSize && halfStar.getIntrinsicHeight() == dimensionPixelSize) {
            bitmapDrawable3 = (BitmapDrawable) halfStar;
        } else {
            final Bitmap bitmap2 = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            final Canvas canvas2 = new Canvas(bitmap2);
            halfStar.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            halfStar.draw(canvas2);
            bitmapDrawable3 = new BitmapDrawable(bitmap2);
        }
        // Array position fixes the layer index, which the setId calls below rely on.
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable, bitmapDrawable3, bitmapDrawable2});
        // Each layer index gets a resource id, so callers can look the layers up by id instead of
        // by position.
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908303);
        layerDrawable.setId(2, 16908301);
        return layerDrawable;
    }

// ---- first commit, lines 151-469
    public static void applyTint(final Drawable drawable, final int n, PorterDuff.Mode mode) {
        // A null mode falls back to o.t_2.b, so callers may pass null to get the default.
        if (mode == null) {
            mode = o.t_2.b;
        }
        // mutate() comes first so the colour filter is not shared with other drawables loaded from
        // the same resource.
        drawable.mutate().setColorFilter(o.t_2.c(n, mode));
    }

    /**
     * Opens a group and builds the state of a tab bar, each piece once. It finds the selected tab
     * from the current id, picks colours by night mode, and sets up the backdrops and pointer
     * state. It runs three effects, keyed on the selected index, the pressed flag and isFlagSet().
     * It then emits a layout node whose content is SegmentedBarContent. When the composer lets the
     * body be skipped it calls O(), and in both cases it registers TabScreenRestart.
     */
    public void TabScreen(e0.r_2 composer, final int n) {
        composer.T(1402967606);
        // Bit 2 is set when composer.g(this) is true, otherwise bit 1 is set, on top of the
        // caller's n. With n = 0 and g false, dirty is 2, so (dirty & 3) != 2 is false.
        final int dirty = n | (composer.g(this) ? 4 : 2);
        if (composer.L(dirty & 1, (dirty & 3) != 2)) {
            final e0.g_2 empty = e0.l_2.a;
            Object tabIdsValue = composer.I();
            // Each object here is made only when I() returns the empty marker e0.l_2.a, then
            // handed to b0, so later passes read the same object back.
            if (tabIdsValue == empty) {
                // These are tab ids, not positions. Id 5 sits at index 3, and the loop below maps
                // the current id to its index.
                tabIdsValue = new int[]{0, 1, 2, 5};
                composer.b0(tabIdsValue);
            }
            final int[] array = (int[]) tabIdsValue;
            Object labelsValue = composer.I();
            if (labelsValue == empty) {
                // Labels line up with the ids by index and must stay at four entries, like the id
                // and icon arrays.
                labelsValue = new String[]{"\u5e16\u5b50", "\u5e94\u7528", "\u8fde\u63a5", "\u6211\u7684"};
                composer.b0(labelsValue);
            }
            final String[] array2 = (String[]) labelsValue;
            Object iconsValue = composer.I();
            if (iconsValue == empty) {
                // Character.toChars turns each code point into a String, two chars for any point
                // beyond 0xFFFF. The list is sized for exactly four entries.
                final int[] array3 = {983430, 983545, 983970, 984545};
                final ArrayList<String> list2 = new ArrayList<>(4);
                for (int i = 0; i < 4; ++i) {
                    final char[] chars = Character.toChars(array3[i]);
                    list2.add(new String(chars));
                }
                composer.b0(list2);
                iconsValue = list2;
            }
            final List list = (List) iconsValue;
            // Linear search for h among the ids; a miss yields -1 and is clamped to tab 0. For
            // example, h = 2 gives index 2, while h = 3 matches nothing and gives 0.
            final int h = ((e0.i1_2) this.popupDrawableIds).h();
            // Index of the current tab id in the bar, falling back to the first tab.
            final int length = array.length;
            int selected = 0;
            while (true) {
                if (selected >= length) {
                    selected = -1;
                    break;
                }
                if (h == array[selected]) {
                    break;
                }
                ++selected;
            }
            if (selected < 0) {
                selected = 0;
            }
            final Integer value = selected;
            Object selectedStateValue = composer.I();
            if (selectedStateValue == empty) {
                // The state is created with the first index found, but setValue runs on every
                // pass, so it follows later changes of h.
                selectedStateValue = e0.t_2.o(value);
                composer.b0(selectedStateValue);
            }
            final e0.b1_2 selectedState = (e0.b1_2) selectedStateValue;
            selectedState.setValue(value);
            boolean darkMode;
            // Masks uiMode with 0x30 (the night-mode bits) and compares with 32, the night-yes
            // value.
            if ((((Configuration) composer.i(o1.l0_2.a)).uiMode & 0x30) == 32) {
                darkMode = true;
            } else {
                darkMode = false;
            }
            final long accentColor = y0.u_2.b(((e0.i1_2) this.tabDrawableIds).h());
            final long contentColor = darkMode ? y0.p_2.c : y0.p_2.b;
            // The surface colour takes factor 0.2f with a fixed dark base in night mode and 0.18f
            // with y0.p_2.c otherwise.
            final long surfaceColor = darkMode ? y0.p_2.a(y0.u_2.c(4279374354L), 0.2f) : y0.p_2.a(y0.p_2.c, 0.18f);
            Object backdropValue = composer.I();
            if (backdropValue == empty) {
                backdropValue = new LiquidBackdropRenderEffect(this);
                composer.b0(backdropValue);
            }
            final LiquidBackdropRenderEffect liquidBackdropRenderEffect = (LiquidBackdropRenderEffect) backdropValue;
            final y0.r_2 graphicsContext = (y0.r_2) composer.i(o1.d1_2.g);
            Object layerHolderValue = composer.I();
            if (layerHolderValue == empty) {
                layerHolderValue = new y0.s_2(graphicsContext);
                composer.b0(layerHolderValue);
            }
            final b1.c_2 layer = ((y0.s_2) layerHolderValue).b;
            final boolean layerChanged = composer.e(layer);
            final a2.y_2 defaultEffect = r7.d_2.a;
            final boolean layerBackdropChanged = layerChanged | composer.e(defaultEffect);
            Object layerBackdropValue = composer.I();
            // The layer backdrop is rebuilt whenever composer.e reports the layer or the default
            // effect as changed, so it never keeps an old layer.
            if (layerBackdropChanged || layerBackdropValue == empty) {
                layerBackdropValue = new r7.b_2(layer, defaultEffect);
                composer.b0(layerBackdropValue);
            }
            final r7.b_2 layerBackdrop = (r7.b_2) layerBackdropValue;
            final boolean combinedChanged = composer.e(liquidBackdropRenderEffect) | composer.e(layerBackdrop);
            Object combinedValue = composer.I();
            // The combined backdrop is likewise rebuilt when either of its two parts changes.
            if (combinedChanged || combinedValue == empty) {
                combinedValue = new r7.a_2(liquidBackdropRenderEffect, layerBackdrop);
                composer.b0(combinedValue);
            }
            final r7.a_2 combinedBackdrop = (r7.a_2) combinedValue;
            Object scopeValue = composer.I();
            if (scopeValue == empty) {
                final c8.h_2 effectContext = composer.R;
                final e0.h2_2 scopeHolder = new e0.h2_2(effectContext);
                composer.b0(scopeHolder);
                scopeValue = scopeHolder;
            }
            final w8.r_2 coroutineScope = (w8.r_2) scopeValue;
            Object pointerValue = composer.I();
            if (pointerValue == empty) {
                // PointerState takes the selected index only when first created. Later index
                // changes reach it through the effect keyed on selected below.
                pointerValue = new PointerState(selected, coroutineScope);
                composer.b0(pointerValue);
            }
            final PointerState pointerState = (PointerState) pointerValue;
            Object offsetValue = composer.I();
            if (offsetValue == empty) {
                offsetValue = v.e_2.a(0.0f);
                composer.b0(offsetValue);
            }
            final v.d_2 offset = (v.d_2) offsetValue;
            Object scaleXValue = composer.I();
            if (scaleXValue == empty) {
                scaleXValue = v.e_2.a(1.0f);
                composer.b0(scaleXValue);
            }
            final v.d_2 scaleX = (v.d_2) scaleXValue;
            Object scaleYValue = composer.I();
            if (scaleYValue == empty) {
                scaleYValue = v.e_2.a(1.0f);
                composer.b0(scaleYValue);
            }
            final v.d_2 scaleY = (v.d_2) scaleYValue;
            Object pressedValue = composer.I();
            if (pressedValue == empty) {
                pressedValue = e0.t_2.o(Boolean.FALSE);
                composer.b0(pressedValue);
            }
            final e0.b1_2 pressed = (e0.b1_2) pressedValue;
            Object draggingValue = composer.I();
            if (draggingValue == empty) {
                draggingValue = e0.t_2.o(Boolean.FALSE);
                composer.b0(draggingValue);
            }
            final e0.b1_2 dragging = (e0.b1_2) draggingValue;
            final Integer selectedKey = selected;
            final boolean pointerChanged = composer.g(pointerState) | composer.c(selected);
            Object selectEffect = composer.I();
            // A new effect object is built whenever pointerState or selected changes, so it never
            // carries a stale index. It is passed to e0.t_2.d with selected as the key.
            if (pointerChanged || selectEffect == empty) {
                selectEffect = new a9.z_2(pointerState, selected, dragging, null);
                composer.b0(selectEffect);
            }
            e0.t_2.d(composer, selectedKey, (l8.e_2) selectEffect);
            final Boolean isPressed = (Boolean) pressed.getValue();
            final boolean animationChanged = composer.g(offset) | composer.g(scaleX) | composer.g(scaleY);
            Object pressEffect = composer.I();
            if (animationChanged || pressEffect == empty) {
                // This effect is keyed on the pressed value, and it is rebuilt if any of the three
                // animated values is a new object.
                pressEffect = new WatchSyncCoroutine(offset, pressed, scaleX, scaleY, null);
                composer.b0(pressEffect);
            }
            e0.t_2.d(composer, isPressed, (l8.e_2) pressEffect);
            final Boolean flag = this.isFlagSet();
            // The reset effect captures nine values and is rebuilt if any of this, pointerState,
            // selectedState or the three animated values changes. Its key is the current
            // isFlagSet() result.
            final boolean resetChanged = composer.g(this) | composer.g(pointerState) | composer.e(selectedState)
                    | composer.g(offset) | composer.g(scaleX) | composer.g(scaleY);
            Object resetEffect = composer.I();
            if (resetChanged || resetEffect == empty) {
                resetEffect = new ResetAnimationSequence(this, pointerState, offset, scaleX, scaleY, pressed, dragging, selectedState, null);
                composer.b0(resetEffect);
            }
            e0.t_2.d(composer, flag, (l8.e_2) resetEffect);
            final s0.e_2 alignment = s0.b_2.h;
            // A policy stored for this alignment in z.f_2.a_3 is used when present; otherwise a
            // new z.i_2 is built with false.
            l1.y_2 measurePolicy = (l1.y_2) z.f_2.a_3.g(alignment);
            if (measurePolicy == null) {
                measurePolicy = new z.i_2(alignment, false);
            }
            final int hashCode = Long.hashCode(composer.T);
            final e0.q1_2 localMap = composer.k();
            final s0.l_2 modifier = a.a_2.T(composer, z.u_2.c);
            final n1.u_2 factory = n1.e_2.b;
            composer.U();
            // composer.S selects j(factory) or e0(). The five calls that follow pass the policy,
            // locals, hash and modifier in the same order ShowLabels uses.
            if (composer.S) {
                composer.j(factory);
            } else {
                composer.e0();
            }
            e0.t_2.t(composer, measurePolicy, n1.e_2.e);
            e0.t_2.t(composer, localMap, n1.e_2.d);
            e0.t_2.m(composer, hashCode, n1.e_2.f);
            e0.t_2.q(composer, n1.e_2.g);
            e0.t_2.t(composer, modifier, n1.e_2.c);
            // SegmentedBarContent receives every value built above, so the bar content reads one
            // shared set of state. The numbers 36, 24 and 64 are passed as given to the z.u_2
            // calls.
            z.u_2.a(z.u_2.b(z.u_2.f(z.u_2.e(s0.i_2.a, 36), 0.0f, 24, 7).c(z.u_2.a), 64), s0.b_2.d,
                    m0.k.c(2105374226,
                    new SegmentedBarContent(array, this, pointerState, selectedState, liquidBackdropRenderEffect, offset,
                            surfaceColor, layerBackdrop, combinedBackdrop, scaleX, scaleY, darkMode, pressed, dragging,
                            list, array2, contentColor, selected, accentColor),
                    composer), composer, 3126);
            // o(true) closes the node opened at U().
            composer.o(true);
        } else {
            composer.O();
        }
        // When p() returns a scope, it stores TabScreenRestart with the same receiver and n, so
        // the method can be run again with its original arguments.
        final e0.v1_2 restartScope = composer.p();
        if (restartScope != null) {
            restartScope.d = new TabScreenRestart(this, n);
        }
    }

    /**
     * Lays out a clickable column with a title line and a subtitle line, both in the given colour.
     * The dirty bits follow the same two-bit scheme as TabScreen.
     */
    public void ShowLabels(String title, String subtitle, long color, l8.a_2 onClick, s0.l_2 modifier, e0.r_2 r, int n) {
        r.T(1534450170);
        // Each parameter adds one of two bits: title 4 or 2, subtitle 32 or 16, colour 256 or 128,
        // onClick 2048 or 1024 (only when n has no 0xc00 bits), and modifier 16384 or 8192.
        final int n2 = (r.e(title) ? 4 : 2) | n | (r.e(subtitle) ? 32 : 16) | (r.d(color) ? 256 : 128);
        final int dirty = ((n & 0xc00) == 0 ? n2 | (r.g(onClick) ? 2048 : 1024) : n2) | (r.e(modifier) ? 16384 : 8192);
        // 9362 is the sum of the five lower bits plus nothing else (2 + 16 + 128 + 1024 + 8192).
        // So the second argument is false only when every parameter reported its lower bit and bit
        // 0 is clear.
        if (r.L(dirty & 1, (dirty & 0x2493) != 9362)) {
            final s0.l_2 filled = modifier.c(z.u_2.b);
            // True only when the onClick bits equal 2048. For example, g(onClick) true with no
            // 0xc00 bits in n gives 2048 and rebuilds the click wrapper.
            final boolean clickChanged = (dirty & 0x1c00) == 2048;
            final e0.g_2 empty = e0.l_2.a;
            Object clickValue = r.I();
            if (clickChanged || clickValue == empty) {
                clickValue = new a2.k(2, onClick);
                r.b0(clickValue);
            }
            final s0.l_2 clickable = y0.u_2.i(filled, (l8.c_2) clickValue);
            final z.a_2 arrangement = z.d_2.c;
            final s0.c_2 horizontal = s0.b_2.m;
            z.n_2 columnPolicy;
            // The shared z.l_2.a policy is used only when both checks pass. Otherwise a z.n_2 is
            // built once for this arrangement and alignment. Each branch is bracketed by its own
            // S(...) and o(false).
            if (m8.g_2.a(arrangement, z.d_2.b) && horizontal.equals(s0.b_2.l)) {
                r.S(-1446604504);
                r.o(false);
                columnPolicy = z.l_2.a;
            } else {
                r.S(-1446550657);
                Object policyValue = r.I();
                if (policyValue == empty) {
                    policyValue = new z.n_2(arrangement, horizontal);
                    r.b0(policyValue);
                }
                columnPolicy = (z.n_2) policyValue;
                r.o(false);
            }
            final int hashCode = Long.hashCode(r.T);
            final e0.q1_2 localMap = r.k();
            final s0.l_2 materialized = a.a_2.T(r, clickable);
            final n1.u_2 factory = n1.e_2.b;
            r.U();
            if (r.S) {
                r.j(factory);
            } else {
                r.e0();
            }
            e0.t_2.t(r, columnPolicy, n1.e_2.e);
            e0.t_2.t(r, localMap, n1.e_2.d);
            e0.t_2.m(r, hashCode, n1.e_2.f);
            e0.t_2.q(r, n1.e_2.g);
            e0.t_2.t(r, materialized, n1.e_2.c);
            final a2.e0_2[] fonts = new a2.e0_2[1];
            final a2.w_2 weight = a2.w_2.e;
            // The font family holds a single font entry with weight a2.w_2.e.
            fonts[0] = new a2.e0_2(weight, new a2.v_2());
            final a2.o_2 fontFamily = new a2.o_2(z7.j.l0(fonts));
            final long titleSize = o8.a_2.r(24);
            final long titleLineHeight = o8.a_2.r(26);
            // dirty & 0xe keeps only the title's bits. For the subtitle, dirty >> 3 moves its
            // 32/16 bits down to 4/2; for example, 32 shifted gives 4.
            o8.a_2.a(title, null, new x1.h0_2(color, titleSize, null, fontFamily, titleLineHeight, 16646108), 0, false, 0, 0, r,
                    dirty & 0xe);
            o8.a_2.a(subtitle, null, new x1.h0_2(color, o8.a_2.r(11), a2.w_2.f, null, o8.a_2.r(14), 16646136), 0, false, 0, 0, r,
                    dirty >> 3 & 0xe);
            r.o(true);
        } else {
            r.O();
        }
        final e0.v1_2 restartScope = r.p();
        if (restartScope != null) {
            // The restart keeps every argument, so a rerun repeats the same call.
            restartScope.d = new ShowLabelsRestart(this, title, subtitle, color, onClick, modifier, n);
        }
    }

// ---- first commit, lines 540-572
    // Opens the bundled public suffix list from the application's assets.
    public v9.p_2 openDatabaseStream() throws IOException {
        // A context, and so the asset manager, is available only when the platform singleton is a
        // p9.d_2 whose b() returns non-null.
        final p9.e_2 platform = p9.e_2.a;
        AssetManager manager = null;
        p9.d_2 contextPlatform;
        if (platform instanceof p9.d_2) {
            contextPlatform = (p9.d_2) platform;
        } else {
            contextPlatform = null;
        }
        Context context;
        if (contextPlatform != null) {
            context = contextPlatform.b();
        } else {
            context = null;
        }
        if (context != null) {
            manager = context.getAssets();
        }
        if (manager == null) {
            // Either way an IOException is thrown. A null Build.FINGERPRINT selects the message
            // about unit tests without Robolectric.
            if (Build.FINGERPRINT == null) {
                throw new IOException("Platform applicationContext not initialized. Possibly running Android unit test without Robolectric. Android tests should run with Robolectric and call OkHttp.initialize before test");
            }
            throw new IOException("Platform applicationContext not initialized. Startup Initializer possibly disabled, call OkHttp.initialize before test.");
        }
        // The asset name comes from the field checkableDrawableIds, cast to String.
        final InputStream open = manager.open((String) this.checkableDrawableIds);
        return new v9.p_2(open, new v9.b0_2());
    }

// ---- first commit, lines 574-604
    // Reads the suffix and exception tables; waiters on the latch are released even when reading fails.
    public void loadDatabase() throws IOException {
        // The stream holds two length-prefixed blocks: readInt gives a byte count and e reads that
        // many bytes, first the main list and then the exceptions. For example, a leading 1000
        // reads 1000 bytes, and the next int sizes the exception block.
        try {
            final v9.t_2 source = com.bumptech.glide.c_2.j(this.openDatabaseStream());
            v9.i_2 listBytes;
            v9.i_2 exceptionListBytes;
            try {
                listBytes = source.e(source.readInt());
                exceptionListBytes = source.e(source.readInt());
            } catch (Throwable t) {
                // On a read failure, o8.a_2.f receives the source together with the failure before
                // the failure is rethrown.
                o8.a_2.f(source, t);
                throw t;
            }
            source.close();
            // Both fields are assigned inside one block synchronized on this, so code that also
            // locks this sees them set together. m8.g_2.b runs on each value before it is stored.
            synchronized (this) {
                m8.g_2.b(listBytes);
                this.selectHandleDrawableIds = listBytes;
                m8.g_2.b(exceptionListBytes);
                this.popupDrawableIds = exceptionListBytes;
            }
        } finally {
            ((CountDownLatch) this.menuDrawableIds).countDown();
        }
    }
