package com.lenovo.launcher.appsconfig;

/**
 * appsconfig位置计算工具类.
 *
 */
public class AppsConfigUtil {
	/**
	 * 该方法用于返回某个位置的三维信息，如果pos参数为null，则new
	 * 
	 * @param pos 存放结果的参数
	 * @param index 当前值
	 * @param countX 列总数
	 * @param countY 行总数
	 */
	public static void getPositionArray(int[] pos, int index, int countX, int countY){
		if (pos == null) {
			pos = new int[3];
		}
		// Cells per screen, for example 4 columns by 5 rows gives 20, so index 47 is screen 2,
		// column 3, row 1.
		int totalX = countX*countY;
		pos[0] = index/totalX; 
		pos[1] = index%countX; 
		pos[2] = (index%totalX)/countX; 
	}
	
	/**
	 * 返回线性化的值
	 * 
	 * @param screen 所在屏
	 * @param cellX	列位置
	 * @param cellY 行位置
	 * @param countX 列总数
	 * @param countY 行总数
	 * @return 线性化的位置
	 */
	public static int getPositionIndex(int screen, int cellX, int cellY, int countX, int countY){
		// Row-major within a screen, for example screen 2, column 3, row 1 on a 4 by 5 grid gives
		// 40 + 4 + 3 = 47.
		return screen*countX*countY + cellY*countX + cellX; 
	}
}
