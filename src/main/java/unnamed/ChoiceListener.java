package unnamed;

public interface ChoiceListener {
    public void onItemChosen(byte menuId, byte itemId);

    public boolean handleInput(byte menuId, byte keyCode, boolean pressed);

    public void setActive(byte menuId, boolean active);
}
