/*
 * Runs as a sticky foreground service that scans for Bluetooth LE advertisements and slides in a
 * full-screen overlay when a matching record carries a value of 7 or less at byte 23, then slides
 * it out when that value is above 7. onCreate starts the foreground notification and begins
 * scanning if Bluetooth and the GPS provider are both on. It then builds the overlay once in
 * initialView and registers a receiver that starts or stops the scan as those radios change, and
 * that switches the overlay to its done state when the advertised device connects. The scan
 * callback, the receiver and the click listeners share currentMac, isScan and the overlay views.
 * initialView must run before any show or close call, because those use the views and animators it
 * creates.
 */
package caltavo.noble.com.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import caltavo.noble.com.R;
import caltavo.noble.com.ui.widget.BatteryView;
import caltavo.noble.com.ui.widget.ConnectButton;
import caltavo.noble.com.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainService extends Service {
    private static final String TAG = "MainService";
    /**
     * System broadcast sent when location providers are switched on or off; the receiver uses it
     * to start scanning once GPS comes on while Bluetooth is already enabled.
     */
    private static final String GPS_ENABLED_ACTION = "android.location.PROVIDERS_CHANGED";

    private GifImageView ivOpen;
    private RelativeLayout rlMain;
    private RelativeLayout rlWindow;
    private TextView tvEarBattery, tvCaseBattery;
    private BatteryView bvEar, bvCase;
    private LinearLayout llConnected;
    private ConnectButton connectButton;
    private TextView tvConnect;

    private ObjectAnimator showAnimator, closeAnimator;

    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Shared by MainService and InnerService, so InnerService's cancel call targets the same
     * notification ID that MainService posted under.
     */
    public static final int NOTIFICATION_ID = 17;


    /**
     * Last byte-23 value acted on in the open and close branches of the scan callback; a branch
     * fires only when the value differs from its own last one, so the seeds make a first open with
     * 0 or a first close with 8 be ignored.
     */
    private int lastOpen = 0, lastClose=8;
    /**
     * Address taken from the latest accepted open advertisement; the connect button bonds with it
     * and the receiver compares connections against it. It stays null until the first open, so the
     * receiver's equals check is false until then.
     */
    private String currentMac;

    /**
     * Set whenever startLeScan is called and cleared on Bluetooth off, so the receiver does not
     * start a second scan with the same callback.
     */
    private boolean isScan = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed for memory,
        // which runs onCreate again and restarts scanning.
        return START_STICKY;
    }

    private UUID[] scanFilter;
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        //开启前台服务
        if(Build.VERSION.SDK_INT < 18) {
            // Below API 18 the service goes foreground with an empty Notification and never starts
            // InnerService.
            startForeground(NOTIFICATION_ID,
                    new Notification());
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            if(Build.VERSION.SDK_INT >= 26) {
                //Android O之上需要渠道
                NotificationChannel notificationChannel = new
                        NotificationChannel("com.kiss.tech",
                        "Channel One",
                        NotificationManager.IMPORTANCE_MIN);
//设置通知出现时不闪灯
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(false);
// 锁屏时不显示通知
                notificationChannel.setLockscreenVisibility(Notification
                        .VISIBILITY_SECRET);
                NotificationManager notificaionManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                notificaionManager.createNotificationChannel(
                        notificationChannel);
                // The builder's channel ID must name the channel created just above, or the
                // notification has no channel to post to on Android O and later.
                builder.setChannelId("com.kiss.tech");
            }
            startForeground(NOTIFICATION_ID,
                    builder.build());
            // 启动InnerService，稍后将常驻通知移除
            Intent intent = new Intent(this, InnerService.class);
            startService(intent);
        }
        Log.d(TAG, "on create");
        scanFilter = new UUID[1];
        scanFilter[0] = KissGATTBLEService.SERVICE_UUID;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();



        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Scanning needs both the adapter on and the GPS provider enabled; if either is off here,
        // the receiver starts the scan later when the missing one comes on.
        if (mBluetoothAdapter.isEnabled()&&locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mBluetoothAdapter.startLeScan(leScanCallback);
            isScan = true;
        }

        // The overlay is built before the receiver is registered, because the connection-state
        // branch writes to llConnected, ivOpen, tvConnect and connectButton.
        initialView();

        IntentFilter broadcastFilter = new IntentFilter(
                BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        broadcastFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        broadcastFilter.addAction(GPS_ENABLED_ACTION);
        registerReceiver(receiver, broadcastFilter);
    }

    /**
     * Helper service that goes foreground under the same NOTIFICATION_ID on its own channel. One
     * second later it leaves the foreground, cancels that ID, deletes its channel and stops
     * itself.
     */
    public static class InnerService extends Service{

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.d("DDD", "inner service oncreat");

            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            if(Build.VERSION.SDK_INT >= 26) {
                //Android O之上需要渠道
                NotificationChannel notificationChannel = new
                        NotificationChannel("com.kiss.tech.inner",
                        "Channel One",
                        NotificationManager.IMPORTANCE_MIN);
//设置通知出现时不闪灯
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(false);
// 锁屏时不显示通知
                notificationChannel.setLockscreenVisibility(Notification
                        .VISIBILITY_SECRET);
                NotificationManager notificaionManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                notificaionManager.createNotificationChannel(
                        notificationChannel);
                builder.setChannelId("com.kiss.tech.inner");
            }
            Notification notification = builder.build();
            startForeground(NOTIFICATION_ID,
                    notification);

            // The Handler is created on the thread running onCreate, so the cleanup runs on that
            // thread's looper 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing true removes the notification together with the foreground state;
                    // the explicit cancel that follows then clears anything still posted under the
                    // shared ID.
                    InnerService.this.stopForeground(true);
                    Log.d("DDDDD", "stop notification");
                    NotificationManager notificationManager =
                            (NotificationManager) InnerService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(NOTIFICATION_ID);
                    // Notification channels exist only from Android O, so the channel is deleted
                    // only there. It is this service's own: MainService's foreground notification
                    // still uses "com.kiss.tech", and deleting that one would throw.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.deleteNotificationChannel("com.kiss.tech.inner");
                    }
                    InnerService.this.stopSelf();
                }
            }, 1000);
        }
    }

    /**
     * Runs on the main thread, so it can change the overlay views directly; each branch reads its
     * extras from the broadcast's intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    //判断广播是否是连接成功的广播
                    BluetoothDevice device = (BluetoothDevice) intent.getExtras().get(BluetoothDevice.EXTRA_DEVICE);
                    int connectState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_CONNECTION_STATE);
                    // Only a transition to STATE_CONNECTED for the address in currentMac counts;
                    // connections of any other device, and every state other than connected, are
                    // ignored.
                    if (connectState == BluetoothProfile.STATE_CONNECTED&&device.getAddress().equals(currentMac)) {
                        // Switches the overlay to its done state: battery row shown, opening
                        // animation hidden, label reset to "完成" in place and the button's running
                        // animation stopped.
                        llConnected.setVisibility(View.VISIBLE);
                        ivOpen.setVisibility(View.GONE);
                        tvConnect.setVisibility(View.VISIBLE);
                        tvConnect.setText("完成");
                        tvConnect.setTranslationY(0);
                        connectButton.reset();
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    Log.d("DDD", "on bluetooth changed");
                    Bundle extras = intent.getExtras();
                    int state = extras.getInt(BluetoothAdapter.EXTRA_STATE);
                    // Bluetooth off always stops the scan and clears isScan; states other than ON
                    // and OFF, such as turning on, are ignored.
                    if(state==BluetoothAdapter.STATE_OFF){
                        isScan = false;
                        mBluetoothAdapter.stopLeScan(leScanCallback);
                    }else if(state == BluetoothAdapter.STATE_ON){
                        LocationManager locationManager = (LocationManager) MainService.this.getSystemService(Context.LOCATION_SERVICE);
                        // On Bluetooth on, the scan restarts only if the GPS provider is enabled
                        // and no scan is marked running.
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&!isScan){
                            isScan=true;
                            mBluetoothAdapter.startLeScan(leScanCallback);
                        }
                    }

                    break;
                case GPS_ENABLED_ACTION:
                    // A provider change starts the scan only when Bluetooth is on, nothing is
                    // scanning and GPS is now enabled; GPS turning off takes no action here.
                    if(mBluetoothAdapter.isEnabled()&&!isScan){
                        LocationManager locationManager = (LocationManager) MainService.this.getSystemService(Context.LOCATION_SERVICE);
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                            isScan=true;
                            mBluetoothAdapter.startLeScan(leScanCallback);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both batteries are shown as percent.
     */
    public void showPopuWindow(boolean isConnected, int earBattery, int caseBattery) {
        // The opening animation shows only when the device is not bonded, and both battery views
        // and labels always show the raw percentages, e.g. 80 becomes "80%".
        ivOpen.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        bvEar.setProgress(earBattery);
        bvCase.setProgress(caseBattery);
        tvEarBattery.setText(earBattery + "%");
        tvCaseBattery.setText(caseBattery + "%");
        // Both branches reset the button and move tvConnect back to 0, undoing the 30 dp shift a
        // previous connect tap may have applied.
        if (isConnected) {
            connectButton.reset();
            tvConnect.setTranslationY(0);
        } else {
            connectButton.reset();
            tvConnect.setTranslationY(0);
            try {
                // Both GIFs are reloaded from assets on each show. open2.gif plays once, then its
                // completion listener swaps in open.gif, which loops with a count of 0.
                final GifDrawable ivDraw = new GifDrawable(this.getAssets(), "open2.gif");
                final GifDrawable openRotate = new GifDrawable(this.getAssets(), "open.gif");
                ivOpen.setImageDrawable(ivDraw);
                ivDraw.start();
                ivDraw.setLoopCount(1);
                ivDraw.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        ivOpen.setImageDrawable(openRotate);
                        openRotate.start();
                        openRotate.setLoopCount(0);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The label text also acts as state: the connect button's click listener closes the
        // overlay when it reads "完成" and starts bonding otherwise.
        llConnected.setVisibility(isConnected ? View.VISIBLE : View.GONE);
        tvConnect.setText(isConnected ? "完成" : "连接");
        tvConnect.setVisibility(View.VISIBLE);
        try {
            // WindowManager throws if the view is already attached. The empty catch lets a
            // repeated open just update the views and replay the slide-in on the window already
            // shown.
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e) {

        }

        // The slide-in runs after addView, so rlWindow starts 380 dp below its place and moves up
        // to 0 over 300 ms.
        showAnimator.start();
    }

    public void closePopuWindow() {
                // Only starts the slide-out; the view is detached in the animator's end listener,
                // so a close while the window is hidden still runs and ends in a caught removal
                // exception.
                closeAnimator.start();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Scanning stops, the overlay is removed only if attached so no removal exception is
        // thrown here, and the receiver is unregistered.
        mBluetoothAdapter.stopLeScan(leScanCallback);
        if (floatView.isAttachedToWindow()) {
            windowManager.removeViewImmediate(floatView);
        }
        unregisterReceiver(receiver);
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Records are accepted only when stronger than -60 dBm and longer than 23 bytes, so
            // index 23 is valid. For example, an RSSI of -55 passes and -70 is dropped.
            if (rssi > -60 && scanRecord != null && scanRecord.length > 23) {
                // Only records whose byte 4 equals 0x13 and whose byte 14 equals 0x01 are handled;
                // all others are dropped silently.
                if (scanRecord[4] == 0x13) {
                    if (scanRecord[14] == 0x01) {
                        // Java bytes are signed, so byte 23 is compared in the range -128 to 127.
                        // A value of 9 goes to the close branch, while 5, or 0x90 read as -112,
                        // goes to the open branch.
                        if (scanRecord[23] > 0x07) {
                            // Repeated advertisements with an unchanged byte 23 are skipped, so
                            // one close value closes the window once even though the device keeps
                            // advertising it.
                            if(scanRecord[23]!=lastClose){
                                lastClose = scanRecord[23];
                                Log.d(TAG, "关");
                                closePopuWindow();
                            }
                        } else {
                            if(scanRecord[23]!=lastOpen){
                                lastOpen = scanRecord[23];
                                Log.d(TAG, "开");
                                byte[] macB = new byte[6];
                                // Bytes 8 to 13 are copied as the six address bytes, formatted by
                                // StringUtil.byteToMac and kept in currentMac for bonding and the
                                // receiver's match.
                                System.arraycopy(scanRecord, 8, macB, 0, 6);
                                Log.d(TAG, StringUtil.byteToMac(macB));
                                currentMac = StringUtil.byteToMac(macB);
                                int earBattery = StringUtil.castToBattery(scanRecord[20]);
                                int caseBattery = StringUtil.castToBattery(scanRecord[22]);
                                // "Connected" here means already bonded with the adapter, not an
                                // active link; the overlay is shown straight after on this
                                // callback's thread.
                                boolean isConnected = mBluetoothAdapter.getRemoteDevice(currentMac).getBondState() == BluetoothDevice.BOND_BONDED;
                                showPopuWindow(isConnected, earBattery, caseBattery);
                            }
                        }
                    }
                }
            }
        }
    };


    void initialView() {
        // Built once from onCreate. Every later show or close reuses the same floatView, layout
        // params and animators.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 8.0及以上使用悬浮窗类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
            // releases use TYPE_PHONE. Both need the draw-over-other-apps permission.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with the app underneath, and not touch modal sends touches
        // outside the window to the windows behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Inflated with the application context because a service has no activity window to attach
        // to.
        floatView = View.inflate(getApplicationContext(), R.layout.layout_float_view, null);
        floatView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopuWindow();
            }
        });
        tvCaseBattery = floatView.findViewById(R.id.tv_case_battery);
        tvEarBattery = floatView.findViewById(R.id.tv_ear_battery);
        bvCase = floatView.findViewById(R.id.bv_case);
        bvEar = floatView.findViewById(R.id.bv_ear);
        rlWindow = floatView.findViewById(R.id.rl_window);
        tvConnect = floatView.findViewById(R.id.tv_connect);
        connectButton = floatView.findViewById(R.id.btn_connect);
        // The label drops 30 dp in 300 ms when connect is tapped; at density 2.0 that is 60 px.
        // showPopuWindow and the receiver move it back to 0.
        final ObjectAnimator translate = ObjectAnimator.ofFloat(tvConnect, "translationY", 0, 30 * getResources().getDisplayMetrics().density);
        translate.setDuration(300);
        floatView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "完成" is set once the device is bonded or connected, so the button then only
                // closes. Otherwise it animates and starts bonding with currentMac.
                if (tvConnect.getText().toString().equals("完成")) {
                    closePopuWindow();
                } else {
                    translate.start();
                    connectButton.startAnimation();
                    creatBond(currentMac);
                }
            }
        });
        llConnected = floatView.findViewById(R.id.ll_connected);
        ivOpen = floatView.findViewById(R.id.iv_open);
        rlMain = floatView.findViewById(R.id.rl_main);
        // rlMain fills the full-screen window, so a tap on any area it covers outside other
        // handled views closes the overlay.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopuWindow();
            }
        });

        // The open and close animators move rlWindow between 0 and 380 dp below; at density 3.0
        // that is 1140 px, long enough to take the panel off screen.
        showAnimator = ObjectAnimator.ofFloat(rlWindow, "translationY", 380 * getResources().getDisplayMetrics().density, 0);
        showAnimator.setDuration(300);
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        closeAnimator = ObjectAnimator.ofFloat(rlWindow, "translationY", 0, 380 * getResources().getDisplayMetrics().density);
        closeAnimator.setDuration(300);
        closeAnimator.setInterpolator(new AccelerateInterpolator());
        // The view is detached only after the slide-out ends. A removal when the view is not
        // attached throws, and the exception is printed.
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    windowManager.removeViewImmediate(floatView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The earbuds and closed-case GIFs are set once here and loop forever; showPopuWindow
        // never reloads them.
        final GifImageView givEarbuds = floatView.findViewById(R.id.giv_earbuds);
        final GifImageView givCase = floatView.findViewById(R.id.giv_case_closed);

        try {
            final GifDrawable ivDraw = new GifDrawable(this.getAssets(), "open2.gif");
            final GifDrawable openRotate = new GifDrawable(this.getAssets(), "open.gif");
            ivOpen.setImageDrawable(ivDraw);
            ivDraw.start();

            // A loop count of 1 makes open2.gif play once, so the listener fires and switches to
            // the endlessly looping open.gif.
            ivDraw.setLoopCount(1);
            ivDraw.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    ivOpen.setImageDrawable(openRotate);
                    openRotate.start();
                    openRotate.setLoopCount(0);
                }
            });

            final GifDrawable ebuds = new GifDrawable(this.getAssets(), "earbuds.gif");
            givEarbuds.setImageDrawable(ebuds);
            ebuds.start();
            ebuds.setLoopCount(0);

            final GifDrawable cclose = new GifDrawable(this.getAssets(), "close.gif");
            givCase.setImageDrawable(cclose);
            cclose.start();
            cclose.setLoopCount(0);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Bonding is started only when the device has no bond; bonding or already bonded devices are
     * left alone, and the overlay changes state later through the receiver when the device
     * connects.
     */
    public void creatBond(String mac) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        // createBond is called through reflection and its Boolean result is only logged. Any
        // exception, including from getRemoteDevice, is caught and printed, so a failed attempt
        // leaves the button animating.
        try {
            //未配对时发起配对
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                //通过反射取到createBond方法
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                //执行该方法
                Boolean result = (Boolean) createBondMethod.invoke(device);
                Log.d(TAG, "开始配对"+result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
