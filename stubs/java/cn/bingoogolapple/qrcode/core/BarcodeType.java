// Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.BarcodeType (not served by any registry):
// which codes the scanner looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /** One-dimensional bar codes only. */
    ONE_DIMENSION,
    ONLY_QR_CODE
}
