/*
 * Reads and writes outdoor settings in the common store of SecurePref: the map vendor code, two
 * configuration objects stored as JSON text, field-control and other-device flags, field
 * timestamps and a selected type. Each setting lives under its own fixed key. Each setter has a
 * matching getter here, except that getFieldConfigTime has no setter in this class and
 * setSelectedType has no getter.
 */
package com.pelvara.app.oa.outdoor.util;

import android.text.TextUtils;

import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.OutdoorConfigExtra;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;

public class ODPreferences {

    public static void setMapVendor(int mapType) {
        // Only vendor codes 1, 2 and 4 are stored as given; any other value is saved as 1, which
        // is also the default getMapVendor returns when nothing is stored.
        if (mapType == 1 || mapType == 2 || mapType == 4) {
            SecurePref.getInstance().setCommonInt("out_door_map_service_vendor", mapType);
        } else {
            SecurePref.getInstance().setCommonInt("out_door_map_service_vendor", 1);
        }
    }

    public static int getMapVendor() {
        return SecurePref.getInstance().getCommonIntOrDefault("out_door_map_service_vendor", 1);
    }

    public static void saveOutdoorConfig(OutdoorConfig config) {
        // A null config leaves the stored value untouched, and an empty serialization is not
        // written.
        if (config == null) return;
        String json_value = Convert.toJson(config);
        if (!TextUtils.isEmpty(json_value))
            SecurePref.getInstance().setCommonString("od_outdoor_config", json_value);
    }

    public static void saveOutdoorConfigExtra(OutdoorConfigExtra config) {
        if (config == null) return;
        String json_value = Convert.toJson(config);
        if (!TextUtils.isEmpty(json_value))
            SecurePref.getInstance().setCommonString("od_outdoor_config_extra", json_value);
    }

    public static OutdoorConfig getOutdoorConfig() {
        String config = SecurePref.getInstance().getCommonString("od_outdoor_config");
        // Returns null when nothing is stored; otherwise it returns whatever Convert.fromJson
        // builds from the stored text.
        if (!TextUtils.isEmpty(config)) {
            return Convert.fromJson(config, OutdoorConfig.class);
        }

        return null;
    }

    public static OutdoorConfigExtra getOutdoorConfigExtra() {
        String config = SecurePref.getInstance().getCommonString("od_outdoor_config_extra");
        if (!TextUtils.isEmpty(config)) {
            return Convert.fromJson(config, OutdoorConfigExtra.class);
        }

        return null;
    }

    public static void setFieldControlEnabled(boolean isChecked) {
        SecurePref.getInstance().setCommonBoolean("od_map_field_control", isChecked);
    }

    public static boolean isFieldControlEnabled() {
        return SecurePref.getInstance().getCommonBoolean("od_map_field_control");
    }

    public static void setFieldLastTime(long fetchTime) {
        SecurePref.getInstance().setCommonLong("od_map_field_last_time", fetchTime);
    }

    public static long getFieldLastTime() {
        return SecurePref.getInstance().getCommonLong("od_map_field_last_time");
    }

    public static long getFieldConfigTime() {
        return SecurePref.getInstance().getCommonLong("od_map_field_config_time");
    }

    public static void setOtherDeviceEnabled(boolean isChecked) {
        SecurePref.getInstance().setCommonBoolean("od_map_field_otherdevice", isChecked);
    }

    public static boolean isOtherDeviceEnabled() {
        return SecurePref.getInstance().getCommonBoolean("od_map_field_otherdevice");
    }

    public static void setSelectedType(int selectedType) {
        SecurePref.getInstance().setCommonInt("od_map_selected_type", selectedType);
    }

    /**
     * Returns the constant 1 and does not read the value saved by setSelectedType.
     */
    public static int getDefaultSelectedType() {
        return 1;
    }
}
