/*
 * Draws a level meter on a filled background. When the newest sample is below 7 it shows a flat
 * white baseline; otherwise it shows four zigzag bursts whose heights are that sample times random
 * factors. drawNext appends a sample and invalidates the view, so the next frame is drawn from the
 * latest value. The sample list starts with two zeros and grows by one with each call.
 */
package com.alvolor.threeway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class DBMeterView extends View {

    private Paint mPaintEraser;
    private Paint mPaintLine;
    /**
     * Invariant: the size is always mCounter + 2, so index mCounter + 1 holds the newest sample.
     */
    private ArrayList<Float> mFloatList;
    private int mCounter = 0;
    private float mStdPosition;
    private int mWidthRate = 0;
    /**
     * Set on each burst frame from Math.random()*10, so each factor lies in [0, 10) and the bursts
     * change even when the sample does not.
     */
    private float rand1,rand2, rand3;

    //mFloatList.get(mCounter)가 특정값 이상이 되었을 때 그래프가 표출되게 한다.


    public DBMeterView(Context context) {
        super(context);
        init();
    }

    public DBMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public DBMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The two leading zeros let onDraw read index mCounter + 1 before any drawNext call, which
     * draws the flat line.
     */
    private void init() {
        mFloatList = new ArrayList<Float>();
        mFloatList.add(0.0f);
        mFloatList.add(0.0f);


        mPaintLine = new Paint();
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setColor(Color.WHITE);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(5);

        // Fills the whole view before each frame so that the previous frame does not show through.
        mPaintEraser = new Paint();
        mPaintEraser.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintEraser.setColor(0xFF404040);
        mPaintEraser.setAntiAlias(true);
        mPaintEraser.setStrokeWidth(100);

    }


    @Override
    public void onDraw(Canvas canvas) {
        //파형 변화
        mWidthRate = (getWidth() / 20);

        // The width is split into 20 integer steps. For a width of 400 each step is 20 px, the
        // bursts span x 80 to 320, and the final line covers any remainder up to getWidth().
        // mStdPosition is the vertical middle when the canvas and view heights match, for example
        // 100 for a height of 200.
        mStdPosition = getHeight() - (canvas.getHeight() / 2);

        // The threshold and the amplitude both come from mCounter+1, the newest sample.
        if(mFloatList.get(mCounter+1) < 7.0f) {
            //0으로 선 깜빡거림 case:
            canvas.drawRect(0,0,getWidth(),getHeight(),mPaintEraser);
            canvas.drawLine(0, mStdPosition, getWidth(), mStdPosition, mPaintLine);
        }
        else{

            // Each burst goes up, down and back to the baseline over three steps. Example with
            // step 20, baseline 100, sample 10 and rand1 5: from (80,100) up to (100,50), down to
            // (120,150), then back to (140,100).
            rand1 = (float)(Math.random()*10);
            rand2 = (float)(Math.random()*10);
            rand3 = (float)(Math.random()*10);

            canvas.drawRect(0,0,getWidth(),getHeight(),mPaintEraser);
            canvas.drawLine(0, mStdPosition, mWidthRate*4, mStdPosition, mPaintLine);
            canvas.drawLine(mWidthRate*16, mStdPosition, getWidth(), mStdPosition, mPaintLine);

            canvas.drawLine(mWidthRate*4, mStdPosition, mWidthRate*5,mStdPosition-mFloatList.get(mCounter+1)*(rand1),mPaintLine);
            canvas.drawLine(mWidthRate*5, mStdPosition-mFloatList.get(mCounter+1)*(rand1),mWidthRate*6,mStdPosition+mFloatList.get(mCounter+1)*(rand1),mPaintLine);
            canvas.drawLine(mWidthRate*6, mStdPosition+mFloatList.get(mCounter+1)*(rand1),mWidthRate*7,mStdPosition,mPaintLine);

            canvas.drawLine(mWidthRate*7, mStdPosition, mWidthRate*8,mStdPosition-mFloatList.get(mCounter+1)*(rand2),mPaintLine);
            canvas.drawLine(mWidthRate*8, mStdPosition-mFloatList.get(mCounter+1)*(rand2),mWidthRate*9,mStdPosition+mFloatList.get(mCounter+1)*(rand2),mPaintLine);
            canvas.drawLine(mWidthRate*9, mStdPosition+mFloatList.get(mCounter+1)*(rand2),mWidthRate*10,mStdPosition,mPaintLine);

            canvas.drawLine(mWidthRate*10, mStdPosition, mWidthRate*11,mStdPosition-mFloatList.get(mCounter+1)*(rand3),mPaintLine);
            canvas.drawLine(mWidthRate*11, mStdPosition-mFloatList.get(mCounter+1)*(rand3),mWidthRate*12,mStdPosition+mFloatList.get(mCounter+1)*(rand3),mPaintLine);
            canvas.drawLine(mWidthRate*12, mStdPosition+mFloatList.get(mCounter+1)*(rand3),mWidthRate*13,mStdPosition,mPaintLine);

            // The fourth burst reuses rand2, so it has the same height as the second burst.
            canvas.drawLine(mWidthRate*13, mStdPosition, mWidthRate*14,mStdPosition-mFloatList.get(mCounter+1)*(rand2),mPaintLine);
            canvas.drawLine(mWidthRate*14, mStdPosition-mFloatList.get(mCounter+1)*(rand2),mWidthRate*15,mStdPosition+mFloatList.get(mCounter+1)*(rand2),mPaintLine);
            canvas.drawLine(mWidthRate*15, mStdPosition+mFloatList.get(mCounter+1)*(rand2),mWidthRate*16,mStdPosition,mPaintLine);
            canvas.drawLine(mWidthRate*16, mStdPosition, getWidth(), mStdPosition, mPaintLine);

        }

    }

    /**
     * invalidate only schedules onDraw, so when several calls arrive before the next frame, only
     * the last value is drawn.
     */
    public void drawNext(float dbrms) {
        mFloatList.add(dbrms);
        mCounter++;

        invalidate();
    }

}
