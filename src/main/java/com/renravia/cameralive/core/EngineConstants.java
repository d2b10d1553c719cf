/*
 * Holds the engine and license keys as public static strings that any code can read or replace at
 * run time.
 */
package com.renravia.cameralive.core;

/**
 * 授权码：本构建不带任何授权码，LicenseChecker 对空码给出未授权。
 */
public class EngineConstants {
    public static String engineKeyPrimary = "";
    public static String engineKeySecondary = "";
    public static String keyPrimary = "";
    public static String keySecondary = "";
}
