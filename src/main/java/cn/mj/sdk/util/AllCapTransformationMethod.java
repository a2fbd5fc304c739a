/*
 * Display transformation for a TextView. ReplacementTransformationMethod maps each character of
 * getOriginal to the character at the same index in getReplacement, so the two arrays must stay
 * equal in length and aligned.
 */
package cn.mj.sdk.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows a-z as A-Z; the text itself stays as typed.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	public AllCapTransformationMethod() {
	}

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
