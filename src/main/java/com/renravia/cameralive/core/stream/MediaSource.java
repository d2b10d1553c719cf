/*
 * Abstract media source whose subclasses report readiness and run state and release resources, and
 * which hands bytes through a settable callback via read.
 */
package com.renravia.cameralive.core.stream;

/**
 * 电流
 */
public abstract class MediaSource {

    public abstract Boolean isReady();

    public abstract Boolean isRunning();

    public abstract void release();

    public void setReadCallback(ReadCallback callback){
        _ReadCallback = callback;
    }
    /**
     * Returns whatever count the callback gives, or 0 when no callback has been set.
     */
    protected int read(byte []data,int position){
        if(_ReadCallback != null){
            return _ReadCallback.read(data,position);
        }
        return 0;
    }
    private ReadCallback _ReadCallback;

    public interface ReadCallback{
        /**
         * @param position data[position]
         * @return 可操作容量
         */
        int read(byte []data,int position);
    }

}
