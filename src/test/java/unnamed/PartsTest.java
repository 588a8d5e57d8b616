/*
 * Checks four small behaviours: a random range lying wholly below zero, the height a bitmap font
 * reports for part of a line, a lookup in an empty glyph map, and clearing a frameless sprite
 * twice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The random range, the glyph map, a word's height in a line, and a sprite cleared twice. */
public class PartsTest {

    @Test
    public void aRangeBelowZeroGivesValuesInIt() {
        for (int i = 0; i < 50; i++) {
            // Both bounds are negative, so each of the 50 draws must stay between -5 and -1
            // inclusive.
            int value = GameCanvas.randomInRange(-5, -1);
            assertTrue(value >= -5 && value <= -1);
        }
    }

    @Test
    public void aWordsHeightIsMeasuredWhereItStandsInALine() {
        Sprite[] glyphs = new Sprite[4];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = new Sprite();
            glyphs[i].frameX = (short) ('A' + i);
            // Glyphs for 'A' through 'D' get heights 10 through 13.
            glyphs[i].height = (short) (10 + i);
        }
        BitmapFont font = new BitmapFont();
        font.setGlyphs(glyphs);
        // Offset 3 and count 2 select "CD", with heights 12 and 13, so the expected 13 is the
        // taller one.
        assertEquals(13, font.charsHeight("AB CD".toCharArray(), 3, 2));
    }

    @Test
    public void anEmptyGlyphMapFindsNothing() {
        assertNull(new CharMap().get('A'));
    }

    @Test
    public void aSpriteWithoutFramesIsClearedTwice() {
        Sprite2 sprite = new Sprite2();
        sprite.clear();
        // The test passes only if this second call does not throw.
        sprite.clear();
    }
}
