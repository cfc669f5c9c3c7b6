import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The tests share one running MIDlet: the jobs on a fresh store first, exit last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({MidletJobsTest.class, GameRulesTest.class, MidletExitTest.class})
public class GameSuite {
}
