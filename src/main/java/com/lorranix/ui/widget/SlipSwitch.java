/*
 * Draws an on/off slide switch from three bitmaps and lets the user drag or tap it. setImageRes
 * must be called before the view is measured or drawn, because onMeasure sizes the view to the on
 * background and both onDraw and onTouch read the bitmaps and rectangles it creates. Each touch
 * event updates the finger position and the sliding flag, then triggers a redraw, and onDraw
 * chooses the background and knob position from those fields. On release, the new state depends on
 * which half of the track the finger ended in. The listener is told only when that state actually
 * changed.
 */
package com.lorranix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SlipSwitch extends View implements View.OnTouchListener {
    /**
     * State kept between gestures. setSwitchState changes it without calling the listener or
     * redrawing.
     */
    private boolean isSwitchOn = false;// 判断当前开关的状态
    /**
     * True only while a non-null listener is set, so onTouch can skip the callback otherwise.
     */
    private boolean isSwitchListener = false;
    /**
     * True between ACTION_DOWN and ACTION_UP. While it is set, onDraw follows currentX instead of
     * isSwitchOn.
     */
    private boolean isSlipping = false; // 判断当前的状态

    // 开关的属性
    private float currentX;
    private float preX;
    private boolean preSwitchState;// 监听前一个开关状态
    private Bitmap switch_on_bkg, switch_off_bkg, btn_slip;// 开关背景 滑块
    /**
     * Knob positions at rest: rect_on sits flush right on the track and rect_off flush left; only
     * their left edges are read.
     */
    private Rect rect_on, rect_off;// 开关打开
    private OnSlipSwitchListener switchListenerState;// 开关的监听

    public SlipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public SlipSwitch(Context context) {
        super(context);
        init();

    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isSlipping = true;
            preX = event.getX();
            currentX = preX;
            break;

        case MotionEvent.ACTION_UP:
            preSwitchState = isSwitchOn;
            isSlipping = false;
            // Half the track width is the threshold. With a 100-pixel track, releasing at x 60
            // turns the switch on, and releasing at x 50 turns it off because 50 is not greater
            // than 50.
            if (event.getX() > switch_on_bkg.getWidth() / 2) {
                isSwitchOn = true;
            } else {
                isSwitchOn = false;
            }

            // The callback fires only on a real change, so tapping the side the switch already
            // sits on stays silent.
            if (isSwitchListener && preSwitchState != isSwitchOn) {
                switchListenerState.onSwitched(isSwitchOn);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            currentX = event.getX();
            break;

        default:
            break;
        }

        // Every event triggers a redraw. Returning true keeps this view receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }

    /**
     * 为开关设置资源id
     * @param bkgSwitchOn 打开
     * @param bkgSwitchOff 关闭
     * @param btnSlip
     */
    public void setImageRes(int bkgSwitchOn, int bkgSwitchOff, int btnSlip) {
        switch_on_bkg = BitmapFactory.decodeResource(getResources(), bkgSwitchOn);
        switch_off_bkg = BitmapFactory.decodeResource(getResources(), bkgSwitchOff);
        this.btn_slip = BitmapFactory.decodeResource(getResources(), btnSlip);

        rect_on = new Rect(switch_on_bkg.getWidth() - this.btn_slip.getWidth(), 0, switch_on_bkg.getWidth(),
                this.btn_slip.getHeight());
        rect_off = new Rect(0, 0, this.btn_slip.getWidth(), this.btn_slip.getHeight());
    }

    public void setSwitchState(boolean switchState) {
        isSwitchOn = switchState;
    }

    // 获取开关的状态
    public boolean getSwitchState() {
        return isSwitchOn;
    }

    // 设置回调函数
    public void setSlipSwitchListener(OnSlipSwitchListener listener) {
        this.switchListenerState = listener;
        isSwitchListener = listener != null;

    }

    // 以开关背景的尺寸作为控件尺寸
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(switch_on_bkg.getWidth(), switch_on_bkg.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        int x;
        Log.i("306", "currentX =" + currentX + "     " + "isSwitchOn = " + isSwitchOn);
        // 设置开关背景
        if (isSlipping ? currentX > switch_on_bkg.getWidth() / 2 : isSwitchOn) {
            canvas.drawBitmap(switch_on_bkg, matrix, paint);

        } else if (currentX == 0 && isSwitchOn == true) {
            canvas.drawBitmap(switch_on_bkg, matrix, paint);

        } else if (currentX == 0 && isSwitchOn == false) {
            canvas.drawBitmap(switch_off_bkg, matrix, paint);

        } else {
            canvas.drawBitmap(switch_off_bkg, matrix, paint);
        }

        if (isSlipping) {
            if (currentX > switch_on_bkg.getWidth()) {
                x = switch_on_bkg.getWidth() - btn_slip.getWidth();
            } else {
                // The knob is centred under the finger; with a 40-pixel knob and currentX 70, x
                // becomes 50.
                x = (int) (currentX - btn_slip.getWidth() / 2);
            }
        } else {
            if (isSwitchOn) {
                x = rect_on.left;

            } else {
                x = rect_off.left;
            }
        }

        // 对滑块的边界处理
        if (x > switch_on_bkg.getWidth() - btn_slip.getWidth()) {
            x = switch_on_bkg.getWidth() - btn_slip.getWidth();
        } else if (x < 0) {
            x = 0;
        }

        canvas.drawBitmap(btn_slip, x, 0, paint);
    }

    /**
     * 回调接口，所有的回调函数都应该为接口
     */
    public interface OnSlipSwitchListener {
        public void onSwitched(boolean isSwitchOn);
    }
}
