/* Stand-in for the Aviary photo editor SDK's tool list (not served): the tool names the app passes. */
package com.aviary.android.feather.sdk.internal.filters;

public class ToolLoaderFactory {
	public enum Tools {
		ENHANCE, EFFECTS, BLEMISH, BLUR, COLOR, SHARPNESS, LIGHTING
	}
}
