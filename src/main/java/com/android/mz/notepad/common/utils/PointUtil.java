package com.android.mz.notepad.common.utils;

import android.graphics.RectF;

import com.android.mz.notepad.note_edit.model.touch.MyPoint;

public class PointUtil {

	/**
	 * 计算两点之间的距离
	 * 
	 * @param x1
	 *            第一个点的x坐标
	 * @param y1
	 *            第一个点的y坐标
	 * @param x2
	 *            第二个点的x坐标
	 * @param y2
	 *            第二个点的y坐标
	 * @return 两点之间的距离
	 */
	public static double distanceBetweenTwoPoints(double x1, double y1,
			double x2, double y2) {
		return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
	}

	/**
	 * 计算两点之间的距离
	 * 
	 * @param p1
	 *            第一个点的坐标
	 * @param p2
	 *            第二个点的坐标
	 * @return
	 */
	public static double distanceBetweenTwoPoints(MyPoint p1, MyPoint p2) {

		return distanceBetweenTwoPoints(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * 计算点到矩形的距离
	 * @param rect 矩形
	 * @param point 点
	 * @return 距离
	 */
	public static double distanceBetweenRectFAndPoint(RectF rect, MyPoint point) {
		if (rect.contains(point.x, point.y)) {
			System.out.println("d-1");
			return -1;
		} else {
			float disX = Math.abs(rect.centerX() - point.x);
			float disY = Math.abs(rect.centerY() - point.y);
			double disCenter = distanceBetweenTwoPoints(rect.centerX(),
					rect.centerY(), point.x, point.y);
			// The line to the centre leaves the rect through a side or through the top or bottom,
			// whichever it meets first.
			double disRInside = Math.min(rect.width() / 2 * disCenter / disX,
					rect.height() / 2 * disCenter / disY);
			double distance = disCenter - disRInside;
			System.out.println("distance" + "-----" + distance);
			return distance;
		}
	}
}
