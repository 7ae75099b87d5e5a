/*
 * Binds a list of Device objects into rows inflated from item_device. Each bind fills in the name,
 * the model (the model name, or the raw model if that is null), a shortened UID and a Glide-loaded
 * icon. It then shows either the default tag or the set-default button, rebuilds outlined
 * pressed-state backgrounds for the set-default and remove buttons, attaches fresh click listeners
 * and plays a staggered entrance animation. baseUrl and accentColor are read through the holder's
 * adapter reference during binding, so they should be set before rows are bound.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

/**
 * Adapter for the device list. Each row shows one Device and wires its four action buttons to
 * DeviceDialogListener codes 0 to 3.
 */
public final class DeviceListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
   /**
    * Expected to hold Device objects, which are cast during binding; null counts as an empty list.
    */
   public List items;

   public DeviceManageCallback callback;

   /**
    * Prefix for icon paths that are not absolute http or https URLs.
    */
   public String baseUrl;

   /**
    * ARGB color used for the set-default button's stroke and text, and, at low alpha, for its
    * pressed fill.
    */
   public int accentColor;

   @Override
   public final int getItemCount() {
      List list = items;
      // A null list yields zero rows, so the adapter can be attached before any data arrives.
      return list != null ? list.size() : 0;
   }

   @Override
   public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
      DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
      Device device = (Device) items.get(position);
      View defaultTag = holder.defaultTag;
      ImageView icon = holder.icon;
      View itemView = holder.itemView;
      Button removeButton = holder.unbindButton;
      DeviceListAdapter adapter = holder.adapter;
      String baseUrl = adapter.baseUrl;
      Button setDefaultButton = holder.setDefaultButton;
      holder.name.setText(device.getName());
      holder.model.setText(device.getModelName() != null ? device.getModelName() : device.getModel());
      String uid = device.getUid();
      // Long UIDs are shortened to their first and last eight characters
      String shortUid = uid != null && uid.length() > 16 ? uid.substring(0, 8) + "..." + uid.substring(uid.length() - 8) : uid;
      // A 20-character UID such as ABCDEFGH1234WXYZ5678 shows as ABCDEFGH...WXYZ5678. A UID of 16
      // characters or fewer is shown whole, and a null UID prints as "UID: null".
      holder.uid.setText("UID: " + shortUid);
      String iconUrl = device.getIcon();
      if (iconUrl != null && !iconUrl.isEmpty()) {
         // Relative icon paths are resolved against the server base URL
         if (!iconUrl.startsWith("http://") && !iconUrl.startsWith("https://")) {
            // A path with a leading slash goes through UrlUtils.join. A bare name such as a.png
            // becomes baseUrl + "/uploads/icons/a.png".
            if (iconUrl.startsWith("/")) {
               iconUrl = util.UrlUtils.join(baseUrl, iconUrl);
            } else {
               iconUrl = baseUrl + "/uploads/icons/" + iconUrl;
            }
         }

         // The placeholder covers both the loading period and a failed load.
         com.bumptech.glide.Glide.with(itemView.getContext())
               .load(iconUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_watch_placeholder).error(R.drawable.ic_watch_placeholder).into(icon);
      } else {
         // Rows are recycled, so any pending load for a previous device is cleared first;
         // otherwise it could overwrite the placeholder later.
         com.bumptech.glide.Glide.with(itemView.getContext()).clear(icon);
         icon.setImageResource(R.drawable.ic_watch_placeholder);
      }

      // Exactly one of the default tag and the set-default button is visible.
      if (device.isDefault()) {
         defaultTag.setVisibility(View.VISIBLE);
         setDefaultButton.setVisibility(View.GONE);
      } else {
         defaultTag.setVisibility(View.GONE);
         setDefaultButton.setVisibility(View.VISIBLE);
      }

      float density = itemView.getResources().getDisplayMetrics().density;
      // An alpha of 26 out of 255 gives a fill of about 10% of the accent color; the danger fill
      // below uses 34, about 13%.
      int pressedAccent = Color.argb(26, Color.red(adapter.accentColor), Color.green(adapter.accentColor), Color.blue(adapter.accentColor));
      // Any inherited background and tint are dropped, so the custom drawable shows with its own
      // colors.
      setDefaultButton.setBackground(null);
      setDefaultButton.setBackgroundDrawable(null);
      setDefaultButton.setBackgroundTintList(null);
      StateListDrawable accentStates = new StateListDrawable();
      GradientDrawable accentPressed = new GradientDrawable();
      accentPressed.setColor(pressedAccent);
      // Sizes are in dp converted to pixels: at density 2.75 the stroke is (int)2.75 = 2px and the
      // corner radius is 44px.
      int strokeWidth = (int) (density * 1.0F);
      accentPressed.setStroke(strokeWidth, adapter.accentColor);
      float cornerRadius = density * 16.0F;
      accentPressed.setCornerRadius(cornerRadius);
      // The pressed state must be added before the empty state set, because StateListDrawable uses
      // the first match and an empty set matches every state.
      accentStates.addState(new int[]{android.R.attr.state_pressed}, accentPressed);
      GradientDrawable accentNormal = new GradientDrawable();
      accentNormal.setColor(itemView.getContext().getColor(R.color.store_bg_secondary));
      accentNormal.setStroke(strokeWidth, adapter.accentColor);
      accentNormal.setCornerRadius(cornerRadius);
      accentStates.addState(new int[0], accentNormal);
      setDefaultButton.setBackground(accentStates);
      setDefaultButton.setTextColor(adapter.accentColor);
      setDefaultButton.invalidate();
      setDefaultButton.requestLayout();
      // The remove button gets the same outlined shape, using the danger color instead of the
      // accent.
      int dangerColor = itemView.getContext().getColor(R.color.gb_wa_danger);
      int pressedDanger = Color.argb(34, Color.red(dangerColor), Color.green(dangerColor), Color.blue(dangerColor));
      removeButton.setBackground(null);
      removeButton.setBackgroundDrawable(null);
      removeButton.setBackgroundTintList(null);
      StateListDrawable dangerStates = new StateListDrawable();
      GradientDrawable dangerPressed = new GradientDrawable();
      dangerPressed.setColor(pressedDanger);
      dangerPressed.setStroke(strokeWidth, dangerColor);
      dangerPressed.setCornerRadius(cornerRadius);
      dangerStates.addState(new int[]{android.R.attr.state_pressed}, dangerPressed);
      GradientDrawable dangerNormal = new GradientDrawable();
      dangerNormal.setColor(itemView.getContext().getColor(R.color.store_bg_secondary));
      dangerNormal.setStroke(strokeWidth, dangerColor);
      dangerNormal.setCornerRadius(cornerRadius);
      dangerStates.addState(new int[0], dangerNormal);
      removeButton.setBackground(dangerStates);
      removeButton.setTextColor(dangerColor);
      removeButton.invalidate();
      removeButton.requestLayout();
      // New listeners are made on every bind, so each captures the device now shown and a recycled
      // row never acts on its previous device.
      holder.renameButton.setOnClickListener(new DeviceDialogListener(holder, device, 0));
      holder.editModelButton.setOnClickListener(new DeviceDialogListener(holder, device, 1));
      setDefaultButton.setOnClickListener(new DeviceDialogListener(holder, device, 2));
      removeButton.setOnClickListener(new DeviceDialogListener(holder, device, 3));
      // Rows start transparent and 16px lower. The start delay is min(position, 6) * 24 ms, so
      // rows 0 to 6 wait 0 to 144 ms and every later row waits 144 ms; this runs again on each
      // rebind.
      itemView.setAlpha(0.0F);
      itemView.setTranslationY(16.0F);
      itemView.animate().alpha(1.0F).translationY(0.0F).setStartDelay(Math.min(position, 6) * 24L).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
   }

   @Override
   public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row view itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
      return new DeviceViewHolder(this, view);
   }
}
