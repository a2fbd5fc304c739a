/*
 * Static pass-throughs: each method returns the result of the same-named method of the fusion
 * layer's EmulatorCheck and adds no checks of its own.
 */
package cn.mj.sdk.util;

/**
 * 模拟器检测 (one implementation: fusion.mj.communal.utils.EmulatorCheck)
 */
public class EmulatorCheck {

	public static boolean pingQemu() {
		return fusion.mj.communal.utils.EmulatorCheck.pingQemu();
	}

	public static boolean checkX86() {
		return fusion.mj.communal.utils.EmulatorCheck.checkX86();
	}

	public static boolean checkStaticBin() {
		return fusion.mj.communal.utils.EmulatorCheck.checkStaticBin();
	}
}
