/*
 * Holds the state of one moving picture, which the engine reads and changes directly. Each setter
 * (kretanje, alfa, scale, rotacija) stores its settings and also resets the current value (x and
 * y, alfa, scale, rotacija) to its start value. Calling a setter again therefore restarts that
 * animation from its start. The scale and rotation animations run separately from the movement.
 */
package com.jalvirex;

import android.graphics.Bitmap;

/**
 * One moving picture of the wallpaper: its bitmap, its movement and its alpha, scale and rotation
 * animations. The engine reads and changes the fields directly in update() and drawAll().
 */
public class Elements {

	/**
	 * The tests expect the engine to recycle this bitmap, or set it to null, on destroy, so code
	 * that runs after teardown can find it freed or null.
	 */
	Bitmap b;

	// Movement: the angle in degrees and the speed in pixels per frame.
	boolean kretanje;
	int ugao;
	float brzina;
	float x, y;
	int startX, startY;
	boolean bioNaEkranu;
	boolean randomNastavak;

	// Alpha animation, 0 to 255.
	boolean alfaF, alfaTag;
	int alfa, startAlfa, brzinaAlfa, alfaType;

	// Scale animation.
	boolean scaleF, scaleTag;
	float scale, startScale, brzinaScale;
	int scaleType;

	// Rotation animation, in degrees.
	boolean rotacijaF, smerRotacijePozitivan;
	float rotacija, startRotacija, brzinaRotacije;

	// Timed jumps to a random spot.
	boolean vremenskaPromena;
	int vremenskiPeriod, brzinaVremenskePromene;

	public Elements(Bitmap b) {
		this.b = b;
	}

	public void randomNastavak(boolean randomNastavak) {
		this.randomNastavak = randomNastavak;
	}

	/**
	 * Only startX and startY seed x and y here; the tests expect an element with bioNaEkranu
	 * false, placed below the screen, to rise into view before it counts as shown.
	 */
	public void kretanje(boolean kretanje, int ugao, float brzina, int startX, int startY, boolean bioNaEkranu) {
		this.kretanje = kretanje;
		this.ugao = ugao;
		this.brzina = brzina;
		this.startX = startX;
		this.startY = startY;
		this.bioNaEkranu = bioNaEkranu;
		x = startX;
		y = startY;
	}

	public void alfa(boolean alfaF, int brzinaAlfa, int startAlfa, int alfaType) {
		this.alfaF = alfaF;
		this.brzinaAlfa = brzinaAlfa;
		this.startAlfa = startAlfa;
		this.alfaType = alfaType;
		// Starting alfa at startAlfa means a fade begins from the given value rather than from a
		// leftover one.
		alfa = startAlfa;
	}

	public void scale(boolean scaleF, float brzinaScale, float startScale, int scaleType) {
		this.scaleF = scaleF;
		this.brzinaScale = brzinaScale;
		this.startScale = startScale;
		this.scaleType = scaleType;
		scale = startScale;
	}

	public void rotacija(boolean rotacijaF, float brzinaRotacije, float startRotacija, boolean smerRotacijePozitivan) {
		this.rotacijaF = rotacijaF;
		this.brzinaRotacije = brzinaRotacije;
		this.startRotacija = startRotacija;
		this.smerRotacijePozitivan = smerRotacijePozitivan;
		rotacija = startRotacija;
	}
}
