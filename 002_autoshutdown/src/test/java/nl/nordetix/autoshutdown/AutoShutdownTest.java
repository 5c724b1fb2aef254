package nl.nordetix.autoshutdown;

/** Runs the jobs of EditionTest on edition 002, which has them all and nothing more. */
public class AutoShutdownTest extends EditionTest {
}
