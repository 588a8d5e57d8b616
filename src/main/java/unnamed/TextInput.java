/*
 * Provides multi-tap text entry for names. Key codes from the owner canvas go to handleKey, which
 * feeds MultiTapInput and closes entry once maxLength is reached. Keys 8 and 27 check the text
 * against a forbidden-word list, which is loaded once from resource 1024. update, called each
 * frame, applies committed characters and deletions and closes entry. The two methods share
 * active, text, committedText, lastKey and locked, and update depends on the lastKey that
 * handleKey stored.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Multi-tap text entry field.
 */
public class TextInput {

    public BaseCanvas owner;
    /**
     * When text reaches this length, handleKey ends entry.
     */
    public byte maxLength = 5;
    /**
     * Text entry mode display strings
     */
    public static final String[] caseModes = {"abc", "Abc", "ABC"};
    public MultiTapInput cursor;
    private boolean active;
    /**
     * Set to the text on open and again when update closes entry.
     */
    private String committedText;
    public String text;
    public boolean dirty;
    /**
     * When set, handleKey reopens entry and the next update deletes one character and clears the
     * flag.
     */
    public boolean locked = false;
    public int lastKey;

    public TextInput(BaseCanvas canvas) {
        this.owner = canvas;
        this.cursor = new MultiTapInput();
    }

    public void open(String initialText) {
        this.active = true;
        this.committedText = initialText;
        this.text = initialText;
        this.cursor.setActive(true);
    }

    public void finish(boolean accept) {
        this.active = false;
        this.cursor.setActive(accept);
        this.dirty = true;
    }

    public boolean isActive() {
        return this.active;
    }

    public String getCommittedText() {
        return this.committedText;
    }

    public String getText() {
        return this.text;
    }

    /**
     * process returns the translated key, which becomes lastKey. At the maximum length, entry
     * finishes when the cursor's timeout is negative or when a new character was flagged; the flag
     * is consumed here.
     */
    public int handleKey(int k) {
        if (this.active) {
            k = this.cursor.process(k);
            if (this.text.length() >= this.maxLength) {
                if (this.cursor.timeoutTicks < 0) {
                    finish(false);
                } else if (this.cursor.newCharFlag) {
                    this.cursor.newCharFlag = false;
                    finish(false);
                }
            }
        } else if (this.owner.isKeyPressed((byte) 4) || this.locked) {
            open(this.text);
        }
        this.lastKey = k;
        // The comparison is an exact match against the upper-cased word, so only upper-case text
        // matches. Both branches reopen entry. The next update then sees lastKey 8 or 27, closes
        // entry and copies text into committedText. A forbidden name is cleared first, and
        // subState is set to 16.
        if (k == 8 || k == 27) {
            if (GameCanvas.forbiddenNames == null) {
                GameCanvas.forbiddenNames = new String[LayoutTables.forbiddenNameCount];
                loadWords(1024, GameCanvas.forbiddenNames);
            }
            GameCanvas.nameForbidden = false;
            for (int n = 0; n < GameCanvas.forbiddenNames.length; n++) {
                String word = this.text;
                if (word.equals(GameCanvas.forbiddenNames[n].toUpperCase())) {
                    GameCanvas.nameForbidden = true;
                    break;
                }
            }
            if (GameCanvas.nameForbidden) {
                this.text = "";
                open(this.text);
                GameCanvas.subState = 16;
            } else {
                open(this.text);
            }
        }
        return k;
    }

    /**
     * Reads one word per line. A '~' inside a line becomes a newline, and a '$' at the start of a
     * line ends the list. The words array must have room for every line.
     */
    public void loadWords(int index, String[] words) {
        int n = 0;
        int line = 0;
        byte[] data = ResourceLoader.getBytes(index);
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        char nextChar = (char) stream.read();
        while (nextChar != '$') {
            words[line] = "";
            while (nextChar != '\n' && nextChar != '\r') {
                if (nextChar == '~') {
                    String current = words[line];
                    words[line] = new StringBuffer(String.valueOf(current)).append('\n').toString();
                } else {
                    String current = words[line];
                    words[line] = new StringBuffer(String.valueOf(current)).append(nextChar).toString();
                }
                nextChar = (char) stream.read();
            }
            // Skips a second line-end character so that a CR LF pair does not produce an empty
            // entry.
            nextChar = (char) stream.read();
            if (nextChar == '\n' || nextChar == '\r') {
                nextChar = (char) stream.read();
            }
            line++;
        }
        stream = null;
    }

    /**
     * Advances the multi-tap timer and applies any newly committed character to the text.
     *
     * @return true while the input is active
     */
    public boolean update() {
        boolean changed = false;
        if (this.active) {
            cursor.tick(this.owner.getElapsed());
            char committedChar = cursor.getCommittedChar();
            // A confirm key closes entry and commits the current text.
            if (this.lastKey == 8 || this.lastKey == 27) {
                this.committedText = this.text;
                this.active = false;
                this.cursor.setActive(false);
            } else if (committedChar == 8 || committedChar == 127 || this.lastKey == 4 || this.locked) {
                this.locked = false;
                if (this.text.length() > 0) {
                    this.text = this.text.substring(0, this.text.length() - 1);
                } else {
                    this.committedText = this.text;
                    this.active = false;
                    this.cursor.setActive(false);
                }
            } else if (committedChar >= 48) {
                if (cursor.isCommittedRepeat() && this.text.length() > 0) {
                    this.text = this.text.substring(0, this.text.length() - 1);
                }
                this.text = new StringBuffer(String.valueOf(this.text)).append(committedChar).toString();
            }
            // Reported as true on every active frame, whether or not the text changed.
            changed = true;
        }
        return changed;
    }
}
