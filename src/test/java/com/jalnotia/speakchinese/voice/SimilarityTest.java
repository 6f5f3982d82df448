/*
 * Checks BaseVoiceRecognizer.similarity: equal text, ignoring punctuation, case and spaces, scores
 * 1, and text sharing no characters scores 0. Each partial case equals the shared characters over
 * the longer length, e.g. 3 of 5 gives 0.6.
 */
package com.jalnotia.speakchinese.voice;

import static com.jalnotia.speakchinese.voice.BaseVoiceRecognizer.similarity;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimilarityTest {

	@Test
	public void sameTextIsOneWhateverPunctuationCaseAndSpaces() {
		assertEquals(1, similarity("我很好，谢谢。", "我很好谢谢"), 0);
		assertEquals(1, similarity("Ni Hao!", "nihao"), 0);
	}

	@Test
	public void disjointIsZeroAndPartialFallsBetween() {
		assertEquals(0, similarity("你好", "再见"), 0);
		assertEquals(0.6, similarity("我很好谢谢", "我很好"), 1e-9);
		assertEquals(0.5, similarity("你好", "你好吗吗"), 1e-9);
		assertEquals(2.0 / 3, similarity("你好吗", "你好啊"), 1e-9);
	}
}
