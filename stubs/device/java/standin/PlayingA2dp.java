package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothA2dp;

/**
 * Stand-in for the phone's A2DP playing state, which Robolectric does not play: a connected
 * device plays while music is on.
 */
@Implements(BluetoothA2dp.class)
public class PlayingA2dp extends ShadowBluetoothA2dp {
    public static boolean musicOn;

    @Implementation
    protected boolean isA2dpPlaying(BluetoothDevice device) {
        return musicOn && getConnectedDevices().contains(device);
    }
}
