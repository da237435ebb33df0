/*
 * Gathers device, build, screen, app and runtime facts for the given application into a
 * string-to-string map. On its first call getInfo fills the fixed part and caches the map in the
 * info field. On every call it then overwrites the changing values (battery, memory, locale, time
 * zone, uptime, headset, charging) in that same map and returns it. Each private helper queries
 * one system service or sticky broadcast. When that service or data is missing, the helper falls
 * back to -1, false, null or unfilled data, and putSafe drops null values so an absent fact leaves
 * no key.
 */
package com.ellelin.mobile.android.device;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Debug;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AbstractAndroidContext;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfoProvider {
  /**
   * Application context used for every system service lookup, permission check, package lookup and
   * broadcast query below.
   */
  private final Application application;
  private final Log log = AndroidLog.forClass(getClass());
  /**
   * Cached result of getInfo: null until the first call, after which the same map is reused and
   * updated on each later call.
   */
  private Map<String, String> info;

  public DeviceInfoProvider(Application application) {
    this.application = application;
  }

  /**
   * Passing a null receiver registers nothing and returns the last sticky ACTION_BATTERY_CHANGED
   * broadcast, or null if there is none. From API 33 (TIRAMISU) registerReceiver needs an export
   * flag, so that branch passes RECEIVER_EXPORTED.
   */
  private Intent getBatteryIntent() {
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    if (VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return application.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
    } else {
      return application.registerReceiver(null, filter);
    }
  }

  /**
   * Gives the charge as a percentage of the broadcast's scale, e.g. level 45 with scale 100 gives
   * 45.0 and level 3 with scale 4 gives 75.0. Returns -1 when no battery broadcast is available.
   */
  private float getBatteryLevel() {
    Intent batteryIntent = getBatteryIntent();
    if (batteryIntent != null) {
      int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // The float cast keeps the division from truncating; in int arithmetic 45 / 100 would be 0.
      return level / (float) scale * 100;
    }
    return -1;
  }

  /**
   * SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI. Before API 21 only the
   * single CPU_ABI field exists.
   */
  private String getCPUAbi() {
    if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return Build.SUPPORTED_ABIS[0];
    } else {
      return Build.CPU_ABI;
    }
  }

  /**
   * If the activity service is unavailable, getMemoryInfo is never called and the returned
   * MemoryInfo keeps its default field values.
   */
  private ActivityManager.MemoryInfo getMemoryInfo() {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager =
        (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      activityManager.getMemoryInfo(memoryInfo);
    }
    return memoryInfo;
  }

  /**
   * Returns null when the package manager does not know this app's own package name. The failure
   * is logged, and getInfo then leaves out both version keys.
   */
  private PackageInfo getPackageInfo() {
    PackageInfo packageInfo = null;
    String packageName = application.getPackageName();
      try {
        packageInfo = application.getPackageManager().getPackageInfo(packageName, 0);
      } catch (NameNotFoundException e) {
        log.error("Package Info not found in system for package with name {}", packageName);
      }
    return packageInfo;
  }

  /**
   * Null when there is no telephony service; putSafe then leaves the key out of the map.
   */
  private String getSimCountryISO() {
    TelephonyManager telMgr =
        (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    if (telMgr != null) {
        return telMgr.getSimCountryIso();
    }
    return null;
  }

  /**
   * EXTRA_PLUGGED is 0 on battery and a positive plug type on external power. Both -1 (extra
   * missing) and a missing broadcast count as not charging.
   */
  private boolean isCharging() {
    Intent batteryIntent = getBatteryIntent();
    if (batteryIntent != null) {
      int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
      return plugged > 0;
    }
    return false;
  }

  /**
   * True when a wired or Bluetooth (A2DP or SCO) audio output is present. Without the
   * MODIFY_AUDIO_SETTINGS permission it returns false without querying any device.
   */
  private boolean isHeadsetOn() {
    AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager == null) {
      return false;
    }
    if (application.checkCallingOrSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS)
        != PackageManager.PERMISSION_GRANTED) {
      log.info("No MODIFY_AUDIO_SETTING permission. isHeadSetOn() will always return false");
      return false;
    }

    // getDevices exists only from API 23 (M), so older releases use the AudioManager flag queries
    // instead.
    if (VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return audioManager.isWiredHeadsetOn()
          || audioManager.isBluetoothScoOn()
          || audioManager.isBluetoothA2dpOn();
    } else {
      AudioDeviceInfo[] info = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
      for (AudioDeviceInfo adi : info) {
        if (adi.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
            || adi.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
            || adi.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
            || adi.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Skips null values so the map never holds a null. String.valueOf results are never null, so
   * every key written through it is always present, even when its value is -1, false or zero.
   */
  private void putSafe(Map<String, String> map, String key, String value)  {
    if (value != null) {
        map.put(key, value);
    }
  }

  /**
   * The first call fills the fixed keys inside the if block. Every call, the first included, then
   * rewrites the volatile keys after it. Callers receive the cached instance itself, so a map
   * obtained earlier changes on later calls.
   */
  public Map<String, String> getInfo() {
    if (info == null) {
      PackageInfo packageInfo = getPackageInfo();
      DisplayMetrics metrics = new DisplayMetrics();
      // Screen metrics come from the current activity. With no activity the DisplayMetrics stays
      // as freshly constructed, and the screen keys record those values.
      Activity activity = AndroidModules.ContextProvider.getContext();
      if (activity != null) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      }
      boolean appOnChromebook = Utils.isAppRunningOnChromebook(application);
      boolean appOnGPG = Utils.isAppRunningOnGPG(application);
      info = new HashMap<>();
      if (packageInfo != null) {
        putSafe(info, "android.version.name", packageInfo.versionName);
        putSafe(info, "android.version.code", String.valueOf(packageInfo.versionCode));
      }
      // Fixed literal label, stored as is rather than read from the running system.
      putSafe(info, "build.name", "atlantis-1.61-2023-06-26-50234.android_release.etc2-master");
      putSafe(info, "android.board", Build.BOARD);
      putSafe(info, "android.device", Build.DEVICE);
      putSafe(info, "android.product", Build.PRODUCT);
      putSafe(info, "android.tags", Build.TAGS);
      putSafe(info, "device.brand", Build.BRAND);
      putSafe(info, "device.model", Build.MODEL);
      // Repeats Build.MODEL under a second key.
      putSafe(info, "device.model.identifier", Build.MODEL);
      putSafe(info, "device.manufacturer", Build.MANUFACTURER);
      putSafe(info, "device.id", AbstractAndroidContext.getDeviceId(application));
      putSafe(info, "device.cpu.abi", getCPUAbi());
      putSafe(info, "android.chromium.arc", String.valueOf(appOnChromebook));
      putSafe(info, "android.HPE_EXPERIENCE", String.valueOf(appOnGPG));
      // Total memory in bytes, recorded only once, on the first call.
      putSafe(info, "ram.total", String.valueOf((getMemoryInfo().totalMem)));
      // Joins the release and incremental strings, e.g. RELEASE "13" and INCREMENTAL "abc" give
      // "13, Inc: 'abc'".
      putSafe(info, "android.build.release", VERSION.RELEASE + ", Inc: '" + VERSION.INCREMENTAL + "'");
      putSafe(info, "android.build.display", Build.DISPLAY);
      putSafe(info, "android.build.fingerprint", Build.FINGERPRINT);
      putSafe(info, "android.build.id", Build.ID);
      putSafe(info, "android.build.time", String.valueOf(Build.TIME));
      putSafe(info, "android.build.type", String.valueOf(Build.TYPE));
      putSafe(info, "android.sdk.int", String.valueOf(VERSION.SDK_INT));
      putSafe(info, "system.version", VERSION.RELEASE);
      putSafe(info, "system.name", "Android");
      putSafe(info, "platform.name", "android");
      putSafe(info, "system.process.id", String.valueOf(android.os.Process.myPid()));
      putSafe(info, "android.screen.density", String.valueOf(metrics.density));
      putSafe(info, "android.screen.density.dpi", String.valueOf(metrics.densityDpi));
      putSafe(info, "android.screen.density.scaled", String.valueOf(metrics.scaledDensity));
      putSafe(info, "android.screen.density.xdpi", String.valueOf(metrics.xdpi));
      putSafe(info, "android.screen.density.ydpi", String.valueOf(metrics.ydpi));
      // These three are the platform's fixed density constants, not measurements of this device's
      // screen.
      putSafe(info, "android.screen.density.default", String.valueOf(DisplayMetrics.DENSITY_DEFAULT));
      putSafe(info, "android.screen.density.low", String.valueOf(DisplayMetrics.DENSITY_LOW));
      putSafe(info, "android.screen.density.high", String.valueOf(DisplayMetrics.DENSITY_HIGH));
      putSafe(info, "screen.width", String.valueOf(metrics.widthPixels));
      putSafe(info, "screen.height", String.valueOf(metrics.heightPixels));
      putSafe(info, "app.library.abi", NativeApp.libraryAbi());
    }
    // Keys from here on are rewritten on every call, replacing the previous values in the cached
    // map.
    putSafe(info, "device.sim.country.iso", getSimCountryISO());
    putSafe(info, "system.uptime", String.valueOf(SystemClock.uptimeMillis()));
    putSafe(info, "device.locale", NativeApp.getLocale());
    putSafe(info, "device.locale.country", Locale.getDefault().getCountry());
    putSafe(info, "device.timezone", NativeApp.getTimeZone());
    putSafe(info, "device.timezone.raw.offset", String.valueOf(NativeApp.getTimeZoneRawOffset()));
    putSafe(info, "device.lang", NativeApp.getDefaultLanguage());
    // The battery level and the charging state each fetch the sticky battery broadcast again.
    putSafe(info, "device.battery.level", String.valueOf(getBatteryLevel()));
    putSafe(info, "device.debugger.connected", String.valueOf(Debug.isDebuggerConnected()));
    putSafe(info, "device.headphones.attached", String.valueOf(isHeadsetOn()));
    // getMemoryInfo runs again here so the available memory is current for this call.
    putSafe(info, "ram.available", String.valueOf(getMemoryInfo().availMem));
    putSafe(info, "device.charging", String.valueOf(isCharging()));
    return info;
  }
}
