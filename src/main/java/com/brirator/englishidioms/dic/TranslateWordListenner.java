/*
 * Callback that CustomSpanWordUtils invokes with the word a user tapped.
 */
package com.brirator.englishidioms.dic;

/**
 * Called when the user taps a word that should be looked up in the dictionary.
 */
public interface TranslateWordListenner {
    void translateWord(String word);
}
