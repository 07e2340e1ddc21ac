/*
 * Looks up the pen auto-off time for the current hour from a JSON schedule stored in AppSettings
 * under pen.autoOffTime. Windows are checked in list order, each covering hours from its start up
 * to but not including its end, and the first match wins. At hour 14, a window from 12 to 18 with
 * auto-off 30 gives 30, while at hour 18 it does not match. No parsed schedule, no list or no
 * matching window gives 0.
 */
package com.orange.note.home.dotutil;

import com.orange.note.common.AppSettings;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.home.http.model.AutoTimeModel;

import java.sql.Time;

public class AutoOffTimeUtil {

    public static int getCurrentAutoOffTime() {
        String autoOffTimeStr = AppSettings.getString("pen.autoOffTime");
        int currentAutoOffTime = 0;
        AutoTimeModel autoTimeModel = JsonUtils.fromJson(autoOffTimeStr, AutoTimeModel.class);
        long time = System.currentTimeMillis();
        Time t = new Time(time);
        int currentHour = t.getHours();

        if (autoTimeModel == null || autoTimeModel.getOffTimeList() == null) {
            return currentAutoOffTime;
        }

        for (int i = 0; i < autoTimeModel.getOffTimeList().size(); i++) {
            AutoTimeModel.OffTimeListBean timeModel = autoTimeModel.getOffTimeList().get(i);
            if (currentHour >= timeModel.getStartTime() && currentHour < timeModel.getEndTime()) {
                currentAutoOffTime = timeModel.getAutoOffTime();
                break;
            }
        }

        return currentAutoOffTime;
    }


}
