/**
 * The scene that an Actor belongs to; Actor only names it.
 */
public class Scene
{
}
