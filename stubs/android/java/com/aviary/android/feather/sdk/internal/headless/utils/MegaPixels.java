/* Stand-in for the Aviary photo editor SDK's output sizes (not served): the size the app asks for. */
package com.aviary.android.feather.sdk.internal.headless.utils;

public enum MegaPixels {
	Mp5
}
