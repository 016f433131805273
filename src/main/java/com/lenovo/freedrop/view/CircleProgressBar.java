/*
 * Draws a circular status indicator with three states. In state -1 it draws nothing. In state 0 it
 * draws a three-colored segmented ring, and the whole view spins through a repeating rotate
 * animation. In state 1 it draws a progress arc over a full inside ring. Callers set the state
 * with updateStatus and start the spin with startDeviceLinkingAnim. They then push progress
 * through setProgress, which stops the spin and animates mCurrentProgress from the old value to
 * the new one over 200 ms, redrawing on each frame. Reaching maxProgress creates a Handler that
 * onDraw uses to hide the view 100 ms after it draws a full 360-degree arc.
 */
package com.lenovo.freedrop.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lenovo.freedrop.R;
import com.lenovo.freedrop.utils.DimenUtil;

public class CircleProgressBar extends View {
    private final String TAG="FreeDrop:"+"CircleProgressBar";
    //圆环的半径
    private float insideRadius;
    //圆环进度宽度
    private float progressWidth;
    //圆环颜色(内圆)
    private int insideColor;
    //进度弧形颜色(外圈)
    private int outsideColor;
    //最大进度
    private int maxProgress;
    //当前进度
    private float mCurrentProgress;
    //开始角度
    private float startAngle;
    //弧形 由起始点所转过的角度
    private float sweepAngle;
    //连接中圆圈默认颜色(内圆)
    private int defaultColor;
    //连接中小圆圈颜色(A颜色)
    private int aColor;
    //连接中小圆圈颜色(B颜色)
    private int bColor;
    //连接中小圆圈颜色(C颜色)
    private int cColor;
    //圆的内切矩形
    private RectF oval;
    //圆心坐标
    private int circlePoint;
    //绘制圆环的画笔
    private Paint paint;
    //handler
    private Handler mHandler;
    //当前状态:-1-未开始传输    0-连接中   1-连接成功
    private int status=-1;
    //进度状态变化动画
    private ValueAnimator mProgressAnimator;
    //连接状态旋转动画
    private RotateAnimation mDeviceLinkingRotateAnimation;

    public CircleProgressBar(@NonNull Context context) {
        this(context,null);
    }

