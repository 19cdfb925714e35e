/*
 * Shows scanned BLE peripherals as rows of name and address, tinting gray the row whose address
 * matches the stored MAC while BlueLayer reports a connected state. notify swaps the backing list,
 * and getCount and getView read that list rather than the one held by the superclass. Rows reuse a
 * ViewHolder kept in each row's tag.
 */
package org.syridor.dx2e_programmer.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welie.blessed.BluetoothPeripheral;

import java.util.List;

import org.syridor.dx2e_programmer.R;
import org.syridor.dx2e_programmer.comm_ble.BlueLayer;

public class ListDevicesAdapter extends ArrayAdapter<BluetoothPeripheral> {

    private List<BluetoothPeripheral> bluetoothDeviceList;
    private Context context;
    /**
     * Address of the row to highlight; null turns the highlight off.
     */
    private String macADD;
    private int current_Item;

    public ListDevicesAdapter(Context context, List<BluetoothPeripheral> bluetoothDeviceList, String macADD) {
        super(context, R.layout.ble_list_row, bluetoothDeviceList);
        this.macADD = macADD;
        this.bluetoothDeviceList = bluetoothDeviceList;
        this.context = context;
    }

    public void setCurrentItem(int current_Item){
        this.current_Item = current_Item;
    }

    public void setMacAddress(String str) {
        this.macADD = str;
        notifyDataSetChanged();
    }

    /**
     * The rows are those of the list given last, to the constructor or to notify.
     */
    @Override
    public int getCount() {
        return bluetoothDeviceList != null ? bluetoothDeviceList.size() : 0;
    }

    /**
     * Null and empty lists are ignored, so a scan that finds nothing keeps the previous rows on
     * screen.
     */
    public void notify(List<BluetoothPeripheral> bluetoothDeviceList) {

        if (bluetoothDeviceList != null) {

            if (bluetoothDeviceList.size() > 0) {

                this.bluetoothDeviceList = null;
                this.bluetoothDeviceList = bluetoothDeviceList;
                notifyDataSetChanged();
            }
        }
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;

        if (convertView == null) {
            // The adapter's context must be an Activity; any other context type fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.ble_list_row, null);

            holder = new ViewHolder();

            holder.ble_name_textview = view.findViewById(R.id.ble_name_textview);
            holder.ble_mac_textview = view.findViewById(R.id.ble_mac_textview);

            view.setTag(holder);
        } else {
            // A reused row already carries the holder set in the inflate branch.
            holder = (ViewHolder) view.getTag();
        }

        // Highlight the row of the currently connected device
        if (BlueLayer.mConnectionState == BluetoothProfile.STATE_CONNECTED && macADD != null && macADD.equals(bluetoothDeviceList.get(position).getAddress())) {
            // Both branches set the colour because a reused row keeps the previous row's
            // background.
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.lightgray));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        if (bluetoothDeviceList != null) {
            BluetoothPeripheral devices = bluetoothDeviceList.get(position);
            if (devices != null) {
                String deviceName = devices.getName();

                // The name BT2000_OAD is shown as BT2000, and a null or empty name shows a
                // placeholder.
                if (deviceName != null && !deviceName.isEmpty()) {
                    if (deviceName.equals("BT2000_OAD"))
                        deviceName = "BT2000";
                } else {
                    deviceName = "Name not available";
                }
                holder.ble_name_textview.setText(deviceName);
                holder.ble_mac_textview.setText(bluetoothDeviceList.get(position).getAddress());
            }

        }


        return view;
    }


    /**
     * Holds the two text views so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {

        TextView ble_name_textview;
        TextView ble_mac_textview;

    }
}
