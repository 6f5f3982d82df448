package com.jalnotia.speakchinese.interfaceobject;

public interface OnClickPhrase {
    /**
     * @param position vị trí câu được kích chọn
     */
    void playSoundPhrase(int position);
    /**
     * Starts speaking practice for the phrase at this position.
     */
    void startSpeaking(int position);
}
