package com.seldelin.read.view.readview;

/**
 * What a page renderer (BaseReadView) tells its reader screen. Chapters are numbered as their
 * chapterorder, from 1; pages within a chapter from 1.
 */
public interface ReadViewListener {

	/** A tap in the middle third of the page. */
	void onCenterTap();

	/**
	 * The renderer needs chapter + 1, whose text is not downloaded yet; the screen opens it
	 * (openChapter) once it is there, and the renderer then reports onPageChanged for its first page.
	 */
	void onChapterRequested(int chapter);

	/** The renderer now shows this chapter (opened, or reached by turning pages). */
	void onChapterChanged(int chapter);

	/** A page turn brought this page of this chapter. */
	void onPageChanged(int chapter, int page);

	/** A page is being turned: the reader's menus give way. */
	void onMenuHide();
}
