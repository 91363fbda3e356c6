package com.vivo.push;

/**
 * Stand-in for vivo Push's action listener (the vivo SDK is served by no registry): the state an action ended in,
 * 0 for success.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
