// Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.ScanBoxView (not served by any registry):
// the scan frame drawn over the (absent) camera preview, with its tip text below it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

public class ScanBoxView extends View {
    private static final String QR_CODE_TIP = "将二维码放入框内，即可自动扫描";
    private static final String BAR_CODE_TIP = "将条码放入框内，即可自动扫描";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int mTopOffset;
    private final int mToolbarHeight = 0;
    private final int mTipTextMargin;
    private final int mTipBackgroundRadius;
    private boolean mBarcodeStyle;
    private String mTipText = QR_CODE_TIP;
    private StaticLayout mTipTextSl;

    public ScanBoxView(Context context) {
        super(context);
        mTopOffset = dp(90);
        mTipTextMargin = dp(20);
        mTipBackgroundRadius = dp(4);
        mTipPaint.setColor(Color.WHITE);
        mTipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        updateTipLayout();
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    void setBarcodeStyle(boolean barcodeStyle) {
        if (mBarcodeStyle != barcodeStyle && (QR_CODE_TIP.equals(mTipText) || BAR_CODE_TIP.equals(mTipText))) {
            mTipText = barcodeStyle ? BAR_CODE_TIP : QR_CODE_TIP;
        }
        mBarcodeStyle = barcodeStyle;
        updateTipLayout();
        invalidate();
    }

    /** An empty text hides the tip. */
    public void setTipText(String tipText) {
        mTipText = tipText;
        updateTipLayout();
        invalidate();
    }

    private int getRectWidth() {
        return dp(mBarcodeStyle ? 250 : 200);
    }

    /** Height of the scan frame in the current style. */
    public int getBarcodeRectHeight() {
        return dp(mBarcodeStyle ? 120 : 200);
    }

    public int getTopOffset() {
        return mTopOffset;
    }

    public int getToolbarHeight() {
        return mToolbarHeight;
    }

    public StaticLayout getTipTextSl() {
        return mTipTextSl;
    }

    public int getTipTextMargin() {
        return mTipTextMargin;
    }

    public int getTipBackgroundRadius() {
        return mTipBackgroundRadius;
    }

    private void updateTipLayout() {
        mTipTextSl = new StaticLayout(mTipText == null ? "" : mTipText, mTipPaint, getRectWidth(),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
    }

    /**
     * This stub draws only the dimmed surround, a white frame and the tip text. The library's
     * ScanBoxView also draws corner marks and an animated scan line, which this stub lacks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = (getWidth() - getRectWidth()) / 2f;
        float top = mToolbarHeight + mTopOffset;
        RectF rect = new RectF(left, top, left + getRectWidth(), top + getBarcodeRectHeight());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x33000000);
        canvas.drawRect(0, 0, getWidth(), rect.top, mPaint);
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, mPaint);
        canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(2));
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(rect, mPaint);
        if (!TextUtils.isEmpty(mTipText)) {
            canvas.save();
            canvas.translate(rect.left, rect.bottom + mTipTextMargin);
            mTipTextSl.draw(canvas);
            canvas.restore();
        }
    }
}
