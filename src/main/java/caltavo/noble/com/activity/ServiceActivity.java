/*
 * Binds the BLE service when the activity is created and unbinds it when it is destroyed, and
 * relays the service's Messages to subclasses. When the binding comes up, bleService is set and
 * the handler registered before subclasses hear of it, so they can call bleService from
 * onServiceConnected. On a lost binding subclasses are told first, while bleService is still set,
 * and only then is it cleared.
 */
package caltavo.noble.com.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import caltavo.noble.com.base.BaseFragmentActivity;
import caltavo.noble.com.service.KissGATTBLEService;

/**
 * Binds KissGATTBLEService and hands each message it sends to handleMessageFromService.
 */
public abstract class ServiceActivity extends BaseFragmentActivity {

    protected KissGATTBLEService bleService;

    protected BluetoothAdapter mBtAdapter;

    /**
     * Built on the main looper, so handleMessageFromService runs on the UI thread whichever thread
     * the service sends from.
     */
    private final Handler mServiceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessageFromService(msg);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((KissGATTBLEService.LocalBinder) service).getService();
            bleService.addHandler(mServiceHandler);
            ServiceActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceActivity.this.onServiceDisconnected();
            bleService.removeHandler(mServiceHandler);
            bleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, KissGATTBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bleService is null when the binding never came up or was lost, so the handler is only
        // removed from a live service.
        if (bleService != null) {
            bleService.removeHandler(mServiceHandler);
        }
        // Pairs with the bindService call in onCreate.
        unbindService(mConnection);
    }

    protected abstract void handleMessageFromService(Message msg);

    protected abstract void onServiceConnected();

    protected abstract void onServiceDisconnected();
}
