package jeeb.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class TranslatorTest {

	@Test
	void swapGivesTheLabelOfAnAddedBundleElseTheKey() {
		assertEquals("TranslatorTest.hello", Translator.swap("TranslatorTest.hello"));

		Translator.addBundle("jeeb.lib.util.TranslatorTestLabels");
		// A bundle that does not exist is passed, the others are still searched.
		Translator.addBundle("jeeb.lib.util.NoSuchLabels");
		Translator.initActiveLexicon(Locale.ENGLISH);

		assertEquals("Hello", Translator.swap("TranslatorTest.hello"));
		assertEquals("TranslatorTest.absentKey", Translator.swap("TranslatorTest.absentKey"));
	}

}
