/*
 * Declares a canvas field alongside a constructor, init and release that do nothing.
 */
package game;

public class GameScreen {

    DatingCanvas engine;
    public GameScreen(DatingCanvas canvas, byte i) {
    }

    void init() {
    }

    void release() {
    }
}
