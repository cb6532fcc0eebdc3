/*
 * Runs the servo controller stub as a child process and starts the sketch against the port the
 * stub creates. The tests then call mousePressed directly and read the stub's output line by line.
 * All tests share one sketch and one reader, so each readLine takes the next line not yet
 * consumed.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;
import processing.core.PApplet;

// Starts the servo controller's stand-in (stubs/servo-controller, needs root) and the sketch as its
// main does, then reads what the stand-in receives.
public class OSCARTest {
  /**
   * Caps the whole class, so a readLine that never returns fails the run instead of hanging it.
   */
  @ClassRule public static Timeout timeout = Timeout.seconds(60);
  static Process servoController;
  static BufferedReader received;
  static OSCAR oscar = new OSCAR();
  static String firstCommand;

  @BeforeClass
  public static void start() throws Exception {
    servoController = new ProcessBuilder("stubs/servo-controller").start();
    received = new BufferedReader(new InputStreamReader(servoController.getInputStream()));
    while (!new File("/dev/ttyACM0").exists()) Thread.sleep(50);
    PApplet.runSketch(new String[] { "--bgcolor=#FFFFFF", "OSCAR" }, oscar);
    // Blocks until the stub prints the first command the sketch sends.
    firstCommand = received.readLine();
    while (oscar.frameCount == 0) Thread.sleep(50);
  }

  @AfterClass
  public static void stop() throws Exception {
    servoController.destroy();
    servoController.waitFor();
  }

  @Test
  public void startSendsQP0AndMakesAButtonForEachMotionInOrder() {
    assertEquals("QP0", firstCommand);
    String[] names = new String[oscar.numSoFar];
    for (int i = 0; i < oscar.numSoFar; i++) names[i] = oscar.possibleMoves[i].button.name;
    assertArrayEquals(new String[] { "Home", "Wave", "Nod", "Left Step", "Right Step" }, names);
    assertEquals(140, oscar.possibleMoves[4].button.x);
    assertEquals(60, oscar.possibleMoves[4].button.y);
  }

  @Test
  public void pressSendsThatMotionsStepsAndAGapSendsNothing() throws Exception {
    OSCAR.Button wave = oscar.possibleMoves[1].button;
    oscar.mouseX = wave.x + oscar.wid; // the bottom right corner counts as inside
    oscar.mouseY = wave.y + oscar.hgt;
    long started = System.currentTimeMillis();
    oscar.mousePressed();
    // Three steps at T300 each add up to 900 ms, so the press returns only after the whole motion.
    assertTrue(System.currentTimeMillis() - started >= 900);
    assertEquals("#2P1000T300", received.readLine());
    assertEquals("#2P2000T300", received.readLine());
    assertEquals("#2P1500T300", received.readLine());

    oscar.mouseX = wave.x - 5; // the gap between Home and Wave
    oscar.mousePressed();
    oscar.mouseX = oscar.possibleMoves[2].button.x;
    // The next line read comes from this Nod press, which shows that the gap press sent nothing.
    oscar.mousePressed();
    assertEquals("#0P1200T250", received.readLine());
  }
}
