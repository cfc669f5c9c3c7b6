/**
 * The key state of the game canvas: presses since the last call, and the keys held now.
 */
interface CanvasInfo {
    int consumePressedKeys();
    int getHeldKeys();
}
