/*
 * Holds a fixed number of equally sized byte arrays that callers take and give back. The
 * constructor rejects a non-positive size or count by throwing. takeBuffer empties the first
 * filled slot and returns null when all are taken. returnBuffer fills the first empty slot and
 * returns 0 when none is free.
 */
package com.renravia.cameralive.core;

public class FrameBufferPool
{
	private int bufferSize = 0;
	private int bufferCount = 0;
	
	public byte[][] buffers;
	
	public FrameBufferPool(int pBufferSize, int count) throws Exception
	{
		if(pBufferSize > 0 && count > 0)
		{
			bufferSize = pBufferSize;
			bufferCount = count;
        	buffers = new byte[bufferCount][bufferSize];
		}
		else
			throw new Exception();
	}
	
	public byte[] takeBuffer()
	{
		int i;
		for(i = 0; i < bufferCount; ++i)
			if(buffers[i] != null)
				break;
		
        if(i < bufferCount)
        {
        	byte[] buffer = buffers[i];
        	buffers[i] = null;
        	
        	return buffer;
        }
        else
        	return null;

	}
	
	/**
	 * Any array is accepted, whatever its length, as long as a slot is empty.
	 */
	public int returnBuffer(byte[] buffer)
	{
		int i;
		for(i = 0; i < bufferCount; ++i)
			if(buffers[i] == null)
				break;
		
        if(i < bufferCount)
        {
        	buffers[i] = buffer;
        	return 1;
        }
        else
        	return 0;
        
	}
}
