/*
 * Callback that plays the listening item at a given list position.
 */
package com.jalnotia.speakchinese.interfaceobject;

public interface OnClickListening {
    void playSoundListening(int position);
}
