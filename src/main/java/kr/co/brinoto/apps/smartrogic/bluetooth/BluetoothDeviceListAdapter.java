package kr.co.brinoto.apps.smartrogic.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Devices for the scan dialog's ListView, each row showing the name (or the address when the name
 * is unknown) over the address. addDevice and clear notify the list themselves; call them on the
 * main thread.
 */
public class BluetoothDeviceListAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    public BluetoothDeviceListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A device already listed (same address) is not added again.
     */
    public void addDevice(BluetoothDevice device) {
        if (device != null && !mDevices.contains(device)) {
            mDevices.add(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Null when position is outside the list.
     */
    public BluetoothDevice getDevice(int position) {
        if (position < 0 || position >= mDevices.size()) {
            return null;
        }
        return mDevices.get(position);
    }

    public void clear() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = mDevices.get(position);
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // Android 12 and up: no BLUETOOTH_CONNECT permission, so only the address is shown.
        }
        if (name == null || name.length() == 0) {
            name = device.getAddress();
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
        return view;
    }
}
