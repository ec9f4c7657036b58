package com.caltefen.www.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.caltefen.www.R;

/**
 * 自定义View：条形图
 */

public class BarGraphView extends View {
  private final String TAG = BarGraphView.class.getName();

  //数值
  private float maxAxisValueX = 900;
  private int axisDivideSizeX = 3;
  // the top of the Y axis: its 7 rows are labelled in steps of 10000
  private float maxAxisValueY = 70000;
  private int axisDivideSizeY = 7;


  private Paint mPaint;
  /**
   * This is the origin in pixels. Axes grow right and up from it, so anything drawn upward
   * subtracts from originY.
   */
  private final int originX = 150;
  private final int originY = 550;
  private int[] columnInfo;

  private int width;
  private int height;

  //标题字样
  private String title;

  //标题颜色
  private int titleColor;

  //标题大小
  private float titleSize;


  public BarGraphView(Context context, AttributeSet attrs) {
    super(context, attrs);


    mPaint = new Paint();
  }

  public void setColumnInfo(int[] columnInfo) {
    this.columnInfo = columnInfo;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Axis lengths are the view size minus fixed margins: a 1080x1920 view gives width 840 and
    // height 570. Views under 1350 px tall give a negative height.
    width = MeasureSpec.getSize(widthMeasureSpec) - 240;
    height = MeasureSpec.getSize(heightMeasureSpec) - 1350;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // 1. 绘制 x/y 轴
    drawAxisX(canvas, mPaint);
    drawAxisY(canvas, mPaint);

    // 2. 绘制 x/y 轴上的箭头
    drawAxisArrowsX(canvas, mPaint);
    drawAxisArrowsY(canvas, mPaint);

    // 3. 绘制 x/y 轴上的分度值
    drawAxisScaleMarkValueX(canvas, mPaint);
    drawAxisScaleMarkValueY(canvas, mPaint);

    //4. 绘制条形图
    drawColumn(canvas, mPaint);
  }

  /**
   * 绘制 x 轴
   * @param canvas
   * @param paint
   */
  private void drawAxisX(Canvas canvas, Paint paint) {
    // This colour also covers the Y axis and both arrows, which are drawn next with the same
    // paint.
    paint.setColor(getResources().getColor(R.color.colorPrimary));
    paint.setStrokeWidth(1);
    paint.setAntiAlias(true);
    // 沿着 x 轴的方向绘制直线
    canvas.drawLine(originX, originY, width + originX, originY, paint);
  }

  /**
   * 绘制 y 轴
   * @param canvas
   * @param paint
   */
  private void drawAxisY(Canvas canvas, Paint paint) {
    // 沿着 y 轴的方向绘制直线
    canvas.drawLine(originX, originY, originX, originY - height, paint);
  }

  /**
   * 绘制 x 轴上的刻度标记
   * @param canvas
   * @param paint
   */
  private void drawAxisScaleMarkX(Canvas canvas, Paint paint) {
    float cellWidth = width / axisDivideSizeX;
    for (int i=0; i<axisDivideSizeX - 1; i++) {
      canvas.drawLine(originX + (i + 1) * cellWidth, originY, originX + (i + 1) * cellWidth, originY - 10, paint);
    }
  }

  /**
   * 绘制 y 轴上的刻度标记
   * @param canvas
   * @param paint
   */
  private void drawAxisScaleMarkY(Canvas canvas, Paint paint) {
    float cellHeight = height / axisDivideSizeY;
    for (int i=0; i<axisDivideSizeY - 1; i++) {
      canvas.drawLine(originX, originY - (i + 1) * cellHeight, originX + 10, originY - (i + 1) * cellHeight, paint);
    }
  }

  /**
   * 绘制 x 轴上的刻度标记的值
   * @param canvas
   * @param paint
   */
  private void drawAxisScaleMarkValueX(Canvas canvas, Paint paint) {
    // The paint is shared, so this white stays in effect for the Y labels drawn after.
    paint.setColor(Color.WHITE);
    paint.setTextSize(30.0f);
    paint.setFakeBoldText(false);

    // The division is int: with width 840, a = 990/2 = 495, b = 247.5, c = 742.5.
    float a = (originX + width)/2;
    float b = a/2;
    float c = a+b;
    canvas.drawText("总体验次数", b, originY + 50, paint);
    canvas.drawText("总预警次数", a, originY + 50, paint);
    canvas.drawText("总报警次数", c, originY + 50, paint);
    canvas.drawText("(次)",originX + width - 60, originY + 50, paint);
  }

