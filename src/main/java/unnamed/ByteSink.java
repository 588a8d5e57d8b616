package unnamed;

public interface ByteSink {

    public abstract void setValue(int offset, byte value);

    public abstract void setRange(int start, int length, byte value);
}
