package com.orange.note.common.action;

import android.app.Application;
import android.content.Context;

import com.orange.note.pen.BasePenDriver;
import com.orange.note.pen.PenDevice;
import com.orange.note.pen.internal.AfPenManager;
import com.orange.note.pen.internal.BasePenManager;
import com.orange.note.pen.internal.BbbPenDriver;
import com.orange.note.pen.internal.TqlPenManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's one way to its pens: one driver per pen type, made and started on first use, and the
 * pen it is connected to (currentPen).
 */
public class PenManager {

    public static final PenManager instance = new PenManager();

    private final Map<BasePenDriver.PenType, BasePenManager> drivers = new EnumMap<>(BasePenDriver.PenType.class);
    private PenDevice currentPen;
    private Application app;

    public static PenManager getInstance() {
        return instance;
    }

    /** The driver for a pen type, started on first use; null for a type no driver is built for. */
    public synchronized PenDevice getPen(Context context, BasePenDriver.PenType penType) {
        Application app = (Application) context.getApplicationContext();
        if (app != this.app) {
            drivers.clear();
            currentPen = null;
            this.app = app;
        }
        BasePenManager driver = drivers.get(penType);
        if (driver == null) {
            switch (penType) {
                case TQL:
                    driver = new TqlPenManager(app);
                    break;
                case BBB:
                    driver = new BbbPenDriver(app);
                    break;
                case AF:
                    driver = new AfPenManager(app);
                    break;
                default:
                    return null;
            }
            driver.initPenSdk(app);
            drivers.put(penType, driver);
        }
        return driver;
    }

    /** Connects the pen with this MAC address through its type's driver, which becomes the current pen. */
    public void connectPen(Context context, String mac, boolean autoConnect, BasePenDriver.PenType penType) {
        PenDevice pen = getPen(context, penType);
        if (pen == null) {
            return;
        }
        if (currentPen != null && currentPen != pen && currentPen.isConnected()) {
            currentPen.disconnect(context);
        }
        currentPen = pen;
        pen.connect(context, mac, autoConnect);
    }

    public void disconnectPen(Context context) {
        if (currentPen != null) {
            currentPen.disconnect(context);
        }
    }

    public PenDevice getCurrentPen() {
        return currentPen;
    }

    public boolean isConnected() {
        return currentPen != null && currentPen.isConnected();
    }

    /** The pen went away (switched off or out of range): it is no longer the current pen. */
    public void onPenPoweredOff() {
        if (currentPen != null && !currentPen.isConnected()) {
            currentPen = null;
        }
    }
}
