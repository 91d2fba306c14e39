import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The story scenes played from the running game's menu.
 */
public class StorySequenceTest
{
  @BeforeClass
  public static void startGame() throws Exception
  {
    Host.startGame();
    Host.waitFor(88, 60, AppLinkTest.HATCH, 5);
  }

  // Picks a scene in the menu; the time until the menu is back
  private static long play(int index) throws Exception
  {
    // Item 0 opens the map, so scene index is item index + 1.
    for (int n = 0; n <= index; n++) Host.press(-2);
    Host.press(-5);
    long start = System.currentTimeMillis();
    Thread.sleep(1000);
    // A scene may take up to 90 seconds to come back to the menu.
    Host.waitFor(88, 60, AppLinkTest.HATCH, 90);
    return System.currentTimeMillis() - start;
  }

  @Test
  public void everyScenePlaysToItsEnd() throws Exception
  {
    // A key for each subtitle card, the cards having a purple line at the top
    // over black; a scene's frame shows the card's line until its bars cover it
    Thread cards = new Thread()
    {
      public void run()
      {
        while (!isInterrupted())
        {
          // The right soft key is pressed whenever a card's line shows.
          for (int y = 0; y < 40; y++)
            if (Host.pixel(Host.screen, 0, y) == 0xAF00FF && Host.pixel(Host.screen, 0, 110) == 0) Host.press(-7);
          try {sleep(300);} catch (InterruptedException e) {return;}
        }
      }
    };
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // Everything written to System.err is kept; the test passes only if the scenes write nothing
    // there.
    System.setErr(new PrintStream(log, true));
    cards.start();
    try
    {
      // The first scene, with its cards answered, must last over 629 * 50 = 31,450 ms.
      assertTrue(play(0) > 629 * 50);
      cards.interrupt();
      for (int n = 1; n < 5; n++) play(n);
    } finally {System.setErr(err);}
    assertEquals("", log.toString());
  }

  @Test
  public void skipKeyEndsSceneEarly() throws Exception
  {
    new Thread()
    {
      public void run()
      {
        ResourceLoader.sleep(4000);
        Host.press(-1);
        ResourceLoader.sleep(4000);
        Host.press(35);
      }
    }.start();
    long played = play(4);
    // Timing starts about when the thread does, so the scene must end after its second key at 8 s
    // and before 45,500 ms.
    assertTrue(played > 8000 && played < 910 * 50);
  }
}
