/**
 * An animation frame of an Actor; Actor only names it.
 */
public class Frame
{
}
