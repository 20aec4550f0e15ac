/*
 * Receives wired-headset plug events and Bluetooth headset and adapter state changes, and turns
 * them into play or pause calls on AudioController. The user settings for playing on plug-in and
 * pausing on unplug decide which calls are made. One instance, built with the library context, is
 * registered and unregistered through a flag so it is never registered twice. A remembered
 * Bluetooth-connected flag lets an adapter shutdown pause playback only when a headset was
 * connected. A start time recorded at registration filters wired events.
 */
package com.lanrilor.bassbooster.model.player.module;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.TimeUtil;

/**
 * 耳机插入广播监听(有线&蓝牙)
 */
public class HeadsetPlugController extends BroadcastReceiver {

    @SuppressLint("StaticFieldLeak")
    private static HeadsetPlugController instance;

    private Context context;
    /**
     * Tracks registration, so register() and unregister() can each be called repeatedly without a
     * double register or an unregister of a receiver that is not registered.
     */
    private boolean registered;
    /**
     * Seeded from the adapter at registration. Headset connect and disconnect broadcasts update
     * it, and any adapter state other than on or turning on clears it.
     */
    private boolean bluetoothConnected;
    /**
     * Set only in register(). Wired plug events within 1000 ms of registration are dropped, which
     * covers the sticky ACTION_HEADSET_PLUG that Android delivers as soon as a receiver registers
     * for it.
     */
    private long lastEventTime;

    public HeadsetPlugController(Context context) {
        this.context = context;
    }

    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController(LibraryContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public void register() {
        if (!registered) {
            bluetoothConnected = isBluetoothHeadsetConnected();
            lastEventTime = System.currentTimeMillis();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG); // 耳机插入
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED); // 蓝牙设备状态改变
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙改变
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * A device without a Bluetooth adapter counts as not connected.
     */
    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && BluetoothHeadset.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            handleHeadsetAction(context, intent);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // Only devices whose Bluetooth class is in the audio list of isHeadsetDevice are
            // handled.
            if (!isHeadsetDevice(intent)) {
                return;
            }
            int newState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
            int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            if (LibraryConfig.DEBUG) {
                Log.i("HeadsetPlugController", "Bluetooth headset state:" + newState);
            }
            if (BluetoothHeadset.STATE_CONNECTED == newState) {
                if (!AudioController.getInstance().isPlaying()) {
                    if (AppSettings.getInstance().isPlayOnPlug()) {
                        AudioController.getInstance().play();
                    }
                }
                bluetoothConnected = true;
            } else if (BluetoothHeadset.STATE_DISCONNECTED == newState) {
                // A disconnect straight from the connecting state is a connection that never
                // finished, so playback is not touched.
                if (prevState == BluetoothProfile.STATE_CONNECTING) {
                    return;
                }
                if (AudioController.getInstance().isPlaying()) {
                    if (AppSettings.getInstance().isPauseOnUnplug()) {
                        AudioController.getInstance().pauseWithoutSlide();
                    }
                }
                bluetoothConnected = false;
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (LibraryConfig.DEBUG) {
                Log.i("HeadsetPlugController", "Bluetooth state:" + newState);
            }
            // Only adapter states other than on or turning on, such as off or turning off, can
            // pause playback.
            if (newState == BluetoothAdapter.STATE_TURNING_ON || newState == BluetoothAdapter.STATE_ON) {
                return;
            }
            // Pauses only when a headset was remembered as connected and music is playing, and
            // only if the setting allows it.
            if (bluetoothConnected && AudioController.getInstance().isPlaying()) {
                if (AppSettings.getInstance().isPauseOnUnplug()) {
                    AudioController.getInstance().pauseWithoutSlide();
                }
            }
            bluetoothConnected = false;
        }
    }

    private void handleHeadsetAction(Context context, Intent intent) {
        if (LibraryConfig.DEBUG) {
            Log.i("HeadsetPlugController", "handleHeadsetAction");
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastEventTime < 1000) {
            return;
        }
        // Plug events during a call, ringing or off-hook, are ignored so playback does not start
        // or stop mid-call.
        if (TimeUtil.getCallState(context) != TelephonyManager.CALL_STATE_IDLE) {
            if (LibraryConfig.DEBUG) {
                Log.w("HeadsetPlugController", "handleHeadsetAction break by telephone");
            }
            return;
        }
        if (intent.hasExtra("state")) {
            int state = intent.getIntExtra("state", 0);
            if (LibraryConfig.DEBUG) {
                Log.i("HeadsetPlugController", "headset state:" + state);
            }
            // A state of 0 is an unplug, which pauses through pauseWithoutSlide when the setting
            // is on, whether or not music is playing. A state of 1 is a plug-in.
            if (state == 0) {
                if (AppSettings.getInstance().isPauseOnUnplug()) {
                    AudioController.getInstance().pauseWithoutSlide();
                }
            } else if (state == 1) {
                // If a resume on focus gain is pending, plugging in returns without calling play().
                if (AudioHelper.getInstance().isResumeOnFocusGain()) {
                    if (LibraryConfig.DEBUG) {
                        Log.w("HeadsetPlugController", "handleHeadsetAction break by audio focus");
                    }
                    return;
                }
                if (AppSettings.getInstance().isPlayOnPlug()) {
                    AudioController.getInstance().play();
                }
            }
        }
    }

    private boolean isHeadsetDevice(Intent intent) {
        // Any failure, such as a missing device extra or a null Bluetooth class, falls into the
        // catch and counts as not a headset.
        try {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            if (LibraryConfig.DEBUG) {
                Log.e("HeadsetPlugController", "device:" + deviceClass);
            }
            /*
            1056 - AUDIO_VIDEO_CAR_AUDIO
            1048 - AUDIO_VIDEO_HEADPHONES
            1032 - AUDIO_VIDEO_HANDSFREE
            1052 - AUDIO_VIDEO_PORTABLE_AUDIO
            1028 - AUDIO_VIDEO_WEARABLE_HEADSET
             */
            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
