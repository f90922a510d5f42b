/*
 * Holds the five short values of one tone: a duration, two frequencies and two volumes.
 */
package com.cyrero.squale.api.impl;

public class ToneParamTone {

  /**
   * Package-private, so same-package code can use these fields without the accessors; each holds
   * -32768 to 32767, so callers passing int values must cast.
   */
  short duration; /* Tone duration */
  short freq1;    /* First tone frequency */
  short freq2;    /* Second tone frequency */
  short vol1;     /* First tone volume */
  short vol2;     /* Second tone volume */

  public short getDuration() { return duration; }
  public void setDuration(short duration) { this.duration = duration; }

  public short getFreq1() { return freq1; }
  public void setFreq1(short freq1) { this.freq1 = freq1; }

  public short getFreq2() { return freq2; }
  public void setFreq2(short freq2) { this.freq2 = freq2; }

  public short getVol1() { return vol1; }
  public void setVol1(short vol1) { this.vol1 = vol1; }

  public short getVol2() { return vol2; }
  public void setVol2(short vol2) { this.vol2 = vol2; }
}
