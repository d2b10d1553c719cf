/*
 * Abstract sink whose public accept, run and decode methods each forward to a protected hook that
 * subclasses implement, returning the hook's result unchanged.
 */
package com.renravia.cameralive.core.stream;

import com.renravia.cameralive.entity.AppSettings;

/**
 * 电器(充电桩)
 */
public abstract class PacketSink {

    public boolean accept(AppSettings params){
        return onAccept(params);
    }
    public void run(){
        onRun();
    }
    public int decode(byte []data,int size){
        return onDecode(data,size);
    }

    protected abstract boolean onAccept(AppSettings params);

    protected abstract void onRun();

    /**
     * TODO 是否需要实现？
     */
    protected abstract int onDecode(byte []data,int size);

}
