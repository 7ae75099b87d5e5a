/*
 * RecyclerView adapter that shows AppEntry items for WatchDeviceContentActivity, each with an
 * optional preview image. Preview URLs live in the activity's itemMap, keyed by the trimmed,
 * lower-cased name. A key missing from the map triggers one fetch, recorded in itemSet, and that
 * bind shows no image. Each row also shows the name, tags, a version and size line and the id.
 * Clicks on the row and on its drag handle go to one DispatchingClickListener. setPreviewState
 * keeps the image visibility and the text indent in step.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.assistant.bridge.AppEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class WatchDeviceContentAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final WatchDeviceContentActivity activity;
    /**
     * Raw list of AppEntry objects. onBindViewHolder casts each element, so anything else placed
     * here fails at bind time.
     */
    public final ArrayList items = new ArrayList<>();

    public WatchDeviceContentAdapter(WatchDeviceContentActivity watchDeviceContentActivity) {
        activity = watchDeviceContentActivity;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder baseviewholder, int i) {
        // Starts true and is cleared only when the id is empty. It is still true where it is
        // passed to setPreviewState, and afterwards it decides only the id line's visibility.
        boolean hasUsablePreview = true;
        WatchContentViewHolder watchContentViewHolder = (WatchContentViewHolder)baseviewholder;
        AppEntry appEntry = (AppEntry)items.get(i);
        WatchDeviceContentActivity watchDeviceContentActivity = activity;
        HashMap previewUrls = watchDeviceContentActivity.itemMap;
        String nameValue = appEntry.name;
        String versionValue = appEntry.version;
        // For example, "  MyFace " becomes "myface". A null or empty name gives the empty key,
        // which never shows or fetches a preview.
        String key = TextUtils.isEmpty(nameValue) ? "" : nameValue.trim().toLowerCase(Locale.ROOT);
        ImageView imageView = watchContentViewHolder.previewImage;
        TextView textView3 = watchContentViewHolder.extraView;
        TextView textView = watchContentViewHolder.statusView;
        // The image view is tagged with its key on every bind, even when no preview is shown.
        imageView.setTag(key);
        // In watch mode previews are neither shown nor requested.
        if (watchDeviceContentActivity.isWatchMode()) {
            this.setPreviewState(watchContentViewHolder, false);
        } else if (TextUtils.isEmpty(key)) {
            setPreviewState(watchContentViewHolder, false);
        } else if (!previewUrls.containsKey(key)) {
            setPreviewState(watchContentViewHolder, false);
            // Request the preview only once per key
            HashSet hashSet = watchDeviceContentActivity.itemSet;
            // With no apiService nothing is requested and the key is not recorded, so a later bind
            // can try again.
            if (!(watchDeviceContentActivity.apiService == null || TextUtils.isEmpty(key) || hashSet.contains(key))) {
                hashSet.add(key);
                ApiService apiService = watchDeviceContentActivity.apiService;
                int callbackType = 10;
                DownloadCallback downloadcallback = new DownloadCallback(watchDeviceContentActivity, key, nameValue, callbackType);
                String nameScheme = nameValue;
                // The lookup is sent with the original name, not the normalized key;
                // DownloadCallback code 10 receives both.
                apiService.executor.execute(new ApiRequestTask(apiService, nameScheme, downloadcallback));
            }
        } else {
            String pvUrl = (String)previewUrls.get(key);
            if (TextUtils.isEmpty(pvUrl)) {
                this.setPreviewState(watchContentViewHolder, false);
            } else {
                this.setPreviewState(watchContentViewHolder, hasUsablePreview);
                // Glide fills the view asynchronously; ImageLoadListener gets the adapter, key and
                // holder for the outcome.
                com.bumptech.glide.Glide.with(imageView.getContext()).load(pvUrl)
                        .listener(new ImageLoadListener(this, key, watchContentViewHolder)).into(imageView);
            }
        }
        watchContentViewHolder.nameView.setText(nameValue);
        String statusValue = appEntry.tags;
        boolean isStatusBlank = TextUtils.isEmpty(statusValue);
        // A blank status removes the status line.
        int statusVisibility = isStatusBlank ? View.GONE : View.VISIBLE;
        textView.setVisibility(statusVisibility);
        textView.setText(statusValue);
        TextView textView2 = watchContentViewHolder.detailsView;
        ArrayList arrayList2 = new ArrayList();
        if (!TextUtils.isEmpty(versionValue)) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("\u7248\u672c ");
            stringBuilder2.append(versionValue);
            arrayList2.add(stringBuilder2.toString());
        }
        long sizeValue = appEntry.size;
        if (sizeValue > 0) {
            // Sizes from 1048576 bytes show in MB and from 1024 in KB, both with one decimal;
            // smaller sizes show as whole bytes. For example, 1536 gives "1.5 KB", 3145728 gives
            // "3.0 MB" and 500 gives "500 B".
            String sizeStr = sizeValue >= 1048576 ? String.format(Locale.US, "%.1f MB", (float)sizeValue / 1024.0F / 1024.0F) : sizeValue >= 1024 ? String.format(Locale.US, "%.1f KB", (float)sizeValue / 1024.0F) : "" + sizeValue + " B";
            arrayList2.add(sizeStr);
        }
        // With neither a version nor a positive size, the details field is shown instead.
        // Otherwise the parts are joined with a middle dot, as in version part · "2.0 KB".
        if (arrayList2.isEmpty()) {
            arrayList2.add(appEntry.details);
        }
        String s = " \u00b7 ";
        String joinedStr = TextUtils.join(s, arrayList2);
        textView2.setText(joinedStr);
        String extraText = appEntry.id;
        TextView textView4 = textView3;
        if (TextUtils.isEmpty(extraText)) {
            hasUsablePreview = false;
        }
        // The id line is hidden when the id is empty; the preview plays no part in this.
        int extraVisibility = hasUsablePreview ? View.VISIBLE : View.GONE;
        textView4.setVisibility(extraVisibility);
        textView4.setText(extraText);
        // One listener with code 16 serves both the row and the drag handle, so a tap on either
        // does the same thing.
        DispatchingClickListener listener = new DispatchingClickListener(this, 16, appEntry);
        watchContentViewHolder.itemView.setOnClickListener(listener);
        watchContentViewHolder.dragHandle.setOnClickListener(listener);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.item_watch_device_content, viewgroup, false);
        ImageView imageView = (ImageView)view.findViewById(R.id.item_preview_image);
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.item_text_block);
        TextView textView = (TextView)view.findViewById(R.id.item_name);
        TextView textView2 = (TextView)view.findViewById(R.id.item_status);
        TextView textView3 = (TextView)view.findViewById(R.id.item_details);
        TextView textView5 = (TextView)view.findViewById(R.id.item_detail_extra);
        TextView textView4 = (TextView)view.findViewById(R.id.drag_handle);
        // Argument order must match the WatchContentViewHolder constructor, with the extra view
        // before the drag handle.
        WatchContentViewHolder holder = new WatchContentViewHolder(view, imageView, linearLayout, textView, textView2, textView3, textView5, textView4);
        return holder;
    }

    /**
     * Shows the preview, or hides it as GONE, and sets the text block's left margin to 14 dp when
     * shown or 0 when hidden.
     */
    public final void setPreviewState(WatchContentViewHolder baseviewholder, boolean z) {
        ImageView imageView = baseviewholder.previewImage;
        LinearLayout linearLayout = baseviewholder.textBlock;
        int visibility = 0;
        int noMargin = 0;
        if (!z) visibility = 8;
        imageView.setVisibility(visibility);
        // Indent the text block only when the preview image is shown
        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
        // The margin is changed only when the text block has LinearLayout params; otherwise only
        // the image visibility changes.
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) lp;
            int i = noMargin;
            if (z) {
                i = activity.dpToPx(14);
            }

            // Params are reassigned only when the margin actually differs, which avoids a layout
            // request on every rebind with an unchanged state.
            if (margin.leftMargin != i) {
                margin.leftMargin = i;
                linearLayout.setLayoutParams(margin);
            }
        }
    }
}
