package ru.drarovio.postcard.items;

/**
 * Shadow of a text layer. A new shadow is transparent with radius 0, so it draws nothing.
 */
public class Shadow {
	public int color;
	public int radius;
	public float dx;
	public float dy;
	public Shadow(){
		this.color=0;
		this.radius=0;
		this.dx=0;
		this.dy=0;
	}
}
