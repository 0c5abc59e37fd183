/*
 * Tests the packet layer: how KissPacket lays out vendor, command, status and payload, and how
 * KissManager sorts incoming packets and reports unanswered and unsent requests. It also tests how
 * TWSKissManager encodes the voice control set and get. Recorder overrides KissManager's hooks to
 * log each call as one line, and linkUp decides whether sending succeeds.
 */
package caltavo.noble.com.kisslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import caltavo.noble.com.gaia.TWSKissManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class KissManagerTest {

    /** Records what the manager reports, as TWSKissManager would act on it. */
    static class Recorder extends KissManager {
        boolean linkUp = true;
        final List<String> events = new ArrayList<>();

        @Override
        protected boolean sendGAIAPacket(byte[] packet) {
            return linkUp;
        }

        @Override
        protected void receiveSuccessfulAcknowledgement(KissPacket packet) {
            events.add("ok " + packet.getCommand() + " " + packet.getPayload().length);
        }

        @Override
        protected void receiveUnsuccessfulAcknowledgement(KissPacket packet) {
            events.add("refused " + packet.getCommand() + " " + packet.getStatus());
        }

        @Override
        protected boolean manageReceivedPacket(KissPacket packet) {
            return events.add("event " + packet.getCommand());
        }

        @Override
        protected void hasNotReceivedAcknowledgementPacket(KissPacket packet) {
            events.add("unanswered " + packet.getCommand());
        }

        @Override
        protected void onSendingFailed(KissPacket packet) {
            events.add("failed " + packet.getCommand());
        }
    }

    @Test
    public void packetsKeepVendorCommandAndPayloadOnTheWire() {
        KissPacket request = new Recorder().createPacket(166, new byte[]{7});
        // Two bytes of vendor 10, two of command 166, then the payload 7. In the acknowledgement,
        // 0x80 in the command's high byte marks it, byte 4 is status 0 and the rest, 42, is
        // payload.
        assertArrayEquals(new byte[]{0, 10, 0, (byte) 166, 7}, request.getBytes());
        KissPacket ack = KissPacket.fromBytes(new byte[]{0, 10, (byte) 0x80, 2, 0, 42});
        assertEquals(2, ack.getCommand());
        assertArrayEquals(new byte[]{42}, ack.getPayload());
    }

    @Test
    public void acknowledgementsAreSortedByStatusAndUnansweredRequestsReported() {
        Recorder manager = new Recorder();
        // Each step adds one line. Command 2, acknowledged with status 0 and one payload byte,
        // gives "ok 2 1"; command 1 with status 3 gives "refused 1 3"; 20 without the
        // acknowledgement flag is an event. Command 10 gets no answer within ACK_TIMEOUT, and 7
        // fails because sendGAIAPacket returns false.
        manager.createRequest(manager.createPacket(2));
        manager.onReceiveKissPacket(new byte[]{0, 10, (byte) 0x80, 2, 0, 64});
        manager.createRequest(manager.createPacket(1));
        manager.onReceiveKissPacket(new byte[]{0, 10, (byte) 0x80, 1, 3});
        manager.onReceiveKissPacket(new byte[]{0, 10, 0, 20});
        manager.createRequest(manager.createPacket(10));
        Phone.idleFor(KissManager.ACK_TIMEOUT);
        manager.linkUp = false;
        manager.createRequest(manager.createPacket(7));
        assertEquals("[ok 2 1, refused 1 3, event 20, unanswered 10, failed 7]", manager.events.toString());
    }

    @Test
    public void voiceControlStateGoesOutAsOneByteAndItsReplyIsReported() {
        final List<Object> seen = new ArrayList<>();
        // A dynamic proxy implements the listener. It records each call's first argument, turning
        // byte arrays into text, and returns true from boolean methods and null from all others.
        TWSKissManager manager = new TWSKissManager((TWSKissManager.GaiaManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TWSKissManager.GaiaManagerListener.class},
                (proxy, method, args) -> {
                    seen.add(args[0] instanceof byte[] ? Arrays.toString((byte[]) args[0]) : args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        manager.setVoiceControlState(true);
        manager.onReceiveKissPacket(new byte[]{0, 10, (byte) 0x80, 4, 0});
        manager.getVoiceControlState();
        manager.onReceiveKissPacket(new byte[]{0, 10, (byte) 0x80, 5, 0, 1});
        // The set goes out as command 4 with payload 1, and its acknowledgement adds nothing to
        // seen. The get goes out as 5 with no payload, and its reply payload 1 is reported as
        // true.
        assertEquals("[[0, 10, 0, 4, 1], [0, 10, 0, 5], true]", seen.toString());
    }
}
