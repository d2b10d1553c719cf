/*
 * Returns a device identifier kept in the "appId" preferences file. A stored value is returned as
 * is. When nothing is stored, an identifier is created only after SpHelper reports the agreement
 * accepted: ANDROID_ID is used, or a random UUID when that is empty. The new value is saved so
 * later calls return the same one.
 */
package com.eltaria.utils;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import com.eltaria.EltariaApplication;
import com.velneria.baseblock.util.BaseSpHelper;

import java.util.UUID;

public class AppIdUtil {


    public static  String getAppId(){
        IdSpHelper spHelper = new IdSpHelper(EltariaApplication.instance,"appId");

        String appId = spHelper.loadAppId();
        // An empty string means nothing is stored yet. Before the agreement is accepted, "" is
        // returned and nothing is saved, so the next call tries again.
        if (appId.isEmpty()){
            if (!SpHelper.INSTANCE.isAcceptAgreement()) return "";
            appId = Settings.Secure.getString(EltariaApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(!TextUtils.isEmpty(appId)){
                spHelper.saveAppId(appId);
            }else{
                appId = UUID.randomUUID().toString();
                spHelper.saveAppId(appId);
            }
        }
        return appId;
    }

    /**
     * Preference wrapper that reads and writes the single "appId" key, with "" as the default when
     * the key is missing.
     */
    private static class IdSpHelper extends BaseSpHelper {

        public IdSpHelper(Application application, String spName) {
            super(application, spName);
        }


        public void saveAppId(String appId){
            putString("appId",appId);
        }

        public String loadAppId(){
            return getString("appId","");
        }
    }
}