    public CircleProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The shorter constructors pass null attributes and a zero style, so every value falls back to
     * its default: radius 65dp, stroke 10dp, start angle -90 (the top of the circle) and maximum
     * 100.
     */
    public CircleProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //从上下文中获取属性的类型数组
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyleAttr, 0);
        //依次读取并确定各属性的初始值
        //读取内环半径值
        insideRadius = typedArray.getDimension(R.styleable.CircleProgressBar_inside_radius, DimenUtil.dp2px(getContext(), 65f));
        //读取外环进度条宽度值
        progressWidth = typedArray.getDimension(R.styleable.CircleProgressBar_progress_width, DimenUtil.dp2px(getContext(), 10f));
        //读取内环颜色
        insideColor = typedArray.getColor(R.styleable.CircleProgressBar_annulus_color, ContextCompat.getColor(getContext(),R.color.custom_circle_progressbar_inside_circle_color));
        //读取外环进度条进度颜色
        outsideColor = typedArray.getColor(R.styleable.CircleProgressBar_sweep_angle_color, ContextCompat.getColor(getContext(),R.color.custom_circle_progressbar_outside_circle_color));
        //读取进度条绘制的起始角度
        startAngle = typedArray.getFloat(R.styleable.CircleProgressBar_start_angle, -90);
        //读取当前进度
        mCurrentProgress = typedArray.getFloat(R.styleable.CircleProgressBar_progress, 0);
        //读取最大进度
        maxProgress = typedArray.getInt(R.styleable.CircleProgressBar_max_progress, 100);
        // The TypedArray must be recycled only after all reads above, and must not be touched
        // afterwards.
        typedArray.recycle();

        //初始化连接中动画小圈圆颜色
        defaultColor=context.getColor(R.color.custom_circle_progressbar_default_circle_color);
        aColor=context.getColor(R.color.freedrop_loading_first_part_color);
        bColor=context.getColor(R.color.freedrop_loading_second_part_color);
        cColor=context.getColor(R.color.freedrop_loading_three_part_color);
        paint=new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //指定View的大小,根据View中内容确定
        int widthSpecSize=MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode=MeasureSpec.getMode(widthMeasureSpec);
        // In any mode other than EXACTLY, the view asks for the ring's outer diameter, (radius +
        // stroke) * 2. With the defaults that is (65dp + 10dp) * 2 = 150dp. Height follows the
        // same rule.
        int realWidth=(widthSpecMode!=MeasureSpec.EXACTLY?(int) ((insideRadius+progressWidth)*2):widthSpecSize);
        int heightSpecSize=MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode=MeasureSpec.getMode(heightMeasureSpec);
        int realHeight=(heightSpecMode!=MeasureSpec.EXACTLY?(int) ((insideRadius+progressWidth)*2):heightSpecSize);
        setMeasuredDimension(realWidth,realHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //设置圆心坐标
        circlePoint=w/2;
        //创建内切矩形对象
        oval=new RectF(circlePoint-insideRadius,circlePoint-insideRadius,circlePoint+insideRadius,circlePoint+insideRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The idle state leaves the canvas empty.
        if (status==-1){
            //未开始传输状态
        }else {
            //连接中状态或者连接成功状态
            //设置画笔
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(progressWidth);
            //设置抗锯齿
            paint.setAntiAlias(true);
            if (status==0){
                //连接中状态
                paint.setColor(defaultColor);
            }else{
                paint.setColor(insideColor);
            }
            // The full base ring is drawn first in both active states. Segments or the progress
            // arc are then painted over it with the same stroke width.
            canvas.drawCircle(circlePoint,circlePoint,insideRadius,paint);

            // Three 110-degree arcs start at the top, and the canvas turns 120 degrees after each
            // one. They therefore begin at -90, 30 and 150 degrees, leaving 10-degree gaps. The
            // three turns add up to 360, so the canvas ends in its original orientation.
            if (status==0){
                //连接中状态
                //循环绘制小圈圆
                for (int i=0;i<3;i++){
                    //改变画笔的颜色,按顺序改变
                    switch (i){
                        case 0:
                            paint.setColor(aColor);
                            break;
                        case 1:
                            paint.setColor(bColor);
                            break;
                        case 2:
                            paint.setColor(cColor);
                            break;
                        default:
                            break;
                    }
                    //绘制小圈圆
                    canvas.drawArc(oval, -90, 110, false, paint);
                    //将坐标系,顺时针旋转120度
                    canvas.rotate(120,circlePoint,circlePoint);
                }
            }
            // The sweep scales progress to degrees. For example, a progress of 25 with a maximum
            // of 100 gives 360 * 25 / 100 = 90 degrees, clockwise from startAngle.
            if (status==1){
                //连接成功状态
                //设置外圈的画笔颜色
                paint.setColor(outsideColor);
                //设置弧形由起始点所转过的角度
                sweepAngle = 360*mCurrentProgress/maxProgress;
                //绘制弧形
                canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
                //充满100时,延迟0.1秒后隐藏自己
                if (sweepAngle==360){
                    // mHandler exists only after setProgress reached maxProgress. The runnable
                    // clears it after hiding the view.
                    if (mHandler!=null){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(INVISIBLE);
                                mHandler=null;
                            }
                        },100);
                    }
                }
            }
        }
    }

    //更新进度条状态，-1-未开始传输    0-连接中   1-连接成功
    public void updateStatus(int status) {
        // The state is stored without invalidating, so it shows on the next redraw, such as a
        // progress frame or a rotation frame.
        this.status = status;
    }

    //更新当前进度(连接成功状态)
    public void setProgress(int oldProgress,int progress) {
        // The call returns without changes when the target is negative or not above the old value.
        // For example, setProgress(40, 40) and setProgress(50, 30) both do nothing.
        if (progress<0||oldProgress>=progress) {
            return;
        }
        // Targets above the maximum are clamped. For example, 130 with a maximum of 100 animates
        // to 100.
        if (progress>=maxProgress){
            progress=maxProgress;
        }
        // The first progress update ends the spinning connecting state.
        if (mDeviceLinkingRotateAnimation!=null){
            //立即结束连接中状态动画
            stopDeviceLinkingAnim();
        }
        // new Handler() binds to the calling thread's Looper, so this call needs a thread that has
        // one.
        if (progress==maxProgress){
            //当进度到达最大值时，创建handler
            mHandler=new Handler();
        }
        startProgressAnim(oldProgress,progress);
    }

    //播放进度动画  参数一:old 参数二:现在
    private void startProgressAnim(float...floats) {
        //播放之前,先判断动画是否正在播放,如果是将其结束
        if (mProgressAnimator!=null&&mProgressAnimator.isRunning()){
            // end() jumps the running animation to its final value and fires its end listener
            // before the new animator replaces it.
            mProgressAnimator.end();
        }
        // floats[0] is the start value and floats[1] the end value. At least two values are
        // required because floats[1] is read below.
        mProgressAnimator= ValueAnimator.ofFloat(floats);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //设置当前进度
                if (valueAnimator.getAnimatedValue()!=null){
                    // postInvalidate lets the redraw request work from any thread.
                    mCurrentProgress= (float) valueAnimator.getAnimatedValue();
                }
                //更新View视图
                postInvalidate();
            }
        });
        // Only an animation that ends exactly at maxProgress gets the completion listener.
        if (floats[1]==maxProgress){
            mProgressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The listener forces the exact maximum and redraws, so onDraw computes a
                    // sweep of exactly 360 and posts the hide through mHandler.
                    mProgressAnimator=null;
                    //这里不作隐藏View的操作，交与handler进行处理
                    if (sweepAngle<=360){
                        //重新绘制一下最终状态
                        mCurrentProgress=maxProgress;
                        postInvalidate();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // Each step is a single 200 ms run that speeds up toward its target.
        mProgressAnimator.setDuration(200);
        mProgressAnimator.setInterpolator(new AccelerateInterpolator());
        mProgressAnimator.setRepeatCount(0);
        mProgressAnimator.setRepeatMode(ValueAnimator.RESTART);
        mProgressAnimator.start();
    }

    //停止进度动画
    public void stopProgressAnim(){
        if (mProgressAnimator!=null){
            if (mProgressAnimator.isRunning()){
                // Animator.cancel() still notifies onAnimationEnd. A cancelled run toward
                // maxProgress therefore still snaps mCurrentProgress to the maximum.
                mProgressAnimator.cancel();
            }
            clearAnimation();
            mProgressAnimator=null;
        }
    }


    //播放连接中动画
    public void startDeviceLinkingAnim(){
        // Any unfinished spin is cancelled before a fresh one is built, so repeated calls never
        // stack animations.
        if (mDeviceLinkingRotateAnimation!=null&&!mDeviceLinkingRotateAnimation.hasEnded()){
            mDeviceLinkingRotateAnimation.cancel();
            mDeviceLinkingRotateAnimation=null;
        }
        // The rotation turns the whole view about its own center, one turn every 1.5 s at constant
        // speed. setFillAfter(false) returns the view to its unrotated pose once the animation is
        // removed.
        mDeviceLinkingRotateAnimation=new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mDeviceLinkingRotateAnimation.setDuration(1500);
        //播放完毕后是否保持动画结束时的状态
        mDeviceLinkingRotateAnimation.setFillAfter(false);
        mDeviceLinkingRotateAnimation.setInterpolator(new LinearInterpolator());
        //每次重复都从头开始播放
        mDeviceLinkingRotateAnimation.setRepeatMode(ValueAnimator.RESTART);
        //无限播放
        mDeviceLinkingRotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        //开始播放动画
        this.startAnimation(mDeviceLinkingRotateAnimation);
    }

    //停止连接中动画
    public void stopDeviceLinkingAnim(){
        if (mDeviceLinkingRotateAnimation!=null){
            if (!mDeviceLinkingRotateAnimation.hasEnded()){
                mDeviceLinkingRotateAnimation.cancel();
            }
            // Dropping the repeat count and then clearing the view's animation detaches the
            // rotation at once. The progress arc then draws unrotated from startAngle.
            mDeviceLinkingRotateAnimation.setRepeatCount(0);
            clearAnimation();
            mDeviceLinkingRotateAnimation=null;
        }
    }
}
