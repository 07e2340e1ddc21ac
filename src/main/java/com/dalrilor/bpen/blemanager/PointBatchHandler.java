/*
 * Turns raw point packets into PointData lists and passes them to a BlueDelegate. Each entry point
 * reads the payload from byte 2 onward in fixed-size records: 5 bytes for normal packets and 6
 * bytes for batch and flex packets. Records whose code is outside the accepted ranges are dropped,
 * and a zero-coordinate separator with the stroke-end argument set is inserted before each stroke
 * start. Normal packets go straight to notifyBatchPointData. Batch and flex lists are queued on a
 * StrokeBuilder with the parser's batch package id and a callback that picks the writing or
 * offline delegate method by uuid.
 */
package com.dalrilor.bpen.blemanager;

import android.content.Context;

import app.pen.decode.PenDataParser;

import com.dalrilor.bpen.callback.AckSender;
import com.dalrilor.bpen.blemanager.BleManager.BatchCallback;

import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.model.PointData;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PointBatchHandler {
    Context context;
    AckSender callback;
    BlueDelegate delegate;
    StrokeBuilder batchSender;
    int reserved = 0;
    long reservedLong = 0;
    int lastStrokeMark = -1;
    boolean flagUnused = false;
    long lastTime = -1;
    int count = 0;
    long lastTimeStamp = -1;
    /**
     * Running count of PointData produced by all three handlers, separators included. firstTime is
     * taken while this count is still zero.
     */
    int pointTotal = 0;
    long firstTime = 0;

    public PointBatchHandler(Context context, AckSender callback, BlueDelegate delegate) {
        this.context = context;
        this.callback = callback;
        this.delegate = delegate;
        batchSender = new StrokeBuilder();
    }

    /**
     * There is no length guard here. A packet shorter than 7 bytes yields no records, but its
     * empty list is still passed to notifyBatchPointData.
     */
    public void handleNormalPackets(byte[] packet) throws FileNotFoundException {
        ArrayList<BasePointData> packetModels = new ArrayList<BasePointData>();
        long packetReceiveTime = System.currentTimeMillis();
        // For example, a 22-byte packet gives four records at offsets 2, 7, 12 and 17.
        for (int i = 2; i <= packet.length - 5; i += 5) {
            BasePointData packetModel = PenDataParser.parseSimplePoint(packet, i);
            long func = packetModel.getCode();
            // skip page number and paper type records
            if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == func ||
                    (func >= Constants.FUNC_PAPER_TYPE_MIN && func <= Constants.FUNC_PAPER_TYPE_MAX)) {
                continue;
            }
            packetModels.add(packetModel);
        }

        List<PointData> dataPoints = new ArrayList<PointData>();

        for (int i = 0; i < packetModels.size(); i++) {
            // Codes below FUNC_RESERVE_START are control records. Only one with its stroke-end
            // flag set adds anything: a PointData built from that flag alone.
            if (packetModels.get(i).getCode() < Constants.FUNC_RESERVE_START) {
                if (packetModels.get(i).isStrokeEnd()) {
                    dataPoints.add(new PointData(packetModels.get(i).isStrokeEnd()));
                }
                continue;
            }

            PointData dataPoint = new PointData(packetModels.get(i).getPaperType(),
                    packetModels.get(i).getPageId(),
                    packetModels.get(i).getX(),
                    packetModels.get(i).getY(),
                    packetModels.get(i).getPressure(),
                    packetModels.get(i).isStrokeStart(),
                    packetModels.get(i).getTimeStamp(),
                    packetModels.get(i).isStrokeEnd(),
                    packetModels.get(i).isVirtual());

            // When byte 1 is zero, the first accepted record is forced to start a stroke, but only
            // if it is not a control record. Because of that it also gets a separator.
            if (packet[1] == 0 && i == 0) {
                dataPoint.setStroke_start(true);
            }

            // The separator goes before the point and copies its paper, page, time and virtual
            // flag.
            if (dataPoint.isStroke_start()) {
                dataPoints.add(new PointData(dataPoint.getPaper_type(),
                        dataPoint.getPage_id(),
                        0, 0, 0, false, dataPoint.getTime_stamp(), true, dataPoint.isIsvirtual()));
            }

            dataPoints.add(dataPoint);
        }
        if (pointTotal == 0) {
            firstTime = System.currentTimeMillis();
        }
        pointTotal += dataPoints.size();
        long splitEndTime = System.currentTimeMillis();
        delegate.notifyBatchPointData(dataPoints);
    }

    /**
     * Parses 6-byte records and keeps only those whose code lies from FUNC_TIME_STAMEP to
     * MAN_PRESSURE_VALUE inclusive. uuid 1 parses with parseExtendedPoint and delivers through
     * notifyWrittingBatchPointData. Any other uuid uses parsePoint and notifyOfflineBatchPointData
     * with the index given to onBatch.
     */
    public void handleBatchPackets(byte[] packet, int uuid) throws FileNotFoundException {
        ArrayList<BasePointData> packetModels = new ArrayList<BasePointData>();
        long packetReceiveTime = System.currentTimeMillis();
        // For example, a 26-byte packet gives four records at offsets 2, 8, 14 and 20.
        for (int i = 2; i <= packet.length - 6; i += 6) {
            BasePointData packetModel;
            if (uuid == 1) {
                packetModel = PenDataParser.parseExtendedPoint(packet, i);
            } else {
                packetModel = PenDataParser.parsePoint(packet, i);
            }
            long func = packetModel.getCode();
            if (func >= Constants.FUNC_TIME_STAMEP && func <= Constants.MAN_PRESSURE_VALUE) {
                packetModels.add(packetModel);
            }
        }

        List<PointData> pointDataList = new ArrayList<PointData>();

        for (int i = 0; i < packetModels.size(); i++) {
            if (packetModels.get(i).getCode() < Constants.FUNC_RESERVE_START) {
                if (packetModels.get(i).isStrokeEnd()) {
                    pointDataList.add(new PointData(packetModels.get(i).isStrokeEnd()));
                }
                continue;
            }

            PointData pointData = new PointData(packetModels.get(i).getPaperType(),
                    packetModels.get(i).getPageId(),
                    packetModels.get(i).getX(),
                    packetModels.get(i).getY(),
                    packetModels.get(i).getPressure(),
                    packetModels.get(i).isStrokeStart(),
                    packetModels.get(i).getTimeStamp(),
                    packetModels.get(i).isStrokeEnd(),
                    packetModels.get(i).isVirtual());

            if (packet[1] == 0 && i == 0) {
                pointData.setStroke_start(true);
            }

            if (pointData.isStroke_start()) {
                pointDataList.add(new PointData(pointData.getPaper_type(),
                        pointData.getPage_id(),
                        0, 0, 0, false, pointData.getTime_stamp(), true, pointData.isIsvirtual()));
            }

            pointDataList.add(pointData);
        }

        if (pointTotal == 0) {
            firstTime = System.currentTimeMillis();
        }
        pointTotal += pointDataList.size();
        long splitEndTime = System.currentTimeMillis();
        if (uuid == 1) {
            batchSender.addPoints(pointDataList, PenDataParser.getBatchPackageId(), new BatchCallback() {
                @Override
                public void onBatch(List points, int index) {
                    delegate.notifyWrittingBatchPointData(points);
                }
            });
        } else {
            batchSender.addPoints(pointDataList, PenDataParser.getBatchPackageId(), new BatchCallback() {
                @Override
                public void onBatch(List points, int index) {
                    delegate.notifyOfflineBatchPointData(points, index);
                }
            });
        }
    }

    /**
     * Works like handleBatchPackets, but every record is parsed with parseBigPressurePoint
     * whatever the uuid. The uuid only chooses the delegate method.
     */
    public void handleFlexPackets(byte[] packet, int uuid) throws FileNotFoundException {
        ArrayList<BasePointData> packetModels = new ArrayList<BasePointData>();
        long packetReceiveTime = System.currentTimeMillis();
        for (int i = 2; i <= packet.length - 6; i += 6) {
            BasePointData packetModel = PenDataParser.parseBigPressurePoint(packet, i);
            long func = packetModel.getCode();
            if (func >= Constants.FUNC_TIME_STAMEP && func <= Constants.MAN_PRESSURE_VALUE) {
                packetModels.add(packetModel);
            }
        }

        List<PointData> dataPoints = new ArrayList<PointData>();

        for (int i = 0; i < packetModels.size(); i++) {
            if (packetModels.get(i).getCode() < Constants.FUNC_RESERVE_START) {
                if (packetModels.get(i).isStrokeEnd()) {
                    dataPoints.add(new PointData(packetModels.get(i).isStrokeEnd()));
                }
                continue;
            }

            PointData dataPoint=new PointData(packetModels.get(i).getPaperType(),
                    packetModels.get(i).getPageId(),
                    packetModels.get(i).getX(),
                    packetModels.get(i).getY(),
                    packetModels.get(i).getPressure(),
                    packetModels.get(i).isStrokeStart(),
                    packetModels.get(i).getTimeStamp(),
                    packetModels.get(i).isStrokeEnd(),
                    packetModels.get(i).isVirtual()
                    );

            if (packet[1] == 0 && i == 0) {
                dataPoint.setStroke_start(true);
            }

            if (dataPoint.isStroke_start()) {
                dataPoints.add(new PointData(dataPoint.getPaper_type(),
                        dataPoint.getPage_id(),
                        0, 0, 0, false, dataPoint.getTime_stamp(), true, dataPoint.isIsvirtual()));
            }

            dataPoints.add(dataPoint);
        }

        if (pointTotal == 0) {
            firstTime = System.currentTimeMillis();
        }
        pointTotal += dataPoints.size();
        long splitEndTime = System.currentTimeMillis();

        if (uuid == 1) {
            batchSender.addPoints(dataPoints, PenDataParser.getBatchPackageId(), new BatchCallback() {
                @Override
                public void onBatch(List chartList, int type) {
                    delegate.notifyWrittingBatchPointData(chartList);
                }
            });
        } else {
            // The offline callback passes its second onBatch argument on as the delegate's index.
            batchSender.addPoints(dataPoints, PenDataParser.getBatchPackageId(), new BatchCallback() {
                @Override
                public void onBatch(List chartList, int type) {
                    delegate.notifyOfflineBatchPointData(chartList, type);
                }
            });
        }
    }
}
