/*
 * Tracks outgoing requests so acknowledgements can be paired with them. createRequest records the
 * packet, sends its bytes through sendGAIAPacket and arms a timer on the main looper.
 * onReceiveKissPacket takes a matching request off the list when its acknowledgement arrives, so
 * that timer later finds nothing and reports nothing. Subclasses supply the transport and all
 * callbacks; reset drops both the list and every armed timer.
 */
package caltavo.noble.com.kisslib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends requests and matches the acknowledgements that come back. A request that gets no
 * acknowledgement within ACK_TIMEOUT is dropped and reported.
 */
public abstract class KissManager {
    /**
     * Milliseconds, as passed to postDelayed.
     */
    public static final int ACK_TIMEOUT = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the sending caller, the receive path and the main-looper timers, so every access
     * locks it.
     */
    private final List<KissPacket> mPending = new ArrayList<>();

    protected KissPacket createPacket(int command) {
        return createPacket(command, null);
    }

    protected KissPacket createPacket(int command, byte[] payload) {
        return new KissPacket(KissPacket.VENDOR, command, payload);
    }

    /**
     * The packet is added before sending so an acknowledgement that arrives right after the write
     * finds it; a refused send takes it back out and calls onSendingFailed instead of arming a
     * timer.
     */
    protected void createRequest(final KissPacket packet) {
        synchronized (mPending) {
            mPending.add(packet);
        }
        if (!sendGAIAPacket(packet.getBytes())) {
            synchronized (mPending) {
                mPending.remove(packet);
            }
            onSendingFailed(packet);
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean unanswered;
                synchronized (mPending) {
                    // remove returns false when an acknowledgement already took the packet, so an
                    // answered request is never reported as timed out.
                    unanswered = mPending.remove(packet);
                }
                if (unanswered) {
                    hasNotReceivedAcknowledgementPacket(packet);
                }
            }
        }, ACK_TIMEOUT);
    }

    /**
     * Hands in bytes received from the device. An acknowledgement answers the oldest pending
     * request with its command; anything else goes to manageReceivedPacket.
     */
    public void onReceiveKissPacket(byte[] data) {
        KissPacket packet = KissPacket.fromBytes(data);
        if (packet == null) {
            return;
        }
        if (!packet.isAcknowledgement()) {
            manageReceivedPacket(packet);
            return;
        }
        synchronized (mPending) {
            // Matching is by command only, with the acknowledgement bit masked off by getCommand;
            // when two pending requests share a command, the earlier one is answered. An
            // acknowledgement with no match still reaches the callbacks below.
            for (KissPacket request : mPending) {
                if (request.getCommand() == packet.getCommand()) {
                    mPending.remove(request);
                    break;
                }
            }
        }
        // getStatus is -1 for an acknowledgement without a status byte, so such a packet counts as
        // unsuccessful.
        if (packet.getStatus() == KissPacket.SUCCESS) {
            receiveSuccessfulAcknowledgement(packet);
        } else {
            receiveUnsuccessfulAcknowledgement(packet);
        }
    }

    /**
     * Forgets every pending request, as when the link goes down.
     */
    public void reset() {
        synchronized (mPending) {
            mPending.clear();
        }
        // A null token removes every posted timeout runnable, so no request is reported after the
        // reset.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected abstract boolean sendGAIAPacket(byte[] packet);

    protected abstract void receiveSuccessfulAcknowledgement(KissPacket packet);

    protected abstract void receiveUnsuccessfulAcknowledgement(KissPacket packet);

    protected abstract boolean manageReceivedPacket(KissPacket packet);

    protected abstract void hasNotReceivedAcknowledgementPacket(KissPacket packet);

    protected abstract void onSendingFailed(KissPacket packet);
}
