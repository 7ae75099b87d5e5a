/*
 * Applies the outcome of one profile-screen request to the ProfileFragment it was built with; kind
 * picks the handler in both onResult and onMessage, so one instance serves one request type. Kinds
 * 1 to 3 clear the fragment's loading flag first, then, if the view still exists, store the value
 * and the current time in ProfileFragment's static cache fields and update the screen. Kind 0
 * saves the user into the session and rebinds the header, and every other kind handles check-in.
 */
package com.ixmelia.assistant;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

public final class ProfileLoadCallback implements ResultCallback {
   public final int kind;
   public final ProfileFragment fragment;

   public ProfileLoadCallback(ProfileFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onResult(Object result) {
      switch(this.kind) {
      case 0: {
         UserInfo userInfo = (UserInfo)result;
         ProfileFragment profile = this.fragment;
         // A result that arrives after the fragment's view is destroyed is dropped here before any
         // widget is touched.
         if(profile.getView() == null) {
            return;
         }

         if(userInfo != null) {
            profile.userSession.saveUserInfo(userInfo);
            profile.bindUser(userInfo);
            profile.loadHeaderBackground();
         }
         break;
      }
      case 1: {
         PointsInfo pointsInfo = (PointsInfo)result;
         ProfileFragment profile = this.fragment;
         // The flag is cleared before the view check, so it is reset even when the result is
         // otherwise dropped.
         profile.pointsLoading = false;
         if(profile.getView() == null) {
            return;
         }

         ProfileFragment.cachedPoints = pointsInfo;
         // The fetch time is stored next to the cached value; a successful check-in resets it to
         // 0.
         ProfileFragment.pointsFetchedAt = System.currentTimeMillis();
         profile.bindPoints(pointsInfo);
         break;
      }
      case 2: {
         List coupons = (List)result;
         ProfileFragment profile = this.fragment;
         profile.couponsLoading = false;
         if(profile.getView() == null) {
            return;
         }

         // only coupons that can still be used are counted
         int usableCount = 0;
         if(coupons != null) {
            Iterator iterator = coupons.iterator();

            while(iterator.hasNext()) {
               String status = ((Coupon)iterator.next()).getStatus();
               // For statuses "unused", "used" and "available" the count is 2; a null list counts
               // as 0.
               if("unused".equals(status) || "available".equals(status)) {
                  usableCount++;
               }
            }
         }
         ProfileFragment.cachedCouponCount = usableCount;
         ProfileFragment.couponFetchedAt = System.currentTimeMillis();
         profile.couponCountText.setText("签名卷 " + usableCount + "张");
         break;
      }
      case 3: {
         List devices = (List)result;
         ProfileFragment profile = this.fragment;
         profile.devicesLoading = false;
         if(profile.getView() == null) {
            return;
         }

         int deviceCount;
         // A null list shows 0 devices and is cached as 0.
         if(devices != null) {
            deviceCount = devices.size();
         } else {
            deviceCount = 0;
         }
         ProfileFragment.cachedDeviceCount = deviceCount;
         ProfileFragment.deviceFetchedAt = System.currentTimeMillis();
         profile.deviceCountText.setText(deviceCount + "台设备");
         break;
      }
      default: {
         CheckInResult checkInResult = (CheckInResult)result;
         ProfileFragment profile = this.fragment;
         if(profile.getView() == null) {
            return;
         }

         profile.checkInButton.setText("已签到");
         // The result's total points replace the points text directly, without waiting for a new
         // points request.
         profile.pointsText.setText(String.valueOf(checkInResult.getTotalPoints()));
         TextView daysText = profile.continuousDaysText;
         StringBuilder daysBuilder = new StringBuilder();
         daysBuilder.append("连续签到");
         daysBuilder.append(checkInResult.getContinuousDays());
         daysBuilder.append("天");
         daysText.setText(daysBuilder.toString());
         // force the points info to be reloaded next time
         ProfileFragment.pointsFetchedAt = 0L;
         Toast toast = Toast.makeText(profile.getActivity(), "签到成功！获得 " + checkInResult.getPointsEarned() + " 积分", Toast.LENGTH_SHORT);
         toast.show();
         return;
      }
      }

   }

   @Override
   public final void onMessage(String message) {
      switch(this.kind) {
      case 0:
         // A failed user-info load falls back to showUserOrGuest without a getView() check.
         this.fragment.showUserOrGuest();
         break;
      case 1:
         this.fragment.pointsLoading = false;
         // Failures of kinds 1 to 3 only reset the flag and log; the displayed values stay as they
         // were.
         Log.e("ProfileFragment", "加载积分信息失败: " + message);
         break;
      case 2:
         this.fragment.couponsLoading = false;
         Log.e("ProfileFragment", "加载签名卷失败: " + message);
         break;
      case 3:
         this.fragment.devicesLoading = false;
         Log.e("ProfileFragment", "加载设备数量失败: " + message);
         break;
      default:
         ProfileFragment profile = this.fragment;
         if(profile.getView() == null) {
            return;
         }

         // The button is enabled and relabelled so another check-in attempt can be made.
         profile.checkInButton.setEnabled(true);
         profile.checkInButton.setText("签到");
         Toast toast = Toast.makeText(profile.getActivity(), "签到失败: " + message, Toast.LENGTH_SHORT);
         toast.show();
      }

   }
}
