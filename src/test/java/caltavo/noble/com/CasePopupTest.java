/*
 * Robolectric tests of the case pop-up that MainService shows: the Phone helper drives the
 * earbuds' case open and close advertisements and the Bluetooth switch. Each test takes the newest
 * view added to the service's window manager as the pop-up. The tests check the battery texts and
 * connected state for a bonded pair, the changing opening image and bonding for an unbonded pair,
 * starting and stopping the LE scan with Bluetooth, and that the inner service keeps the
 * notification channel. setUp starts MainService and runs queued work before each test.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import caltavo.noble.com.service.MainService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class CasePopupTest {
    private Phone phone;
    private MainService service;

    @Before
    public void setUp() {
        phone = new Phone();
        service = Robolectric.setupService(MainService.class);
        Phone.idle();
    }

    /**
     * Every view added through the service's WindowManager, in order; tests take the last one as
     * the current pop-up.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void openShowsTheBatteriesOfABondedPairAndCloseRemovesTheWindow() {
        phone.earbuds.openCase();
        Phone.idle();
        View window = windows().get(windows().size() - 1);
        assertTrue(window.isAttachedToWindow());
        assertEquals("70%", text(window, R.id.tv_ear_battery));
        assertEquals("90%", text(window, R.id.tv_case_battery));
        assertEquals(View.VISIBLE, window.findViewById(R.id.ll_connected).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.iv_open).getVisibility());
        // A bonded pair shows the connected row and the done label at once, with the opening image
        // hidden.
        assertEquals("完成", text(window, R.id.tv_connect));

        phone.earbuds.closeCase();
        // Lets 400 ms of scheduled time pass so the removal after closing can run; the same window
        // must stay detached even after another case advertisement.
        Phone.idleFor(400);
        assertFalse(window.isAttachedToWindow());
        phone.earbuds.advertiseCaseAgain(true);
        Phone.idleFor(400);
        assertFalse(window.isAttachedToWindow());
    }

    @Test
    public void anUnbondedPairPlaysTheGifAndConnectBondsUntilTheConnectionShowsDone() {
        BluetoothDevice left = phone.earbuds.left.device;
        // With the left bud unbonded and createBond set to succeed, the pop-up shows the connect
        // label and hides the connected row.
        shadowOf(left).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(left).setCreatedBond(true);
        phone.earbuds.openCase();
        Phone.idle();
        View window = windows().get(windows().size() - 1);
        assertEquals(View.GONE, window.findViewById(R.id.ll_connected).getVisibility());
        assertEquals("连接", text(window, R.id.tv_connect));
        Drawable opening = ((ImageView) window.findViewById(R.id.iv_open)).getDrawable();
        // After 1.1 s the image view must hold a different drawable, showing the opening image has
        // moved on.
        Phone.idleFor(1100);
        assertNotSame(opening, ((ImageView) window.findViewById(R.id.iv_open)).getDrawable());

        window.findViewById(R.id.btn_connect).performClick();
        assertNotEquals(BluetoothDevice.BOND_NONE, left.getBondState());
        // The connection-state broadcast for the left bud is what switches the pop-up to the
        // connected layout and done label.
        phone.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, left)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED));
        Phone.idle();
        assertEquals("完成", text(window, R.id.tv_connect));
        assertEquals(View.VISIBLE, window.findViewById(R.id.ll_connected).getVisibility());
    }

    @Test
    public void bluetoothOffStopsTheScanAndOnStartsIt() {
        // The service started in setUp has already registered an LE scan callback.
        assertFalse(shadowOf(phone.adapter).getLeScanCallbacks().isEmpty());
        phone.setBluetooth(false);
        assertTrue(shadowOf(phone.adapter).getLeScanCallbacks().isEmpty());
        phone.setBluetooth(true);
        assertFalse(shadowOf(phone.adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void theInnerServiceLeavesTheForegroundChannelInPlace() {
        // The inner service is started on its own; a second later the channel with that id must
        // still exist.
        Robolectric.setupService(MainService.InnerService.class);
        Phone.idleFor(1000);
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("com.kiss.tech"));
    }
}
