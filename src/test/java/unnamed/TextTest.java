/*
 * Checks the text tables. Ids given as a group and an index resolve through GameEngine.loadText to
 * fixed words in locale 0 and locale 1, and wrapText splits a sentence into lines that fit a
 * width. loadLocale(-1) picks the locale from the Force-Locale JAD property or from the
 * microedition.locale system property.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextTest {
    static String text(int group, int index) {
        ImageUtil t = GameEngine.loadText(null, group, index);
        // Only the first length chars of the returned buffer belong to the text.
        return new String(t.chars, 0, t.length);
    }

    @Test
    public void idsResolveToTheirWordsInEachLanguage() {
        Phone.on();
        Dashboard.loadLocale(0);
        assertEquals("FOUR!", text(544, 6));
        assertEquals("Australia", text(16, 1));
        assertEquals("Pause", text(485, 0));
        String player = text(GameEngine.defaultPlayerNameIds[3], 2);
        assertTrue(player.length() > 3);
        Dashboard.loadLocale(1);
        assertEquals("QUATRE !", text(544, 6));
        assertEquals("Australie", text(16, 1));
        assertEquals("Continuer", text(6, 0));
        // The player name is the same in both locales.
        assertEquals(player, text(GameEngine.defaultPlayerNameIds[3], 2));
        Dashboard.loadLocale(0);
        assertEquals("Continue", text(6, 0));
    }

    @Test
    public void longTextBreaksIntoLinesThatFit() {
        Phone.on();
        Dashboard.loadLocale(0);
        ImageUtil t = new ImageUtil("The batsman hits the ball over the rope for six runs");
        // b[0] is the line count and b[k] to b[k+1] bounds line k, so b[b[0]+1] must equal the
        // text length.
        int[] b = ResourceUtil.wrapText(t, 100);
        assertTrue(b[0] > 2);
        for (int k = 1; k <= b[0]; k++) {
            int end = b[k + 1];
            // Trailing spaces are trimmed before measuring, and each line after the first must
            // start just after a space.
            while (t.charAt(end - 1) == ' ') {
                end--;
            }
            assertTrue(Dashboard.measureText(t, b[k], end - b[k]) <= 100);
            assertTrue(k == 1 || t.charAt(b[k] - 1) == ' ');
        }
        assertEquals(t.length, b[b[0] + 1]);
    }

    @Test
    public void languageComesFromForceLocaleOrThePhone() throws Exception {
        Phone.on();
        Dashboard.loadLocale(0);
        Phone.jad("Force-Locale", "fr");
        Dashboard.loadLocale(-1);
        assertEquals(1, GameEngine.textEngine().currentLocale);
        assertEquals("Passer", text(629, 0));
        // With NULL, en-US gives locale 0; with auto-fr, fr-CA gives locale 1.
        Phone.jad("Force-Locale", "NULL");
        System.setProperty("microedition.locale", "en-US");
        Dashboard.loadLocale(-1);
        assertEquals(0, GameEngine.textEngine().currentLocale);
        Phone.jad("Force-Locale", "auto-fr");
        System.setProperty("microedition.locale", "fr-CA");
        Dashboard.loadLocale(-1);
        assertEquals(1, GameEngine.textEngine().currentLocale);
        // Resets the property so later tests do not run in a forced locale.
        Phone.jad("Force-Locale", "NULL");
    }
}
