/*
 * Holds an image border: the gap around the picture, the stroke width and the colour. The defaults
 * give no border, in white.
 */
package ru.drarovio.postcard.items;

import android.graphics.Color;

public class Frame {
	public int space;
	public int width;
	public int color;
	public Frame(){
		this.space=0;
		this.width=0;
		this.color=Color.WHITE;
	}
	public Frame(int space,int width,int color){
		this.space=space;
		this.width=width;
		this.color=color;
	}
}
