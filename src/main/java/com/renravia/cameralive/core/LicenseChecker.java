/*
 * Keeps license state in static fields shared by every instance. verifyLicenseKey checks a key
 * locally by checksum. requestLicenseCheck sends the key's MD5 hex to a server and records whether
 * the server rejected it. isLicensed requires both a passed local check and no server rejection.
 * requestLicenseCheck returns early while serverUrl is null, so the constructor must run first.
 */
package com.renravia.cameralive.core;

import android.util.Base64;

import com.renravia.cameralive.service.ServerAPI;
import com.renravia.cameralive.service.ServerAPIService;
import com.renravia.cameralive.service.model.server.ValidSDKLicenseRequest;
import com.renravia.cameralive.service.model.server.ValidSDKLicenseResponse;
import com.renravia.cameralive.service.model.server.base.Const;

import java.security.MessageDigest;

public class LicenseChecker
{
    static String licenseKey;
    static String serverUrl;

    /**
     * Digests the text's bytes in the platform default charset and returns 32 uppercase hex
     * characters, high nibble before low for each byte; on any digest failure it returns null.
     */
    public static final String md5Hex(String txt) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = txt.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Shifting a byte first widens it with sign extension, so the mask keeps only the
                // high nibble; a byte of -1 yields 'F','F'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            String s = new String(str);
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    ServerAPIService apiService;
    public LicenseChecker()
    {
        serverUrl = "http://live.service.example/";
        apiService = new ServerAPIService(new ServerAPI(serverUrl));
    }

    static boolean validated;
    static boolean licenseInvalid;

    public void checkLicense(boolean updateCount, Runnable licSucced)
    {
        requestLicenseCheck(licenseKey, updateCount, licSucced);
    }

    public void requestLicenseCheck(String key, boolean updateCount, Runnable onCheckDone)
    {
        licenseKey = key;
        if(serverUrl == null)
            return;

        final Runnable onDoneRun = onCheckDone;

        ValidSDKLicenseRequest request = new ValidSDKLicenseRequest();
        // Sends 0 when updateCount is true and 1 otherwise.
        request.setCounterFlag(updateCount ? 0 : 1);
        request.setLicense(md5Hex(key));

        apiService.requestJson("validSDKLicense", request, ValidSDKLicenseResponse.class, new ServerAPIService.ServerAPICallback()
        {
            @Override
            public void onResult(Object sender, CallbackStatus status, String contentCallback) {
                handleResponse((ValidSDKLicenseResponse)sender,status, contentCallback);
            }

            public void handleResponse(ValidSDKLicenseResponse response, CallbackStatus status, String contentCallback) {
                // A null response or a result of -1 leaves licenseInvalid as it was; any other
                // result except the Succed ordinal marks the license invalid. The completion
                // runnable runs in every case.
                if(response != null && response.getResult()!= -1)
                    licenseInvalid = response.getResult() != Const.ServiceResult.Succed.ordinal();
                if(onDoneRun != null)
                    onDoneRun.run();
            }
        });
    }

    public static Boolean verifyLicenseKey(String inLicense)
    {
        licenseKey = inLicense;
        // The key passes only when the sampled byte sum equals this exact constant; the key is
        // stored even when it fails.
        validated = checksumKey(inLicense) == 80;
        return validated;
    }

    public static Boolean isLicenseInvalid()
    {
        return licenseInvalid;
    }

    public static Boolean isLicensed()
    {
        return validated && !licenseInvalid;
    }

    public static int checksumKey(String license)
    {
        // Keys that decode to fewer than 16 bytes give 0. Otherwise eight signed bytes are summed
        // at stride i+1, where i = 1 + (length-16)/8. For a 24-byte key, i is 2 and indices
        // 0,3,6,...,21 are read. Because the bytes are signed, the sum can be negative.
        int checksum = 0;
        byte[] arrayOfByte = Base64.decode(license, 0);
        if (arrayOfByte.length < 16)
            return 0;
        int i = 1 + (-16 + arrayOfByte.length) / 8;

        for (int j = 0; ; j++) {
            if (j >= 8)
                return checksum;
            checksum += arrayOfByte[(j * i + j)];
        }
    }
}
