/*
 * Fills a spinner with the names of the UaInstance constants in declaration order, inflating the
 * platform's spinner layouts for the closed and drop-down views. Each spinner position equals the
 * constant's ordinal, so a stored name can be turned back into a spinner index or a constant.
 */
package com.velvera.videoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UaInstanceAdapter extends BindableAdapter<String> {
    public UaInstanceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return UaInstance.values().length;
    }

    @Override
    public String getItem(int position) {
        return UaInstance.values()[position].name;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; they stay stable because the set of constants is fixed.
        return position;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(android.R.layout.simple_spinner_item, container, false);
    }

    @Override
    public void bindView(String item, int position, View view) {
        TextView tv = ButterKnife.findById(view, android.R.id.text1);
        tv.setText(item);
    }

    @Override
    public View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(android.R.layout.simple_spinner_dropdown_item, container, false);
    }

    /**
     * Returns the matching constant's index, or 0 (PRODUCTION) when none match; a null uaName
     * throws NullPointerException because equals is called on it.
     */
    public int getPositionByName(String uaName) {
        final UaInstance[] uaInstances = UaInstance.values();
        for(int i = 0; i < uaInstances.length; i++) {
            if(uaName.equals(uaInstances[i].name)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * The constant's name is the receiver of equals, so a null or unknown uaName falls back to the
     * first constant rather than throwing.
     */
    public static UaInstance instanceFromString(String uaName) {
        for(UaInstance instance : UaInstance.values()) {
            if(instance.name.equals(uaName)) {
                return instance;
            }
        }

        return UaInstance.values()[0];
    }

    public enum UaInstance {
        PRODUCTION("PRODUCTION"),
        QA("QA"),
        STAGE("STAGE"),
        DEVELOPMENT("DEVELOPMENT");

        private final String name;

        private UaInstance(String name) {
            this.name = name;
        }
    }
}
