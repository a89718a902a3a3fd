/*
 * Each run of this TimerTask advances a fling on a WheelView. It moves wheel.scrollOffset by
 * velocity/100 (1500 moves 15, and 150 truncates to 1), then slows the speed by 20 toward zero and
 * sends 1000 to the wheel's handler. Once the speed is within ±20, it stops the scroll and sends
 * 2000 instead. In a non-cyclic wheel, reaching either end clamps the offset and sets a small
 * reverse speed.
 */
package com.bratador.analysis.abtest;

import java.util.TimerTask;

/**
 * WheelView Fling Task
 * Fling速度控制
 */
final class FlingTask extends TimerTask{
	// Fling初速度
	final float initialVelocity;
	// 当前Fling速度
	float velocity;
	final WheelView wheel;

	FlingTask( WheelView wheel, float initialVelocity) {
		this.wheel = wheel;
		this.initialVelocity = initialVelocity;
		// Integer.MAX_VALUE marks the first run, which clamps the start speed to ±2000.
		velocity=Integer.MAX_VALUE;
	}


	@Override
	public final void run(){
		// 当速度为最大值时，设置当前速度为初速度
		if (velocity == Integer.MAX_VALUE) {
			//最大不能超过2000
			if (Math.abs(initialVelocity) > 2000F) {
				if (initialVelocity > 0.0F) {
					velocity = 2000F;
				} else {
					velocity = -2000F;
				}
			} else {
				velocity = initialVelocity;
			}
		}

		//算了下，速度如果在0~20之间，则几乎不动了
		if (Math.abs(velocity) >= 0F && Math.abs(velocity) <= 20F) {
			wheel.stopScroll();
			wheel.handler.sendEmptyMessage(2000);
			return;
		}

		// 算出本次Fling滚轮的移动量
		int i = (int) ((velocity * 10F) / 1000F);

		// 设置滚轮移动距离
		wheel.scrollOffset -= i;

		if (!wheel.isCyclic) {
			float itemHeight = wheel.itemHeight;
			// 滚轮移动的最大范围
			float top = -wheel.centerOffset * itemHeight;
			float bottom = (wheel.getItemsCount() - 1 - wheel.centerOffset) * itemHeight;

			// 滚轮如果移到了边界，置速度为反方向
			if ((double) wheel.scrollOffset - itemHeight*0.25 < top) {
				top = (int)  wheel.scrollOffset + i;
			} else if((double) wheel.scrollOffset + itemHeight*0.25 > bottom) {
				bottom = wheel.scrollOffset + i;
			}

			// 移动滚轮
			if ((int)  wheel.scrollOffset <= top) {
				// Bounce: 40 falls to 20 below, so the next run stops the wheel.
				velocity = 40F;
				wheel.scrollOffset = (int)top;
			} else if ((int)  wheel.scrollOffset >= bottom) {
				wheel.scrollOffset = (int)bottom;
				velocity = -40F;
			}
		}


		// 设置速度为上次速度减去加速度
		if (velocity < 0.0F) {
			// From 2000, the speed reaches 20 after 99 moving runs, and the 100th run stops the
			// wheel.
			velocity += 20F;
		} else {
			velocity -= 20F;
		}
		wheel.handler.sendEmptyMessage(1000);
	}

}
