/*
 * Callbacks through which a PtrFrameLayout reports its refresh lifecycle (reset, prepare, begin,
 * complete) and header position changes while dragging to the views that show it.
 */
package com.lorvonia.cardforbphc.widget.cube.viewsptr;

public interface PtrUIHandler {

    public void onUIReset(PtrFrameLayout frame);

    public void onUIRefreshPrepare(PtrFrameLayout frame);

    public void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * Notify the loading has finished.
     */
    public void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * When in pull process, the position of header will be update.
     * 在拖动中，位置的改变
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, final int moveOffset, final int headerHeight, final float delta, final float percent);

}
