/*
 * Turns pages without animation: a zero turnDuration makes startTurn only redraw and never set
 * turnFrom, so onDraw always takes drawPage.
 */
package com.seldelin.read.view.readview;

import android.content.Context;
import android.graphics.Canvas;

import com.seldelin.read.model.ChapterModel;

import java.util.List;

/** A page renderer whose pages change at once, with no turn drawn. */
public class NoAimWidget extends BaseReadView {

	public NoAimWidget(Context context, String articleId, String bookName, List<ChapterModel> chapters, ReadViewListener listener) {
		super(context, articleId, bookName, chapters, listener);
	}

	@Override
	protected long turnDuration() {
		return 0;
	}

	@Override
	protected void drawTurn(Canvas canvas, Page from, Page to, boolean forward, float progress) {
		// Reached only if a turn were drawn; it shows the target page at once.
		drawPage(canvas, to);
	}
}
