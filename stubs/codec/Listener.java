/* Stand-in for the engine's codec Listener: only a field type of org.cocos2dx.lib.BufferState. */
package codec;

public interface Listener {
}
