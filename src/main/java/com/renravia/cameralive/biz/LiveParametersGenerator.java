/*
 * Measures network bandwidth and encoder throughput on two parallel threads and, once both are
 * known, picks one of the presets from EncodeParametersPresets. The encoder thread writes slot 0
 * of a shared array under the array's lock. The network thread fills slot 1 and polls slot 0 every
 * 10 ms. It then hands the chosen parameters to the callback on that background thread.
 */
package com.renravia.cameralive.biz;

import com.renravia.cameralive.entity.EncodeParameters;
import com.renravia.cameralive.entity.LiveParameters;

import java.util.Map;

public class LiveParametersGenerator
{
    public interface IEncodeParametersResultCallback
    {
        void onResult(EncodeParameters params);
    }

    /**
     * Overwritten by each generateParameters call, so an earlier measurement still running reports
     * to the most recent callback.
     */
    IEncodeParametersResultCallback callback;
    public void generateParameters(final String url, final IEncodeParametersResultCallback callback)
    {
        this.callback = callback;
        final Object[] results = new Object[2];

        Thread netThread = new Thread()
        {
            @Override
            public void run()
            {
                long networkBitrate = LiveParameters.measureNetworkBitrate(url);
                // The measured value is divided by 1024 before it reaches selectPreset as
                // bandWidth.
                results[1] = networkBitrate / 1024.0;

                // wait until the encoder measurement thread has stored its result
                while(readEncoderResult(results) == null)
                {
                    try
                    {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored)
                    {
                    }
                }

                if(LiveParametersGenerator.this.callback != null)
                {
                    LiveParametersGenerator.this.callback.onResult(selectPreset((long)results[0], (double) results[1]));
                }
            }
        };
        netThread.start();

        Thread cpuThread = new Thread()
        {
            @Override
            public void run()
            {
                Object maxEncodePixelsPerMs = EncodeParameters.getMaxEncodePixelsPerMs();
                synchronized (results)
                {
                    results[0] = maxEncodePixelsPerMs;
                }
            }
        };
        cpuThread.start();
    }

    /**
     * Reads slot 0 under the same lock the encoder thread uses to write it, so the polling loop
     * sees the stored value.
     */
    private static Object readEncoderResult(Object[] results)
    {
        synchronized (results)
        {
            return results[0];
        }
    }

    public EncodeParameters selectPreset(long maxEncodePixelsePerMs, double bandWidth)
    {
        EncodeParametersPresets presets = new EncodeParametersPresets();
        Map<String, EncodeParameters> map = presets.buildPresets(maxEncodePixelsePerMs);

        EncodeParameters m = map.get("medium");
        EncodeParameters h = map.get("high");
        EncodeParameters xh = map.get("superhigh");

        String preset = "low";

        // A tier is allowed when an eighth of its bitrate, by integer division, is at most 80% of
        // bandWidth. For bandWidth 50 the limit is 40: medium's 260/8 = 32 fits but high's 380/8 =
        // 47 does not, so medium is chosen.
        if (m.bitrate / 8 > bandWidth * 0.8)
        {
            preset = "low";
        }
        else
        {
            if (h.bitrate / 8 > bandWidth * 0.8)
            {
                preset = "medium";
            }
            else
            {
                if (xh.bitrate / 8 > bandWidth * 0.8)
                {
                    preset = "high";
                }
                else
                {
                    if (xh.bitrate / 8 <= bandWidth * 0.8)
                    {
                        preset = "superhigh";
                    }
                }
            }
        }

        return map.get(preset);
    }
}
