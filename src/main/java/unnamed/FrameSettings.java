/*
 * Holds a frame interval and five flags for a scene. copyFrom overwrites every field with the
 * source's values, so a null source throws a NullPointerException.
 */
package unnamed;

public class FrameSettings {
    public long frameInterval = 10;
    public boolean flagA = false;
    public boolean flagB = true;
    public boolean flagC = true;
    public boolean flagD = false;
    public boolean flagE = true;

    void copyFrom(FrameSettings src) {
        this.frameInterval = src.frameInterval;
        this.flagA = src.flagA;
        this.flagB = src.flagB;
        this.flagC = src.flagC;
        this.flagD = src.flagD;
        this.flagE = src.flagE;
    }
}
