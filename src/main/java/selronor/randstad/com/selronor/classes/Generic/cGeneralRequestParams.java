/*
 * Gathers device and app metadata for outgoing requests; the request classes extend it and pass a
 * Context to its constructor. The constructor fills the time, device type, device info, stored
 * device id, culture code, root status and package name, so each object holds values taken when it
 * was built.
 */
package selronor.randstad.com.selronor.classes.Generic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import com.scottyab.rootbeer.RootBeer;

import app.secure.AppUtils;
import app.secure.PortalUtils;
import app.secure.PrefsUtils;

public class cGeneralRequestParams {
    public String RequestTime;
    public long DeviceTyp;
    public String DeviceInfo;
    public String DeviceId;
    public String BuildNr;
    public String CultureCode;
    public String Data;

    public String isRoot = "0";

    public String packageName = "";

    public cGeneralRequestParams(Context context) {
        BuildNr = "1290";
        // Gives a 14-digit string that runs from the year down to the seconds.
        RequestTime = AppUtils.formatDateDefault(java.util.Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmmss");
        DeviceTyp = 1;
        DeviceInfo = PortalUtils.getDeviceInfo(context);
        SharedPreferences prefs = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        // Empty when no DeviceID has been stored.
        DeviceId = prefs.getString("DeviceID", "");
        CultureCode = PrefsUtils.getCultureCode(context);
        // a failing root check leaves isRoot at "0"
        try {
            RootBeer oRootBeer = new RootBeer(context);
            if (oRootBeer.isRooted())
                isRoot = "1";
        }
        catch (Exception ex) {
        }
        packageName = context.getPackageName();
    }
}
