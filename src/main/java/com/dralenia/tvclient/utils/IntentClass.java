/*
 * Builds an explicit Intent for FeatherAct step by step; each method writes one extra and returns
 * the builder so calls can be chained.
 */
package com.dralenia.tvclient.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.dralenia.tvclient.ui.act.FeatherAct;

/**
 * 生成打开图片编辑（FeatherAct）的意向
 */
public class IntentClass {

	public static class Builder {
		private final Intent intent;

		public Builder(Context context) {
			// FeatherAct is named directly, so no intent resolution takes place.
			intent = new Intent(context, FeatherAct.class);
		}

		/** 要编辑的图片 */
		public Builder setData(Uri uri) {
			intent.setData(uri);
			return this;
		}

		/** 编辑结果写到这里 */
		public Builder withOutput(Uri uri) {
			intent.putExtra("output", uri);
			return this;
		}

		public Builder withOutputFormat(Bitmap.CompressFormat format) {
			// Enums are stored as their names, so the receiving side must look them up by name.
			intent.putExtra("output-format", format.name());
			return this;
		}

		public Builder withOutputSize(MegaPixels size) {
			intent.putExtra("output-size", size.name());
			return this;
		}

		public Builder withNoExitConfirmation(boolean value) {
			intent.putExtra("no-exit-confirmation", value);
			return this;
		}

		/** 没有改动时也保存到 output */
		public Builder saveWithNoChanges(boolean value) {
			intent.putExtra("save-on-no-changes", value);
			return this;
		}

		public Builder withPreviewSize(int size) {
			intent.putExtra("preview-size", size);
			return this;
		}

		/**
		 * Returns the same Intent the builder keeps filling, so later builder calls still change
		 * it.
		 */
		public Intent build() {
			return intent;
		}
	}
}
