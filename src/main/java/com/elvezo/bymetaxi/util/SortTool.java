/*
 * In-place ascending quicksort over the inclusive range low..hight, so a whole array is sorted
 * with quiteSort(a, 0, a.length - 1).
 */
package com.elvezo.bymetaxi.util;

public class SortTool {

	public static void quiteSort(int[] o, int low, int hight) {

		if (low < hight) {
			int povitePosition = adjust(o, low, hight);
			quiteSort(o, low, povitePosition - 1);
			quiteSort(o, povitePosition + 1, hight);
		}

	}

	private static int adjust(int[] o, int low, int hight) {

		// The first element is the pivot; values move into the hole it leaves from alternate ends
		// until low meets hight, where the pivot is placed.
		int pivote = o[low];

		while (low < hight) {

			while (low < hight && compare(pivote, o[hight]) <= 0) {
				hight--;
			}
			o[low] = o[hight];

			while (low < hight && 0 <= compare(pivote, o[low])) {
				low++;
			}
			o[hight] = o[low];
		}

		o[low] = pivote;
		return low;
	}

	private static int compare(int num1, int num2) {
		// Not num1 - num2, which overflows for far-apart values and gives the wrong sign.
		return num1 < num2 ? -1 : (num1 == num2 ? 0 : 1);
	}
}
