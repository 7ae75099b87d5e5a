/*
 * PointerController holds one of two sets of data in its six Object fields, chosen by the
 * constructor argument. Kind 3 puts an AtomicBoolean, a one-count CountDownLatch and an asset file
 * name into three fields and leaves the other three null. Any other kind fills all six with arrays
 * of AppCompat drawable resource ids, grouped by widget role. The no-argument constructor leaves
 * every field null. contains does a linear membership test on an int array, and isFlagSet reads
 * checkableDrawableIds as a Compose State.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

// Holds either the tint resource tables or the public suffix list loader state, depending on the constructor argument.
public final class PointerController {
    public Object textFieldDrawableIds;
    public Object menuDrawableIds;
    public Object selectHandleDrawableIds;
    public Object popupDrawableIds;
    public Object tabDrawableIds;
    public Object checkableDrawableIds;

    /**
     * Any kind other than 3 takes the default branch, so the field types depend on this argument
     * and callers must cast to match it.
     */
    public PointerController(int kind) {
        switch (kind) {
            case 3:
                // public suffix list loader: read flag, completion latch and asset path
                textFieldDrawableIds = new AtomicBoolean(false);
                // With a count of one, a single countDown call releases every thread waiting on
                // this latch.
                menuDrawableIds = new CountDownLatch(1);
                checkableDrawableIds = "PublicSuffixDatabase.list";
                return;
            default:
                // Each of the six fields gets a fresh array on every construction, so no instance
                // shares its arrays with another.
                textFieldDrawableIds = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha,
                        R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
                menuDrawableIds = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha,
                        R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha,
                        R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha,
                        R.drawable.abc_ic_menu_selectall_mtrl_alpha, R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
                selectHandleDrawableIds = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha,
                        R.drawable.abc_textfield_search_activated_mtrl_alpha,
                        R.drawable.abc_cab_background_top_mtrl_alpha, R.drawable.abc_text_cursor_material,
                        R.drawable.abc_text_select_handle_left_mtrl, R.drawable.abc_text_select_handle_middle_mtrl,
                        R.drawable.abc_text_select_handle_right_mtrl};
                popupDrawableIds = new int[]{R.drawable.abc_popup_background_mtrl_mult,
                        R.drawable.abc_cab_background_internal_bg, R.drawable.abc_menu_hardkey_panel_mtrl_mult};
                tabDrawableIds = new int[]{R.drawable.abc_tab_indicator_material,
                        R.drawable.abc_textfield_search_material};
                checkableDrawableIds = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                        R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
                return;
        }
    }

    /**
     * All six fields stay null here, so any cast or read of them throws NullPointerException until
     * they are assigned.
     */
    public PointerController() {}

    public static boolean contains(final int[] array, final int n) {
        // The scan stops at the first match, so contains({5,7,7},7) returns true after two
        // comparisons; an empty array returns false.
        for (final int n2 : array) {
            if (n2 == n) {
                return true;
            }
        }
        return false;
    }

    // Library role (AppCompat ResourceManagerInternal tint hooks: createButtonTint, createRatingDrawable, applyTint)

    // Compose code Java cannot compile (the liquid nav composables TabScreen and ShowLabels; now carried by LiquidNavContent.kt/WidgetTintHelper.kt)

    public boolean isFlagSet() {
        // checkableDrawableIds must hold a State whose value is a Boolean; any other type throws
        // ClassCastException, and a null value throws NullPointerException on unboxing.
        return (Boolean) ((androidx.compose.runtime.State) checkableDrawableIds).getValue();
    }

    // Library role (AppCompat ResourceManagerInternal tint hooks: getTintList)

    // Library role (OkHttp PublicSuffixDatabase loading: openDatabaseStream, loadDatabase)
}
