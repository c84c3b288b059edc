/*
 * Supplies rows for a list of scanned BLE devices. The list of BleDevices is replaced as a whole
 * by setSortDevice, and getView inflates listitem_device rows, caching their views in a ViewHolder
 * stored as the row tag. Each row shows a name, the text "MAC: " plus the address, and a signal
 * icon chosen from the absolute RSSI. When sorting is requested, the list is sorted in the
 * BleDevices natural order on the next row bind, and then the flag is cleared.
 */
package com.yc.wanjia.ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.wanjia.R;
import com.yc.wanjia.utils.SPUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 蓝牙适配器
 **/
public class LeDeviceListAdapter extends BaseAdapter {

    private ArrayList<BleDevices> mLeDevices;
    private LayoutInflater mInflator;
    private Context mContext;
    /**
     * One-shot flag, set by setSortDevice and reset inside getView after one sort.
     */
    private boolean isSortDevice = false;

    public LeDeviceListAdapter(Context context) {
        this.mContext = context;
        mLeDevices = new ArrayList<BleDevices>();
        mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BleDevices getDevice(int position) {
        return mLeDevices.get(position);
    }

    public void clear() {
        mLeDevices.clear();
    }

    public void setSortDevice(boolean sortDevice, ArrayList<BleDevices> leDevices) {
        isSortDevice = sortDevice;
        // The caller's list is held by reference, so later changes the caller makes to it show up
        // in this adapter.
        mLeDevices = leDevices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids move with the items whenever the list is sorted
        // or replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // View adapter
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_device, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceName = (TextView) view
                    .findViewById(R.id.device_name);
            viewHolder.device_mac = (TextView) view
                    .findViewById(R.id.device_mac);
            viewHolder.device_rssi_signal = view.findViewById(R.id.device_rssi_signal);


            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (isSortDevice) {
            // Sorting happens inside the first getView call after the flag is set, before item i
            // is read, so that row and all later rows see the sorted order.
            Collections.sort(mLeDevices);
            isSortDevice = false;
        }
        BleDevices device = mLeDevices.get(i);
        String deviceName = device.getName();
        String deviceAddress = device.getAddress();
        // For example, an RSSI of -60 becomes 60, which updateRssiSignal maps to signal3.
        int dBm = Math.abs(device.getRssi());
        // A name together with an address shows the device's own name for custom devices and the
        // app name otherwise. A name without an address shows the name, and a null or empty name
        // shows the app name.
        if (deviceName != null && deviceName.length() > 0) {
            if (deviceAddress != null && deviceAddress.length() > 0) {
                String SDeviceName = mContext.getResources().getString(R.string.app_name);
                if (device.isCustom()) {
                    // Runs on every bind of a custom device's row and records its status in SPUtil
                    // under the device address.
                    SPUtil.getInstance().setCustomDeviceNameStatus(true, deviceAddress);
                    if (deviceName.equals(deviceName)) {
                        viewHolder.deviceName.setText(deviceName);
                    } else {
                        viewHolder.deviceName.setText(deviceName);
                    }
                } else {
                    viewHolder.deviceName.setText(SDeviceName);
                }
            } else {
                viewHolder.deviceName.setText(deviceName);
            }
        } else {
            viewHolder.deviceName.setText(R.string.app_name);
        }
        viewHolder.device_mac.setText("MAC: " + deviceAddress);
        viewHolder.device_rssi_signal.setImageResource(updateRssiSignal(dBm));
        return view;
    }

    /**
     * A value below 1 gives an empty string; for example, 60 gives "-60".
     */
    private String updateRssi(int rssi) {
        if (rssi < 1) {
            return "";
        } else {
            return "-" + rssi;
        }
    }

    /**
     * Smaller values mean a stronger signal. For example, 41 gives signal5, 42 gives signal4, 90
     * gives signal1, and 91 or more gives signal0.
     */
    private int updateRssiSignal(int dbm) {
        if (dbm <= 41) {
            return R.drawable.signal5;
        } else if (dbm <= 53) {
            return R.drawable.signal4;
        } else if (dbm <= 65) {
            return R.drawable.signal3;
        } else if (dbm <= 76) {
            return R.drawable.signal2;
        } else if (dbm <= 90) {
            return R.drawable.signal1;
        } else {
            return R.drawable.signal0;
        }
    }

    /**
     * Stored as the row tag so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView deviceName, device_mac;
        ImageView device_rssi_signal;
    }
}
