/*
 * Lists UPnP devices with an indicator driven by each device's connect state. setPosConnected
 * toggles the tapped device, turns every other device off and rebinds, so at most one device is
 * marked connected after each call. getView shows a connected row as a loading animation that
 * switches to a success icon two seconds later. Turning off the connected device also clears
 * AudioVedioPicList.device and shows a toast. The list is kept by reference, so clearData also
 * empties the list the caller passed in.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.utils.Tool;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;

public class ConnectingDevAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    public ArrayList<Device> devices;

    private Context mContext;

    public ConnectingDevAdapter(Context context, ArrayList<Device> devices) {
        this.mContext = context;
        this.devices = devices;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count follows the list as it is now; changes made to it elsewhere appear only after
        // notifyDataSetChanged.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.connecting_device_list_item, null);
            holder = new ViewHolder();
            holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            holder.connect_state = (ImageView) convertView.findViewById(R.id.connect_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every rebind of a connected row restarts the animation and schedules another two-second
        // switch, for example after setPosConnected calls notifyDataSetChanged.
        if (devices.get(position).isConnectState()) {
            holder.connect_state.setImageResource(R.drawable.loading);
            final ViewHolder itemHolder = holder;
            // The cast needs R.drawable.loading to be an animation drawable; any other drawable
            // type throws ClassCastException here.
            animationDrawable = (AnimationDrawable) itemHolder.connect_state
                    .getDrawable();
            animationDrawable.start();
            // The runnable reads the animationDrawable field when it fires, two seconds later, and
            // sets the success icon on the holder captured for this row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                        itemHolder.connect_state.setImageResource(R.drawable.successful_icon);
                    }
                }
            }, 2000);

            holder.connect_state.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row.
            holder.connect_state.setVisibility(View.INVISIBLE);
        }

        if (devices.get(position).getFriendlyName() != null) {
            holder.device_name.setText(devices.get(position).getFriendlyName());
        }

        return convertView;
    }

    /**
     * @param pos
     * @function 点击指定位置设备点亮，其他设备熄灭
     */
    public void setPosConnected(int pos) {
        // Example: with three devices where index 1 is connected, setPosConnected(1) turns all
        // three off and clears the pushed device, while setPosConnected(2) turns 2 on and 1 off.
        for (int i = 0; i < devices.size(); i++) {
            if (i == pos) {
                if (devices.get(i).isConnectState()) {
                    devices.get(i).setConnectState(false);
                    // The static target is cleared only on disconnect; connecting a device does
                    // not set it here.
                    AudioVedioPicList.device=null;
                    Tool.showToast(mContext, "已取消连接");
                } else {
                    devices.get(i).setConnectState(true);
                }
            } else {
                devices.get(i).setConnectState(false);
            }
        }
        notifyDataSetChanged();
    }

    public final class ViewHolder {
        public TextView device_name;
        public ImageView connect_state;
    }

    /**
     * Holds the most recently started loading animation and is shared by all rows.
     */
    private AnimationDrawable animationDrawable;

    public void clearData() {
        devices.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the reference, so later clearData calls empty the new list, not the old one.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }
}
