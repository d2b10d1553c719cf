/*
 * Mutable holder of camera-related fields, among them a Camera.Area and a SurfaceHolder, with
 * defaults given at declaration.
 */
package com.renravia.cameralive.entity;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public class CameraParameters {

    public Boolean a = false;
    public Boolean b = true;
    public Camera.Area c;
    public String d;
    public String e;
    public Integer f = 1;
    public Integer g;
    public SurfaceHolder h;

    public CameraParameters(){}
}
