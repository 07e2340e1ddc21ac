/*
 * Holds the pen devices found by a scan, one per address, and binds each row with a display name,
 * the MAC address, a tip for selected devices and highlighting for the connected pen. The display
 * name comes from the optional penNameList, matched by MAC, and falls back to the device's own
 * name. selectedMacs mirrors the addresses in the adapter data, so the duplicate checks in
 * addDevice and containsDevice never scan the devices. clearDevices empties both lists together,
 * and resetSelection only clears each item's selected flag.
 */
package com.orange.note.home.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.PenManager;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.PenNameModel;
import com.orange.note.pen.internal.PenDevice;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<PenDevice, BaseViewHolder> {
    /**
     * Holds every address passed through addDevice, not only selected ones, and is cleared only by
     * clearDevices.
     */
    private final ArrayList<String> selectedMacs = new ArrayList<>();
    private List<PenNameModel> penNameList;

    public SearchAdapter() {
        super(R.layout.home_listitem_device, new ArrayList<>());
    }

    /**
     * Returns the name of the first entry whose penMac exactly equals the address, case included.
     * If the list is empty or nothing matches, it returns defaultName.
     */
    private String resolveDeviceName(PenDevice device, String defaultName) {
        if (CollectionUtils.isCollectionEmpty(penNameList)) {
            return defaultName;
        }
        for (PenNameModel penNameModel : penNameList) {
            if (penNameModel.penMac.equals(device.getAddress())) {
                return penNameModel.penName;
            }
        }
        return defaultName;
    }

    /**
     * A second scan result for the same address is ignored without a refresh, so each pen appears
     * once until clearDevices runs.
     */
    public void addDevice(PenDevice device) {
        if(selectedMacs.contains(device.getAddress())) {
            return;
        }
        selectedMacs.add(device.getAddress());
        getData().add(device);
        notifyDataSetChanged();
    }

    public void clearDevices() {
        selectedMacs.clear();
        getData().clear();
        notifyDataSetChanged();
    }

    public boolean containsDevice(PenDevice device) {
        return selectedMacs.contains(device.getAddress());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PenDevice item) {
        try {
            TextView tvDeviceName = helper.getView(R.id.tv_device_name);
            tvDeviceName.setText(resolveDeviceName(item, item.getName()));
            TextView tvAddress = helper.getView(R.id.tv_mac_address);
            tvAddress.setText("MAC：" + item.getAddress());
            TextView tvTip = helper.getView(R.id.tv_tip);
            tvTip.setVisibility(item.selected ? View.VISIBLE : View.GONE);

            // This comparison ignores case, unlike the exact match in resolveDeviceName. It is
            // only tried while a pen is connected.
            boolean isConnectedCurrentPen =PenManager.getInstance().isConnected() && item.getAddress().equalsIgnoreCase(PenManager.getInstance().getCurrentPen().getConnectedDevice());
            if (isConnectedCurrentPen) {
                //判断当前item是不是正在连接的pen，如果是的，特殊突出颜色
                tvDeviceName.setTextColor(Color.parseColor("#FF9838"));
                //如果是选择的同一根笔，笔名以修改的为准
                final String penName = resolveDeviceName(item, AppSettings.getString("pen_name"));
                AppSettings.putString("pen_name", penName);
                tvDeviceName.setText(penName);
                tvAddress.setText("MAC："+ item.getAddress() + "(已连接)");
            } else {
                tvDeviceName.setTextColor(Color.parseColor("#252525"));
            }
        } catch (Exception e) {
            // Any failure while binding is only printed, which can leave the row partly filled.
            e.printStackTrace();
        }
    }

    public void setPenNameList(List<PenNameModel> penNameModelList) {
        penNameList = penNameModelList;
    }

    /**
     * Clears the selected flag on every item so no row shows the tip. It does nothing when there
     * is no data.
     */
    public void resetSelection() {
        try {
            if(CollectionUtils.isCollectionEmpty(mData)) {
                return;
            }
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).selected = false;
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
