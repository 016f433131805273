/*
 * Draws this row's children shifted so that, across the row, they sit on a circular arc instead of
 * a straight line. On the first draw, dispatchDraw caches half its own width and the grandparent's
 * width, and derives the arc radius from that width. It then translates the canvas by an offset
 * worked out from the angle that getAngle returns for this view's centre.
 */
package com.syteza.continuity.board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MatrixTranslateLayout extends LinearLayout
{

    private int parentWidth=0;
    // half of this view's width
    private int leftOffset=0;
    private float radius = 0;


    public MatrixTranslateLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 修改每个item的绘制位置
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        canvas.save();
        // Both cached values are recomputed only while they are still 0, so later size changes are
        // not picked up.
        if (leftOffset == 0) {
            leftOffset = getWidth() / 2 ;
        }
        if (parentWidth == 0) {
            //由于子item所在的linearLayout没有父节点的尺寸，故从父节点的父节点中获取尺寸
            ViewGroup grandParent = (ViewGroup) ((ViewGroup) getParent()).getParent();
            parentWidth = grandParent.getWidth();

            //截取的圆，矩形框等分后，一个区域的长度
            radius = parentWidth * DevicePanelLayout.width2RadiusCircle;
        }


        ViewGroup parent = ((ViewGroup) getParent());
        //父节点相对屏幕的x，本item相对于父节点的x，本item中心点相对于item的x
        int leftX = getLeft() + parent.getLeft() + leftOffset;
        // The arc centre is (parentWidth/2, radius), the top point is (parentWidth/2, 0), and this
        // view's centre is (leftX, 0). Example: with parentWidth 1000, radius 500 and leftX 1000,
        // the angle is 45 degrees, so mLeft = 500 + 354 - 1000 = -146 and mTop = 500 - 354 = 146,
        // moving the view left and down. With leftX 500 the angle is 0 and there is no shift.
        double angle = this.getAngle(leftX, 0, parentWidth / 2.0, 0, parentWidth / 2.0, radius);


        //横坐标，父的一半+偏移(圆的半径的横坐标计算值)-子的中心点横坐标
        float mLeft = parentWidth / 2.0f + (int) Math.round(
                radius * Math.sin(Math.toRadians(angle))) - leftX;
        //纵坐标，半径-(圆的半径的纵坐标计算值)
        float mTop = radius - (int) Math.round(radius * Math.cos(Math.toRadians(angle)));

        Matrix matrix = canvas.getMatrix();
        // setTranslate replaces the whole matrix, so only this translation is concatenated onto
        // the canvas.
        matrix.setTranslate(mLeft, mTop);
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * 获取changeX,changeY的圆弧中点相对于fightBX,fightBY的角度
     */
    double getAngle(double changXLeft, double changYLeft, double changXRight, double changYRight, double fightBX, double fightBY) {
        double angle;
        angle = Math.atan2(changXRight - fightBX, changYRight - fightBY) - Math.atan2(changXLeft - fightBX, changYLeft - fightBY);
        // For points left of centre the raw difference exceeds π, so folding is needed: with leftX
        // 0, parentWidth 1000 and radius 500, 7π/4 becomes -π/4, i.e. -45 degrees, mirroring the
        // right side.
        if (angle > Math.PI) {
            angle = -(Math.PI * 2 - angle);
        } else if (angle < -Math.PI) {
            angle = Math.PI * 2 + angle;
        }

        return (angle * 180.0 / Math.PI);
    }
}
