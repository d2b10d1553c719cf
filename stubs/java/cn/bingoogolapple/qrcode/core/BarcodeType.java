// Stand-in for BGAQRCode-Android: which barcode formats a scan looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ONLY_QR_CODE
}
