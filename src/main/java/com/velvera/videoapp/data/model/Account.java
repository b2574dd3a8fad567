/*
 * Account record mapped by Gson, with @SerializedName linking snake_case JSON keys to the fields;
 * toString prints all three.
 */
package com.velvera.videoapp.data.model;

import com.google.gson.annotations.SerializedName;

public class Account {

    public String id;

    @SerializedName("urban_airship_channel")
    public String urbanAirshipChannel;

    @SerializedName("ios_device_token")
    public String iosDeviceToken;

    @Override
    public String toString() {
        return "Account{" +
                "id='" + id + '\'' +
                ", urbanAirshipChannel='" + urbanAirshipChannel + '\'' +
                ", iosDeviceToken='" + iosDeviceToken + '\'' +
                '}';
    }
}