  /**
   * 绘制 y 轴上的刻度标记的值
   * @param canvas
   * @param paint
   */
  private void drawAxisScaleMarkValueY(Canvas canvas, Paint paint) {

    // The division is int: height 570 / 7 gives rows of 81 px. Each label sits 10 px below its row
    // line.
    float cellHeight = height / axisDivideSizeY;
    //0
    String text0 = (int)(maxAxisValueY / axisDivideSizeY) * 0 + "";
    canvas.drawText(text0, originX - 100, originY - 0 * cellHeight + 10, paint);

    canvas.drawText("10000", originX - 130, originY - 1 * cellHeight + 10, paint);

    canvas.drawText("20000", originX - 130, originY - 2 * cellHeight + 10, paint);

    canvas.drawText("30000", originX - 130, originY - 3 * cellHeight + 10, paint);

    canvas.drawText("40000", originX - 130, originY - 4 * cellHeight + 10, paint);

    canvas.drawText("50000", originX - 130, originY - 5 * cellHeight + 10, paint);

    canvas.drawText("...", originX - 100, originY - 6 * cellHeight + 10, paint);


  }

  /**
   * 绘制 x 轴上的箭头
   * @param canvas
   * @param paint
   */
  private void drawAxisArrowsX(Canvas canvas, Paint paint) {

    Path mPathX = new Path();
    mPathX.moveTo(originX + width + 30, originY);   //箭尖

    mPathX.lineTo(originX + width , originY - 10);
    mPathX.lineTo(originX + width , originY + 10);

    mPathX.close(); // 使这些点构成封闭的多边形
    canvas.drawPath(mPathX, paint);   // 绘制图形
  }

  /**
   * 绘制 y 轴上的箭头
   * @param canvas
   * @param paint
   */
  private void drawAxisArrowsY(Canvas canvas, Paint paint) {

    Path mPathY = new Path();
    mPathY.moveTo(originX, originY - height - 30);   //箭尖
    mPathY.lineTo(originX - 10, originY - height);
    mPathY.lineTo(originX + 10, originY - height);

    mPathY.close(); // 使这些点构成封闭的多边形
    canvas.drawPath(mPathY, paint);   // 绘制图形
  }

  /**
   * 绘制条形图
   * @param canvas
   * @param paint
   */
  private void drawColumn(Canvas canvas, Paint paint) {
    if (columnInfo == null) {
      return;
    }

    float cellWidth = 50;
    // The colour is reset here because the label drawing before left the shared paint white.
    paint.setColor(getResources().getColor(R.color.colorPrimary));

    // columnInfo needs at least three entries. With height 570, a value of 35000 rises 285 px,
    // putting the top at y 265. Values above 70000 go past the axis top.
    float leftTopY = originY - height * columnInfo[0] / maxAxisValueY;
    // Bars are 50 px wide and start 150, 400 and 650 px right of the origin.
    canvas.drawRect(3*cellWidth+originX, leftTopY, 4*cellWidth+originX, originY, mPaint);

    float leftTopY1 = originY - height * columnInfo[1] / maxAxisValueY;
    canvas.drawRect(8*cellWidth+originX, leftTopY1, 9*cellWidth+originX, originY, mPaint);

    float leftTopY2 = originY - height * columnInfo[2] / maxAxisValueY;
    canvas.drawRect(13*cellWidth+originX, leftTopY2, 14*cellWidth+originX, originY, mPaint);
  }

  /**
   * 绘制标题
   * @param canvas
   * @param paint
   */
  private void drawTitle(Canvas canvas, Paint paint) {
    if (title == null) {
      return;
    }

    mPaint.setColor(titleColor);
    mPaint.setTextSize(titleSize);
    mPaint.setFakeBoldText(true);
    canvas.drawText(title, 300, 700, paint);
  }

}
