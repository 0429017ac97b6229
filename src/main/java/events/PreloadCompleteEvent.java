/* Posted on the event bus when every tile of every frame of the old radar map has been answered. */
package events;

public class PreloadCompleteEvent {
}
