package com.eltaria.view;

/**
 * Player bar events of NewsPlayerView: speech state and its prev/next/exit/title buttons.
 */
public interface NewsPlayerListener {
    void onPlaying();

    void onPaused();

    void onNext();

    void onPrevious();

    void onExit();

    void onTitleClick();
}
