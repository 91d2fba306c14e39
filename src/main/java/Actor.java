// базовый класс игрового объекта
public abstract class Actor {

    public int x;
    public int y;
    public boolean active;
    public byte direction;
    public boolean visible;
    public boolean moving;
    public Frame currentFrame;      // ссылка на текущий фрейм
    public short[] collisionRect;
    public int[] properties;
    public int frameIndex;
    public int counter;
    public int subAnimation;
    public int angle;
    public int state;
    public byte stateTime; 
    /**
     * Defaults to a single entry of 0, so the sequence can be indexed before any animation assigns
     * one.
     */
    public int[] frameSequence = new int[] {0};
    public int animation; 

    /**
     * The scene argument is not stored; subclasses set up their own state.
     */
    public Actor(Scene scene) {}
    
    public abstract void onInput(int input);
    public abstract void render();
    public abstract void reset();
    public abstract void tick();
    
}
