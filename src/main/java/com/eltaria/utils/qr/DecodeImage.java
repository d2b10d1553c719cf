/*
 * Turns a bitmap into a decoded QR code and loads that bitmap from either an inline data URI or an
 * HTTP(S) address. fetchBitmap supplies the Bitmap that decodeQrCode reads. Load failures come out
 * as an IOException. Decode failures come out as null. decodeQrCode tries two binarizers on one
 * luminance source, and only the first success is returned.
 */
package com.eltaria.utils.qr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码
 */
public class DecodeImage {

    /**
     * @return 识别结果，图片中没有二维码时为 null
     */
    public static Result decodeQrCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one ARGB int per pixel. getPixels fills it row by row with a stride of width, e.g.
        // a 100x50 bitmap gives 5000 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Reduces each ARGB pixel to a grey value, which is what both binarizers work on.
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Byte-mode content is read as UTF-8, and TRY_HARDER trades decoding time for a better
        // chance on rotated or noisy codes.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        QRCodeReader reader = new QRCodeReader();
        try {
            // HybridBinarizer picks thresholds per local block, which copes with uneven lighting.
            // Any failure falls through to the second attempt.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            // Clears the reader's state before it is used again.
            reader.reset();
        }
        try {
            // The second try uses one threshold for the whole image.
            return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
        } catch (Exception e) {
            // One null covers both "no code found" and any checksum or format error.
            return null;
        }
    }

    /**
     * 取网页中的图片：http(s) 地址或 data:image/...;base64, 内容
     */
    public static Bitmap fetchBitmap(String url) throws IOException {
        Bitmap bitmap;
        // For a data URI, only the text after the first comma is Base64-decoded, e.g.
        // "data:image/png;base64,AAAA" decodes "AAAA".
        if (url.startsWith("data:")) {
            byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 10 seconds to connect and up to 10 seconds between reads.
            // HttpURLConnection throws an IOException from getInputStream for error status codes.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The stream is closed by try-with-resources and the connection is released in
            // finally, even when decoding throws.
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        }
        // BitmapFactory returns null for bytes that are not an image, so this becomes the same
        // IOException path as network errors.
        if (bitmap == null) {
            throw new IOException("图片解析失败");
        }
        return bitmap;
    }
}
