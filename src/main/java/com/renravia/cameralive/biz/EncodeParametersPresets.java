/*
 * Picks capture sizes from the preview size lists of EncodeParameters and assembles four named
 * encoder presets. Each selector walks a size list in order and keeps the last entry before a
 * limit is first exceeded, so it relies on the list being sorted ascending. For each preset,
 * buildPresets chains two selectors: the first bounds height by encoder throughput, and the second
 * by the bits available per frame.
 */
package com.renravia.cameralive.biz;

import com.renravia.cameralive.entity.EncodeParameters;
import com.renravia.cameralive.entity.EncodeParameters.Size;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncodeParametersPresets
{
    /**
     * Returns the tallest size whose height is at most height. If even the first entry is taller,
     * the first is returned anyway, and an empty list makes get(0) throw.
     */
    public Size selectSizeByHeight(int height, int previewType)
    {
        List<Size> sizes = EncodeParameters.getPreviewSizes(previewType);
        if (sizes == null)
        {
            return null;
        }

        Size r = sizes.get(0);
        for (Size size : sizes)
        {
            if (size.height > height)
            {
                break;
            }

            r = size;
        }

        return r;
    }

    /**
     * The per-frame pixel budget is 1000 * maxEncodePixelsePerMs / frameRate in long arithmetic.
     * With 30000 and 20 fps that is 1500000, so 1280x720 (921600) fits but 1920x1080 (2073600)
     * stops the walk. frameRate must be nonzero.
     */
    public Size selectSizeByBitrate(long maxEncodePixelsePerMs, int frameRate, int previewType)
    {
        List<Size> sizes = EncodeParameters.getPreviewSizes(previewType);
        if (sizes == null)
        {
            return null;
        }

        Size r = sizes.get(0);
        for (Size size : sizes)
        {
            if (size.height * size.width > 1000 * maxEncodePixelsePerMs / frameRate)
            {
                break;
            }

            r = size;
        }

        return r;
    }

    public Size selectSizeByLimit(int bitrate, int frameRate, int limitedHeight, int previewType)
    {
        // bitrate / frameRate is integer division done before widening to double, so 260000 / 15
        // gives 17333, not 17333.33.
        double bitsPerFrame = bitrate / frameRate;
        // Works out to bitsPerFrame / 50, so 35000 bits per frame gives 700 and a 720-line size is
        // excluded.
        int preferredHeight = (int) (720.0 / (36000.0 / bitsPerFrame));

        List<Size> sizes = EncodeParameters.getPreviewSizes(previewType);
        if (sizes == null)
        {
            return null;
        }

        Size r = sizes.get(0);
        for (Size size : sizes)
        {
            // Breaking on either limit makes the effective ceiling the smaller of limitedHeight
            // and preferredHeight.
            if (size.height > limitedHeight)
            {
                break;
            }

            if (size.height > preferredHeight)
            {
                break;
            }

            r = size;
        }

        return r;
    }

    public Map<String, EncodeParameters> buildPresets(long maxEncodePixelsePerMs)
    {
        Map<String, EncodeParameters> map = new HashMap<>();
        EncodeParameters p;
        Size size;
        int priorHeight;

        p = new EncodeParameters();
        p.frameRate = 20;
        // bitrate is stored in thousands and multiplied by 1000 for selectSizeByLimit. Here 700 at
        // 20 fps gives 35000 bits per frame and a preferred height of 700.
        p.bitrate = 700;
        // Preview type 0 is dereferenced directly, so its size list must exist. Type 1 below is
        // optional, and smallSizeAlt stays unset when it has no list.
        priorHeight = selectSizeByBitrate(maxEncodePixelsePerMs, p.frameRate, 0).height;
        p.smallSize = selectSizeByLimit(p.bitrate * 1000, p.frameRate, priorHeight, 0);

        size = selectSizeByBitrate(maxEncodePixelsePerMs, p.frameRate, 1);
        if(size != null)
        {
            p.smallSizeAlt = selectSizeByLimit(p.bitrate * 1000, p.frameRate, size.height, 1);
        }

        p.keyFrameInterval = 32;
        map.put("superhigh", p);

        p = new EncodeParameters();
        p.frameRate = 20;
        p.bitrate = 380;
        priorHeight = selectSizeByBitrate(maxEncodePixelsePerMs, p.frameRate, 0).height;
        p.smallSize = selectSizeByLimit(p.bitrate * 1000, p.frameRate, priorHeight, 0);

        size = selectSizeByBitrate(maxEncodePixelsePerMs, p.frameRate, 1);
        if(size != null)
        {
            p.smallSizeAlt = selectSizeByLimit(p.bitrate * 1000, p.frameRate, size.height, 1);
        }

        p.keyFrameInterval = 32;
        map.put("high", p);

        p = new EncodeParameters();
        p.frameRate = 15;
        p.bitrate = 260;
        priorHeight = selectSizeByBitrate(maxEncodePixelsePerMs, p.frameRate, 0).height;
        p.smallSize = selectSizeByLimit(p.bitrate * 1000, p.frameRate, priorHeight, 0);

        size = selectSizeByBitrate(maxEncodePixelsePerMs, p.frameRate, 1);
        if(size != null)
        {
            p.smallSizeAlt = selectSizeByLimit(p.bitrate * 1000, p.frameRate, size.height, 1);
        }

        p.keyFrameInterval = 32;
        map.put("medium", p);

        p = new EncodeParameters();
        p.frameRate = 15;
        p.bitrate = 120;
        priorHeight = selectSizeByBitrate(maxEncodePixelsePerMs, p.frameRate, 0).height;
        p.smallSize = selectSizeByLimit(p.bitrate * 1000, p.frameRate, priorHeight, 0);

        size = selectSizeByBitrate(maxEncodePixelsePerMs, p.frameRate, 1);
        if(size != null)
        {
            p.smallSizeAlt = selectSizeByLimit(p.bitrate * 1000, p.frameRate, size.height, 1);
        }

        // Only the low preset uses a key frame interval of 16. Its 120 at 15 fps gives 8000 bits
        // per frame and a preferred height of 160.
        p.keyFrameInterval = 16;
        map.put("low", p);

        return map;
    }
}
