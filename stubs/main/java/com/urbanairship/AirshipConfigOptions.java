// Stand-in for Urban Airship's AirshipConfigOptions (Urban Airship is a push service and is not
// served): the app keys and the production switch handed to UAirship.takeOff.
package com.urbanairship;

public class AirshipConfigOptions {
    public String gcmSender;
    public boolean inProduction;
    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
}
