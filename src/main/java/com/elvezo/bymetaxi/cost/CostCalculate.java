/*
 * Estimates taxi fares in yuan from distance and waiting time, for a lone rider and for two riders
 * sharing part of a trip. Each method reads the current hour itself: from 23:00 until before 05:00
 * the flag fall rises from 10 to 11 and the per-km rate from 2.0 to 2.4. carpoolTaxi runs
 * carpoolPassenger once per rider, and carpoolPassenger calls singleTaxi to report how much
 * sharing saved.
 */
package com.elvezo.bymetaxi.cost;

import java.util.Calendar;

public class CostCalculate {

	/**
	 * 计算单独坐出租车价格
	 * @param kilometer 总路程--千米单位
	 * @param waitTime 等待时间--分钟
	 * @return 单独坐出租车需要的费用---单位元
	 */
	public double singleTaxi(double kilometer, double waitTime) {
		double totalPrice = 0;
		int beginPrice = 10;
		double price = 2.0;
		Calendar cal = Calendar.getInstance();
		int time = cal.get(Calendar.HOUR_OF_DAY);
		if (time >= 23 || time < 5) {
			beginPrice = 11;
			price *= 1.2;
		}
		// The flag fall covers 3 km, km 3 to 15 are charged at the rate, and beyond 15 at 1.5
		// times the rate. Daytime 20 km: 10 + (12 + 5×1.5)×2 = 49.
		if (kilometer <= 3) {
			totalPrice = beginPrice;
		} else if (kilometer > 3 && kilometer < 15) {
			totalPrice = beginPrice + (kilometer - 3) * price;
		} else if (kilometer >= 15) {
			totalPrice = beginPrice + (12 + (kilometer - 15) * 1.5) * price;
		}
		if (waitTime > 5) {
			// Once waiting exceeds 5 minutes, each full 5 minutes costs one km of rate: 12 minutes
			// adds 2×2.0 = 4.
			totalPrice += (int) (waitTime / 5) * price;
		}
		return totalPrice;
	}

	/**
	 * 拼车时的价格计算
	 * @param p1Kilometer 1乘客总路程
	 * @param p2Kilometer 2乘客总路程
	 * @param carpoolMeter 拼车路程
	 * @param baseCarpoolMeter 基础路程
	 * @param p1WaitTime 1乘客等待时间
	 * @param p2WaitTime 2乘客等待时间
	 * @return 元素分别是:第1乘客的费用，第2乘客费用，出租车总收入
	 */
	public double[] carpoolTaxi(double p1Kilometer, double p2Kilometer, double carpoolMeter, double baseCarpoolMeter, double p1WaitTime, double p2WaitTime) {
		double[] p1CostInfo = carpoolPassenger(p1Kilometer, carpoolMeter, baseCarpoolMeter, p1WaitTime);
		double[] p2CostInfo = carpoolPassenger(p2Kilometer, carpoolMeter, baseCarpoolMeter, p2WaitTime);
		// The taxi's income is just the sum of both riders' payments; their savings are dropped.
		double taxiIncome = p1CostInfo[0] + p2CostInfo[0];
		double[] costInfo = { p1CostInfo[0], p2CostInfo[0], taxiIncome };
		return costInfo;
	}

	/**
	 * 拼车计费
	 * @param kilometer 总路程--千米为单位
	 * @param carpoolMeter 拼车路程--千米为单位
	 * @param baseCarpoolMeter 基础路程--千米为单位
	 * @param waitTime 等待时间
	 * @return [0]--需要支付的费用，[1]--节约的费用
	 */
	public double[] carpoolPassenger(double kilometer, double carpoolMeter, double baseCarpoolMeter, double waitTime) {
		int beginPrice = 10;
		double price = 2.0;
		double payCost = 0;
		Calendar cal = Calendar.getInstance();
		int time = cal.get(Calendar.HOUR_OF_DAY);
		double nonBaseCarpoolMeter = carpoolMeter - baseCarpoolMeter;
		if (time >= 23 || time < 5) {
			beginPrice = 11;
			price *= 1.2;
		}
		if (kilometer <= 3) {
			payCost = (1 - carpoolMeter / kilometer) * beginPrice + (carpoolMeter / kilometer) * beginPrice * 0.6;
		} else if (kilometer > 3 && kilometer < 15) {
			// The shared part of the flag-fall distance and the shared km beyond it are billed at
			// 60%. Daytime 10 km with 5 shared, 2 of them base: 3.33 + (6.67 + 6)×0.6 + 4×2 ≈
			// 18.93, saving about 5.07 against a lone fare of 24.
			payCost = (1 - baseCarpoolMeter / 3) * beginPrice + (baseCarpoolMeter / 3 * beginPrice + nonBaseCarpoolMeter * price) * 0.6 + (kilometer - 3 - nonBaseCarpoolMeter) * price;
		} else if (kilometer >= 15) {
			if (nonBaseCarpoolMeter >= 12) {
				payCost = (1 - baseCarpoolMeter / 3) * beginPrice + (baseCarpoolMeter / 3 * beginPrice + 12 * price + (nonBaseCarpoolMeter - 12) * 1.5 * price) * 0.6 + (kilometer - nonBaseCarpoolMeter - 3) * 1.5 * price;
			} else {
				payCost = (1 - baseCarpoolMeter / 3) * beginPrice + (baseCarpoolMeter / 3 * beginPrice + nonBaseCarpoolMeter * price) * 0.6 + (12 - nonBaseCarpoolMeter) * price + (kilometer - 15) * 1.5 * price;
			}
		}
		if (waitTime > 5) {
			payCost += (int) (waitTime / 5) * price;
		}
		double saveCost = singleTaxi(kilometer, waitTime) - payCost;
		double[] costInfo = { payCost, saveCost };
		return costInfo;
	}
}
