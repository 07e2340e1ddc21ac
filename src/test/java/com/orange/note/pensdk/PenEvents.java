package com.orange.note.pensdk;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.pen.model.PenPoint;
import ble.RobotEventListener;
import pen.comm.PenMessage;

/** What the TQL pen SDK reports to its user (as TqlPenManager receives it); other events are ignored. */
class PenEvents {
    final CountDownLatch connected = new CountDownLatch(1);
    final List<PenPoint> points = new CopyOnWriteArrayList<>();
    final List<PenPoint> offline = new CopyOnWriteArrayList<>();
    final List<String> errors = new CopyOnWriteArrayList<>();
    volatile boolean disconnected;
    volatile boolean failed;
    /**
     * -1 means no battery report has arrived yet.
     */
    volatile int battery = -1;

    final RobotEventListener listener = (RobotEventListener) Proxy.newProxyInstance(
        RobotEventListener.class.getClassLoader(), new Class<?>[]{RobotEventListener.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "onConnected": connected.countDown(); break;
                case "onDisconnected": disconnected = true; break;
                case "onConnectFailed": failed = true; break;
                case "onRealtimePoint": points.add((PenPoint) args[0]); break;
                case "onOfflinePoint": offline.add((PenPoint) args[0]); break;
                case "onError": errors.add(((PenMessage) args[0]).getMessage()); break;
                // The reported Byte is widened to int, so the stored value keeps the byte's sign.
                case "onReceivePenBattery": battery = (Byte) args[0]; break;
                // Object methods also reach this handler; answering them by identity lets the
                // proxy be compared, hashed and printed without touching the SDK.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "PenEvents";
                default: break;
            }
            // Null serves every void callback handled above and every ignored one.
            return null;
        });
}
