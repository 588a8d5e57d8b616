package unnamed;

public interface ButtonBar {

    public boolean hasButton(int index);

    public void addButton(int index, int resId, int loopCount, int priority);

    public boolean isVisible(int index);

    public void show(int x, int index);

    public void hide(int x);

    public void setEnabled(boolean enabled);
}
